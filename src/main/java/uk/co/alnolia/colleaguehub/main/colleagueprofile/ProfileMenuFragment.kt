/*
 * Builds the profile menu: the new features, settings and logout items each get a
 * ProfileMenuClickListener holding this fragment and an index of 0, 1 or 2. When the arguments say
 * the store changed, it also shows a Store changed snackbar. That snackbar's Undo, given the
 * previous store code and type, is handled by ViewClickListener in mode 1.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.hub.LogoutHandler
import app.hub.PersonalisationViewModel
import app.hub.ViewClickListener
import dallara.ProfileMenuClickListener
import com.google.android.material.snackbar.Snackbar
import uk.co.alnolia.colleaguehub.R

/**
 * Fragment showing the profile page menu list
 */
class ProfileMenuFragment : Fragment() {

    val profileViewModel: PersonalisationViewModel by activityViewModels()
    /**
     * Set by injection in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var logoutService: LogoutHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentInjector.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            layoutInflater.inflate(R.layout.fragment_profile_menu, container, false)
        //Open the new features fragment
        val newFeaturesText = view.findViewById<TextView>(R.id.newFeaturesMenuItem)
        newFeaturesText?.setOnClickListener(ProfileMenuClickListener(this, 0))

        //Show snack bar if store changed, undo by reverting back to
        //previous store
        val storeChanged = arguments?.getBoolean("storeChanged") ?: false
        // Get previous store code and type
        val previousStoreCode = arguments?.getString("previousStoreCode", null)
        // Missing keys or missing arguments give null, which later leaves the snackbar without
        // Undo.
        val previousStoreType = arguments?.getString("previousStoreType", null)

        if(storeChanged) {
            // container!! requires the view to be created inside a container; the snackbar is
            // anchored to the container's root view and stays for 8000 ms.
            val snackbar = Snackbar.make(container!!.rootView, "Store changed", 8000).apply {
                // Undo is offered only when both the previous code and type are known; otherwise
                // the snackbar carries no action.
                if (previousStoreCode != null && previousStoreType != null) {
                    setAction(
                        "Undo",
                        ViewClickListener(
                            this@ProfileMenuFragment,
                            previousStoreCode,
                            previousStoreType,
                            1
                        )
                    )
                }
            }
            // The arguments are not cleared here, so the snackbar shows again every time this view
            // is recreated.
            snackbar.show()
        }

        //Open the profile settings page
        val settingsText = view.findViewById<TextView>(R.id.settingsMenuItem)
        settingsText?.setOnClickListener(ProfileMenuClickListener(this, 1))

        val logoutText = view.findViewById<TextView>(R.id.logoutMenuItem)
        logoutText?.setOnClickListener(ProfileMenuClickListener(this, 2))

        return view
    }
}
