/*
 * A SurfaceUpdate tells a listener whether YUV output was asked for, while
 * FormatConfig.supportsYuv reports whether the request may use it. The two flags are independent.
 */
package error

/** Told when a surface's requested format changes. */
interface SurfaceListener {
    fun applyConfig(update: SurfaceUpdate)
}

/** A change to a surface request: whether YUV output is asked for. */
class SurfaceUpdate(@JvmField val yuvRequested: Boolean)

/** A surface request and the formats it may use. */
class SurfaceRequestHolder(@JvmField val formatConfig: FormatConfig) {
    class FormatConfig(private val yuv: Boolean) {
        fun supportsYuv(): Boolean = yuv
    }
}
