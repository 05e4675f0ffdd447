/*
 * Provides the coroutines main dispatcher through the ServiceProvider contract: a Handler on the
 * main looper, wrapped as a coroutine dispatcher named Main.
 */
@file:OptIn(InternalCoroutinesApi::class)

package impl

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory
import providers.ServiceProvider

/** Makes the main dispatcher on the main looper. */
class DefaultServiceProvider : ServiceProvider {
    /**
     * Half of Int.MAX_VALUE, which is 1073741823, so a provider reporting a higher priority still
     * wins when the loader picks the highest.
     */
    override val loadPriority: Int get() = Int.MAX_VALUE / 2

    override fun createDispatcher(allFactories: List<MainDispatcherFactory>): MainCoroutineDispatcher =
        Handler(Looper.getMainLooper()).asCoroutineDispatcher("Main")

    /**
     * Text added to the error when the main dispatcher cannot be created; it points tests to
     * Dispatchers.setMain.
     */
    override fun hintOnError(): String = "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used"
}
