package common

/** The default of a composition local that holds no value of its own. */
object EmptyValue
