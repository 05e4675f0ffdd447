/*
 * Runs the settings screen from a NavigationView menu: two switches, one for grouping by category
 * and one for recent applications, plus a notification status line, a view mode chooser and the
 * app version. Every onStart rewires the menu and fills the switches from the activity-scoped
 * PersonalisationViewModel. It also observes that view model's personalisationResult so later
 * results move the switches, while user changes go out through SettingsCheckedListener with
 * indices 0 and 1. onPause launches saveSettings, so the settings are saved each time the screen
 * leaves the foreground. onStart needs the view inflated by onCreateView.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import uk.co.alnolia.colleaguehub.BuildConfig
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.hub.PersonalisationViewModel
import dallara.SettingsCheckedListener
import dallara.ViewModeDialogListener
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.R

/**
 * Settings fragment.
 */
class SettingsFragment : Fragment(), NavigationView.OnNavigationItemSelectedListener {

    val settingsViewModel: PersonalisationViewModel by activityViewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_settings, container, false)
        return view;
    }

    override fun onStart() {
        super.onStart()

        val personalizeNav =
            view?.findViewById<NavigationView>(R.id.personalisation_menu)
        personalizeNav?.setNavigationItemSelectedListener(this)
        // personalizeNav!! requires the layout to contain the menu; after this line the code uses
        // personalizeNav without safe calls.
        personalizeNav!!.menu.findItem(R.id.personalisationOpenNotifications).isVisible =
            true

        //Set title and back arrow button
        view?.findViewById<TextView>(R.id.titleTextView)?.text =
            getString(R.string.settings_title)
        view?.findViewById<ImageView>(R.id.backChevron)
            ?.setOnClickListener {
                activity?.onBackPressed()
            }

        //Get the menu items to customize their settings
        val personalizeCategories =
            personalizeNav.menu.findItem(R.id.personalisationCategories)
        val categoriesSwitch =
            personalizeCategories.actionView?.findViewById<SwitchCompat>(R.id.drawer_switch)
        val recentApplications =
            personalizeNav.menu.findItem(R.id.personalisationRecents)
        val recentApplicationsSwitch =
            recentApplications.actionView?.findViewById<SwitchCompat>(R.id.recent_switch)

        val notificationsTextView =
            personalizeNav.menu.findItem(R.id.personalisationOpenNotifications).actionView?.findViewById<TextView>(
                R.id.notification_status_textview
            )
        //Show whether notifications are enabled
        val context = requireContext()
        val notificationManager = NotificationManagerCompat.from(context)
        // Enabled only if no channel and no channel group is blocked
        val notificationsEnabled = notificationManager.areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                notificationManager.notificationChannels.all { channel ->
                    channel.importance != NotificationManager.IMPORTANCE_NONE &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
                            notificationManager.getNotificationChannelGroup(channel.group)?.isBlocked != true)
                })

        if (notificationsEnabled) {
            notificationsTextView?.text = getString(R.string.StatusEnabled)
        } else {
            notificationsTextView?.text = getString(R.string.StatusDisabled)
        }

        // Fills the switches at once from the current value; on the first start the checked-change
        // listeners are not attached yet, so this fill does not reach SettingsCheckedListener.
        settingsViewModel?.personalisationResult?.value?.data.also {
            if (it != null) {
                categoriesSwitch?.isChecked = it.groupByCategory
                recentApplicationsSwitch?.isChecked = it.recentApplicationsView
            }
        }

        // Keep switches in sync with the personalisation settings
        settingsViewModel?.also { profileModel ->
            // The last start's observer is removed first, as the view outlives a stop.
            profileModel.personalisationResult.removeObservers(viewLifecycleOwner)
            // Later results set the switches too; once the listeners below are attached, a value
            // that differs from a switch's state also reaches SettingsCheckedListener.
            profileModel.personalisationResult.observe(viewLifecycleOwner,
                Observer { result ->
                    result.data?.also {
                        categoriesSwitch?.isChecked = it.groupByCategory
                        recentApplicationsSwitch?.isChecked = it.recentApplicationsView
                    }
                })
        }

        // Attached after the initial fill, and replaced with new instances on every start.
        categoriesSwitch?.setOnCheckedChangeListener(SettingsCheckedListener(0, this))
        recentApplicationsSwitch?.setOnCheckedChangeListener(SettingsCheckedListener(1, this))
        val versionName = personalizeNav.menu.findItem(R.id.versionName)
        // The version line is version_number formatted with BuildConfig.VERSION_NAME.
        versionName?.title = getString(R.string.version_number, BuildConfig.VERSION_NAME)
    }

    /**
     * Returning false leaves menu items unselected. The view mode item opens the choice of small
     * icons, medium icons or list; the switches change through their own listeners.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.personalisationViewMode) {
            // Without a view there is nothing to update, so the tap is ignored.
            val menu = view?.findViewById<NavigationView>(R.id.personalisation_menu)?.menu ?: return false
            // The dialog's listener gets both switches directly; actionView!! requires each of
            // those menu items to have its action view.
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_view_mode)
                .setItems(R.array.view_modes, ViewModeDialogListener(this,
                    menu.findItem(R.id.personalisationCategories).actionView!!.findViewById(R.id.drawer_switch),
                    menu.findItem(R.id.personalisationRecents).actionView!!.findViewById(R.id.recent_switch)))
                .show()
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // lifecycleScope is cancelled when the fragment is destroyed, which can stop a save still
        // in progress.
        lifecycleScope.launch {
            settingsViewModel.saveSettings()
        }
    }




    /**
     * Sets the activity title when the view is created.
     *
     * @param view
     * @param savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This literal title is separate from the on-screen title, which onStart takes from
        // settings_title.
        activity?.title = "Settings"
    }
}
