/*
 * Scan failure exception carrying a message and optionally a SecurityException cause.
 */
package error

class ScanException : Exception {
  constructor(message: String) : super(message)

  constructor(message: String?, code: Int) : super(message)

  constructor(message: String?, cause: SecurityException?) : super(message, cause)
}
