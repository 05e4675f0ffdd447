/*
 * Checks that HubApplication sets prompt-biometrics back to true when the process goes to the
 * background. AndroidKeyStore.install runs in @BeforeClass because it must come before Robolectric
 * creates the application for a test.
 */
package uk.co.alnolia.colleaguehub

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import app.hub.EncryptedPreferences
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AndroidKeyStore

@RunWith(RobolectricTestRunner::class)
class HubApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<HubApplication>()

    @Test
    fun goingToTheBackgroundRearmsTheBiometricPrompt() {
        val preferences = EncryptedPreferences(app)
        // The process lifecycle is one per JVM under Robolectric and watches only the first test's
        // application, so the test reports the app's foreground and background to it directly.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Resuming first makes the later ON_STOP a real move from foreground to background.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The flag is cleared first, so a true read after ON_STOP can only come from the
        // application reacting to the lifecycle.
        preferences.putBoolean("prompt-biometrics", false)
        assertFalse(preferences.getEncryptedPreferences().getBoolean("prompt-biometrics", true))

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // The default here is false, so true means the value was actually written.
        assertTrue(preferences.getEncryptedPreferences().getBoolean("prompt-biometrics", false))
    }

    companion object {
        // Before Robolectric creates HubApplication for each test.
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
