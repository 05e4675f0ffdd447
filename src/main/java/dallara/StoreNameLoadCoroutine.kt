/*
 * Copies the store held in the store view model into its profile state, then saves the user's
 * first store as the main store.
 */
package dallara

import app.hub.ConnectStatus
import app.hub.LoadableState

import uk.co.alnolia.colleaguehub.main.colleagueprofile.StoreNameFragment

internal suspend fun storeNameLoadCoroutine(fragment: StoreNameFragment){
    val vm = fragment.storeViewModel
    val data = vm.profileLiveData
    val storeData = vm.storeLiveData
    // Copy the loaded store into the profile state
    try {
        // With no loaded store, the profile becomes a success state with null data, not an error.
        if (storeData.value?.data != null) {
            storeData.value?.data?.let {
                data.value = LoadableState(ConnectStatus.SUCCESS, it, null)
            }
        } else {
            data.value = LoadableState(ConnectStatus.SUCCESS, null, null)
        }
    } catch (e: Exception) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
        // On failure, the error state keeps whatever profile data was already there.
        data.value = LoadableState(ConnectStatus.ERROR, data.value?.data, e)
    }
    // Runs after either branch or the catch; stores[0] throws if the user has none, and only the
    // text after the first 'L' is sent, so "L123" becomes "123".
    fragment.profileViewModel.saveStorePersonalisation(fragment.userInfo.stores[0].storeCode.toString().substringAfter('L'), "main")
}
