/*
 * Builds an AuthCheckController from five provided dependencies, asking every provider again on
 * each get() call, so each call yields a new controller.
 */
package app.providers

import app.di.ProviderModule
import app.hub.AnalyticsService
import app.hub.SecureStorage
import app.login.AuthCheckController
import app.login.AutoLogoutManager
import app.login.MsalClient
import biometric.auth.AuthChecker
import dagger.internal.Factory
import javax.inject.Provider

class AuthManagerProvider(
    val module: ProviderModule,
    val msalClientProvider: Provider<*>,
    val autoLogoutManagerProvider: Provider<*>,
    val biometricLoginProvider: Provider<*>,
    val sharedPreferenceProvider: Provider<*>,
    val analyticsProvider: Provider<*>,
) : Factory<Any> {
    /**
     * The providers are untyped, so each result is cast to the constructor's parameter type; a
     * provider returning another type fails with ClassCastException when get() runs.
     */
    override fun get(): Any = AuthCheckController(
        msalClientProvider.get() as MsalClient,
        autoLogoutManagerProvider.get() as AutoLogoutManager,
        biometricLoginProvider.get() as AuthChecker,
        sharedPreferenceProvider.get() as SecureStorage,
        analyticsProvider.get() as AnalyticsService
    )
}
