/*
 * Passes straight through to OkHttp's internal format and isSensitiveHeader and adds no logic.
 */
package httpclient.internal

/** OkHttp's own helpers for header checks. */
object Util {
    fun format(format: String, vararg args: Any): String = okhttp3.internal.format(format, *args)

    /** Authorization, Cookie, Proxy-Authorization and Set-Cookie, whose values must not be shown. */
    fun isSensitiveHeader(name: String): Boolean = okhttp3.internal.isSensitiveHeader(name)
}
