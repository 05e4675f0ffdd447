package functions;

import kotlin.jvm.functions.Function3;

/** A three-argument Kotlin function, as the decompiled lambdas name it. */
public interface ThreeArgFunction extends Function3<Object, Object, Object, Object> {
}
