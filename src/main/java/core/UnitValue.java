/*
 * Gives Java code static access to Kotlin's Unit singleton; the private constructor blocks
 * instances.
 */
package core;

import kotlin.Unit;

/** Kotlin's Unit, as the decompiled lambdas name it. */
public final class UnitValue {
   public static final Unit INSTANCE = Unit.INSTANCE;

   private UnitValue() {
   }
}
