/*
 * Pairs a pending authorised request with the coroutine awaiting it, so the response side can
 * resume that coroutine with a value or an exception.
 */
package app.login

import app.common.FailureListener
import kotlin.coroutines.Continuation

/**
 * An authorised request's response kind (the parser ApiResponseCallback picks) and the coroutine
 * waiting for its result. A failure resumes the coroutine with the exception.
 */
class ApiRequest(val kind: Int, continuation: Continuation<*>) : FailureListener {
    @Suppress("UNCHECKED_CAST")
    val continuation = continuation as Continuation<Any?>

    override fun onFailure(e: Exception) {
        continuation.resumeWith(Result.failure(e))
    }
}

/**
 * Three more names for this same class.
 */
typealias TokenCallback = ApiRequest
typealias ResponseCallback = ApiRequest
typealias ContinuationCallback = ApiRequest
