/*
 * Wraps the event store's SQLite database. recordDropped inserts one row per dropped-event count,
 * using bound arguments and storing the reason as its enum ordinal, so reordering that enum
 * changes the meaning of stored rows.
 */
package store

import android.database.sqlite.SQLiteDatabase
import futures.DroppedEventCount

/** The event store's database: events waiting to be sent and counts of dropped ones. */
class EventsDao(private val db: SQLiteDatabase) {
    fun database(): SQLiteDatabase = db

    fun recordDropped(count: DroppedEventCount) {
        db.execSQL(
            "INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, ?)",
            arrayOf<Any>(count.logSource, count.reason.ordinal, count.count),
        )
    }

    /**
     * formatIds casts each id to Number and keeps its whole part, so [1, 2.9] gives (1, 2), an
     * empty list gives (), and an id that is not a Number throws ClassCastException.
     */
    companion object {
        /** The ids as an SQL list, e.g. (1, 2, 3). */
        @JvmStatic
        fun formatIds(ids: Iterable<*>): String = ids.joinToString(", ", "(", ")") { (it as Number).toLong().toString() }
    }
}
