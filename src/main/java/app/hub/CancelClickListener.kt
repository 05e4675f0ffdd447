/*
 * A dialog button listener that only dismisses; a null dialog is ignored, and so is which button
 * was pressed.
 */
package app.hub

import android.content.DialogInterface

/**
 * The permission dialog's "Cancel" button: closes the dialog and nothing else.
 */
class CancelClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, button: Int) {
    dialog?.dismiss()
  }
}
