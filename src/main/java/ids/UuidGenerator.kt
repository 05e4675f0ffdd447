/*
 * A function-typed UUID source; the shared INSTANCE returns a fresh random UUID on each call.
 */
package ids

import java.util.UUID

/** Makes a new random UUID on each call. */
class UuidGenerator : () -> UUID {
    override fun invoke(): UUID = UUID.randomUUID()

    companion object {
        @JvmField
        val INSTANCE = UuidGenerator()
    }
}
