package auth.flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import kotlin.coroutines.CoroutineContext

/**
 * The flow of collectLatest: the handler runs for each value of flow and is cancelled when a newer
 * value arrives, buffered by capacity and onBufferOverflow, in context.
 */
class LatestFlow(
    handler: LatestHandler,
    flow: Flow<Any?>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : Flow<Any?> by flow.transformLatest<Any?, Any?>({ handler.handle(this, it) })
    .buffer(capacity, onBufferOverflow).flowOn(context)
