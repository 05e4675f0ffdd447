/*
 * Checks buildApplicationRows, which flattens applications into list rows, either under group
 * headers or in their given order.
 */
package app.common

import app.hub.Application
import app.hub.ApplicationCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test

class ApplicationRowsTest {
    /**
     * Only id and group differ between the test applications.
     */
    private fun app(id: String, group: String) =
        Application(id, id, "", "https://$id.example", false, "", "#000000", group, ApplicationCapabilities(false, false))

    private val apps = arrayOf(app("a", "Stock"), app("b", "People"), app("c", "Stock"))

    @Test
    fun groupedRowsPutEachGroupHeaderBeforeItsApplications() {
        val rows = buildApplicationRows(apps, true).map { (it as? Application)?.id ?: it.toString() }
        // Groups appear in first-seen order, Stock before People, and c joins a under Stock even
        // though b sits between them; headers are compared by their toString.
        assertEquals(listOf("ApplicationGroup(group=Stock)", "a", "c", "ApplicationGroup(group=People)", "b"), rows)
    }

    @Test
    fun ungroupedRowsAreTheApplicationsInOrder() {
        assertEquals(apps.toList(), buildApplicationRows(apps, false).toList())
    }
}
