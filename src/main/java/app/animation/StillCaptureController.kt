package app.animation

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.VectorizedInfiniteRepeatableSpec
import kotlin.math.absoluteValue

/**
 * Repeats [animation] forever. [repeatMode] is the ordinal of [RepeatMode]; a negative [offsetNanos] delays the
 * first run, a positive one fast-forwards into it.
 */
fun StillCaptureController(animation: GridCellSpan, repeatMode: Int, offsetNanos: Long): VectorizedAnimationSpec =
    VectorizedInfiniteRepeatableSpec(
        animation,
        RepeatMode.entries[repeatMode],
        StartOffset(
            (offsetNanos.absoluteValue / 1_000_000L).toInt(),
            if (offsetNanos < 0) StartOffsetType.Delay else StartOffsetType.FastForward
        )
    )
