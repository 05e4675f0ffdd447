/*
 * A dialog button handler that opens the system app details settings screen for the host's
 * package, whichever button was pressed; the host supplies the package name and the given activity
 * starts the intent.
 */
package app.hub

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenSettingsClickListener(
  val host: PermissionRequester,
  val activity: Activity,
) : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface?, button: Int) {
    val host = this.host
    val activity = this.activity
    activity.startActivity(Intent().apply {
      this.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
      val data = Uri.fromParts("package", host.context.packageName, null)
      this.setData(data)
    })
  }
}
