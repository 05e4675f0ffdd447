package coroutines;

import kotlin.coroutines.Continuation;

/** A Kotlin continuation, as the decompiled lambdas name it. */
public interface CoroutineContinuation extends Continuation<Object> {
}
