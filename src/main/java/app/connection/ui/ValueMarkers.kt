package app.connection.ui

/** Markers that stand for a missing value. */
object ValueMarkers {
    /** No initial value: the shared flow is a plain MutableSharedFlow (shareIn). */
    @JvmField
    val EMPTY = Any()
}
