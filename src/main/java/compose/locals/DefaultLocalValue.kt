package compose.locals

/** The default of a composition local that has no meaningful value until one is provided. */
object DefaultLocalValue
