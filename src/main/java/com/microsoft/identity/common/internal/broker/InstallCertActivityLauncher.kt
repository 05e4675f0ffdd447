/*
 * Reduces an ActivityResult to a boolean: only RESULT_OK gives true, so a cancelled activity or
 * any other result code gives false to onResult.
 */
package com.microsoft.identity.common.internal.broker

import android.app.Activity
import androidx.activity.result.ActivityResult

/** Hands the result of the certificate-install activity to [onResult]: true when it succeeded. */
class InstallCertActivityLauncher(private val onResult: (Boolean) -> Unit) {
    companion object {
        @JvmStatic
        fun h(launcher: InstallCertActivityLauncher, result: ActivityResult) {
            launcher.onResult(result.resultCode == Activity.RESULT_OK)
        }
    }
}
