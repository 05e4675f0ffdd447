/*
 * Receives a cookie removal's Boolean and does nothing with it, null included.
 */
package app.hub

import android.webkit.ValueCallback

/**
 * Completion of a cookie removal at logout; nothing waits for it.
 */
class CookieCallback(private val kind: Int) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {
    }
}
