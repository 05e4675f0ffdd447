package pd

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The number of subscribers a shared flow has, as a StateFlow. */
class d0_2(shared: MutableSharedFlow<Any?>) : StateFlow<Int> by shared.subscriptionCount
