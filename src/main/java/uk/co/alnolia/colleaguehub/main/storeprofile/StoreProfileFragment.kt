/*
 * Shows a store profile with three collapsible sections for opening hours, customer facilities and
 * keyholders. Each section has a RecyclerView whose adapter wraps a list that starts empty. Data
 * comes from the activity-shared StoreProfileViewModel, whose profile LiveData is observed for the
 * view's lifetime through a wrapper around a dispatch object holding all three adapters.
 * setupAdapters attaches the adapters and collapses the sections before any data arrives. Lazily
 * resolved view references for the loading, error, not-found, content, keyholder and notice states
 * are kept on the fragment.
 */
package uk.co.alnolia.colleaguehub.main.storeprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.DispatchLambda
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.hub.ObserverWrapper
import app.hub.PersonalisationViewModel
import javax.inject.Inject
import storeprofile.CustomerFacilitiesAdapter
import storeprofile.ExpandToggleClickListener
import storeprofile.Keyholder
import storeprofile.KeyholdersAdapter
import storeprofile.OpeningHours
import storeprofile.OpeningHoursAdapter
import storeprofile.StoreProfileViewModel
import storeprofile.ViewLookupLambda
import uk.co.alnolia.colleaguehub.R
import app.user.UserInfo

class StoreProfileFragment : Fragment() {

    @Inject
    lateinit var userInfo: UserInfo

    /**
     * Activity-scoped, so the same instance is shared with every fragment of this activity that
     * uses activityViewModels for this type.
     */
    val storeViewModel: StoreProfileViewModel by activityViewModels()
    val personalisationViewModel: PersonalisationViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.store_profile, container, false)

        view.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.store_profile_title)

        view.findViewById<ImageView>(R.id.backChevron).setOnClickListener(
            ExpandToggleClickListener(
                fragment = this,
                0
            )
        )

        // The lists start empty and are handed straight to the adapters, and this method keeps no
        // other reference to them, so filling them happens through the adapters.
        val openHoursDataList = arrayListOf<OpeningHours>()
        val customerFacilitiesList = arrayListOf<Any>()
        val keyholdersList = arrayListOf<Keyholder>()

        val openHoursAdapter = OpeningHoursAdapter(openHoursDataList)
        val customerFacilitiesAdapter = CustomerFacilitiesAdapter(items = customerFacilitiesList)
        val keyholderAdapter = KeyholdersAdapter(keyholders = keyholdersList)

        // Adapters are attached and sections collapsed before observing, so a LiveData value
        // delivered right away finds the adapters already in their RecyclerViews.
        setupAdapters(
            openHoursAdapter = openHoursAdapter,
            keyholdersAdapter = keyholderAdapter,
            customerFacilitiesAdapter = customerFacilitiesAdapter,
            view = view
        )

        val observer = DispatchLambda(
            this,
            openHoursAdapter,
            customerFacilitiesAdapter,
            keyholderAdapter,
            2
        )

        // Observing with the view lifecycle stops delivery when the view is destroyed, and a
        // recreated view registers a new observer with its own new adapters.
        storeViewModel.profileLiveData.observe(
            viewLifecycleOwner,
            ObserverWrapper(5, observer)
        )
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so userInfo is set before any view is created.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)

        // Tied to this fragment's lifecycle, so a back press pops the back stack only while the
        // fragment is active.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Each lookup runs on the first read of its value, and the result is then cached for the life
     * of this fragment instance, not of its current view.
     */
    val loadingView = lazy(ViewLookupLambda(this, 5))
    val errorView = lazy(ViewLookupLambda(this, 0))
    val notFoundView = lazy(ViewLookupLambda(this, 4))
    val contentView = lazy(ViewLookupLambda(this, 6))
    val keyholdersView = lazy(ViewLookupLambda(this, 2))
    val noKeyholdersView = lazy(ViewLookupLambda(this, 3))
    val noticeView = lazy(ViewLookupLambda(this, 1))

    /**
     * Gives each of the three RecyclerViews a vertical linear layout manager and its adapter. Then
     * it hides each section's expandable body and gives the section's header a toggle listener.
     */
    private fun setupAdapters(
        openHoursAdapter: OpeningHoursAdapter,
        keyholdersAdapter: KeyholdersAdapter,
        customerFacilitiesAdapter: CustomerFacilitiesAdapter,
        view: View
    ) {

        view.findViewById<RecyclerView>(R.id.storeWeeklyHours)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = openHoursAdapter
        }
        view.findViewById<RecyclerView>(R.id.keyholdersItemRecycler)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = keyholdersAdapter
        }
        // In this section the RecyclerView itself is the body that gets hidden below, while the
        // other two sections hide a wrapping LinearLayout.
        with(view.findViewById<RecyclerView>(R.id.whatsAtThisStoreExpanded)) {
            layoutManager = LinearLayoutManager(context)
            adapter = customerFacilitiesAdapter
        }

        view.findViewById<LinearLayout>(R.id.openHoursExpanded)?.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.openingHoursExpandable)?.setOnClickListener(
            ExpandToggleClickListener(
                fragment = this,
                1
            )
        )
        view.findViewById<RecyclerView>(R.id.whatsAtThisStoreExpanded)?.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.whatsAtThisStoreExpandable)?.setOnClickListener(
            ExpandToggleClickListener(
                fragment = this,
                2,
            )
        )
        view.findViewById<LinearLayout>(R.id.keyholdersExpanded)?.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.keyholdersExpandable)?.setOnClickListener(
            ExpandToggleClickListener(
                fragment = this,
                3,
            )
        )
    }
}
