/*
 * cancelPrompt turns biometrics off in SecureStorage first. It then shows a dialog that cannot be
 * cancelled, whose only button, OK, signs out inside the activity's lifecycle scope.
 */
package uk.co.alnolia.colleaguehub.authorisation

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.hub.SecureStorage

/**
 * Shown once biometrics were turned off after an error: the colleague signs in again to set them
 * up, so the biometric prompt is not offered any more.
 */
class BiometricCryptographyPrompt(
    private val activity: LoginActivity,
    @LayoutRes private val layoutId: Int,
    private val prefs: SecureStorage
) {
    fun cancelPrompt() {
        // The flag is written before the dialog is shown, so it is already false even if the
        // dialog is never answered.
        prefs.putBoolean("using-biometrics", false)
        AlertDialog.Builder(activity)
            .setView(layoutId)
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ ->
                activity.lifecycleScope.launch { LoginActivity.signOut(activity) }
            }
            .show()
    }
}
