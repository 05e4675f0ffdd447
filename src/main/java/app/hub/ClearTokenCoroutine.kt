/*
 * Logs out by unregistering the push token, reporting any failure, and then calling signOutMsal in
 * a finally block, whatever the outcome.
 */
package app.hub

import android.content.Context
import crashreporting.CrashReporter

class ClearTokenCoroutine(
  private val repository: LogoutHandler,
  private val token: String,
  private val context: Context,
) {

  suspend operator fun invoke() {
    try {
      try {
        repository.pushRegistrar.unregisterToken(token)
      } catch (e: Exception) {
        CrashReporter.getInstance().recordException(e)
      }
    } finally {
      repository.signOutMsal(context)
    }
  }
}
