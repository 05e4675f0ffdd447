/*
 * Handles the buttons on the login error views: kind 0 hides the error view, and any other kind
 * hides the biometrics-cancelled view, each by launching the activity's suspend method in its
 * lifecycle scope.
 */
package app.login

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

internal class LoginButtonClickListener(
    private val activity: LoginActivity,
    private val view: View,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val binding = activity
                binding.lifecycleScope.launch {
                    binding.hideErrorView(view)
                }
            }

            else -> {
                val binding = activity
                binding.lifecycleScope.launch {
                    binding.hideBiometricCancelledView(view)
                }
            }
        }
    }
}
