package dallara

import android.widget.CompoundButton

import com.google.android.material.chip.Chip

import app.hub.ConnectStatus
import app.hub.DEFAULT_LAYOUT_SETTINGS
import app.hub.LayoutSettings
import app.hub.LoadableState

import uk.co.alnolia.colleaguehub.main.colleagueprofile.SettingsFragment

/**
 * kind 0 sets group-by-category, 1 sets recent applications, and other values pass on to the
 * chip's own listener. target must match kind, or the cast throws.
 */
internal class SettingsCheckedListener( private val kind: Int,
                                        private val target: Any) : 
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
        when(kind) {
            0 -> {
                val fragment =  target as SettingsFragment
                val data = fragment.settingsViewModel.personalisationResult
                try {
                    // With no loaded state, the defaults are the base, so the other fields keep
                    // their default values.
                    val currentValue = data.value?.data ?: DEFAULT_LAYOUT_SETTINGS
                    val newValue = LayoutSettings(currentValue.displayPreference, p1, currentValue.recentApplicationsView)
                    data.k(LoadableState(ConnectStatus.SUCCESS, newValue, null))
                } catch (e: Exception) {
                    t9.c_2.a().b(e)
                    // On failure the state falls back to the defaults and carries the exception.
                    data.k(LoadableState(ConnectStatus.ERROR, DEFAULT_LAYOUT_SETTINGS, e))
                }
            } 
            1 -> {
                val fragment =  target as SettingsFragment
                val data = fragment.settingsViewModel.personalisationResult
                try {
                    val currentValue = data.value?.data ?: DEFAULT_LAYOUT_SETTINGS
                    val newValue = LayoutSettings(currentValue.displayPreference, currentValue.groupByCategory, p1)
                    data.k(LoadableState(ConnectStatus.SUCCESS, newValue, null))
                } catch (e: Exception) {
                    t9.c_2.a().b(e)
                    data.k(LoadableState(ConnectStatus.ERROR, DEFAULT_LAYOUT_SETTINGS, e))
                }
            }
            else -> {
                val fragment = target as Chip
                fragment.x?.onCheckedChanged(p0, p1)
            }
        }
    }

}
