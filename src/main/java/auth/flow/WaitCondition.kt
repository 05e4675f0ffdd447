package auth.flow

/** The condition the lazy sharing step waits for: a first subscriber. */
class WaitCondition(completion: uc.d_2?) : (Int) -> Boolean {
    override fun invoke(subscriptionCount: Int) = subscriptionCount > 0
}
