/*
 * Reports whether OkHttp's internal Platform detects an Android runtime.
 */
package runtime

/** What runtime the app runs on, as OkHttp sees it. */
object RuntimeInfo {
    fun isAndroid(): Boolean = okhttp3.internal.platform.Platform.isAndroid
}
