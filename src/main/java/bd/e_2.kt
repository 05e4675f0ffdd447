package bd

/** A two-argument function: a suspend step's (value, continuation) entry. */
typealias e_2 = Function2<Any?, Any?, Any?>
