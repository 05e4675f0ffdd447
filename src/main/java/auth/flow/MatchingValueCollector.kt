package auth.flow

/** The collector of Flow.first(predicate). */
typealias MatchingValueCollector = kotlinx.coroutines.flow.FlowCollector<Int>
