/*
 * Ordinals: SUCCESS 0, ERROR 1, LOADING 2; reordering the values changes them.
 */
package app.hub

/**
 * Outcome of a load. The order matters: ordinals are switched on (DispatchLambda).
 */
enum class ConnectStatus {
    SUCCESS,
    ERROR,
    LOADING,
}
