package uk.co.alnolia.colleaguehub.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.a1_2
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hub.AnalyticsService
import app.hub.ApplicationListAdapterFactory
import app.hub.ApplicationsAdapter
import app.hub.ApplicationsEventHandler
import app.hub.ApplicationsSpanSizeLookup
import app.hub.ApplicationsStateRenderer
import app.hub.ApplicationsViewModel
import app.hub.PersonalisationViewModel
import app.user.UserInfo
import app.core.util.e_2
import javax.inject.Inject
import app.connection.ui.lf
import uk.co.alnolia.colleaguehub.R

/**
 * Grid of applications; a tap opens the application's link as a web page from whichever host
 * destination is current.
 */
class ApplicationsFragment : Fragment() {
    @Inject
    lateinit var applicationListAdapterFactory: ApplicationListAdapterFactory

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var viewModelFactory: a1_2
    private val viewModel: PersonalisationViewModel by activityViewModels()

    @Inject
    lateinit var userInfo: UserInfo
    private lateinit var applicationsViewModel: ApplicationsViewModel
    private lateinit var applicationListAdapter: ApplicationsAdapter
    private lateinit var gridLayoutManager: GridLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        lf.t(this)
        super.onCreate(savedInstanceState)

        applicationsViewModel = e_2(this, viewModelFactory).n(ApplicationsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.applications_fragment, container, false)

        val applicationsList = layout.findViewById<RecyclerView>(R.id.applicationsList)
        registerForContextMenu(applicationsList)

        // The click callback builds the navigation arguments; a launch from the recents row adds
        // "application-display-id" = 1, the same key onStart reads to pick the recents list.
        applicationListAdapter =
            ApplicationsAdapter(layoutInflater, analyticsService) { fontOffLink, launchFromRecentsRow ->
                val bundle = Bundle()
                if (launchFromRecentsRow) bundle.putInt(
                    "application-display-id",
                    1
                )

                // Only the container and profile destinations have an openWebPage action; from any
                // other destination, or none, the tap does nothing.
                when (findNavController().currentDestination?.id) {
                    R.id.applicationsContainerFragment -> {
                        val directions = ApplicationsContainerFragmentDirections.openWebPage(fontOffLink)
                        // The action's own arguments are merged into the bundle, so the display id
                        // travels with the link.
                        bundle.putAll(directions.arguments)
                        findNavController().navigate(directions.actionId, bundle)
                    }

                    R.id.profileFragment -> {
                        val directions = ProfileFragmentDirections.openWebPage(fontOffLink)
                        bundle.putAll(directions.arguments)
                        findNavController().navigate(directions.actionId, bundle)
                    }
                }
            }
        applicationsList.adapter = applicationListAdapter
        gridLayoutManager = GridLayoutManager(context, 1)
        gridLayoutManager.spanSizeLookup = ApplicationsSpanSizeLookup(this, gridLayoutManager)
        applicationsList.layoutManager = gridLayoutManager
        return layout
    }

    override fun onStart() {
        super.onStart()

        // A missing argument bundle or key counts as 0, so the full list shows unless the id is
        // exactly 1.
        val launchFromRecentsRow = arguments?.getInt("application-display-id", 0) == 1
        val liveData = if (launchFromRecentsRow) {
            applicationsViewModel.recentApplicationsState
        } else {
            applicationsViewModel.applicationsState
        }
        liveData.observe(viewLifecycleOwner, ApplicationsStateRenderer(this, launchFromRecentsRow))
        // Both results share one handler class; the second argument, 0 or 1, tells it which result
        // it is receiving.
        viewModel.personalisationResult.observe(viewLifecycleOwner, ApplicationsEventHandler(this, 0))
        viewModel.storePersonalisationResult.observe(viewLifecycleOwner, ApplicationsEventHandler(this, 1))
    }

    companion object {
        const val defaultValue = 0
    }
}
