/*
 * One constant: the 5 characters of "event" plus 10 counter digits give 15.
 */
package files

object FileNameUtil {
    /** Length of the "event" prefix plus the 10-digit counter that starts an event file's name. */
    const val prefixLength = 15
}
