package functions;

import kotlin.jvm.functions.Function2;

/** A two-argument Kotlin function, as the decompiled lambdas name it. */
public interface TwoArgFunction extends Function2<Object, Object, Object> {
}
