package app.concurrent

/**
 * Reads the runtime class of receiver, not its declared type.
 */
class ReceiverNameHolder protected constructor() : kotlin.jvm.internal.FunctionReference(0, null) {
    /** Returns the simple name of the receiver's class. */
    fun receiverSimpleName(): String = receiver.javaClass.simpleName
}
