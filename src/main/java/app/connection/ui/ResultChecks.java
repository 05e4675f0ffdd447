/*
 * Lets Java call Kotlin's Result.throwOnFailure, which rethrows a failed Result's exception and
 * ignores a success.
 */
package app.connection.ui;

import kotlin.ResultKt;

/** Kotlin's Result check, as the decompiled lambdas name it. */
public final class ResultChecks {
   private ResultChecks() {
   }

   public static void throwOnFailure(Object result) {
      ResultKt.throwOnFailure(result);
   }
}
