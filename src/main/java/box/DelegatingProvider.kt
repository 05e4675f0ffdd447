/*
 * Wraps a producer. Kinds 0 to 3 return its value unchanged, kind 4 requires a File ending in
 * preferences_pb, and any other kind expects a List.
 */
package box

import java.io.File
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Calls [producerFn]; [kind] selects how its result is checked before it is returned.
 */
class DelegatingProvider(private val producerFn: () -> Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> producerFn()
            1 -> producerFn()
            2 -> producerFn()
            3 -> producerFn()
            4 -> {
                val file = producerFn() as File
                // For any other extension, check throws IllegalStateException with this message.
                check(file.extension == "preferences_pb") {
                    "File extension for file: $file does not match required extension for Preferences " +
                            "file: preferences_pb"
                }
                file
            }

            else -> try {
                // An SSLPeerUnverifiedException from the producer becomes an empty list, while
                // other exceptions propagate.
                producerFn() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any?>()
            }
        }
    }
}
