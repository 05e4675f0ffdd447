/*
 * Requests Android runtime permissions by request code and routes the outcome to accept and deny
 * callbacks. requestPermissions looks up the permission list for the code and records a callback
 * in pendingRequests. It accepts at once if any listed permission is already granted. Otherwise it
 * asks the system on the first request for that code or when a rationale is due, and marks the
 * code as asked in shared preferences. Failing both, it calls the deny callback and shows a dialog
 * that offers to open settings.
 */
package app.hub

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.core.app.ActivityCompat

class PermissionRequester(
    val context: Context,
    private val permissionStore: PermissionStore,
) : PermissionRequestService {

    /**
     * Keyed by request code; a later request with the same code replaces the earlier callback.
     */
    override val pendingRequests = HashMap<Int, PermissionCallback>()

    fun isPermissionGranted(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    override fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        onAccepted: () -> Unit,
        onDenied: () -> Unit,
    ) {
        // An unknown code adds no entry, so the rest runs only if a callback for that code is
        // already stored. The first listed permission is the primary one, used for the rationale
        // check and the dialog text.
        permissionsByRequestCode[requestCode]?.let {
            pendingRequests[requestCode] =
                PermissionCallback(onAccepted, onDenied, it.first(), it)
        }

        pendingRequests[requestCode]?.let { callback ->
            val permissions = callback.permissionRequests
            // One granted permission is enough; for code 200, either fine or coarse location
            // counts.
            val permissionAllowed = permissions.any(::isPermissionGranted)

            if (permissionAllowed) {
                callback.onPermissionAccepted.invoke()
            } else {
                val requestKey = "permissionRequest-$requestCode"
                val storeContext = permissionStore.context
                // A stored flag means this request code has already been asked once
                val isFirstRequest = !storeContext
                    .getSharedPreferences("uk.co.alnolia.colleaguehub.PREFERENCES", Context.MODE_PRIVATE)
                    .getBoolean(requestKey, false)
                val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    callback.primaryPermissionRequest
                )

                // shouldShowRequestPermissionRationale is false both before the first ask and
                // after a permanent denial, so the stored flag is what tells those two cases
                // apart.
                if (isFirstRequest || shouldShowRationale) {
                    ActivityCompat.requestPermissions(
                        activity,
                        permissions.toTypedArray(),
                        requestCode
                    )
                    storeContext
                        .getSharedPreferences("uk.co.alnolia.colleaguehub.PREFERENCES", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("permissionRequest-$requestCode", true)
                        .apply()
                } else {
                    callback.onPermissionDenied.invoke()

                    // Keeps only the last segment of the constant, so android.permission.CAMERA
                    // gives CAMERA for the message.
                    val permissionName = callback.primaryPermissionRequest.substringAfterLast('.')
                    val message = if (permissionName == "POST_NOTIFICATIONS") {
                        "Allow Colleague Hub to send you notifications?"
                    } else {
                        "$permissionName permission required to use this feature."
                    }

                    AlertDialog.Builder(activity).apply {
                        setTitle("Permission required")
                        setMessage(message)
                        setPositiveButton("Open settings", OpenSettingsClickListener(this@PermissionRequester,activity))
                        setNegativeButton("Cancel", CancelClickListener())
                    }.show()
                }
            }
        }
    }

    companion object {
        private const val BLUETOOTH_PERMISSION = 400

        /**
         * Codes 0 and 100 both map to the camera permission.
         */
        private val permissionsByRequestCode: Map<Int, List<String>> = mapOf(
            0 to listOf(Manifest.permission.CAMERA),
            100 to listOf(Manifest.permission.CAMERA),
            200 to listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            300 to listOf(Manifest.permission.POST_NOTIFICATIONS),
            BLUETOOTH_PERMISSION to when {
                // BLUETOOTH_CONNECT exists from API 31, the first level above R; older versions
                // use BLUETOOTH.
                VERSION.SDK_INT > VERSION_CODES.R -> {
                    listOf(Manifest.permission.BLUETOOTH_CONNECT)
                }

                else -> listOf(Manifest.permission.BLUETOOTH)
            },
        )
    }
}
