/*
 * Pairs a resolver with its list of resolved typefaces, which is null until something sets it.
 */
package app.fonts

/** The typeface resolver of a paragraph ([provider], a TypefaceResolver) and the typefaces it resolved ([cache]). */
class FontLoader(val provider: Any) {
    var cache: ResolvedTypefaces? = null
}
