package o2

import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily

typealias s_2 = FontFamily
typealias d0_2 = FontWeight
typealias z_2 = FontStyle
typealias a0_2 = FontSynthesis

val FontStyle.a: Int get() = value

/** What to resolve: family, weight, style, synthesis and the font loader's cache key. */
class n0_2(val family: FontFamily?, val weight: FontWeight, val style: Int, val synthesis: FontSynthesis, val cacheKey: Any?)

/** A resolved typeface that never changes; system families resolve this way. */
class q0(override val value: Any) : State<Any>

/** Resolves typefaces with a font family resolver; [b] is the weight step before resolving. */
class t_2(private val resolver: FontFamily.Resolver) {
    val b = WeightStep

    fun a(request: n0_2): State<Any> {
        val result = resolver.resolve(request.family, request.weight, FontStyle(request.style), request.synthesis)
        return if (request.family == null || request.family is SystemFontFamily) q0(result.value) else result
    }

    /** The resolver applies the platform's weight adjustment itself, so the weight is passed on as given. */
    object WeightStep {
        fun a(weight: FontWeight): FontWeight = weight
    }
}
