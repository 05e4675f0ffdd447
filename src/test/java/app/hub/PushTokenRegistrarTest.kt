/*
 * Runs PushTokenRegistrar end to end through a real OkHttp client and an MSAL single-account app.
 * Every request is sent to the local server returned by Backend.start(). registrar() seeds the
 * MSAL account preferences and creates the app. It then builds the redirecting client and a
 * UserInfo with one assignment, 0101 and 0102, and wires them into the registrar. Calls go through
 * await because the suspending calls depend on MSAL callbacks, and those run only when the main
 * looper is idled. The tests check that a token registers and then unregisters, and that
 * registering with an empty store code fails with a 400.
 */
package app.hub

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.colleague.Assignment
import app.config.EndpointConfig
import app.login.AdUserInfo
import app.login.MsalAccountManager
import app.login.SilentTokenAcquirer
import app.user.UserInfo
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Backend
import uk.co.alnolia.colleaguehub.R

@RunWith(RobolectricTestRunner::class)
class PushTokenRegistrarTest {
    /** A registrar for a colleague signed in with the MSAL stand-in, its client sent to the backend stand-in. */
    private fun registrar(): PushTokenRegistrar {
        val base = Backend.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Written with commit(), so the username is on disk before the MSAL app is created below.
        context.getSharedPreferences("com.microsoft.identity.client.account", Context.MODE_PRIVATE)
            .edit().putString("username", "alex.morgan@myshop.example").commit()
        val accounts = MsalAccountManager()
        PublicClientApplication.createSingleAccountPublicClientApplication(context, R.raw.prod_auth_config_single_account,
            object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                override fun onCreated(application: ISingleAccountPublicClientApplication) {
                    accounts.singleAccountApp = application
                }

                override fun onError(exception: MsalException) = throw exception
            })
        // Idles the main looper so onCreated has run and accounts.singleAccountApp is set before
        // the acquirer is built around accounts.
        shadowOf(Looper.getMainLooper()).idle()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url
            chain.proceed(chain.request().newBuilder().url("$base/${url.host}${url.encodedPath}").build())
        }.build()
        val userInfo = UserInfo().apply {
            stores = mutableListOf(Assignment("0101", "0102", "SM"))
            userInfo = AdUserInfo("alex.morgan@myshop.example", "oid-1", "sub-1")
        }
        return PushTokenRegistrar(SilentTokenAcquirer(client, accounts),
            EndpointConfig("https://push.example", "api://NOTIFICATIONS_APP_ID/Registration.Write"), userInfo)
    }

    /** Runs the call off the main thread while the main looper delivers the MSAL callbacks. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> await(call: suspend () -> T): Result<T> {
        // runCatching turns a thrown exception into a failed Result, so
        // registrationWithoutAStoreFails can read its message instead of crashing the test.
        val result = GlobalScope.async { runCatching { call() } }
        // Each pass runs pending main-thread work and then sleeps 5 ms, until the call off the
        // main thread completes.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }

    @Test
    fun tokenIsRegisteredForTheHomeStoreWithoutAPreferredOneAndUnregistered() {
        val registrar = registrar()
        assertEquals(true, await { registrar.registerStoreToken("device-token", "", "0101") }.getOrThrow())
        assertEquals(true, await { registrar.unregisterToken("device-token") }.getOrThrow())
    }

    @Test
    fun registrationWithoutAStoreFails() {
        val registrar = registrar()
        val failure = await { registrar.registerStoreToken("device-token", "", "") }.exceptionOrNull()
        // The failure message is also the assertion message, so a mismatch shows what actually
        // came back.
        assertTrue(failure?.message.orEmpty(), failure?.message.orEmpty().contains("400"))
    }
}
