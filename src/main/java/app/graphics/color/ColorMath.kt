/*
 * Builds chromatic adaptation from small column-major 3x3 helpers. adapt maps both whites into
 * cone space, scales by their ratio and maps back through the inverse; the transform helpers apply
 * one matrix row to a colour.
 */
package app.graphics.color

import androidx.compose.ui.graphics.colorspace.WhitePoint
import kotlin.math.abs

/** 3x3 matrix helpers for colour-space conversion. Matrices are column-major float[9]. */
object ColorMath {
    /**
     * True for the same object, or when the chromaticities are within 1e-3 on both x and y.
     */
    fun isSame(a: WhitePoint, b: WhitePoint): Boolean =
        a === b || (abs(a.x - b.x) < 1e-3f && abs(a.y - b.y) < 1e-3f)

    fun multiply(lhs: FloatArray, rhs: FloatArray): FloatArray {
        val r = FloatArray(9)
        for (col in 0..2) {
            for (row in 0..2) {
                // The standard product lhs times rhs: entry (row, col) sums lhs's row against
                // rhs's column.
                r[col * 3 + row] = lhs[row] * rhs[col * 3] + lhs[3 + row] * rhs[col * 3 + 1] + lhs[6 + row] * rhs[col * 3 + 2]
            }
        }
        return r
    }

    /**
     * The matrix that adapts colours from [srcWhite] to [dstWhite] (XYZ) in the cone space of [matrix]. Like the
     * platform's, it turns both white points into cone responses in place, so callers pass a copy where they need
     * the XYZ afterwards.
     */
    fun adapt(matrix: FloatArray, srcWhite: FloatArray, dstWhite: FloatArray): FloatArray {
        toCone(matrix, srcWhite)
        toCone(matrix, dstWhite)
        // The gain for each cone; a zero source cone response divides by zero. Equal whites give
        // gains of 1 and an identity result, up to rounding.
        val lms = FloatArray(3) { dstWhite[it] / srcWhite[it] }
        return multiply(invert(matrix), scale(lms, matrix))
    }

    private fun toCone(matrix: FloatArray, v: FloatArray) {
        val x = v[0]
        val y = v[1]
        val z = v[2]
        // x, y and z are copied first because v is overwritten row by row; otherwise rows 1 and 2
        // would read the new row 0.
        for (row in 0..2) v[row] = transform(matrix, row, x, y, z)
    }

    fun invert(m: FloatArray): FloatArray {
        val a = m[0]; val b = m[3]; val c = m[6]
        val d = m[1]; val e = m[4]; val f = m[7]
        val g = m[2]; val h = m[5]; val i = m[8]
        val x = e * i - f * h
        val y = f * g - d * i
        val z = d * h - e * g
        // Cofactor expansion along the first row; the inverse is the adjugate over det. A singular
        // matrix gives infinities or NaN, and the identity matrix comes back unchanged.
        val det = a * x + b * y + c * z
        return floatArrayOf(
            x / det, y / det, z / det,
            (c * h - b * i) / det, (a * i - c * g) / det, (b * g - a * h) / det,
            (b * f - c * e) / det, (c * d - a * f) / det, (a * e - b * d) / det
        )
    }

    /** The diagonal matrix [diag] times [m]. */
    fun scale(diag: FloatArray, m: FloatArray): FloatArray = FloatArray(9) { diag[it % 3] * m[it] }

    fun transformX(m: FloatArray, r0: Float, r1: Float, r2: Float): Float = transform(m, 0, r0, r1, r2)

    fun transformY(m: FloatArray, r0: Float, r1: Float, r2: Float): Float = transform(m, 1, r0, r1, r2)

    fun transformZ(m: FloatArray, r0: Float, r1: Float, r2: Float): Float = transform(m, 2, r0, r1, r2)

    private fun transform(m: FloatArray, row: Int, r0: Float, r1: Float, r2: Float): Float =
        m[row] * r0 + m[3 + row] * r1 + m[6 + row] * r2
}
