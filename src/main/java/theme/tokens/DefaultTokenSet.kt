package theme.tokens

/** The default token set of the theme. */
object DefaultTokenSet
