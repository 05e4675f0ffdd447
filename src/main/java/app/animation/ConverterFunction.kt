/*
 * Converts Compose geometry and unit values to and from Vector1, Vector2 and Vector4 holders in
 * paired ids, and also covers a few side-effect and no-op ids. Each instance keeps one id, and
 * invoke() branches on it, casting the argument to the type that branch expects, so a mismatched
 * argument throws ClassCastException. Ids 24 and 25 pass their builder to configureKeyframes,
 * which checks the id a second time.
 */
package app.animation

import androidx.compose.ui.util.packInts
import androidx.compose.ui.util.packFloats as packFloatPair
import kotlin.math.roundToInt
import androidx.compose.ui.geometry.Rect as FloatQuad
import androidx.compose.ui.geometry.Size as PackedExtent
import androidx.compose.ui.geometry.Offset as PackedPoint
import app.motion.MotionCurves
import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsConfig
import androidx.compose.ui.semantics.SemanticsProperties as SemanticsKeys
import androidx.compose.ui.semantics.ProgressBarRangeInfo as SemanticsMarker
import androidx.compose.ui.util.unpackFloat1
import androidx.compose.ui.util.unpackFloat2
import androidx.compose.ui.unit.Dp as LengthValue
import androidx.compose.ui.unit.DpOffset as PackedFloatPair
import androidx.compose.ui.unit.IntSize as PackedIntExtent
import androidx.compose.ui.unit.IntOffset as PackedIntPair
import androidx.compose.ui.util.unpackInt1
import androidx.compose.ui.util.unpackInt2
import kotlin.jvm.internal.Lambda

// One function object per id; invoke() dispatches on the id.
class ConverterFunction(val id: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    // Keyframes from 0 to 290 over 1332 ms; id 24 starts at 0 ms, the others at 666 ms.
    fun configureKeyframes(builder: KeyframeBuilder) {
        val target: Float = 290.0f
        val start: Float = 0.0f
        // Only id 24 takes the first branch; id 25, and any other id whose builder reaches here,
        // takes the else branch. In both branches the easing goes on the keyframe holding start,
        // and the keyframe holding target has none.
        when (id) {
            24 -> {
                builder.duration = 1332
                with(builder) { addKeyframe(0, start) using MotionCurves.KEYFRAME_EASING }
                builder.addKeyframe(666, target)
            }
            else -> {
                builder.duration = 1332
                with(builder) { addKeyframe(666, start) using MotionCurves.KEYFRAME_EASING }
                // builder.duration was set to 1332 two lines above, so this final keyframe lands
                // at 1332 ms; changing the duration after this line would not move it.
                builder.addKeyframe(builder.duration, target)
            }
        }
    }

    override fun invoke(o: Any?): Any? {
        val unit = Unit
        return when (id) {
            0 -> {
                // The packed Long holds x in its upper 32 bits and y in its lower 32 bits, each as
                // float bits, and unpackFloat1 and unpackFloat2 read them in that order.
                val packed = (o as PackedFloatPair).packedValue
                Vector2(unpackFloat1(packed), unpackFloat2(packed))
            }
            1 -> {
                val vector = o as Vector2
                val packed = packFloatPair(vector.first, vector.second)
                PackedFloatPair(packed)
            }
            2 -> {
                val length = (o as LengthValue).value
                Vector1(length)
            }
            3 -> {
                val value = (o as Vector1).value
                LengthValue(value)
            }
            4 -> {
                val floatValue = (o as Number).toFloat()
                Vector1(floatValue)
            }
            5 -> (o as Vector1).value
            6 -> {
                val packed = (o as PackedIntPair).packedValue
                // Shifting right by 32 and truncating to Int yields the high word, the same value
                // unpackInt1 returns, so an IntOffset(3, -4) becomes Vector2(3f, -4f).
                Vector2((packed shr 32).toInt().toFloat(), unpackInt2(packed).toFloat())
            }
            7 -> {
                val vector = o as Vector2
                // roundToInt rounds halves upward, so Vector2(2.5f, -2.5f) gives (3, -2); a NaN
                // component throws IllegalArgumentException.
                val packed = packInts(vector.first.roundToInt(), vector.second.roundToInt())
                PackedIntPair(packed)
            }
            8 -> {
                val packed = (o as PackedIntExtent).packedValue
                Vector2((packed shr 32).toInt().toFloat(), unpackInt2(packed).toFloat())
            }
            9 -> {
                val vector = o as Vector2
                val packed = packInts(vector.first.roundToInt(), vector.second.roundToInt())
                // The pair is packed and then split again, so width and height get the same
                // rounding as id 7: Vector2(99.6f, 0.4f) gives IntSize(100, 0).
                PackedIntExtent(unpackInt1(packed), unpackInt2(packed))
            }
            10 -> {
                val intValue = (o as Number).toInt()
                Vector1(intValue.toFloat())
            }
            // This truncates instead of rounding, unlike id 7: Vector1(2.7f) gives 2, not 3.
            11 -> (o as Vector1).value.toInt()
            12 -> {
                val packed = (o as PackedPoint).packedValue
                Vector2(unpackFloat1(packed), unpackFloat2(packed))
            }
            13 -> {
                val vector = o as Vector2
                val packed = packFloatPair(vector.first, vector.second)
                PackedPoint(packed)
            }
            14 -> {
                val quad = o as FloatQuad
                // The components go in the order left, top, right, bottom, and id 15 reads them
                // back in that same order.
                Vector4(quad.left, quad.top, quad.right, quad.bottom)
            }
            15 -> {
                val vector = o as Vector4
                FloatQuad(vector.first, vector.second, vector.third, vector.fourth)
            }
            16 -> {
                val packed = (o as PackedExtent).packedValue
                Vector2(unpackFloat1(packed), unpackFloat2(packed))
            }
            17 -> {
                val vector = o as Vector2
                val packed = packFloatPair(vector.first, vector.second)
                PackedExtent(packed)
            }
            18 -> {
                // Marks the receiver's node as an indeterminate progress indicator by changing it
                // in place; this branch returns Unit, not a converted value.
                val marker = SemanticsMarker.Indeterminate
                val key = SemanticsKeys.ProgressBarRangeInfo
                (o as SemanticsConfig).set(key, marker)
                unit
            }
            19, 20, 21, 23, 26 -> unit
            22 -> (o as Number).toLong()
            24 -> {
                configureKeyframes(o as KeyframeBuilder)
                unit
            }
            25 -> {
                configureKeyframes(o as KeyframeBuilder)
                unit
            }
            // The non-null assertion makes a null argument throw NullPointerException instead of
            // producing the text "null".
            27 -> o!!.toString()
            28 -> o
            else -> unit
        }
    }

    /**
     * These are shared instances for selected ids; ids without a field here, such as 0 or 28, can
     * only be created through the constructor. Id 29 has no branch of its own and falls to else.
     */
    companion object {
        @JvmField val FLOAT_TO_VECTOR = ConverterFunction(4)
        @JvmField val VECTOR_TO_FLOAT = ConverterFunction(5)
        @JvmField val INT_TO_VECTOR = ConverterFunction(10)
        @JvmField val VECTOR_TO_INT = ConverterFunction(11)
        @JvmField val APPLY_SEMANTICS_MARKER = ConverterFunction(18)
        @JvmField val NO_OP_19 = ConverterFunction(19)
        @JvmField val NO_OP_20 = ConverterFunction(20)
        @JvmField val NO_OP_21 = ConverterFunction(21)
        @JvmField val NO_OP_23 = ConverterFunction(23)
        @JvmField val KEYFRAMES_FROM_START = ConverterFunction(24)
        @JvmField val KEYFRAMES_FROM_MIDDLE = ConverterFunction(25)
        @JvmField val NO_OP_26 = ConverterFunction(26)
        @JvmField val TO_STRING = ConverterFunction(27)
        @JvmField val NO_OP_29 = ConverterFunction(29)
    }
}
