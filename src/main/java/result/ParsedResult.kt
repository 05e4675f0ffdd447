/*
 * Pairs a name with its collected values, and sinkFor creates a fresh config ResultSink for a
 * name, which may be null.
 */
package result

import config.ResultSink

/** The values collected under one name. */
class ParsedResult(@JvmField val name: String?, @JvmField val values: List<Any?>) {
    companion object {
        /** A new sink for the result named [name]. */
        @JvmStatic
        fun sinkFor(name: String?): ResultSink = ResultSink(name)
    }
}
