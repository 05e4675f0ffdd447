/*
 * The result arrives through AuthOutcomeCallback rather than a return value; AuthenticationCheck
 * is a second name for this interface.
 */
package app.login

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.connection.ui.AuthOutcomeCallback

/**
 * The check a screen runs on resume: is the colleague still signed in, and unlocked?
 */
interface AuthChecks {
    fun checkAuthentication(context: Context, activity: FragmentActivity, callback: AuthOutcomeCallback)
}

typealias AuthenticationCheck = AuthChecks
