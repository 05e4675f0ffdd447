/*
 * Handles permission requests by request code. pendingRequests maps each code to its callback, and
 * requestPermissions takes an accept action and a deny action.
 */
package app.hub

import android.app.Activity

/**
 * Runtime permission requests by request code (implemented by PermissionRequester).
 */
interface PermissionRequestService {
    val pendingRequests: HashMap<Int, PermissionCallback>

    fun requestPermissions(activity: Activity, requestCode: Int, onAccepted: () -> Unit, onDenied: () -> Unit)
}
