package functions;

import kotlin.jvm.functions.Function5;

/** A five-argument Kotlin function, as the decompiled lambdas name it. */
public interface FiveArgFunction extends Function5<Object, Object, Object, Object, Object, Object> {
}
