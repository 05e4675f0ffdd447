/*
 * Base for suspend lambdas that are also CoroutineContinuations. arity is the lambda's parameter
 * count and is passed unchanged to SuspendLambda.
 */
package suspending;

import coroutines.CoroutineContinuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** The compiled form of a Kotlin suspend lambda, as the decompiled lambdas name it. */
public abstract class SuspendBlock extends SuspendLambda implements CoroutineContinuation {
   protected SuspendBlock(int arity, CoroutineContinuation completion) {
      super(arity, completion);
   }

   /**
    * Any subclass that may be started through create must override this method, because the
    * default always throws UnsupportedOperationException.
    */
   public CoroutineContinuation create(Object value, CoroutineContinuation completion) {
      throw new UnsupportedOperationException("create(Object, CoroutineContinuation) has not been overridden");
   }
}
