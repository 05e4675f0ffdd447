package app.hub

import android.webkit.PermissionRequest

/**
 * Runs an action when invoked to grant/reject the permission request.
 */
class PermissionRequestAction(
    private val request: PermissionRequest,
    private val action: Int
) : () -> Unit {

    override fun invoke() =
        applyPermission()

    /**
     * Depending on what action type this PermissionRequestAction represents, this function will
     * either grant or deny the permission request.
     */
    private fun applyPermission() =
        when (action) {
            // Only ACTION_GRANT (0) grants. Any other action value denies.
            ACTION_GRANT -> grantPermission()
            else -> denyPermission()
        }

    /**
     * Grants the required permission request for the web view control
     */
    private fun grantPermission() {
        // Grants video capture only. Any other resource the page requested stays ungranted.
        request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
    }

    /**
     * denies the required permissions for the web view control
     */
    private fun denyPermission() = request.deny()

    companion object {
        const val ACTION_GRANT: Int = 0
    }

}
