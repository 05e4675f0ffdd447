package app.hub

import android.webkit.GeolocationPermissions

/**
 * Runs an action when invoked to grant/reject the permission request.
 */
class GeolocationPermissionAction(
    private val callback: GeolocationPermissions.Callback?,
    private val origin: String?,
    private val action: Int,
) : () -> Unit {

    override fun invoke() =
        applyPermission()

    /**
     * Depending on what action type this GeolocationPermissionAction represents, this function
     * will either grant or deny the permission request.
     */
    private fun applyPermission() =
        when (action) {
            // Only ACTION_GRANT (0) grants. Any other action value denies.
            ACTION_GRANT -> grantPermission()
            else -> denyPermission()
        }

    /**
     * Grants the required request for the geolocation for webView control
     */
    private fun grantPermission() {
        // The false third argument stops the decision being retained for later requests. A null
        // callback does nothing.
        callback?.invoke(origin, true, false)
    }

    /**
     * Denies the required permissions for the geolocation permission on the webView
     */
    private fun denyPermission() {
        callback?.invoke(origin, false, false)
    }

    companion object {
        const val ACTION_GRANT: Int = 0
    }

}
