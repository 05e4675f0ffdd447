package androidx.compose.ui.platform

/** Default of a composition local that must be provided: reading it unprovided fails with its name. */
object l1_2 {
    fun b(name: String): Nothing = error("CompositionLocal $name not present")
}

typealias w0_2 = l1_2
