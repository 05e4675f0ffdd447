/*
 * Verifies the dependency graph from the outside. Each screen is built by name and injected, then
 * checked in two ways: every listed field must hold an instance of its expected type, and no
 * @Inject field may be left null. A further test checks that the view-model factory taken from
 * HubActivity builds seven view models. Two more tests check that the OkHttpClient from
 * AppComponent's networkProvider rewrites request URLs onto a base URL only while the
 * colleaguehub.backend system property is set. The reflection helpers read private fields anywhere
 * up a class hierarchy. AndroidKeyStore.install runs once before the class, and tearDown clears
 * the property after every test.
 */
package app.providers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.di.ProviderModule
import app.hub.CameraHost
import app.hub.EncryptedPreferences
import app.hub.LogoutHandler
import app.hub.PermissionRequester
import app.hub.PushTokenRegistrar
import app.hub.SelectedTab
import app.login.AuthCheckController
import app.login.LoginController
import app.network.NetworkMonitor
import app.user.FragmentInfo
import app.user.UserInfo
import barcode.DataWedgeManager
import bluetooth.PrinterSession
import dagger.android.AndroidInjection
import dagger.android.HasAndroidInjector
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AndroidKeyStore
import standin.Backend
import uk.co.alnolia.colleaguehub.HubApplication
import java.lang.reflect.Field
import javax.inject.Inject

@RunWith(RobolectricTestRunner::class)
class AppComponentTest {
    private val app = ApplicationProvider.getApplicationContext<HubApplication>()

    @After
    fun tearDown() {
        // Clearing the property after each test keeps a base URL set by one test from redirecting
        // requests in another, whatever order JUnit runs them in.
        System.clearProperty("colleaguehub.backend")
    }

    /**
     * Walks from the given class up through its superclasses, so a field declared on a base class
     * is found too; the first match is made accessible and returned. Running out of superclasses
     * fails the test, naming the type and the missing field.
     */
    private fun field(type: Class<*>, name: String): Field {
        var c: Class<*>? = type
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it }
            c = c.superclass
        }
        throw AssertionError("${type.simpleName} has no field $name")
    }

    /**
     * Screen names are relative to the app package. An activity is only instantiated, not moved
     * through its lifecycle, so it is injected here directly rather than by its own onCreate. A
     * fragment needs a no-argument constructor and is injected through the application's
     * androidInjector.
     */
    private fun screen(name: String): Any {
        val type = Class.forName("uk.co.alnolia.colleaguehub.$name")
        return if (Activity::class.java.isAssignableFrom(type)) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(type as Class<Activity>).get()
            AndroidInjection.inject(activity)
            activity
        } else {
            val fragment = type.getDeclaredConstructor().newInstance() as Fragment
            (app as HasAndroidInjector).androidInjector().inject(fragment)
            fragment
        }
    }

    @Test
    fun everyScreenGetsItsFieldsFromTheGraph() {
        // The factory check accepts any ViewModelProvider.Factory implementation; the tracker
        // class is loaded by name and checked with isInstance like the other types.
        val factory = ViewModelProvider.Factory::class.java
        val tracker = Class.forName("app.hub.AnalyticsTracker")
        // Each entry maps a screen to the fields it must expose and the type each must hold.
        // Screens with an empty map are covered only by the @Inject scan below. linkedMapOf keeps
        // the listed order, so screens are built and checked top to bottom.
        val expected = linkedMapOf(
            "authorisation.LoginActivity" to mapOf("presenter" to LoginController::class.java, "loginRepository" to LoginController::class.java,
                "sharedPreferenceService" to EncryptedPreferences::class.java, "permissionRequestService" to PermissionRequester::class.java,
                "networkConnectivityObserver" to NetworkMonitor::class.java),
            "main.HubActivity" to mapOf("dataWedgeManager" to DataWedgeManager::class.java, "userInfo" to UserInfo::class.java,
                "fragmentInfo" to FragmentInfo::class.java, "analyticsService" to tracker, "viewModelFactory" to factory,
                "networkConnectivityObserver" to NetworkMonitor::class.java, "authenticationCheck" to AuthCheckController::class.java,
                "notificationRegistrationService" to PushTokenRegistrar::class.java),
            "main.OnBoardingActivity" to mapOf("viewModelFactory" to factory, "fragmentInfo" to FragmentInfo::class.java,
                "authenticationCheck" to AuthCheckController::class.java),
            "main.WebViewActivity" to mapOf("viewModelFactory" to factory, "authenticationCheck" to AuthCheckController::class.java,
                "permissionRequestService" to PermissionRequester::class.java, "sharedPreferenceService" to EncryptedPreferences::class.java,
                "cameraService" to CameraHost::class.java, "scannerService" to DataWedgeManager::class.java,
                "bluetoothService" to PrinterSession::class.java, "analyticsService" to tracker,
                "networkConnectivityObserver" to NetworkMonitor::class.java),
            "main.ApplicationsFragment" to mapOf("analyticsService" to tracker, "viewModelFactory" to factory,
                "userInfo" to UserInfo::class.java),
            "main.BottomNavigationFragment" to mapOf("userInfo" to UserInfo::class.java, "selectedTab" to SelectedTab::class.java,
                "analyticsService" to tracker),
            "main.colleagueprofile.PasswordResetFragment" to mapOf("analyticsService" to tracker),
            "main.colleagueprofile.ProfileMenuFragment" to mapOf("logoutService" to LogoutHandler::class.java),
            "main.colleagueprofile.StoreNameFragment" to mapOf("userInfo" to UserInfo::class.java),
            "main.storeprofile.StoreProfileFragment" to mapOf("userInfo" to UserInfo::class.java),
            "main.colleagueprofile.UserInfoFragment" to mapOf("userInfo" to UserInfo::class.java),
            "main.colleagueprofile.StoreSelectorFragment" to mapOf("viewModelFactory" to factory),
            "main.ApplicationsContainerFragment" to mapOf(),
            "main.bluetooth.BluetoothFragment" to mapOf(),
            "main.colleagueprofile.ProfileFragment" to mapOf(),
            "main.colleagueprofile.SettingsFragment" to mapOf(),
        )
        // Gathers every UserInfo found in any screen, so the last assert can require that they all
        // amount to a single element.
        val userInfos = mutableSetOf<Any>()
        for ((name, fields) in expected) {
            val instance = screen(name)
            for ((fieldName, type) in fields) {
                val value = field(instance.javaClass, fieldName).get(instance)
                // isInstance is false for null, so a field that was never injected also fails
                // here, and the message shows the value actually found.
                assertTrue("$name.$fieldName is $value", type.isInstance(value))
                if (value is UserInfo) userInfos += value
            }
            // Unlike the field helper, this scan covers only fields declared on the screen's own
            // class, not inherited ones.
            for (f in instance.javaClass.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }) {
                f.isAccessible = true
                assertNotNull("$name.${f.name} not injected", f.get(instance))
            }
        }
        // The colleague's session is one object for the whole app.
        assertEquals(1, userInfos.size)
    }

    @Test
    fun viewModelFactoryBuildsEachOfTheSevenViewModels() {
        // HubActivity is used only as a source of the injected factory; each view model is named
        // by its fully qualified class.
        val hub = screen("main.HubActivity")
        val factory = field(hub.javaClass, "viewModelFactory").get(hub) as ViewModelProvider.Factory
        for (name in listOf("storeprofile.StoreProfileViewModel", "app.hub.ApplicationsViewModel", "app.hub.TutorialViewModel",
            "app.hub.TutorialHasViewedViewModel", "app.hub.PersonalisationViewModel", "storeprofile.StoreSearchViewModel",
            "bluetooth.BluetoothViewModel")) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<ViewModel>
            // The check requires only that create returns an instance of the requested class, not
            // any particular state inside it.
            assertTrue(name, type.isInstance(factory.create(type)))
        }
    }

    @Test
    fun backendSettingSendsRequestsToTheBaseUrl() {
        // The client is built before the property is set, so the rewrite asserted below happens
        // when a request runs, not when the client is made.
        val client = AppComponent(ProviderModule(), app).networkProvider.get() as OkHttpClient
        val base = Backend.start()
        System.setProperty("colleaguehub.backend", base)
        client.newCall(Request.Builder().url("https://api.stores.example/v1/stores/0101?api_client_id=hub").build()).execute().use {
            assertEquals(200, it.code)
            assertTrue(it.body!!.string().contains("Market Street"))
            assertEquals("$base/api.stores.example/v1/stores/0101?api_client_id=hub", it.request.url.toString())
        }
        // An unknown store number comes back as an ordinary 404 response rather than an exception,
        // so error statuses pass through the client untouched.
        client.newCall(Request.Builder().url("https://api.stores.example/v1/stores/9999?api_client_id=hub").build()).execute().use {
            assertEquals(404, it.code)
        }
    }

    @Test
    fun withoutTheSettingRequestsGoToTheirOwnHost() {
        // No backend property is set here, because tearDown cleared any value left from before.
        val client = AppComponent(ProviderModule(), app).networkProvider.get() as OkHttpClient
        val seen = mutableListOf<String>()
        // Answers in place of the network, after the app's own interceptor has run.
        val offline = client.newBuilder().addInterceptor { chain ->
            seen += chain.request().url.toString()
            // Answers 204 with an empty body, so the call completes without any network access.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                .body("".toResponseBody()).build()
        }.build()
        offline.newCall(Request.Builder().url("https://gateway.example/tutorials/graphql?a=1").build()).execute().close()
        // The URL the added interceptor saw is exactly the one requested, so without the property
        // the app's own interceptor leaves scheme, host, path and query alone.
        assertEquals(listOf("https://gateway.example/tutorials/graphql?a=1"), seen)
    }

    companion object {
        // Before Robolectric creates HubApplication for each test.
        @BeforeClass
        @JvmStatic
        fun host() = AndroidKeyStore.install()
    }
}
