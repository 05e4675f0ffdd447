/*
 * Acts for a text field's end icon. The dropdown toggle drives the AutoCompleteTextView directly,
 * while the password and clear wrappers expose the layout's EditText and repaint the icon.
 */
package app.clicks

import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/** A dropdown end icon: opens the field's dropdown, or closes it when it is open. */
class InputAction(private val field: AutoCompleteTextView) {
    fun perform() {
        if (field.isPopupShowing) field.dismissDropDown() else field.showDropDown()
    }
}

/** A password-toggle end icon on [layout]. */
class PasswordInput(private val layout: TextInputLayout) {
    /**
     * Null while the layout holds no EditText.
     */
    val passwordField: EditText? get() = layout.editText

    /** Shows the icon as checked while the password is visible. */
    fun refresh() {
        layout.refreshEndIconDrawableState()
    }
}

/** A clear-text end icon on [layout]. */
class ClearableInput(private val layout: TextInputLayout) {
    val editText: EditText? get() = layout.editText

    /**
     * Recomputes the end icon's drawable state from the layout's current state, so the icon
     * matches what the field shows.
     */
    fun refresh() {
        layout.refreshEndIconDrawableState()
    }
}
