/*
 * Lets a continuation be typed both as Kotlin's ContinuationImpl and as CoroutineContinuation. The
 * constructor passes the completion continuation straight to ContinuationImpl.
 */
package suspending;

import coroutines.CoroutineContinuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The compiled continuation of a Kotlin suspend function, as the decompiled code names it. */
public abstract class ContinuationBase extends ContinuationImpl implements CoroutineContinuation {
   protected ContinuationBase(CoroutineContinuation completion) {
      super(completion);
   }
}
