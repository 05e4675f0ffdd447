/*
 * Signs the user out and wipes local session data. logout hands the push-token fetch to
 * MultiCallback, clears stored auth state, the key, cookies, web storage and saved pictures,
 * dismisses notifications, cancels the auto-logout alarm and finally broadcasts "logout".
 * clearAuthData and signOutMsal cast the constructor's interfaces to concrete classes, so other
 * implementations throw ClassCastException.
 */
package app.hub

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.WebStorage

import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.tasks.Task

import app.camerax.MultiCallback
import app.login.AccountManager
import app.login.MsalAccountManager
import biometric.auth.CipherProvider
import biometric.auth.KeyCipherProvider

import com.google.firebase.messaging.FirebaseMessaging

import java.io.File
import java.security.KeyStore

import uk.co.alnolia.colleaguehub.authorisation.AutoLogoutNotificationReceiver

class LogoutHandler(
    val authStore: SecureStorage,
    val keyStoreSettings: CipherProvider,
    val msalHolder: AccountManager,
    val pushRegistrar: TokenRegistrar,
) : Logout {

    /**
     * Any step in the try block may throw, so the logout broadcast runs in finally and still
     * happens. MSAL sign-out follows the token's unregistration (ClearTokenCoroutine).
     */
    override fun logout(context: Context) {
        try {
            @Suppress("UNCHECKED_CAST")
            val token = FirebaseMessaging.getInstance().token as Task<Any?>
            // The listener fires after the token task completes, so the steps below do not wait
            // for the token.
            token.addOnCompleteListener(MultiCallback(this, 1, context))

            // An exception here skips the notification and alarm steps, but it is recorded and the
            // broadcast still goes out.
            clearAuthData(context)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()

            cancelAutoLogoutAlarm(context)
        } catch (error: Exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(error)
        } finally {
            sendLogoutBroadcast(context)
        }
    }

    fun clearAuthData(context: Context) {
        val encryptedPreferences = (authStore as EncryptedPreferences)
        try {
            val sharedPrefsDeleted = encryptedPreferences.context.deleteSharedPreferences(
                "uk.co.alnolia.colleaguehub.AUTH_STATE"
            )
            // deleteSharedPreferences returns false when the file cannot be removed, so the store
            // is cleared through its own API instead.
            if (!sharedPrefsDeleted) {
                encryptedPreferences.clear()
            }
        } catch (error: Exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(error)
        } finally {
            encryptedPreferences.clear()
        }

        val androidKeyStore = KeyStore.getInstance((keyStoreSettings as KeyCipherProvider).providerName)
        androidKeyStore.load(null)
        androidKeyStore.deleteEntry((keyStoreSettings as KeyCipherProvider).keyAlias)
        val cookieManager = CookieManager.getInstance()
        // Session cookies go first, then all cookies; both calls run asynchronously and report to
        // CookieCallback.
        cookieManager.removeSessionCookies(CookieCallback(0))
        cookieManager.removeAllCookies(CookieCallback(1))
        // Empty values are then written for two sign-in cookies, and flush persists the cookie
        // store to disk.
        cookieManager.setCookie("https://.login.microsoftonline.com", "ESTSAUTH=;")
        cookieManager.setCookie("https://.login.microsoftonline.com", "ESTSAUTHPERSISTENT=;")
        cookieManager.flush()
        WebStorage.getInstance().deleteAllData()
        val filesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (filesDir != null && filesDir.isDirectory) {
            // listFiles gives null on an I/O error, which skips deletion; getUriForFile throws
            // unless a FileProvider with the package name as authority covers the file.
            filesDir.listFiles()?.forEach { file: File ->
                val contentUri = FileProvider.getUriForFile(context, context.packageName, file)
                context.contentResolver.delete(contentUri, null, null)
            }
        }
    }

    fun signOutMsal(context: Context) {
        val signOutCallback = LogoutSignOutCallback()
        val msalAccountManager = msalHolder as MsalAccountManager
        // The account is dropped before sign-out, so it is gone even when singleAccountApp is null
        // or sign-out reports an error.
        msalAccountManager.currentAccount = null
        msalAccountManager.singleAccountApp?.signOut(signOutCallback)
    }

    companion object {

        @JvmStatic
        fun cancelAutoLogoutAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, AutoLogoutNotificationReceiver::class.java).apply {
                action = "autologout_notification"
            }
            // cancel only removes the alarm if this PendingIntent matches the one it was set with:
            // same receiver, action and request code. Flags and extras play no part in the match.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 100, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
            )
            alarmManager.cancel(pendingIntent)
        }

        @JvmStatic
        fun sendLogoutBroadcast(context: Context) {
            // Only receivers registered with LocalBroadcastManager in this process for the
            // "logout" action get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("logout"))
        }
    }
}
