/*
 * Key-value storage whose getString returns a non-null String. getEncryptedPreferences exposes the
 * SharedPreferences behind it, and two aliases name the interface.
 */
package app.hub

import android.content.SharedPreferences

/**
 * The encrypted key-value store (implemented by EncryptedPreferences).
 */
interface SecureStorage {
    fun putString(key: String, value: String)
    fun putBoolean(key: String, value: Boolean)
    fun clear()
    fun getString(key: String): String
    fun getEncryptedPreferences(): SharedPreferences
}

typealias PreferenceStorage = SecureStorage
typealias SharedPreferenceService = SecureStorage
