/*
 * Implementers supply canAuthenticate and delegate; by default, authenticate forwards every
 * argument unchanged to the delegate.
 */
package biometric.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.connection.ui.AuthenticationOutcome

/**
 * Tells whether the device can unlock the app with strong biometrics, and prompts through the
 * cipher provider.
 */
interface AuthChecker {
    val delegate: CipherProvider

    /**
     * Takes only a Context, so it can be asked before any activity is available.
     */
    fun canAuthenticate(context: Context): Boolean

    fun authenticate(context: Context, encrypt: Boolean, activity: FragmentActivity, outcome: AuthenticationOutcome) =
        delegate.authenticate(context, encrypt, activity, outcome)
}
