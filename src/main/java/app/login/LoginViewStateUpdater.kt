/*
 * Switches the login screen between its progress, error and biometrics-cancelled views and wires
 * the buttons on whichever view it shows. It is a Runnable so callers can hand it to
 * runOnUiThread. Each branch hides the ones it does not show, so at most one of those three is
 * visible afterwards.
 */
package app.login

import android.view.View
import android.widget.Button
import androidx.compose.ui.platform.ComposeView
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

// State 0 shows the progress overlay, 1 hides it, 2 shows the login error
// and any other value shows the biometrics-cancelled view.
internal class LoginViewStateUpdater(
    private val activity: LoginActivity,
    private val state: Int
) : Runnable {
    override fun run() {
        when (state) {
            0 -> {
                val binding = activity
                binding.findViewById<View>(R.id.progressBarHolder).visibility = View.VISIBLE
                binding.findViewById<View>(R.id.login_error)?.visibility = View.GONE
                binding.findViewById<View>(R.id.biometric_cancelled)?.visibility = View.GONE
            }

            1 -> {
                val binding = activity
                binding.findViewById<View>(R.id.progressBarHolder).visibility = View.GONE
                binding.findViewById<View>(R.id.login_error)?.visibility = View.GONE
                binding.findViewById<View>(R.id.biometric_cancelled)?.visibility = View.GONE
            }

            2 -> {
                val binding = activity
                binding.findViewById<View>(R.id.biometric_cancelled)?.visibility = View.GONE
                binding.findViewById<View>(R.id.progressBarHolder).visibility = View.GONE
                // The Try again button here gets a kind 0 listener, so pressing it just hides this
                // error view.
                val errorView = binding.findViewById<View>(R.id.login_error)
                errorView?.visibility = View.VISIBLE
                // setOnClickListener replaces any earlier listener, so running this state
                // repeatedly does not stack handlers.
                errorView?.findViewById<Button>(R.id.btnErrorTryAgain)?.setOnClickListener(
                    LoginButtonClickListener(
                        binding,
                        errorView,
                        0
                    )
                )
            }

            else -> {
                val binding = activity
                binding.findViewById<View>(R.id.progressBarHolder).visibility = View.GONE
                binding.findViewById<View>(R.id.login_error)?.visibility = View.GONE
                // Only this branch also hides the no-connection Compose view.
                binding.findViewById<ComposeView>(R.id.noConnectionView)?.visibility = View.GONE
                val biometricCancelledView = binding.findViewById<View>(R.id.biometric_cancelled)
                biometricCancelledView?.visibility = View.VISIBLE
                // The same button id appears in both error layouts; here it retries the biometric
                // prompt instead of hiding the view.
                biometricCancelledView?.findViewById<Button>(R.id.btnErrorTryAgain)?.setOnClickListener {
                    binding.retryBiometricPrompt()
                }
                // Kind 1 routes the press to hideBiometricCancelledView on the activity.
                biometricCancelledView?.findViewById<Button>(R.id.btnLogout)?.setOnClickListener(
                    LoginButtonClickListener(binding, biometricCancelledView, 1)
                )
            }
        }
    }
}
