/*
 * Suspends while the settings view model loads the saved personalisation.
 */
package dallara

import uk.co.alnolia.colleaguehub.main.colleagueprofile.SettingsFragment

internal suspend fun settingsLoadCoroutine(fragment: SettingsFragment) {
    fragment.settingsViewModel.loadPersonalisation()
}
