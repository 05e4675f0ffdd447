/*
 * Gives Compose's animation vectors a uniform, index-based view. values() copies the components
 * into a FloatArray of length 1 to 4, and size and get read from that copy. The Suppress
 * annotation lets the file call copyFrom and newInstance, which the library keeps internal. The
 * when in values() needs no else because AnimationVector is sealed. An index outside the vector's
 * size throws from the array.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.animation

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.AnimationVector3D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.copyFrom
import androidx.compose.animation.core.newInstance

/** Compose's animation vector; its size, indexing and copying are library-internal, so they are read here through the public fields. */
typealias AnimationVector = androidx.compose.animation.core.AnimationVector
typealias Vector1 = AnimationVector1D
typealias Vector2 = AnimationVector2D
typealias Vector4 = AnimationVector4D

val Vector2.first: Float get() = v1
val Vector2.second: Float get() = v2
val Vector4.first: Float get() = v1
val Vector4.second: Float get() = v2
val Vector4.third: Float get() = v3
val Vector4.fourth: Float get() = v4

private fun AnimationVector.values(): FloatArray = when (this) {
    is AnimationVector1D -> floatArrayOf(value)
    is AnimationVector2D -> floatArrayOf(v1, v2)
    is AnimationVector3D -> floatArrayOf(v1, v2, v3)
    is AnimationVector4D -> floatArrayOf(v1, v2, v3, v4)
}

val AnimationVector.size: Int get() = values().size

operator fun AnimationVector.get(index: Int): Float = values()[index]

/**
 * Writes into the copy, builds a new vector of the same size from it, and copyFrom loads that back
 * into the receiver, so the receiver itself changes. For example, a 2D vector (1f, 2f) with set(1,
 * 5f) becomes (1f, 5f).
 */
operator fun AnimationVector.set(index: Int, value: Float) {
    val v = values().also { it[index] = value }
    copyFrom(
        when (v.size) {
            1 -> AnimationVector1D(v[0])
            2 -> AnimationVector2D(v[0], v[1])
            3 -> AnimationVector3D(v[0], v[1], v[2])
            else -> AnimationVector4D(v[0], v[1], v[2], v[3])
        }
    )
}

/** A zeroed vector of the same size. */
fun AnimationVector.newVector(): AnimationVector = newInstance()

/** A vector of its own with the same values. */
fun AnimationVector.copyVector(): AnimationVector = newInstance().also { it.copyFrom(this) }
