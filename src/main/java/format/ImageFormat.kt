/*
 * YUV and DEFAULT are Android's YUV_420_888 and PRIVATE formats. The helper's checks throw
 * IllegalStateException when readiness differs from expected or when the owner is null.
 */
package format

object ImageFormat {
    const val YUV = android.graphics.ImageFormat.YUV_420_888
    const val DEFAULT = android.graphics.ImageFormat.PRIVATE
}

object CaptureOptionsHelper {
    /** Throws when the session's ready state is not [expected]. */
    @JvmStatic
    fun checkReady(ready: Boolean, expected: Boolean) {
        check(ready == expected) { "Capture session is not ready" }
    }

    /** Throws when the session has no owner. */
    @JvmStatic
    fun checkOwner(owner: Any?) {
        checkNotNull(owner) { "Capture session has no owner" }
    }
}
