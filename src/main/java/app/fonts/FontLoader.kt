package app.fonts

/** The typeface resolver of a paragraph ([provider], an o2.t_2) and the typefaces it resolved ([cache]). */
class FontLoader(val provider: Any) {
    var cache: f.e_2? = null
}
