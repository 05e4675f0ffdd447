package app.login

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SignInParameters
import com.microsoft.identity.client.exception.MsalException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsalAccountManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val results = ArrayList<String>()
    private val callback = object : AccountCallback() {
        override fun onAccountLoaded() { results.add("loaded") }
        override fun onException(exception: MsalException) { results.add("error") }
        override fun onFailure(failure: AccountLoadFailure?) { results.add("$failure") }
    }

    @Test
    fun eachLoadReportsOnceNoAccountBeforeSignIn() {
        val manager = MsalAccountManager()
        manager.loadCurrentAccount(context, callback)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(manager.singleAccountApp)

        manager.loadCurrentAccount(context, callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("NoSignedInAccount", "NoSignedInAccount"), results)
    }

    @Test
    fun signedInAccountIsLoadedAndKept() {
        val manager = MsalAccountManager()
        manager.loadCurrentAccount(context, callback)
        shadowOf(Looper.getMainLooper()).idle()
        manager.singleAccountApp!!.signIn(
            SignInParameters.builder().withLoginHint("alex.morgan@myshop.example").withCallback(object : AuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult?) {}
                override fun onError(exception: MsalException?) {}
                override fun onCancel() {}
            }).build()
        )
        shadowOf(Looper.getMainLooper()).idle()

        MsalAccountManager().apply {
            loadCurrentAccount(context, callback)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("alex.morgan@myshop.example", currentAccount!!.username)
        }
        assertEquals(listOf("NoSignedInAccount", "loaded"), results)
    }
}
