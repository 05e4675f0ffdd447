/*
 * The private constructor leaves INSTANCE as the only NoOpLogger.
 */
package logging.nop

import logging.Logger

/** A logger that logs nothing; one instance serves every name. */
class NoOpLogger private constructor() : Logger {
    companion object {
        @JvmField
        val INSTANCE = NoOpLogger()
    }
}
