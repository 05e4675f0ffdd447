/*
 * Suspends while the fragment's profile view model saves the given store code and type.
 */
package dallara

import uk.co.alnolia.colleaguehub.main.colleagueprofile.ProfileMenuFragment

internal suspend fun profileSaveCoroutine(fragment: ProfileMenuFragment, storeCode: String, storeType: String) {
    fragment.profileViewModel.saveStorePersonalisation(storeCode, storeType)
}
