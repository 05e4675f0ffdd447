package wc

/**
 * A suspend lambda of the given arity: invoke makes a fresh copy bound to the caller's continuation
 * through create, then runs its invokeSuspend.
 */
abstract class h_2(val arity: Int, completion: uc.d_2?) : c_2(completion) {
    abstract fun create(value: Any?, completion: uc.d_2): uc.d_2
}
