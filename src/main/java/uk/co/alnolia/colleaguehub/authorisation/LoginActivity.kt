/*
 * Login screen that passes the typed or suggested user id to the injected presenter, starts
 * connectivity listening once, and either asks for a runtime permission or creates the default
 * notification channel. At start-up it picks one path from the launch intent: sign out,
 * biometric-error cleanup, a notification-launch biometric flow, or the normal login flow.
 * Connectivity changes trigger a data refresh. Authentication failures appear as a blocking dialog
 * with login, retry or logout buttons, and navigateToHub replaces the whole task with HubActivity.
 */
package uk.co.alnolia.colleaguehub.authorisation

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import dagger.android.AndroidInjection
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.microsoft.identity.client.exception.MsalUiRequiredException
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import kotlinx.coroutines.launch
import android.app.NotificationChannel
import app.login.LoginController
import app.login.HideBiometricCancelledView
import app.login.HideErrorView
import app.login.SignInClickHandler
import app.login.LoginDialogClickListener
import app.login.LoginEditorActionListener
import app.login.LoginLambda
import app.login.LoginRepository
import login.LoginView
import network.NetworkConnectivityMonitor
import network.NetworkConnectivityObserver
import network.NetworkStatus
import app.hub.AnalyticsService
import app.login.LoginConnectivityCollector
import app.login.loginFlowCoroutine
import app.hub.SecureStorage
import services.LoginDataRepository
import app.hub.PermissionRequestService
import app.hub.SelectItemAdapter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.alnolia.colleaguehub.BuildConfig
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.HubActivity

class LoginActivity : AppCompatActivity(), LoginView {
    @Inject
    lateinit var presenter: LoginRepository

    @Inject
    lateinit var sharedPreferenceService: SecureStorage

    @Inject
    lateinit var permissionRequestService: PermissionRequestService

    @Inject
    lateinit var loginRepository: LoginDataRepository

    @Inject
    lateinit var networkConnectivityObserver: NetworkConnectivityObserver

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the lateinit fields are set before anything
        // below reads them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.authorisation_login_activity)
        val autoCompleteTextView = findViewById<AutoCompleteTextView>(R.id.userId)

        findViewById<View>(R.id.loginButton).setOnClickListener {
            // The text is read at click time, so the presenter gets whatever is in the field then.
            presenter.login(autoCompleteTextView.text.toString(),this)
        }
        val currentversionNumber = findViewById<TextView>(R.id.versionName)
        currentversionNumber?.text = getString(R.string.version_number, BuildConfig.VERSION_NAME)

        val suggestions = arrayListOf(*
            arrayOf("myshop.example", "shop.example", "branches.retail.example", "retail.example")
        )

        val adapter = SelectItemAdapter(this, suggestions)
        // Start observing connectivity changes once
        val monitor = networkConnectivityObserver as NetworkConnectivityMonitor
        val status = monitor.state
        try {
            if (!status.value.isListening) {
                // The compare-and-set retries until it swaps in a copy with isListening true,
                // which keeps the other fields of whatever state it read.
                do {
                    val current = status.value
                } while (!status.compareAndSet(current, current.copy(isListening = true)))
                val connectivityManager = ContextCompat.getSystemService(monitor.context, ConnectivityManager::class.java)!!
                connectivityManager.registerDefaultNetworkCallback(monitor.callback)
            }
        } catch (e: Exception) {
            // Any exception from this setup is recorded, and start-up continues without the
            // callback.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // A threshold of 1 lets the suggestion list open after the first typed character.
        autoCompleteTextView.threshold = 1
        autoCompleteTextView.setAdapter(adapter)
        autoCompleteTextView.setOnEditorActionListener(LoginEditorActionListener(this, autoCompleteTextView))
        // On API 33 and above the permission service is asked with request code 300, and the
        // answer comes back through onRequestPermissionsResult, which looks up the callback stored
        // under that code. Below 33 no runtime request is made and the channel is created at once.
        if (Build.VERSION.SDK_INT >= 33) {
            permissionRequestService.requestPermissions(this, 300, LoginLambda(this, 0), {})
        } else {
            createNotificationChannel()
        }
        lifecycleScope.launch {
            // Each true emission fetches the hub data again, so every reconnect refreshes it for
            // as long as the lifecycle scope lives.
            networkConnectivityObserver.stateIn(lifecycleScope).collect { status ->
                if (status) {
                    loginRepository?.retrieveIHubData()
                }
            }
        }
        lifecycleScope.launch { LoginConnectivityCollector(this@LoginActivity).collect(this) }
        val intent = intent
        // Firebase puts google.message_id into the launch intent when a tapped notification opens
        // the app, so its presence marks a notification launch.
        val fromNotification = intent.hasExtra("google.message_id")
        val isLogout = intent.getBooleanExtra("IS_LOGOUT", false)
        val isBiometricError = intent.getBooleanExtra("IS_BIOMETRIC_ERROR", false)

        // Back finishes this activity and every activity below it with the same affinity instead
        // of returning to an earlier screen.
        onBackPressedDispatcher.addCallback(this) {
            finishAffinity()
        }
        // The branches are tried in order, so an intent carrying both IS_LOGOUT and
        // IS_BIOMETRIC_ERROR only signs out.
        lifecycleScope.launch {
            if (isLogout) {
                signOut(this@LoginActivity)
            }else if(isBiometricError){
                BiometricErrorLogin(this@LoginActivity).stayLoggedOut()
                // Stored values are cleared only when "key-iv" is non-empty; with it empty, this
                // branch ends after stayLoggedOut.
                if (sharedPreferenceService.getString("key-iv").isNotEmpty()) {
                    sharedPreferenceService.clear()
                    if(BuildConfig.BUILD_TYPE == "debug"){
                        Toast.makeText(this@LoginActivity, "Biometrics are now disabled.Please login to your account to enable biometrics", Toast.LENGTH_LONG)
                            .show()
                    }
                    val id = uk.co.alnolia.colleaguehub.R.layout.dialog_app_cloudflare_lock
                    BiometricCryptographyPrompt(this@LoginActivity, id,sharedPreferenceService).cancelPrompt()
                }
            }else if (fromNotification) {
                this@LoginActivity.lifecycleScope.launch {
                    NotificationLaunchLogin().performBiometricActions(this@LoginActivity)
                }
            }
            else {
                // With no flag in the intent, the ordinary login flow runs with all three boolean
                // arguments false.
                loginFlowCoroutine(false, this@LoginActivity, false, false)
            }
        }
    }
    companion object {const val NONE: Int = 0
        suspend fun signOut(loginActivity: LoginActivity) {
            android.widget.Toast.makeText(loginActivity, "You've signed out of your account.", android.widget.Toast.LENGTH_LONG).show()
            (loginActivity.presenter as LoginController).signOut(loginActivity)
        }
    }
    fun navigateToHub() {
        val intent = Intent(this, HubActivity::class.java)
        // Clearing the task removes this screen and anything under it, so Back from the hub cannot
        // come back here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * The getter reads through the presenter on every call and depends on it being a
     * LoginController.
     */
    val analyticsService: AnalyticsService
        get() = (presenter as LoginController).eventLogger

    suspend fun signOut() = LoginActivity.signOut(this)

    suspend fun signIn() = clickOnSignIn(findViewById(R.id.userId))

    suspend fun clickOnSignIn(field: AutoCompleteTextView) = SignInClickHandler(this, field)()

    suspend fun hideErrorView(view: View) = HideErrorView(this, view)()

    suspend fun hideBiometricCancelledView(view: View) = HideBiometricCancelledView(this, view)()

    fun retryBiometricPrompt() {
        lifecycleScope.launch { loginFlowCoroutine(false, this@LoginActivity, false, false) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only codes that have a stored callback are handled. One granted entry is enough to
        // accept, while an empty result, as after a cancelled request, counts as denied.
        permissionRequestService.pendingRequests[requestCode]?.let { callback ->
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) callback.onPermissionAccepted() else callback.onPermissionDenied()
        }
    }

    fun showAuthError(exception: MsalException, onRetry: () -> Unit, onLogin: () -> Unit, onLogout: () -> Unit) {
        // The error is dropped when the activity is finishing or destroyed, since a dialog cannot
        // attach to its window then.
        if (isFinishing || isDestroyed) {
            return
        }

        var needsLogin = false
        var needsRetry = false

        // The exception type decides the buttons. UI-required and unknown errors get Login only.
        // Service and client errors get Retry and Logout: for an MsalServiceException, for
        // example, 1 and 2 are passed to the two listeners.
        val errorMessage = when (exception) {
            is MsalUiRequiredException -> {
                needsLogin = true
                "Session expired or user interaction required. Please log in again."
            }
            is MsalServiceException -> {
                needsRetry = true
                "A service error occurred. You can try again."
            }
            is MsalClientException -> {
                needsRetry = true
                "A client error occurred. You can try again."
            }
            else -> {
                needsLogin = true
                "An unknown error occurred."
            }
        }

        val alertBuilder = AlertDialog.Builder(this)
        with(alertBuilder) {
            setTitle("Authentication Error")
            setMessage(errorMessage)
            // Not cancelable, so the dialog closes only through one of its buttons.
            setCancelable(false)

            if (needsLogin) {
                setPositiveButton("Login",
                    LoginDialogClickListener(onLogin, 0))
            } else {
                if (needsRetry) {
                    setPositiveButton("Retry",
                        LoginDialogClickListener(onRetry, 1))
                }
                setNegativeButton("Logout",
                    LoginDialogClickListener(onLogout, 2))
            }
        }
        alertBuilder.show()
    }

    /**
     * Uses the same channel id string as MessagingService, but with default importance instead of
     * high.
     */
    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val channel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
