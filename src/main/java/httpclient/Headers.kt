package httpclient

/** HTTP headers as alternating names and values, already trimmed and checked. */
class Headers(val namesAndValues: Array<String>)
