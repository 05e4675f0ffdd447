/*
 * Builds a LogoutHandler from four provided dependencies, asking each provider anew and
 * constructing a new handler on every get() call.
 */
package app.providers

import app.di.ProviderModule
import app.hub.SecureStorage
import app.hub.LogoutHandler
import app.hub.TokenRegistrar
import app.login.MsalClient
import biometric.auth.CipherProvider
import dagger.internal.Factory
import javax.inject.Provider

class NotificationProvider(
    val module: ProviderModule,
    val sharedPreferenceProvider: Provider<*>,
    val biometricWrapperProvider: Provider<*>,
    val msalClientProvider: Provider<*>,
    val notificationRegistrationProvider: Provider<*>,
) : Factory<Any> {
    /**
     * Each untyped provider result is cast to its parameter type, and a mismatch throws
     * ClassCastException here.
     */
    override fun get(): Any = LogoutHandler(
        sharedPreferenceProvider.get() as SecureStorage,
        biometricWrapperProvider.get() as CipherProvider,
        msalClientProvider.get() as MsalClient,
        notificationRegistrationProvider.get() as TokenRegistrar
    )
}
