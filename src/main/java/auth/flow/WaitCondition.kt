/*
 * As a predicate on the subscription count, 0 gives false and 1 or more gives true.
 */
package auth.flow

import kotlin.coroutines.Continuation

/** The condition the lazy sharing step waits for: a first subscriber. */
class WaitCondition(completion: Continuation<Any?>?) : (Int) -> Boolean {
    override fun invoke(subscriptionCount: Int) = subscriptionCount > 0
}
