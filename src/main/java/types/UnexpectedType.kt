package types

/** A type no value is expected to have. */
class UnexpectedType
