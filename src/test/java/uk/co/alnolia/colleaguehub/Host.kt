/*
 * Shared helpers serve the Robolectric tests and ShowApp. They report a validated Wi-Fi network,
 * give each test its own backend through the colleaguehub.backend system property, and pump the
 * main looper while other threads answer. They also walk a colleague through LoginActivity to
 * HubActivity. The sign-in helpers build on each other: loginScreen, then pressSignIn, signIn and
 * hub, with signedInHub chaining the last two. backend reads the same property, so BackendPerTest
 * or an equivalent setup must run first.
 */
package uk.co.alnolia.colleaguehub

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.Backend
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity
import uk.co.alnolia.colleaguehub.main.HubActivity

/** The host's part for tests and the start (what the device would report), and a colleague's way into the hub. */
object Host {
    /**
     * The default user for signIn, signedInHub and backend.
     */
    const val ALEX = "alex.morgan@myshop.example"

    /**
     * Reports Robolectric's default network as Wi-Fi with validated internet access to the default
     * network callbacks registered so far (a real device does so for every app).
     */
    @JvmStatic
    fun validatedNetwork() {
        // The shadow of this manager decides what network the app sees.
        val connectivity = ApplicationProvider.getApplicationContext<android.app.Application>()
            .getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Posts onAvailable and onCapabilitiesChanged to the callbacks of the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // Idling runs the network callbacks that the call above posted to the main looper.
        idle()
    }

    /** As a test's @get:Rule: a backend stand-in of its own for each test, with the app pointed at it. */
    class BackendPerTest : ExternalResource() {
        override fun before() {
            // Backend.start returns the server's base address. The app and backend() both read it
            // through this property.
            System.setProperty("colleaguehub.backend", Backend.start())
        }

        /**
         * Stops the server after every test, whether it passed or failed.
         */
        override fun after() = Backend.stop()
    }

    /**
     * Runs every task currently queued on the paused main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while the stand-ins answer on other threads. */
    fun until(check: () -> Boolean) {
        // Polls for up to 30 s (30_000 ms), idling before each check so main-thread work can make
        // it true. It sleeps 10 ms between tries, and fail ends the test if the check never holds.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) { idle(); if (check()) return; Thread.sleep(10) }
        fail("timed out")
    }

    /**
     * The launcher's login screen once its start-up is over. With no account, the start-up signs out,
     * and the MSAL part of that ends on an IO thread with the recorded "no signed-in account"; a
     * colleague typing takes longer than that, so the wait keeps it from signing out the sign-in that follows.
     */
    fun loginScreen(): LoginActivity {
        // The androidx.startup provider runs the manifest's initializers before the activity is
        // built.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        validatedNetwork()
        // Waits for that logged exception under the FirebaseCrashlytics tag, the sign that the
        // start-up sign-out has finished.
        until { ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.throwable?.message == "There is no signed-in account." } }
        return login
    }

    /** Types the user id on the login screen and presses Sign in. */
    fun pressSignIn(userId: String): LoginActivity {
        val login = loginScreen()
        // Views are looked up by id on the activity from loginScreen, so the start-up wait has
        // already passed.
        login.findViewById<AutoCompleteTextView>(R.id.userId).setText(userId)
        login.findViewById<View>(R.id.loginButton).performClick()
        return login
    }

    /** Signs in through LoginActivity as the colleague and returns the intent of the hub it starts. */
    fun signIn(userId: String = ALEX): Intent {
        val login = pressSignIn(userId)
        var intent: Intent? = null
        until {
            // Drains the queue of started activities until a HubActivity intent turns up. Intents
            // before it are consumed and lost.
            intent = generateSequence { shadowOf(login).nextStartedActivity }
                .firstOrNull { it.component?.className == HubActivity::class.java.name }
            intent != null
        }
        return intent!!
    }

    fun hub(intent: Intent?): HubActivity {
        // The hub is built with the intent from signIn, so it receives that sign-in's extras.
        val hub = Robolectric.buildActivity(HubActivity::class.java, intent).setup().get()
        validatedNetwork()
        return hub
    }

    fun signedInHub(userId: String = ALEX) = hub(signIn(userId))

    /** A GraphQL or JSON call to the backend stand-in as the colleague (an unsigned token, as the sign-in stand-in issues). */
    fun backend(path: String, body: JSONObject, user: String = ALEX): JSONObject {
        // The token has three dot-separated parts: a fixed first part, the claims as unpadded
        // base64url JSON carrying only preferred_username, and an empty last part.
        val claims = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(JSONObject().put("preferred_username", user).toString().toByteArray())
        val request = Request.Builder().url(System.getProperty("colleaguehub.backend") + path)
            .header("Authorization", "Bearer e30.$claims.")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // execute blocks until the reply arrives. use closes the response after its body is read,
        // and a body that is not JSON throws JSONException.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /** How many receivers the app's "logout" broadcast reaches. */
    fun logoutReceivers(): Int {
        // Reads LocalBroadcastManager's private mActions map by reflection, since no public call
        // counts receivers.
        val actions = LocalBroadcastManager::class.java.getDeclaredField("mActions").apply { isAccessible = true }
            .get(LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext())) as Map<*, *>
        // An action with no entry in the map counts as zero receivers.
        return (actions["logout"] as List<*>?)?.size ?: 0
    }

    /** The texts shown by a view and its children, in order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
