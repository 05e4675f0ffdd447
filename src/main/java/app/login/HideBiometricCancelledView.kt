/*
 * Signs the user out, then hides the biometric-cancelled view, so the view stays visible until
 * signOut returns.
 */
package app.login

import android.view.View
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

class HideBiometricCancelledView(private val activity: LoginActivity, private val biometricCancelledView: View) {
    suspend operator fun invoke() {
            LoginActivity.signOut(activity)
        biometricCancelledView.visibility = View.GONE
    }
}
