/*
 * Contract only: for each key, an integer width and a checked flag.
 */
package fontstyle

/** Reads a font's weight and whether it is italic. */
interface ItemStyleReader {
    fun getItemWidth(key: Any): Int

    fun isItemChecked(key: Any): Boolean
}
