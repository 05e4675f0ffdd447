/*
 * Turns a settings switch toggle into a new layout-settings state on the settings view model's
 * personalisation result. Each branch copies the current settings with one flag replaced by the
 * checked value and posts a success state. On an exception it records the error with Crashlytics
 * and posts an error state.
 */
package dallara

import android.widget.CompoundButton

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.hub.ConnectStatus
import app.hub.DEFAULT_LAYOUT_SETTINGS
import app.hub.LayoutSettings
import app.hub.LoadableState

import uk.co.alnolia.colleaguehub.main.colleagueprofile.SettingsFragment

/**
 * kind 0 sets group-by-category, 1 sets recent applications, and other values do nothing. target
 * must match kind, or the cast throws.
 */
internal class SettingsCheckedListener( private val kind: Int,
                                        private val target: Any) : 
    CompoundButton.OnCheckedChangeListener {

    /**
     * p1 is the new checked state; the button argument is unused.
     */
    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
        when(kind) {
            0 -> {
                val fragment =  target as SettingsFragment
                val data = fragment.settingsViewModel.personalisationResult
                try {
                    // With nothing loaded yet, the toggle builds on the defaults, so the other two
                    // fields take default values.
                    val currentValue = data.value?.data ?: DEFAULT_LAYOUT_SETTINGS
                    // Arguments run display preference, group-by-category, recent applications;
                    // only the middle one changes here.
                    val newValue = LayoutSettings(currentValue.displayPreference, p1, currentValue.recentApplicationsView)
                    data.value = LoadableState(ConnectStatus.SUCCESS, newValue, null)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // The error state discards the current settings and falls back to the
                    // defaults.
                    data.value = LoadableState(ConnectStatus.ERROR, DEFAULT_LAYOUT_SETTINGS, e)
                }
            } 
            1 -> {
                val fragment =  target as SettingsFragment
                val data = fragment.settingsViewModel.personalisationResult
                try {
                    val currentValue = data.value?.data ?: DEFAULT_LAYOUT_SETTINGS
                    // Here the third argument, recent applications, takes the checked value
                    // instead.
                    val newValue = LayoutSettings(currentValue.displayPreference, currentValue.groupByCategory, p1)
                    data.value = LoadableState(ConnectStatus.SUCCESS, newValue, null)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    data.value = LoadableState(ConnectStatus.ERROR, DEFAULT_LAYOUT_SETTINGS, e)
                }
            }
            else -> {
            }
        }
    }

}
