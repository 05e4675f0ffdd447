package wc

import kotlin.coroutines.CoroutineContext

/**
 * A suspended call's saved state. resumeWith runs invokeSuspend with the value it resumed with and
 * passes what that returns on to completion, unless it suspended again. A failure ends the call
 * there, as invokeSuspend's throwOnFailure would.
 */
abstract class c_2(@JvmField val completion: uc.d_2?) : uc.d_2 {
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.getOrThrow())
            if (value === vc.a_2.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}
