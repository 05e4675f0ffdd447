/*
 * Each call reads the system-bar insets afresh and returns one side in pixels, 0 where no bar
 * covers that side.
 */
package app.core.util

import androidx.core.view.WindowInsetsCompat

// The system-bar insets on each side, as PolymorphicDelegate copies them into padding.
internal fun WindowInsetsCompat.systemInsetLeft(): Int = getInsets(WindowInsetsCompat.Type.systemBars()).left
internal fun WindowInsetsCompat.systemInsetTop(): Int = getInsets(WindowInsetsCompat.Type.systemBars()).top
internal fun WindowInsetsCompat.systemInsetRight(): Int = getInsets(WindowInsetsCompat.Type.systemBars()).right
