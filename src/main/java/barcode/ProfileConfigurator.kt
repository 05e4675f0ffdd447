/*
 * Any Context works; the barcode manager passes its activity through initialize.
 */
package barcode

import android.content.Context

/**
 * Configures the "ColleagueHub" DataWedge profile (implemented by DataWedgeProfileConfigurator).
 */
interface ProfileConfigurator {
    fun configureProfile(context: Context)
}
