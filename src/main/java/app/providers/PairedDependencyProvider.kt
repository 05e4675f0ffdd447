/*
 * Builds one of eleven injected services from two providers, chosen by index, or the applications
 * view model from three providers. Branches 3 to 10 pair an authorised HTTP client with an
 * EndpointConfig written into the code, and read the second provider only so its cast runs. The
 * two constructors store different kinds of object in module, so each suits only its own range of
 * indices.
 */
package app.providers

import android.content.Context
import app.config.EndpointConfig
import app.config.EnvironmentConfiguration
import app.di.ProviderModule
import app.hub.AnalyticsService
import app.hub.RecentApplicationsSink
import app.hub.ApplicationsViewModel
import app.hub.CaptureQueue
import app.hub.SecureStorage
import app.hub.LayoutPreferenceUpdater
import app.hub.PermissionRequester
import app.hub.PersonalisationRemoteSource
import app.hub.RecentApplicationsMutation
import app.hub.RecentApplicationsQuery
import app.hub.RecentApplicationsSource
import app.hub.PermissionStore
import app.hub.StoreCodeUpsertRequest
import app.hub.TutorialApiClient
import app.hub.TutorialUpsertClient
import app.login.AuthHttpClient
import app.login.MsalClient
import app.login.SilentTokenAcquirer
import app.login.UserContextClient
import okhttp3.OkHttpClient as HttpClient
import biometric.auth.KeyCipherProvider
import dagger.internal.Factory
import javax.inject.Provider

/**
 * Each get() call builds a new instance, and every cast throws ClassCastException if a provider
 * yields a different type.
 */
class PairedDependencyProvider : Factory<Any> {
    // Holds the module for indices 0-10 and the third provider for index 11.
    val module: Any
    /**
     * Read afresh on every get(); each branch casts the value to the type its built object takes
     * first.
     */
    val firstProvider: Provider<*>
    val secondProvider: Provider<*>
    // Selects which dependency get() builds.
    val index: Int

    /**
     * Used for the applications view model: first, second and module supply its three dependencies
     * in that order, so the call site must pass them in that order.
     */
    constructor(
        firstProvider: Provider<*>,
        secondProvider: Provider<*>,
        module: Provider<*>,
    ) {
        // The three-provider constructor stores its third provider in module; the else branch
        // casts it back to Provider.
        this.module = module
        this.firstProvider = firstProvider
        this.secondProvider = secondProvider
        // Index 11 matches no explicit branch, so get() builds the ApplicationsViewModel in the
        // else branch.
        index = 11
    }

    /**
     * Used for the individual services: the caller passes the index, and each value from 0 to 10
     * picks its own branch.
     */
    constructor(
        module: ProviderModule,
        firstProvider: Provider<*>,
        secondProvider: Provider<*>,
        index: Int,
    ) {
        this.module = module
        this.firstProvider = firstProvider
        this.secondProvider = secondProvider
        // Indices 0-10 select an explicit branch; any other index reaches the else branch, which
        // needs module to be a Provider.
        this.index = index
    }

    /**
     * Example: index 7 builds a RecentApplicationsQuery; index 12, or -1, falls through to the
     * else branch, which throws ClassCastException when module holds a ProviderModule.
     */
    override fun get(): Any = when (index) {
        0 -> {
            // Argument order follows the constructor, so swapping the two providers makes the
            // casts fail at runtime.
            SilentTokenAcquirer(
                firstProvider.get() as HttpClient,
                secondProvider.get() as MsalClient
            )
        }
        // KeyCipherProvider takes storage first and analytics second, so the providers must be
        // passed in that order.
        1 -> {
            KeyCipherProvider(
                firstProvider.get() as SecureStorage,
                secondProvider.get() as AnalyticsService
            )
        }
        2 -> {
            // PermissionStore is the type SingleDependencyProvider builds at index 7, so that
            // factory can serve as the second provider here.
            PermissionRequester(
                firstProvider.get() as Context,
                secondProvider.get() as PermissionStore
            )
        }
        3 -> {
            // The first provider is resolved before the second, so a wrong first provider fails
            // before the second is ever read.
            val authHttpClient = firstProvider.get() as AuthHttpClient
            // Resolved but not used; the endpoint is fixed.
            secondProvider.get() as EnvironmentConfiguration
            // Every call makes a new EndpointConfig and a new updater; no instance is shared
            // between calls or branches.
            LayoutPreferenceUpdater(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/colleague-personalisation/graphql",
                    "api://PERSONALISATION_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        4 -> {
            val authHttpClient = firstProvider.get() as AuthHttpClient
            // The cast still runs, so this throws if the provider yields something other than an
            // EnvironmentConfiguration.
            secondProvider.get() as EnvironmentConfiguration
            // This and the TutorialApiClient from index 10 are the two types TutorialViewModel
            // takes in ViewModelSwitchingFactory.
            TutorialUpsertClient(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/tutorials/graphql",
                    "api://TUTORIALS_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        5 -> {
            val authHttpClient = firstProvider.get() as AuthHttpClient
            secondProvider.get() as EnvironmentConfiguration
            // This is the only branch with the user context endpoint, and its scope also differs
            // from the read-write scope the personalisation and tutorial branches ask for.
            UserContextClient(
                authHttpClient,
                EndpointConfig(
                    "https://identity.example/api/user/v2",
                    "api://USER_CONTEXT_APP_ID/Colleague.Read"
                )
            )
        }
        6 -> {
            val authHttpClient = firstProvider.get() as AuthHttpClient
            secondProvider.get() as EnvironmentConfiguration
            // Indices 3, 6, 7, 8 and 9 all use the same endpoint and scope pair, so a change to
            // one usually belongs in all five.
            PersonalisationRemoteSource(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/colleague-personalisation/graphql",
                    "api://PERSONALISATION_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        7 -> {
            val authHttpClient = firstProvider.get() as AuthHttpClient
            secondProvider.get() as EnvironmentConfiguration
            RecentApplicationsQuery(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/colleague-personalisation/graphql",
                    "api://PERSONALISATION_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        8 -> {
            val authHttpClient = firstProvider.get() as AuthHttpClient
            secondProvider.get() as EnvironmentConfiguration
            RecentApplicationsMutation(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/colleague-personalisation/graphql",
                    "api://PERSONALISATION_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        9 -> {
            val authHttpClient = firstProvider.get() as AuthHttpClient
            secondProvider.get() as EnvironmentConfiguration
            StoreCodeUpsertRequest(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/colleague-personalisation/graphql",
                    "api://PERSONALISATION_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        10 -> {
            // Unlike indices 3 to 9, this cast needs the SilentTokenAcquirer class itself, which
            // index 0 builds; an authorised client of any other class throws ClassCastException
            // here.
            val authHttpClient = firstProvider.get() as SilentTokenAcquirer
            secondProvider.get() as EnvironmentConfiguration
            // Indices 4 and 10 share one endpoint and scope pair.
            TutorialApiClient(
                authHttpClient,
                EndpointConfig(
                    "https://gateway.example/tutorials/graphql",
                    "api://TUTORIALS_APP_ID/Application.ReadWrite.All"
                )
            )
        }
        else -> {
            // This branch is only valid when module was built by the three-provider constructor; a
            // ProviderModule fails the cast.
            ApplicationsViewModel(
                firstProvider.get() as CaptureQueue,
                secondProvider.get() as RecentApplicationsSink,
                (module as Provider<*>).get() as RecentApplicationsSource
            )
        }
    }
}
