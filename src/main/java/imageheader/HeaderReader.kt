/*
 * Reader contract for header bytes. EndOfFileException extends IOException, so a catch for
 * IOException also handles a truncated header.
 */
package imageheader

import java.io.IOException

/** Reads an image file's header bytes. */
interface HeaderReader {
    /** One unsigned byte. */
    fun readShort(): Short

    /** Two bytes, high byte first. */
    fun readUInt16(): Int

    fun skipBytes(l: Long): Long
}

/** The stream ended inside the header. */
class EndOfFileException : IOException("Unexpected end of stream")
