/*
 * Main hub screen. On creation it sets up the view models, the DataWedge barcode profile and its
 * result receiver, the logout receiver, the tutorial check, the registration coroutine and a
 * Firebase token watcher. Only then does it set the layout that holds the navigation host. Later
 * callbacks work against that host: onNewIntent switches between the applications and profile
 * destinations, onStart and onStop add and remove a BottomNavSelector as destination listener, and
 * onResume checks authentication again. Both broadcast receivers live from onCreate to onDestroy,
 * and the options menu starts logout.
 */
package uk.co.alnolia.colleaguehub.main

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.hub.AnalyticsService
import app.hub.BottomNavSelector
import app.hub.NetworkStatusWatcher
import app.hub.TokenRegistrar
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.hub.HubActivityInitCoroutine
import app.hub.PersonalisationViewModel
import app.hub.TutorialHasViewedViewModel
import app.login.AuthenticationCheck
import app.login.BiometricCallback
import app.network.ConnectivityObserver
import storeprofile.StoreProfileViewModel
import app.user.FragmentInfo
import app.user.UserInfo
import barcode.DataWedgeManager
import barcode.DataWedgeProfileConfigurator
import barcode.DataWedgeResultReceiver
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import javax.inject.Inject
import kotlinx.coroutines.launch
import androidx.core.content.ContextCompat
import dagger.android.AndroidInjection
import uk.co.alnolia.colleaguehub.R

class HubActivity : AppCompatActivity() {

    @Inject
    lateinit var dataWedgeManager: DataWedgeManager

    @Inject
    lateinit var userInfo: UserInfo

    @Inject
    lateinit var fragmentInfo: FragmentInfo

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var networkConnectivityObserver: ConnectivityObserver

    @Inject
    lateinit var authenticationCheck: AuthenticationCheck

    @Inject
    lateinit var notificationRegistrationService: TokenRegistrar

    lateinit var tutorialHasViewedViewModel: TutorialHasViewedViewModel
    lateinit var storeProfileViewModel: StoreProfileViewModel
    lateinit var personalisationViewModel: PersonalisationViewModel

    private lateinit var destinationChangedListener: BottomNavSelector

    companion object {
        const val defaultValue: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the factory and the other injected fields are
        // set before anything below uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // All three view models come from the same factory and are scoped to this activity. They
        // are created before setContentView, so fragments inflated by the layout find the same
        // PersonalisationViewModel instance through activityViewModels instead of creating their
        // own.
        tutorialHasViewedViewModel =
            ViewModelProvider(this, viewModelFactory).get(TutorialHasViewedViewModel::class.java)

        storeProfileViewModel = ViewModelProvider(this, viewModelFactory).get(StoreProfileViewModel::class.java)

        personalisationViewModel = ViewModelProvider(this, viewModelFactory).get(PersonalisationViewModel::class.java)

        val filter = IntentFilter()
        filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
        filter.addCategory("android.intent.category.DEFAULT")
        // From Android 13 the receiver is registered as exported through ContextCompat, so
        // broadcasts sent from outside this app, such as the scanning service's results, reach it;
        // older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, dataWedgeReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
        } else {
            this.registerReceiver(dataWedgeReceiver, filter)
        }

        // Create the DataWedge profile and configure its barcode, intent and keystroke plugins
        val createProfileIntent = Intent()
        createProfileIntent.action = "com.symbol.datawedge.api.ACTION"
        createProfileIntent.putExtra("com.symbol.datawedge.api.CREATE_PROFILE", "ColleagueHub")
        // SEND_RESULT asks for a result broadcast, which arrives through the RESULT_ACTION filter
        // registered above.
        createProfileIntent.putExtra("SEND_RESULT", "true")
        sendBroadcast(createProfileIntent)

        val profileConfig = Bundle()
        profileConfig.putString("PROFILE_NAME", "ColleagueHub")
        profileConfig.putString("PROFILE_ENABLED", "true")
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")
        val barcodeConfig = Bundle()
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE")
        barcodeConfig.putString("RESET_CONFIG", "true")
        barcodeConfig.putBundle("PARAM_LIST", Bundle())
        // The same profileConfig bundle is sent three times. Each putBundle of PLUGIN_CONFIG
        // replaces the one before, so each send carries the name, the mode and APP_LIST plus one
        // plugin: barcode first, then intent, then keystroke.
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig)
        val appConfig = Bundle()
        appConfig.putString("PACKAGE_NAME", packageName)
        // "*" covers every activity of this package.
        appConfig.putStringArray("ACTIVITY_LIST", arrayOf("*"))
        profileConfig.putParcelableArray("APP_LIST", arrayOf<Parcelable>(appConfig))
        DataWedgeProfileConfigurator.sendConfig(this, profileConfig)

        val intentConfig = Bundle()
        intentConfig.putString("PLUGIN_NAME", "INTENT")
        intentConfig.putString("RESET_CONFIG", "true")
        val intentProps = Bundle()
        intentProps.putString("intent_output_enabled", "true")
        intentProps.putString("intent_action", "uk.co.alnolia.colleaguehub.BARCODE_SCANNED")
        intentProps.putString("intent_delivery", "2")
        intentConfig.putBundle("PARAM_LIST", intentProps)
        profileConfig.putBundle("PLUGIN_CONFIG", intentConfig)
        DataWedgeProfileConfigurator.sendConfig(this, profileConfig)

        val keystrokeConfig = Bundle()
        keystrokeConfig.putString("PLUGIN_NAME", "KEYSTROKE")
        keystrokeConfig.putString("RESET_CONFIG", "true")
        val keystrokeProps = Bundle()
        keystrokeProps.putString("keystroke_output_enabled", "true")
        // CR ends each keystroke output with a carriage return.
        keystrokeProps.putString("keystroke_action_char", "CR")
        keystrokeConfig.putBundle("PARAM_LIST", keystrokeProps)
        profileConfig.putBundle("PLUGIN_CONFIG", keystrokeConfig)
        DataWedgeProfileConfigurator.sendConfig(this, profileConfig)

        dataWedgeManager.initialize(this)
        
        fragmentInfo.fragmentIndex = 1

        // Register for logout messages
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(logoutReceiver, IntentFilter("logout"))

        waitForCocRegistration()

        // Opens the tutorial for a colleague who has not seen it; an error carries true, so it never forces it.
        tutorialHasViewedViewModel.hasViewedLiveData.observe(this, { if (it.data == false) startActivity(Intent(this, OnBoardingActivity::class.java)) })

        // The watcher starts only once a token has been fetched, and a failed fetch starts
        // nothing. It runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token -> lifecycleScope.launch { with(NetworkStatusWatcher(this@HubActivity, token)) { watch() } } }

        // The layout is set last; the navigation host inside it is only looked up from onStart and
        // onNewIntent, which both run after onCreate.
        setContentView(R.layout.main_hub_layout)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val extras = intent?.extras
        // Without extras nothing changes, and extras without the key default to 2. Example: a
        // value of 3 checks the profile item and, if the applications container is showing,
        // navigates to the profile.
        val selectedFragmentTab = extras?.getInt("fragment_index_key", 2)
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        when (selectedFragmentTab) {
            2 -> {
                // The bar item is set first. The explicit navigate only happens from the profile
                // destination, so any other destination is left where it is.
                findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navApplications
                if (navController.currentDestination?.id == R.id.profileFragment) {
                    navController.navigate(R.id.action_ProfileFragment_to_ApplicationsFragment, null)
                }
            }
            3 -> {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navProfile
                if (navController.currentDestination?.id == R.id.applicationsContainerFragment) {
                    navController.navigate(R.id.action_ApplicationsFragment_to_ProfileFragment, null)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.logout -> {
                // The event is logged before logout starts. Returning true marks the item as
                // handled.
                analyticsService.logEvent(
                    "sign_out",
                    hashMapOf(
                        "category" to "user",
                        "action" to "logout_clicked"
                    )
                )
                net.jalvovia.HttpUtil.startLogout(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Authentication is checked on every resume, not only on creation; the result callback
        // is BiometricCallback kind 1.
        authenticationCheck.checkAuthentication(this, this, BiometricCallback(1, this))
    }

    private fun waitForCocRegistration() {
        lifecycleScope.launch {
            // The coroutine is handed the scope of this launch, so it is cancelled together with
            // the activity's lifecycleScope.
            HubActivityInitCoroutine(this@HubActivity)(this)
        }
    }

    /**
     * Tells the colleague that push notifications could not be set up.
     */
    fun displayError() {
        Toast.makeText(this, R.string.push_registration_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Property initialisers run during construction, so both receivers already exist when onCreate
     * registers them.
     */
    private val dataWedgeReceiver = DataWedgeResultReceiver()

    /** closes the hub on logout; unregistered when the hub is destroyed **/
    private val logoutReceiver = LogoutReceiver(3, this)

    override fun onStart() {
        super.onStart()

        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // A new selector is made on each start and kept in the field, so onStop removes exactly
        // that instance. Adding and removing in pairs keeps only one listener attached at a time.
        destinationChangedListener = BottomNavSelector(this).also {
            navController.addOnDestinationChangedListener(it)

        }
    }

    override fun onStop() {
        super.onStop()
        // The scanner's result receiver stays registered until onDestroy, so results still arrive
        // after the colleague returns.
        try {
            // findNavController throws IllegalArgumentException when no NavController is found for
            // the view; that case is ignored here.
            Navigation.findNavController(this, R.id.nav_host_fragment).removeOnDestinationChangedListener(destinationChangedListener)
        } catch (ex: IllegalArgumentException) {
            //ignore
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater = menuInflater
        // Returning true lets the menu be shown.
        menuInflater.inflate(R.menu.mainmenu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both receivers registered in onCreate are released here, matching that registration.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)
        try {
            unregisterReceiver(dataWedgeReceiver)
        } catch (ex: IllegalArgumentException) {
            //ignore: thrown when the receiver is not registered
        }
    }
}
