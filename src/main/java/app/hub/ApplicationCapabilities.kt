package app.hub

/**
 * What a web application may use on the device: the barcode scanner and the Bluetooth printer.
 */
data class ApplicationCapabilities(
    val useBarcodeScanning: Boolean,
    val useBluetoothPrinting: Boolean,
)
