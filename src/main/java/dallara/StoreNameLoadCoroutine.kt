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
        // When no store is loaded, success is still published with null data; on error the
        // previous profile data is kept.
        if (storeData.value?.data != null) {
            storeData.value?.data?.let {
                data.k(LoadableState(ConnectStatus.SUCCESS, it, null))
            }
        } else {
            data.k(LoadableState(ConnectStatus.SUCCESS, null, null))
        }
    } catch (e: Exception) {
        t9.c_2.a().b(e)
        data.k(LoadableState(ConnectStatus.ERROR, data.value?.data, e))
    }
    // Runs even if the copy failed; entries must not be empty.
    fragment.profileViewModel.savePersonalisation(jd.i_2.Q(fragment.userInfo.entries[0].id.toString(), 'L'), "main")
}
