/*
 * initialize hands the activity to the configurator as its Context; the default configurator can
 * be replaced through the constructor.
 */
package barcode

import android.app.Activity

/**
 * Once the hub has created the DataWedge profile, sets its barcode decoders; DataWedgeResultReceiver
 * handles the replies.
 */
class DataWedgeManager(private val configurator: ProfileConfigurator = DataWedgeProfileConfigurator()) {
    fun initialize(activity: Activity) {
        configurator.configureProfile(activity)
    }
}
