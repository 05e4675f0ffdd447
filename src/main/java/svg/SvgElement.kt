/*
 * Maps parser tag names to enum entries by exact, case-sensitive name, with SWITCH standing for
 * the lowercase switch tag.
 */
package svg

/** The SVG element names the parser knows; any other name is UNSUPPORTED. */
@Suppress("EnumEntryName")
enum class SvgElement {
    svg, a, circle, clipPath, defs, desc, ellipse, g, image, line, linearGradient, marker, mask, path, pattern,
    polygon, polyline, radialGradient, rect, solidColor, stop, style, SWITCH, symbol, text, textPath, title,
    tref, tspan, use, view, UNSUPPORTED;

    companion object {
        @JvmStatic
        fun fromName(name: String?): SvgElement = when (name) {
            // SWITCH is left out of the name search, so "switch" gives SWITCH, "SWITCH" gives
            // UNSUPPORTED, and "Rect" gives UNSUPPORTED while "rect" gives rect.
            null -> UNSUPPORTED
            "switch" -> SWITCH
            else -> entries.firstOrNull { it != SWITCH && it.name == name } ?: UNSUPPORTED
        }
    }
}
