package futures

/** An asynchronous function from a value to a future. */
typealias Callback = androidx.camera.core.impl.utils.futures.AsyncFunction<Any?, Any>
