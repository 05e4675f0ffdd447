/*
 * Holds a mutable capture-session record and declares a functional image-capture call. The session
 * counts how often it is reconfigured, and capture returns a ListenableResult for the picture.
 */
package processing

import listenable.ListenableResult

/** Holds the capture session a surface update reconfigures. */
class CaptureSessionHolder(@JvmField val session: Session) {
    /** A capture session: its readiness, owner, output format and target. */
    class Session(@JvmField var ready: Boolean, @JvmField val owner: Any?, @JvmField var format: Int, @JvmField val target: Any?) {
        /**
         * Grows by one on each reconfigure call, and nothing in this class resets it.
         */
        @JvmField
        var reconfigurations = 0

        fun reconfigure(target: Any?) {
            reconfigurations++
        }
    }
}

/** Takes a picture with the given JPEG quality and rotation. */
fun interface ImageCaptureRequest {
    fun capture(jpegQuality: Int, rotation: Int): ListenableResult
}
