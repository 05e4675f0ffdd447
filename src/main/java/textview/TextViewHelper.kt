package textview

import android.widget.TextView

/** Helps a text view with its styling. */
class TextViewHelper(@JvmField val textView: TextView?)
