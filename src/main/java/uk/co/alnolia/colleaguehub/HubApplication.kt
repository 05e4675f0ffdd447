/*
 * Sets up the process at start: registers the app instance, builds the dependency component that
 * fills this class's injected fields, then observes the process lifecycle. The dispatching
 * injector is what activities such as LoginActivity reach when they call AndroidInjection.inject.
 */
package uk.co.alnolia.colleaguehub

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import javax.inject.Inject
import app.di.ProviderModule
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import app.providers.AppComponent
import app.hub.SecureStorage
import platform.AppInstance

class HubApplication: Application(), HasAndroidInjector {
    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var sharedPreferenceService: SecureStorage

    override fun androidInjector(): AndroidInjector<Any> = dispatchingAndroidInjector

    override fun onCreate() {
        super.onCreate()
        AppInstance.initializeApp(this)
        val providerModule = ProviderModule()
        // Injection has to run before the observer below is built, because the lateinit
        // sharedPreferenceService is read there.
        AppComponent(providerModule, this).injectApplication(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppProcessLifecycleListener(sharedPreferenceService)
        )
    }
}
