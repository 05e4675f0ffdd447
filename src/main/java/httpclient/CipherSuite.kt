/*
 * toString gives javaName. INSTANCES starts empty, and this class never adds to it itself.
 */
package httpclient

/** A TLS cipher suite known by its Java name; INSTANCES holds every suite looked up or registered. */
class CipherSuite(val javaName: String) {
    override fun toString() = javaName

    companion object {
        @JvmField
        val INSTANCES: MutableMap<String, CipherSuite> = mutableMapOf()
    }
}
