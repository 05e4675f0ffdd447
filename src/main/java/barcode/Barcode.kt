/*
 * Holds one decoded scan result: the barcode text and its label type.
 */
package barcode

data class Barcode(val decodedBarcode: String, val labelType: String)
