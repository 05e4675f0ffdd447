/*
 * Exercises KeyCipherProvider against EncryptedPreferences. The keystore is installed before each
 * test, and the analytics service ignores every event. One test shows that building an encrypt
 * cipher stores an IV under "key-iv", and that a decrypt cipher built afterwards reuses that IV,
 * so a round trip returns the plaintext. The other shows that authenticate reports a fatal error
 * with code 0 when no IV has been stored.
 */
package biometric.auth

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.connection.ui.AuthenticationOutcome
import app.hub.AnalyticsService
import app.hub.EncryptedPreferences
import app.login.AuthFailure
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AndroidKeyStore

@RunWith(RobolectricTestRunner::class)
class KeyCipherProviderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var storage: EncryptedPreferences
    private lateinit var provider: KeyCipherProvider

    @Before
    fun setUp() {
        AndroidKeyStore.install()
        storage = EncryptedPreferences(context)
        provider = KeyCipherProvider(storage, object : AnalyticsService {
            override fun logEvent(event: String, parameters: HashMap<String, String>?) {}
        })
    }

    @Test
    fun decryptUsesTheIvStoredByEncrypt() {
        // Encrypt must come first: the decrypt cipher below is built from the IV that this call
        // stores.
        val encrypt = provider.createCipher(CipherMode.Encrypt)
        assertNotEquals("", storage.getString("key-iv"))

        val decrypt = provider.createCipher(CipherMode.Decrypt)
        assertArrayEquals(encrypt.iv, decrypt.iv)
        assertEquals("secret", String(decrypt.doFinal(encrypt.doFinal("secret".toByteArray()))))
    }

    @Test
    fun promptWithoutStoredIvIsAFatalError() {
        val outcomes = ArrayList<String>()
        // setup() moves the activity through its lifecycle before it is handed to authenticate.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        provider.authenticate(context, false, activity, object : AuthenticationOutcome() {
            override fun onSucceeded() { outcomes.add("succeeded") }
            override fun onFailed(reason: AuthFailure?) { outcomes.add("failed") }
            override fun onFailed(errCode: Int, errString: CharSequence) { outcomes.add("soft") }
            override fun onError(errCode: Int, errString: CharSequence) { outcomes.add("fatal $errCode") }
        })

        // Each callback records its own label, so a list holding only "fatal 0" proves that
        // onError alone ran, once, with code 0.
        assertEquals(listOf("fatal 0"), outcomes)
    }
}
