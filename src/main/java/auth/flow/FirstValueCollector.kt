package auth.flow

/** The collector of Flow.first(). */
typealias FirstValueCollector = kotlinx.coroutines.flow.FlowCollector<Any?>
