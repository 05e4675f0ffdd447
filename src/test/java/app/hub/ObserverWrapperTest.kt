/*
 * Covers two helpers. ObserverWrapper instances built around the same callback count as one
 * observer to LiveData, even when their first arguments differ. The extras from
 * ViewModelExtrasSupplier name the fragment's host activity as the view-model store owner.
 */
package app.hub

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.VIEW_MODEL_STORE_OWNER_KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObserverWrapperTest {
    @Test
    fun wrappersOfOneCallbackAreOneObserver() {
        val seen = mutableListOf<Any?>()
        val callback: (Any?) -> Unit = { seen += it }
        val data = MutableLiveData<Any?>()
        data.observeForever(ObserverWrapper(0, callback))
        // a second wrapper of the same callback is the observer already there
        data.observeForever(ObserverWrapper(5, callback))
        // Reaches the callback once, so the second observeForever did not add a second observer.
        data.value = "store"
        assertEquals(listOf<Any?>("store"), seen)
        // A new wrapper of the same callback removes the registered one, and nothing else was ever
        // added.
        data.removeObserver(ObserverWrapper(0, callback))
        assertFalse(data.hasObservers())
    }

    @Test
    fun viewModelExtrasComeFromTheFragmentsActivity() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "tab").commitNow()
        val extras = ViewModelExtrasSupplier(fragment)()
        assertSame(activity, extras[VIEW_MODEL_STORE_OWNER_KEY])
    }
}
