/*
 * Routes the web page's geolocation, camera and file-chooser requests through the activity's
 * permission service. Each request supplies a granted action and a denied action built around the
 * WebView's callback or request. When permission is granted, the file chooser is answered with a
 * camera photo; when it is denied, the chooser gets nothing.
 */
package app.hub

import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class WebViewChromeClient(private val activity: WebViewActivity) : WebChromeClient() {

    // Handle geolocation permission requests from the WebView
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        val permissionService = activity.permissionRequestService
        val onGranted = GeolocationPermissionAction(callback, origin, 0)
        val onDenied = GeolocationPermissionAction(callback, origin, 1)
        permissionService.requestPermissions(activity, 200, onGranted, onDenied)
    }

    // Handle camera permission requests from the WebView
    override fun onPermissionRequest(request: PermissionRequest?) {
        // Only requests that include video capture go through the permission service; any other
        // request falls to the default WebChromeClient handling.
        val requestsVideo = request?.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) == true
        if (requestsVideo) {
            val permissionService = activity.permissionRequestService
            val onGranted = PermissionRequestAction(request, 0)
            val onDenied = PermissionRequestAction(request, 1)
            permissionService.requestPermissions(activity, 0, onGranted, onDenied)
        } else {
            super.onPermissionRequest(request)
        }
    }

    // Handle <input type="file"> from the WebView by capturing a photo with the camera
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The callback is stored on the activity before permission is asked, because
        // WebViewActions 0 and 1 answer it later from there.
        activity.filePathCallback = filePathCallback
        val permissionService = activity.permissionRequestService
        val onGranted = WebViewActions(0, activity)
        val onDenied = WebViewActions(1, activity)
        permissionService.requestPermissions(activity, 100, onGranted, onDenied)
        // Returning true tells the WebView that this client takes charge of calling
        // filePathCallback.
        return true
    }
}
