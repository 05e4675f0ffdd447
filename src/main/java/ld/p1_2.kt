package ld

/** A launched coroutine. */
typealias p1_2 = kotlinx.coroutines.Job
