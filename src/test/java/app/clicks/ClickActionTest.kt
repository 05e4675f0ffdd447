/*
 * Drives ClickAction with three input wrappers, each acting on a real widget under Robolectric.
 * The Material fields clear their text and toggle password masking, and a dropdown opens and
 * closes its popup. Each click goes through onClick with the view, and the test checks the
 * widget's state afterwards.
 */
package app.clicks

import android.text.method.PasswordTransformationMethod
import android.view.ContextThemeWrapper
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.co.alnolia.colleaguehub.R

@RunWith(RobolectricTestRunner::class)
class ClickActionTest {
    /**
     * TextInputLayout needs a Material Components theme on its context, so every field is built
     * from this wrapper.
     */
    private val themed = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext(), R.style.Theme_MaterialComponents_Light_NoActionBar,
    )

    /**
     * A layout holding an edit text with the given text, which is the shape the end-icon actions
     * work on.
     */
    private fun field(text: String) = TextInputLayout(themed).apply {
        addView(TextInputEditText(context).apply { setText(text) })
    }

    @Test
    fun endIconClicksClearToggleAndOpen() {
        val clearable = field("jane")
        // Kind 0 with a clearable input empties the text.
        ClickAction(0, ClearableInput(clearable)).onClick(clearable)
        assertEquals("", clearable.editText!!.text.toString())

        val password = field("secret").apply { editText!!.transformationMethod = PasswordTransformationMethod.getInstance() }
        // The caret is placed mid-text to show that toggling keeps the selection.
        password.editText!!.setSelection(3)
        val toggle = ClickAction(2, PasswordInput(password))
        // The first click drops the password transformation so the text shows, with the caret
        // still at 3; the second click masks it again.
        toggle.onClick(password)
        assertNull(password.editText!!.transformationMethod)
        assertEquals(3, password.editText!!.selectionEnd)
        toggle.onClick(password)
        assertTrue(password.editText!!.transformationMethod is PasswordTransformationMethod)

        // A dropdown popup needs a window to show in, so the view is placed inside a set-up
        // activity.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        activity.setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar)
        val dropdown = AutoCompleteTextView(activity).apply {
            setAdapter(android.widget.ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("a", "b")))
        }
        activity.setContentView(LinearLayout(activity).apply { addView(dropdown) })
        // Kind 1 toggles the dropdown: the first click opens the popup and the second dismisses
        // it.
        val open = ClickAction(1, InputAction(dropdown))
        open.onClick(dropdown)
        assertTrue(dropdown.isPopupShowing)
        open.onClick(dropdown)
        assertFalse(dropdown.isPopupShowing)
    }
}
