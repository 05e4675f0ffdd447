package fallbacks

/** Handles an exception a coroutine did not catch. */
typealias FallbackProvider = kotlinx.coroutines.CoroutineExceptionHandler
