package upload

/** The stores an upload reads and cleans. */
class EventsDeleter(@JvmField val eventStore: Any, @JvmField val droppedEventStore: Any)
