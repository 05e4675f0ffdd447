package uk.co.alnolia.colleaguehub

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import javax.inject.Inject
import app.di.ProviderModule
import nc.b_2
import nc.c_2
import nc.d_2
import app.providers.AppComponent
import app.hub.CaptureSessionCloser
import platform.AppInstance

class HubApplication: Application(), d_2 {
    @Inject
    lateinit var dispatchingAndroidInjector: c_2

    @Inject
    lateinit var sharedPreferenceService: CaptureSessionCloser

    override fun a(): b_2 = dispatchingAndroidInjector

    override fun onCreate() {
        super.onCreate()
        AppInstance.initializeApp(this)
        val providerModule = ProviderModule()
        // Injection has to run before the observer is built, because reading the lateinit
        // sharedPreferenceService earlier throws UninitializedPropertyAccessException.
        AppComponent(providerModule, this).injectApplication(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppProcessLifecycleListener(sharedPreferenceService)
        )
    }
}
