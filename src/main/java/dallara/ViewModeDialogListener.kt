/*
 * Applies a view mode picked in a dialog, combining it with both switches' current states into new
 * layout settings on the settings view model.
 */
package dallara

import android.content.DialogInterface

import androidx.appcompat.widget.SwitchCompat

import app.hub.ConnectStatus
import app.hub.DEFAULT_LAYOUT_SETTINGS
import app.hub.LayoutSettings
import app.hub.LoadableState

import uk.co.alnolia.colleaguehub.main.colleagueprofile.SettingsFragment

internal class ViewModeDialogListener(val fragment: SettingsFragment, val listSwitch: SwitchCompat, val iconSwitch: SwitchCompat) : DialogInterface.OnClickListener {

    @Override
    override fun onClick(p0: DialogInterface?, p1: Int) {
        // Items 0, 1 and 2 map to small icons, medium icons and list; any other value, such as a
        // negative dialog button code, returns with no change.
        val displayPreference =  when (p1) {
            0 ->  {
                "smallIcons"
            }
            1 -> {
                "mediumIcons"
            }
            2 -> {
                "list"
            }
            else -> {
                return
            }
        }
        
        // iconSwitch supplies the recent applications flag and listSwitch the group-by-category
        // flag.
        val recentAppsView = iconSwitch.isChecked
        val groupByCategory = listSwitch.isChecked
        val data = fragment.settingsViewModel.personalisationResult
        try {
            data.value = LoadableState(ConnectStatus.SUCCESS, LayoutSettings(displayPreference, groupByCategory, recentAppsView), null)
        } catch (e: Exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
            // On error, the defaults replace both the chosen mode and the switch states.
            data.value = LoadableState(ConnectStatus.ERROR, DEFAULT_LAYOUT_SETTINGS, e)
        }
    }
}
