package pd

import kotlinx.coroutines.flow.MutableSharedFlow

/** A shared flow (e) and its subscription count (n), made on first use while holding this object. */
abstract class b_2(@JvmField val e: MutableSharedFlow<Any?>) {
    @JvmField
    var n: d0_2? = null
}
