package ld

/** The scope a coroutine step runs in. */
typealias y_2 = kotlinx.coroutines.CoroutineScope
