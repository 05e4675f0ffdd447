package app.animation

import app.common.Packing
import app.connection.ui.packFloatPair
import app.connection.ui.roundToInt
import app.geometry.FloatQuad
import app.geometry.PackedExtent
import app.geometry.PackedPoint
import app.motion.MotionCurves
import app.semantics.SemanticsConfig
import app.semantics.SemanticsKeys
import app.semantics.SemanticsMarker
import app.sizing.SizePacking
import app.support.IntPairPacker
import app.units.LengthValue
import app.units.PackedFloatPair
import app.units.PackedIntExtent
import app.units.PackedIntPair
import kotlin.jvm.internal.Lambda

// One function object per id; invoke() dispatches on the id.
class ConverterFunction(val id: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    // Keyframes from 0 to 290 over 1332 ms; id 24 starts at 0 ms, the others at 666 ms.
    fun configureKeyframes(builder: KeyframeBuilder) {
        val target: Float = 290.0f
        val start: Float = 0.0f
        when (id) {
            24 -> {
                builder.duration = 1332
                // The easing is set on the returned keyframe, so it applies to the segment that
                // starts at that frame.
                builder.addKeyframe(0, start).easing = MotionCurves.KEYFRAME_EASING
                builder.addKeyframe(666, target)
            }
            else -> {
                builder.duration = 1332
                builder.addKeyframe(666, start).easing = MotionCurves.KEYFRAME_EASING
                // Using builder.duration keeps the final keyframe at the end even if the duration
                // above changes.
                builder.addKeyframe(builder.duration, target)
            }
        }
    }

    override fun invoke(o: Any?): Any? {
        val unit = Unit
        return when (id) {
            0 -> {
                val packed = (o as PackedFloatPair).packedValue
                Vector2(PackedFloatPair.first(packed), PackedFloatPair.second(packed))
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
                // The first component is the upper 32 bits; shr is arithmetic and toInt keeps the
                // low word, so negative values keep their sign.
                Vector2((packed shr 32).toInt().toFloat(), PackedIntPair.second(packed).toFloat())
            }
            7 -> {
                val vector = o as Vector2
                // The fractional parts are lost here, so a round trip through ids 6 and 7 only
                // preserves whole values.
                val packed = IntPairPacker.pack(roundToInt(vector.first), roundToInt(vector.second))
                PackedIntPair(packed)
            }
            8 -> {
                val packed = (o as PackedIntExtent).packedValue
                Vector2((packed shr 32).toInt().toFloat(), PackedIntExtent.second(packed).toFloat())
            }
            9 -> {
                val vector = o as Vector2
                val packed = Packing.packInts(roundToInt(vector.first), roundToInt(vector.second))
                PackedIntExtent(packed)
            }
            10 -> {
                // Ints above 2^24 lose precision as Float: 16777217 becomes 16777216.
                val intValue = (o as Number).toInt()
                Vector1(intValue.toFloat())
            }
            // toInt truncates toward zero and saturates: 2.9 gives 2, -2.9 gives -2, and NaN gives
            // 0. This differs from the rounding used by ids 7 and 9.
            11 -> (o as Vector1).value.toInt()
            12 -> {
                val packed = (o as PackedPoint).packedValue
                Vector2(PackedPoint.first(packed), PackedPoint.second(packed))
            }
            13 -> {
                val vector = o as Vector2
                val packed = Packing.packFloats(vector.first, vector.second)
                PackedPoint(packed)
            }
            14 -> {
                val quad = o as FloatQuad
                Vector4(quad.first, quad.second, quad.third, quad.fourth)
            }
            15 -> {
                val vector = o as Vector4
                FloatQuad(vector.first, vector.second, vector.third, vector.fourth)
            }
            16 -> {
                val packed = (o as PackedExtent).packedValue
                Vector2(PackedExtent.first(packed), PackedExtent.second(packed))
            }
            17 -> {
                val vector = o as Vector2
                val packed = SizePacking.pack(vector.first, vector.second)
                PackedExtent(packed)
            }
            18 -> {
                val marker = SemanticsMarker.DEFAULT
                val key = SemanticsKeys.MARKER
                (o as SemanticsConfig).set(key, marker)
                unit
            }
            // These ids ignore their input, including null, and return Unit.
            19, 20, 21, 23, 26 -> unit
            // Fractions are truncated: 3.7 gives 3.
            22 -> (o as Number).toLong()
            24 -> {
                configureKeyframes(o as KeyframeBuilder)
                unit
            }
            25 -> {
                // configureKeyframes branches on id, so id 25 starts its keyframes at 666 ms.
                configureKeyframes(o as KeyframeBuilder)
                unit
            }
            // A null input throws NullPointerException instead of producing "null".
            27 -> o!!.toString()
            // Returns the input unchanged, including null.
            28 -> o
            else -> unit
        }
    }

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
        /**
         * Id 29 matches no case and falls to else, so it also returns Unit.
         */
        @JvmField val NO_OP_29 = ConverterFunction(29)
    }
}
