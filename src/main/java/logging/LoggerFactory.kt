/*
 * Contract only: maps a name to a Logger, which may be shared across names.
 */
package logging

/** Hands out a Logger for each name. */
interface LoggerFactory {
    fun getLogger(name: String): Logger
}
