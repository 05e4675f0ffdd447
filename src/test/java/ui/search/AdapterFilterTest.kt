/*
 * These tests drive the Filter of two ArrayAdapter subclasses. SelectItemAdapter completes an
 * email domain after the @ from a fixed list. StoreSearchAdapter matches store labels by code or
 * by name. Every filter call goes through typed, because results are published on the main looper
 * and count shows only the last published result.
 */
package ui.search

import android.content.Context
import android.os.Looper
import android.widget.Filter
import androidx.test.core.app.ApplicationProvider
import android.widget.ArrayAdapter
import app.hub.SelectItemAdapter
import storeprofile.StoreSearchAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdapterFilterTest {
    private val domains = arrayListOf("shop.example", "stores.example", "office.example")

    /** Filters as the drop-down does: off the main thread, results published on it. */
    private fun ArrayAdapter<String>.typed(text: String): List<String> {
        // Filter.filter works off the main thread and posts its results to the paused main looper.
        // The loop sleeps briefly and idles that looper until the listener sets done, and it has
        // no time limit.
        var done = false
        filter!!.filter(text, Filter.FilterListener { done = true })
        while (!done) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return (0 until count).map { getItem(it)!! }
    }

    @Test
    fun suggestsDomainsAfterTheAt() {
        val adapter = SelectItemAdapter(ApplicationProvider.getApplicationContext<Context>(), domains)
        // Only domains that start with the typed s after the @ are offered, each joined to the
        // local part.
        assertEquals(listOf("jane@shop.example", "jane@stores.example"), adapter.typed("jane@s"))
        // the typed case is kept, the domain completed
        assertEquals(listOf("jane@SHop.example"), adapter.typed("jane@SH"))
        // no '@' or no match: the last suggestions stay
        assertEquals(listOf("jane@SHop.example"), adapter.typed("jane"))
        assertEquals(listOf("jane@SHop.example"), adapter.typed("jane@x"))
    }

    @Test
    fun filtersStoreLabelsByCodeOrName() {
        val labels = listOf("Example High Street (1234)", "Market Street (0102)", "Station Road Local (0456)")
        // Each search gets a fresh adapter filled with the same labels, so no results carry over
        // between cases.
        val search = { text: String ->
            StoreSearchAdapter(ApplicationProvider.getApplicationContext<Context>()).run {
                items.addAll(labels)
                typed(text)
            }
        }
        // digits: a search by code, whose first result is kept
        assertEquals(labels.take(1), search("0102"))
        // text: labels containing it, ignoring case and leading spaces
        assertEquals(labels.take(2), search("  STREET"))
        // A word found in no label gives an empty list.
        assertEquals(emptyList<String>(), search("park"))
    }
}
