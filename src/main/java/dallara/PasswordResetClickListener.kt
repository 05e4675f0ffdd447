/*
 * Handles a click on one of two password links: it logs an outbound analytics event through the
 * fragment, then opens a web view on the fragment.
 */
package dallara

import android.view.View

import uk.co.alnolia.colleaguehub.main.colleagueprofile.PasswordResetFragment

internal class PasswordResetClickListener(private val fragment: PasswordResetFragment, private val action: Int) : View.OnClickListener {

    @Override
    override fun onClick(p0: View?) {
        // Action 0 opens the reset page; every other value, not only 1, opens the registration
        // page.
        when(action) {
            0 -> {
                // Open Webview
                fragment.analyticsService.logEvent("reset_password", hashMapOf(Pair("category", "outbound"), Pair("name", "Reset Password")))
                // The event is logged before the web view opens, so it is recorded even if opening
                // fails.
                fragment.openWebView("https://passwordreset.example")
            }
            else -> {
                // Open Webview
                fragment.analyticsService.logEvent("remote_password_register", hashMapOf(Pair("category", "outbound"), Pair("name", "Register for Password Reset")))
                fragment.openWebView("https://workplace.example/sites/DigitalWorkplaceHub/SitePages/PasswordEnableMe.aspx")
            }
        }
    }
}
