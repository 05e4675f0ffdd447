/*
 * Wraps the controller's signIn in a suspend method, passing on the context, activity and tag
 * unchanged.
 */
package app.login

import android.content.Context
import androidx.fragment.app.FragmentActivity

internal class ShowLoginDialogCoroutine(
    private val controller: LoginController,
    private val context: Context,
    private val fragmentManager: FragmentActivity,
    private val tag: String
) {
    suspend fun invokeSuspend() {
        controller.signIn(context, fragmentManager, tag)
    }
}
