/*
 * Reads OkHttp's internal Android10Platform check again on every isSupported read.
 */
package platform

/** Whether OkHttp's Android 10 platform runs here. */
object PlatformSupport {
    val isSupported: Boolean
        get() = okhttp3.internal.platform.Android10Platform.isSupported
}
