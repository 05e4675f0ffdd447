/*
 * Routes every click to one action chosen by the kind code, casting target to the type that action
 * needs, so a mismatched pair fails with ClassCastException on the first click. Any kind not
 * listed, including negatives, falls through to opening the user's profile page in the in-app web
 * view.
 */
package app.clicks

import android.content.Intent
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment
import uk.co.alnolia.colleaguehub.main.WebViewActivity
import uk.co.alnolia.colleaguehub.main.colleagueprofile.SettingsFragment
import uk.co.alnolia.colleaguehub.main.colleagueprofile.UserInfoFragment

class ClickAction(@JvmField val kind: Int, @JvmField val target: Any) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            6 -> {
                val f = target as SettingsFragment
                f.findNavController().navigate(R.id.action_settings_to_menu_fragment, null)
            }

            1 -> (target as InputAction).perform()
            2 -> {
                val f = target as PasswordInput
                val textView = f.passwordField
                if (textView != null) {
                    // Saved before the switch so the caret can be restored afterwards; -1 means no
                    // selection and is skipped below.
                    val selectionEnd = textView.selectionEnd
                    val current = f.passwordField
                    val useTransformation = if (current != null) current.transformationMethod is PasswordTransformationMethod else false
                    // Toggles between masked and visible password text.
                    if (useTransformation) {
                        f.passwordField!!.transformationMethod = null
                    } else {
                        f.passwordField!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        f.passwordField!!.setSelection(selectionEnd)
                    }
                    // Refresh runs after both the switch and the caret restore, so it sees the
                    // final state.
                    f.refresh()
                }
            }

            3 -> {
                val activity = target as LoginActivity
                // Runs in the activity's lifecycle scope, so the sign-in coroutine is cancelled if
                // the activity is destroyed.
                activity.lifecycleScope.launch { activity.signIn() }
            }
            0 -> {
                val input = target as ClearableInput
                // With no edit text nothing is cleared and no refresh happens.
                input.editText?.let { ed ->
                    ed.text?.clear()
                    input.refresh()
                }
            }
            4 -> {
                val f = target as ApplicationsFragment
                // Loading runs in the fragment's lifecycle scope, so it stops when that scope is
                // cancelled.
                f.lifecycleScope.launch { f.loadApplications() }
            }

            5 -> {
                val activity1 = target as WebViewActivity
                activity1.onActionClick()
            }

            else -> {
               val f = target as UserInfoFragment
               // The user's oid goes straight into the query string; the same address is stored
               // both as the "uri" extra and as the intent data.
               val url = "https://gbr.delve.office.com/?u=${f.userInfo.userInfo.oid}"
               val intent = Intent(f.requireActivity(), WebViewActivity::class.java).apply {
                   putExtra("uri", url)
                   data = Uri.parse(url)
               }
               f.startActivity(intent)
               // Finishes the hosting activity after launching, unless the fragment is already
               // detached and activity is null.
               f.activity?.finish()
           }

        }
    }

}
