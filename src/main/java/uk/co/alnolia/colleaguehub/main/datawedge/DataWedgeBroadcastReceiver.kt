/*
 * Receives scanner broadcasts and, for the configured barcode-scanned action only, turns the data
 * and label-type extras into a Barcode that is passed to the current scanListener.
 */
package uk.co.alnolia.colleaguehub.main.datawedge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import barcode.Barcode
import crashreporting.CrashReporter
import uk.co.alnolia.colleaguehub.R

class DataWedgeBroadcastReceiver : BroadcastReceiver() {

    /**
     * Set by whoever registers this receiver; while it is null, matching scans are read and then
     * dropped.
     */
    var scanListener: ((Barcode) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {

        try {
            val action = intent.action ?: return
            if (action == context.getString(R.string.intent_action_datawedge_barcode_scanned)) {

                // A missing extra becomes an empty string, so a Barcode is still delivered, just
                // with blank fields.
                val barcodeValue = intent.getStringExtra(context.getString(R.string.datawedge_intent_key_data)) ?: ""
                val barcodeType = intent.getStringExtra(context.getString(R.string.datawedge_intent_key_label_type)) ?: ""

                scanListener?.invoke(Barcode(decodedBarcode = barcodeValue, labelType = barcodeType))
            }
        } catch (ex: Exception) {
            // Exceptions, including ones thrown by the listener, are recorded here instead of
            // escaping onReceive.
            CrashReporter.getInstance().recordException(ex)
        }
    }
}
