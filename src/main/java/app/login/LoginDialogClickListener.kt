/*
 * Dialog button listener whose every kind, known or not, runs the same logout action; the dialog
 * and the clicked button index are ignored.
 */
package app.login

import android.content.DialogInterface

internal class LoginDialogClickListener(private val onLogout: () -> Unit, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (kind) {
            0 -> {
                onLogout()
            }

            1 -> {
                onLogout()
            }

            else -> {
                onLogout()
            }
        }
    }
}
