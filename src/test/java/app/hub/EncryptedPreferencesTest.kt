/*
 * Checks that EncryptedPreferences stores a string and a boolean and that a second instance on the
 * same context reads them back. The plain file uk.co.alnolia.colleaguehub.AUTH_STATE must hold
 * neither that key nor that value as given. After clear(), getString must return an empty string.
 */
package app.hub

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.AndroidKeyStore

@RunWith(RobolectricTestRunner::class)
class EncryptedPreferencesTest {
    @Test
    fun storesEncryptedValuesAndClearsThem() {
        // Must come before any EncryptedPreferences is built.
        AndroidKeyStore.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val storage: SecureStorage = EncryptedPreferences(context)
        storage.putString("auth-time-stamp", "1700000000000")
        storage.putBoolean("using-biometrics", true)

        assertEquals("1700000000000", EncryptedPreferences(context).getString("auth-time-stamp"))
        assertTrue(storage.getEncryptedPreferences().getBoolean("using-biometrics", false))
        val raw = context.getSharedPreferences("uk.co.alnolia.colleaguehub.AUTH_STATE", Context.MODE_PRIVATE).all
        assertTrue(raw.keys.none { it == "auth-time-stamp" } && raw.values.none { it == "1700000000000" })

        storage.clear()
        assertEquals("", storage.getString("auth-time-stamp"))
    }
}
