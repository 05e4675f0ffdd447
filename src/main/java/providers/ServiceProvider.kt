@file:OptIn(InternalCoroutinesApi::class)

package providers

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory

/** A service that makes the main-thread coroutine dispatcher. */
interface ServiceProvider : MainDispatcherFactory
