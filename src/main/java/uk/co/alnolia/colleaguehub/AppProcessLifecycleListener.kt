/*
 * Handles only onStop. Each stop overwrites any earlier prompt-biometrics value with true, and
 * other lifecycle events leave storage untouched.
 */
package uk.co.alnolia.colleaguehub

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.hub.SecureStorage

/**
 * Re-arms the biometric prompt each time the app goes to the background, so the next auth check
 * asks for biometrics again.
 */
class AppProcessLifecycleListener(private val storage: SecureStorage) : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        storage.putBoolean("prompt-biometrics", true)
    }
}
