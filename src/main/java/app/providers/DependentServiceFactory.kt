/*
 * Builds one of five app services, chosen by index, from dependencies pulled out of injected
 * providers. Index 0 gives an applications repository, 1 an auto-logout timer, 2 a printer session
 * and 3 a push-token registrar. Any other index falls to the personalisation view model. The
 * four-provider constructor reuses the module slot to hold its extra provider and fixes index at
 * 4, which makes get() read it back as a provider. Every get() call asks each provider again and
 * builds a new instance.
 */
package app.providers

import android.content.Context
import app.login.AuthHttpClient
import app.login.AutoLogoutTimer
import app.config.EndpointConfig
import app.config.EnvironmentConfiguration
import app.user.UserInfo
import dagger.internal.Factory
import javax.inject.Provider
import app.di.ProviderModule
import bluetooth.PrinterSession
import app.hub.AnalyticsService
import app.hub.ApplicationsRepository
import app.hub.SettingsSaver
import app.hub.PermissionRequestService
import app.hub.PersonalisationFetcher
import app.hub.PersonalisationViewModel
import app.hub.PushTokenRegistrar
import app.hub.SharedPreferenceService
import app.hub.StorePersonalisationSaver

/**
 * module is typed Any so it can hold either a ProviderModule or a Provider.
 */
class DependentServiceFactory private constructor(
    val module: Any,
    val firstProvider: Provider<*>,
    val secondProvider: Provider<*>,
    val thirdProvider: Provider<*>,
    val index: Int,
) : Factory<Any> {
    /**
     * The ProviderModule passed here is stored but never read by get(). With this constructor,
     * index must be 0 to 3, because the default branch would cast the module to Provider.
     */
    constructor(
        module: ProviderModule,
        firstProvider: Provider<*>,
        secondProvider: Provider<*>,
        thirdProvider: Provider<*>,
        index: Int,
    ) : this(module as Any, firstProvider, secondProvider, thirdProvider, index)

    /**
     * The fourth provider is stored as module, and index 4 routes get() to the default branch.
     */
    constructor(
        firstProvider: Provider<*>,
        secondProvider: Provider<*>,
        thirdProvider: Provider<*>,
        fourthProvider: Provider<*>,
    ) : this(
        module = fourthProvider,
        firstProvider = firstProvider,
        secondProvider = secondProvider,
        thirdProvider = thirdProvider,
        index = 4,
    )

    /**
     * Each branch casts provider results in a fixed order. Providers wired in a different order
     * throw ClassCastException here.
     */
    override fun get(): Any {
        return when (index) {
            0 -> {
                val authHttpClient = firstProvider.get() as AuthHttpClient
                // The environment configuration is requested but not used
                secondProvider.get() as EnvironmentConfiguration
                val userInfo = thirdProvider.get() as UserInfo
                // Given two endpoint settings, each pairing a service address with an access scope
                // string, plus the client and user info.
                ApplicationsRepository(
                    authHttpClient,
                    EndpointConfig(
                        "https://backend.example/application-assignments/api/assignments",
                        "api://ASSIGNMENTS_APP_ID/Assignments",
                    ),
                    EndpointConfig(
                        "https://backend.example/application-registry/graphql",
                        "api://APPLICATIONS_APP_ID/Applications.Read",
                    ),
                    userInfo,
                )
            }
            // Takes shared preferences, a context and analytics, from providers one, two and three
            // in that order.
            1 -> AutoLogoutTimer(
                firstProvider.get() as SharedPreferenceService,
                secondProvider.get() as Context,
                thirdProvider.get() as AnalyticsService,
            )
            // Takes a context, the permission request service and shared preferences, in that
            // order.
            2 -> PrinterSession(
                firstProvider.get() as Context,
                secondProvider.get() as PermissionRequestService,
                thirdProvider.get() as SharedPreferenceService,
            )
            3 -> {
                val authHttpClient = firstProvider.get() as AuthHttpClient
                // The environment configuration is requested but not used
                secondProvider.get() as EnvironmentConfiguration
                val userInfo = thirdProvider.get() as UserInfo
                // Given one endpoint setting for the notification registration service along with
                // the client and user info.
                PushTokenRegistrar(
                    authHttpClient,
                    EndpointConfig(
                        "https://push.example",
                        "api://NOTIFICATIONS_APP_ID/Registration.Write",
                    ),
                    userInfo,
                )
            }
            else -> {
                val personalisationFetcher = firstProvider.get() as PersonalisationFetcher
                val analyticsService = secondProvider.get() as AnalyticsService
                val settingsSaver = thirdProvider.get() as SettingsSaver
                // The fourth dependency comes from the provider stored in module by the
                // four-provider constructor.
                val storePersonalisationSaver = (module as Provider<*>).get() as StorePersonalisationSaver
                PersonalisationViewModel(
                    personalisationFetcher,
                    analyticsService,
                    settingsSaver,
                    storePersonalisationSaver,
                )
            }
        }
    }
}
