/*
 * Receives the Exception of an operation that failed.
 */
package app.common

interface FailureListener {
    fun onFailure(e: Exception)
}
