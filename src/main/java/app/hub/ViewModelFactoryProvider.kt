/*
 * A Dagger Factory whose get builds one of three objects from a single provider, picked by index;
 * the provider's type must match the index or the cast fails.
 */
package app.hub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.internal.Factory
import javax.inject.Provider
import storeprofile.StoreProfileFetcher
import storeprofile.StoreSearchViewModel

/**
 * index 0 builds a TutorialHasViewedViewModel, 1 the screens' ViewModelProvider.Factory over the
 * provider's map of view-model class to provider, any other a StoreSearchViewModel.
 */
class ViewModelFactoryProvider(
    val provider: Provider<*>,
    val index: Int,
) : Factory<Any> {
    override fun get(): Any = when (index) {
        0 -> TutorialHasViewedViewModel(provider.get() as TutorialApiClient)
        1 -> {
            // The map is read once, when this factory is built; every create then calls get on
            // that class's provider.
            val viewModels = provider.get() as Map<*, *>
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Looked up by exact class, so a subclass or an unregistered class throws
                    // IllegalArgumentException.
                    val viewModel = viewModels[modelClass] as Provider<*>?
                        ?: throw IllegalArgumentException("No view model provider for $modelClass")
                    @Suppress("UNCHECKED_CAST")
                    return viewModel.get() as T
                }
            }
        }
        else -> StoreSearchViewModel(provider.get() as StoreProfileFetcher)
    }
}
