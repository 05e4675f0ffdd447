/*
 * Builds one of three view models from two providers, the choice fixed by index when the factory
 * is made; both providers are read again on every get().
 */
package app.hub

import bluetooth.BluetoothViewModel
import bluetooth.PrinterSession
import dagger.internal.Factory
import javax.inject.Provider
import storeprofile.StoreProfileFetcher
import storeprofile.StoreProfileViewModel

/**
 * Builds a new view model of two dependencies on each call: 0 TutorialViewModel, 1
 * BluetoothViewModel, any other StoreProfileViewModel.
 */
class ViewModelSwitchingFactory(
    val firstProvider: Provider<*>,
    val secondProvider: Provider<*>,
    val index: Int,
) : Factory<Any> {
    /**
     * Provider order must match each constructor's parameter order, or a cast throws
     * ClassCastException; indices 2, 7 or -1 all build the store profile view model.
     */
    override fun get(): Any = when (index) {
        0 -> TutorialViewModel(
            firstProvider.get() as TutorialApiClient,
            secondProvider.get() as TutorialUpsertClient,
        )
        1 -> BluetoothViewModel(
            firstProvider.get() as PrinterSession,
            secondProvider.get() as AnalyticsService,
        )
        else -> StoreProfileViewModel(
            firstProvider.get() as StoreProfileFetcher,
            secondProvider.get() as StorePersonalisationSaver,
        )
    }
}
