package spans

/** A span from [start] to [end]. */
class NumberSpan(@JvmField val start: Any, @JvmField val end: Any)
