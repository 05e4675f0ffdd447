/*
 * A no-argument function object that, when invoked, launches a coroutine on the main dispatcher to
 * show the progress overlay and then sign out through the controller; both kind branches do
 * exactly the same thing.
 */
package app.login

import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity

internal class LoginLaunchFunction(
    private val controller: LoginController,
    private val context: Context,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke(): Unit {
        fun invoke2() {
            when (kind) {
                0 -> {
                    MainScope().launch {
                        // Throws ClassCastException if the controller's activity is not a
                        // LoginActivity.
                        val activityVar = controller.activity as LoginActivity
                        activityVar.runOnUiThread(
                            LoginViewStateUpdater(
                                activityVar,
                                0
                            )
                        )
                        // The overlay update comes first so it is visible while signOut runs; the
                        // coroutine is already on the main thread, so runOnUiThread applies it at
                        // once.
                        controller.signOut(context)
                    }
                }

                else -> {
                    MainScope().launch {
                        val activityVar = controller.activity as LoginActivity
                        activityVar.runOnUiThread(
                            LoginViewStateUpdater(
                                activityVar,
                                0
                            )
                        )
                        controller.signOut(context)
                    }
                }
            }
        }
        invoke2()
    }
}
