/*
 * Stores strings and booleans in an encrypted shared-preferences file. Every call reopens that
 * file through getEncryptedPreferences, which fetches or creates the AES-256 master key each time.
 * Writes use apply, so they reach disk asynchronously.
 */
package app.hub

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class EncryptedPreferences(val context: Context) : SecureStorage {

    override fun putString(key: String, value: String) {
        getEncryptedPreferences()
            .edit()
            .putString(key, value)
            .apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        getEncryptedPreferences()
            .edit()
            .putBoolean(key, value)
            .apply()
    }

    override fun clear() {
        getEncryptedPreferences()
            .edit()
            .clear()
            .apply()
    }

    override fun getString(key: String): String {
        // A missing key returns an empty string, so a stored empty value cannot be told apart from
        // an absent one.
        return getEncryptedPreferences().getString(key, "") ?: ""
    }

    override fun getEncryptedPreferences(): SharedPreferences = EncryptedSharedPreferences.create(
        SHARED_PREFERENCES_FILE,
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    private companion object {
        // Clearing this file with clear() removes every key written through this class.
        private const val SHARED_PREFERENCES_FILE = "uk.co.alnolia.colleaguehub.AUTH_STATE"
    }
}
