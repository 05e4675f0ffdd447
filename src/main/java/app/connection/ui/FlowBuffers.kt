package app.connection.ui

import auth.flow.ValueStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn

/** Buffering of flows collected by the sharing step. */
object FlowBuffers {
    /**
     * flow run in context (when given) with a buffer of capacity (0: none); defaults is the bit
     * mask of arguments left at their defaults and is not read.
     */
    fun buffered(
        flow: Flow<Any?>,
        context: CoroutineContext?,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
        defaults: Int
    ) = ValueStream((if (context == null) flow else flow.flowOn(context)).buffer(capacity, onBufferOverflow))
}
