/*
 * An immutable load result. data and error default to null, so LoadableState(LOADING) carries
 * neither.
 */
package app.hub

/**
 * A load's status with its payload (kept on error where the caller passes one) and the failure
 * behind it.
 */
data class LoadableState<out T>(
    val status: ConnectStatus,
    val data: T? = null,
    val error: Exception? = null,
) {
    typealias Status = ConnectStatus
}
