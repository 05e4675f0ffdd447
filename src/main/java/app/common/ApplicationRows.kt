/*
 * Turns the hub's applications into adapter rows, putting an ApplicationGroup header before each
 * category when grouping is on.
 */
package app.common

import app.hub.Application
import app.hub.ApplicationGroup

/**
 * The adapter's rows: the applications as they are, or, grouped by category, each group's header
 * followed by its applications (groups in the order they first appear).
 */
fun buildApplicationRows(items: Array<out Any>, groupByCategory: Boolean): Array<Any?> {
    if (!groupByCategory) return arrayOf(*items)
    // Each item must be an Application here. Groups keep first-seen order, so categories A, B, A
    // give header A, both A items, header B, then the B item.
    return items.groupBy { (it as Application).group }
        .flatMap { (group, applications) -> listOf(ApplicationGroup(group)) + applications }
        .toTypedArray()
}
