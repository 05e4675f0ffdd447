/*
 * Pairs a load status with its data or the exception that was raised.
 */
package app.hub

data class Loadable(
    val status: ConnectStatus,
    val data: Any?,
    val exception: Exception?,
)
