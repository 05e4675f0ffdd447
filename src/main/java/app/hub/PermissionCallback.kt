/*
 * Holds accept and deny callbacks together with the permissions to request.
 */
package app.hub

data class PermissionCallback(
  val onPermissionAccepted: () -> Unit,
  val onPermissionDenied: () -> Unit,
  val primaryPermissionRequest: String,
  val permissionRequests: List<String>,
)
