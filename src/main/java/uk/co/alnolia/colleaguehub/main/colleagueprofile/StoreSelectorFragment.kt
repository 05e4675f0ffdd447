/*
 * Builds a store-search screen where typing in an autocomplete field drives a search view model
 * owned by this fragment, whose results are observed into the field's adapter. A picked result
 * goes to an item listener that also gets the change and cancel buttons. Two view models are
 * shared with the host activity, and the store they hold when the view is built is packed into a
 * bundle for the change button's listener. onCreate must run before onCreateView, because it
 * injects the factory and creates the search view model that onCreateView observes.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.hub.PersonalisationViewModel
import dallara.StoreSearchItemClickListener
import dallara.StoreSearchResultsObserver
import dallara.StoreSearchTextWatcher
import dallara.StoreSelectorClickListener
import javax.inject.Inject
import listeners.ArgsClickListener
import storeprofile.StoreProfile
import storeprofile.StoreProfileViewModel
import storeprofile.StoreSearchAdapter
import storeprofile.StoreSearchViewModel
import uk.co.alnolia.colleaguehub.R

class StoreSelectorFragment : Fragment() {

    /**
     * Filled by injection in onCreate and read only to build the search view model, so it must be
     * set before that view model is created.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    val storeSelectorViewModel: StoreProfileViewModel by activityViewModels()
    val personalisationViewModel: PersonalisationViewModel by activityViewModels()
    /**
     * Scoped to this fragment rather than the activity, unlike the two view models above, so its
     * search results are not shared with other fragments and live only as long as this fragment's
     * view model store.
     */
    lateinit var storeSearchResultsViewModel: StoreSearchViewModel

    /**
     * Nullable and starts as null, so any reader must handle the case where no store has been
     * picked.
     */
    var selectedStore: StoreProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate, so the factory is ready before any restored
        // state is handled and before the search view model is built below.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
        storeSearchResultsViewModel = ViewModelProvider(this, viewModelFactory).get(StoreSearchViewModel::class.java)

        // Passing this fragment as owner ties the callback to its lifecycle, so a back press pops
        // the back stack only while this fragment is active, and the callback goes away when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.store_selector_layout, container, false)

        val autoCompleteTextView: AutoCompleteTextView = view.findViewById(R.id.storeSearchAutoComplete)
        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = getString(R.string.selector_title)

        view.findViewById<ImageView>(R.id.backChevron).setOnClickListener(
            StoreSelectorClickListener(
                fragment = this,
                0
            )
        )

        val storeSearchItemAdapter = StoreSearchAdapter(requireContext())
        autoCompleteTextView.setAdapter(storeSearchItemAdapter)

        // Bound to the view lifecycle, so each recreated view gets a fresh observer and the old
        // one is removed with the old view instead of piling up.
        storeSearchResultsViewModel.searchResultsLiveData.observe(
            viewLifecycleOwner,
            StoreSearchResultsObserver(
                fragment = this,
                adapter = storeSearchItemAdapter
            )
        )

        val changeStoreButton: Button = view.findViewById(R.id.changeStoreButton)
        val cancelButton: Button = view.findViewById(R.id.cancelButton)

        // Use StoreLiveData if ProfileLiveData holds no store
        val currentStore: StoreProfile? = storeSelectorViewModel.profileLiveData.value?.data
            ?: storeSelectorViewModel.storeLiveData.value?.data

        // Built once from the store known when the view is created. If neither LiveData holds a
        // value yet, both entries are null, and later updates to either LiveData do not reach this
        // bundle.
        val previousStoreArgs = Bundle().apply {
            putString("previousStoreCode", currentStore?.code)
            putString("previousStoreType", currentStore?.type)
        }

        autoCompleteTextView.addTextChangedListener(StoreSearchTextWatcher(this))
        autoCompleteTextView.setOnItemClickListener(
            StoreSearchItemClickListener(
                fragment = this,
                changeStoreButton,
                cancelButton
            )
        )

        changeStoreButton.setOnClickListener(
            ArgsClickListener(
                this,
                3,
                previousStoreArgs
            )
        )

        cancelButton.setOnClickListener(
            StoreSelectorClickListener(
                fragment = this,
                1
            )
        )

        return view
    }
}
