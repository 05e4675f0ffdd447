/*
 * Lets the keyboard's Next or Done action on the login form start sign-in through clickOnSignIn,
 * returning true only for those two actions so others keep their default handling.
 */
package app.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

internal class LoginEditorActionListener(
    private val activity: LoginActivity,
    private val usernameField: AutoCompleteTextView?
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        val login = activity
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            // Throws if no username field was supplied; the field is only needed when one of these
            // two actions arrives.
            val field = usernameField!!
            login.lifecycleScope.launch {
                login.clickOnSignIn(field)
            }
            handled = true
        }
        return handled
    }
}
