/*
 * Holds one day's opening and closing times and works out whether that day is the current one.
 */
package storeprofile

import java.util.Calendar

data class OpeningHours (
    val day: Int,
    val end_time: String,
    val start_time: String,
    val today: Int
) {

    /**
     * today holds a Calendar day constant; the map turns it into the Monday-first index used by
     * day, so Calendar.MONDAY matches day 0, and an unmapped value falls back to 0.
     */
    fun isToday(): Boolean {
        val dayWeekMap = hashMapOf(
            Pair(Calendar.MONDAY, 0),
            Pair(Calendar.TUESDAY, 1),
            Pair(Calendar.WEDNESDAY, 2),
            Pair(Calendar.THURSDAY, 3),
            Pair(Calendar.FRIDAY, 4),
            Pair(Calendar.SATURDAY, 5),
            Pair(Calendar.SUNDAY, 6)
        )
        return (dayWeekMap[today] ?: 0) == day
    }
}
