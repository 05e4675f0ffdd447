/*
 * Shows the web view again, then hands a scanned barcode to injectBarcode.
 */
package app.hub

import uk.co.alnolia.colleaguehub.main.WebViewActivity

internal class BarcodeSuccessHandler(private val activity: WebViewActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.showWebView()

        activity.injectBarcode(it)
    }
}
