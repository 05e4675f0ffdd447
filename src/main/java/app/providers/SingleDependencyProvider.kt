/*
 * Builds one of nine injected services from a single provider chosen by index, most of them from a
 * Context. Every branch builds a new object per call. Index 0 also creates the process-wide
 * analytics instance in AnalyticsHolder the first time it runs, and all later trackers reuse that
 * instance.
 */
package app.providers

import android.content.Context
import analytics.AnalyticsHolder
import app.login.MsalAccountManager
import biometric.auth.BiometricKeyguardChecker
import biometric.BiometricWrapper
import com.google.firebase.analytics.FirebaseAnalytics
import app.config.EnvironmentConfiguration
import app.user.UserInfo
import dagger.internal.Factory
import okhttp3.OkHttpClient as HttpClient
import javax.inject.Provider
import app.di.ProviderModule
import app.network.NetworkMonitor
import platform.AppInstance
import storeprofile.StoreProfileNetworkFetcher
import app.hub.AnalyticsTracker
import app.hub.CameraHost
import app.hub.EncryptedPreferences
import app.hub.PermissionStore

/**
 * index selects the service that is built. Any value above 7 builds StoreProfileNetworkFetcher.
 */
class SingleDependencyProvider(
    val module: ProviderModule,
    val provider: Provider<*>,
    val index: Int,
) : Factory<Any> {
    override fun get(): Any {
        return when (index) {
            0 -> {
                // The provider is read before the shared analytics instance is created.
                val userInfo = provider.get() as UserInfo
                // Lazily create the shared analytics instance
                if (AnalyticsHolder.instance == null) {
                    // The lock belongs to AnalyticsHolder, so creation is serialised across every
                    // provider object, not just this one.
                    synchronized(AnalyticsHolder.lock) {
                        // The second check inside the lock stops two racing callers from both
                        // creating an instance.
                        if (AnalyticsHolder.instance == null) {
                            val app = AppInstance.getInstance()
                            app.checkActive()
                            AnalyticsHolder.instance = FirebaseAnalytics.getInstance(app.context)
                        }
                    }
                }
                // Every call builds a new tracker, but all trackers share the one analytics
                // instance.
                AnalyticsTracker(AnalyticsHolder.instance!!, userInfo)
            }
            // BiometricWrapper is another name for CipherProvider, so the provider must yield a
            // CipherProvider.
            1 -> BiometricKeyguardChecker(provider.get() as BiometricWrapper)
            // Indices 2, 3, 6 and 7 each take only a Context from the provider.
            2 -> CameraHost(provider.get() as Context)
            3 -> EncryptedPreferences(provider.get() as Context)
            4 -> {
                // The context is requested but not used
                provider.get() as Context
                EnvironmentConfiguration()
            }
            5 -> {
                // The environment configuration is requested but not used
                provider.get() as EnvironmentConfiguration
                // A new manager on every call; screens share one only if the injected provider
                // caches it.
                MsalAccountManager()
            }
            6 -> NetworkMonitor(provider.get() as Context)
            // Any index outside 0 to 7, negative ones too, reaches the last branch, which needs
            // the provider to yield an OkHttpClient.
            7 -> PermissionStore(provider.get() as Context)
            else -> StoreProfileNetworkFetcher(provider.get() as HttpClient)
        }
    }
}
