/*
 * Resolves a TypefaceRequest through Compose's FontFamily.Resolver. A null or system family yields
 * a fixed State holding the resolved value; any other family yields the resolver's own State,
 * which may change as fonts load.
 */
package app.fonts

import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily

/** What to resolve: family, weight, style, synthesis and the font loader's cache key. */
class TypefaceRequest(val family: FontFamily?, val weight: FontWeight, val style: Int, val synthesis: FontSynthesis, val cacheKey: Any?)

/** A resolved typeface that never changes; system families resolve this way. */
class ImmutableTypeface(override val value: Any) : State<Any>

/** Resolves typefaces with a font family resolver; [b] is the weight step before resolving. */
class TypefaceResolver(private val resolver: FontFamily.Resolver) {
    val b = WeightStep

    fun a(request: TypefaceRequest): State<Any> {
        // style is an Int and is wrapped in FontStyle; cacheKey is not passed to the resolver.
        val result = resolver.resolve(request.family, request.weight, FontStyle(request.style), request.synthesis)
        // The value is read once here, so a system family's result is frozen at this call.
        return if (request.family == null || request.family is SystemFontFamily) ImmutableTypeface(result.value) else result
    }

    /** The resolver applies the platform's weight adjustment itself, so the weight is passed on as given. */
    object WeightStep {
        fun a(weight: FontWeight): FontWeight = weight
    }
}
