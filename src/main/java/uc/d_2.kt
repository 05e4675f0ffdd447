package uc

/** The continuation a step resumes when it is done. */
typealias d_2 = kotlin.coroutines.Continuation<Any?>
