/*
 * Shows the colleague's applications in a one-column grid and renders them again from view-model
 * state each time the fragment starts. In onCreate the injected factory builds an
 * ApplicationsViewModel scoped to this fragment, and the view builds the RecyclerView with its
 * adapter and span lookup. In onStart the arguments decide between the recent and the full
 * applications LiveData; a renderer is attached to that one, and event handlers to the two
 * personalisation results of the view model shared through the activity. loadApplications runs the
 * reload through ApplicationsLoadCoroutine on the fragment's lifecycleScope.
 */
package uk.co.alnolia.colleaguehub.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hub.AnalyticsService
import app.fonts.FontOrLinkHandler
import app.hub.ApplicationsAdapter
import app.hub.ApplicationsEventHandler
import app.hub.ApplicationsSpanSizeLookup
import app.hub.ApplicationsStateRenderer
import app.hub.ApplicationsViewModel
import app.hub.PersonalisationViewModel
import app.user.UserInfo
import javax.inject.Inject
import dagger.android.support.AndroidSupportInjection
import app.hub.ApplicationsLoadCoroutine
import uk.co.alnolia.colleaguehub.R

class ApplicationsFragment : Fragment() {
    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    val viewModel: PersonalisationViewModel by activityViewModels()

    @Inject
    lateinit var userInfo: UserInfo
    internal lateinit var applicationsViewModel: ApplicationsViewModel
    lateinit var applications: ApplicationsAdapter
    lateinit var layoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first because the ViewModelProvider below needs viewModelFactory to be
        // set already.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)

        // This view model is scoped to this fragment, unlike the personalisation view model, which
        // is shared through the activity.
        applicationsViewModel = ViewModelProvider(this, viewModelFactory).get(ApplicationsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.applications_fragment, container, false)

        val applicationsList = layout.findViewById<RecyclerView>(R.id.applicationsList)
        registerForContextMenu(applicationsList)

        // A tapped application is recorded as recent and opened (FontOrLinkHandler kind 1).
        applications =
            ApplicationsAdapter(layoutInflater, analyticsService, FontOrLinkHandler(1, this))
        applicationsList.adapter = applications
        // There is one span per row; ApplicationsSpanSizeLookup decides how many of those spans
        // each position takes.
        layoutManager = GridLayoutManager(context, 1)
        layoutManager.spanSizeLookup = ApplicationsSpanSizeLookup(this, layoutManager)
        applicationsList.layoutManager = layoutManager
        return layout
    }

    override fun onStart() {
        super.onStart()

        // Only an argument value of exactly 1 selects the recent applications. No arguments, a
        // missing key (default 0) or any other number falls back to the full list.
        val launchFromRecentsRow = arguments?.getInt("application-display-id", 0) == 1
        val liveData = if (launchFromRecentsRow) {
            applicationsViewModel.recentApplicationsState
        } else {
            applicationsViewModel.applicationsState
        }
        // The view outlives a stop, so the observers of the last start are removed before new ones
        // are added.
        liveData.removeObservers(viewLifecycleOwner)
        viewModel.personalisationResult.removeObservers(viewLifecycleOwner)
        viewModel.storePersonalisationResult.removeObservers(viewLifecycleOwner)
        liveData.observe(viewLifecycleOwner, ApplicationsStateRenderer(this, launchFromRecentsRow))
        // Both results get an ApplicationsEventHandler, told apart by the second argument: 0 here
        // and 1 for the store result.
        viewModel.personalisationResult.observe(viewLifecycleOwner, ApplicationsEventHandler(this, 0))
        viewModel.storePersonalisationResult.observe(viewLifecycleOwner, ApplicationsEventHandler(this, 1))
    }

    /**
     * Loads the applications again for the preferred store ("Try again").
     */
    suspend fun loadApplications() {
        ApplicationsLoadCoroutine(this)(lifecycleScope)
    }

    companion object {
        const val defaultValue = 0
    }
}
