/*
 * Keeps values in the order they were added, nulls and duplicates included. finish copies them, so
 * later adds leave an earlier result unchanged.
 */
package config

import result.ParsedResult

/** Collects values for one named result; [finish] hands back what was collected. */
class ResultSink(@JvmField val name: String?) {
    private val values = ArrayList<Any?>()

    fun add(value: Any?) {
        values.add(value)
    }

    fun finish(): ParsedResult = ParsedResult(name, values.toList())
}
