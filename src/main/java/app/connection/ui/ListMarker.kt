package app.connection.ui

/** Markers stored in a ConcurrentListNode's next link. */
object ListMarker {
    /** The list was closed after this node: no node may follow it. */
    @JvmField
    val CLOSED = Any()
}
