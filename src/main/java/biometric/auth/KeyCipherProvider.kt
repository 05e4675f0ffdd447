/*
 * Builds an AES/CBC cipher on a key in the Android keystore and uses it to run a biometric prompt.
 * createCipher creates the key on first use, requiring user authentication. It then sets up the
 * cipher for encryption and saves the new IV to storage in Base64, or sets it up for decryption by
 * reading that IV back. Decryption therefore relies on the IV saved by the last encryption.
 * authenticate wires the prompt to a BiometricCallback, prepares the cipher and starts
 * authentication.
 */
package biometric.auth

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity


import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

import java.security.KeyStore

import app.connection.ui.AuthenticationOutcome

import app.hub.AnalyticsSink
import app.hub.SecureStorage

import crash.CrashReporter

class KeyCipherProvider(
    val storage: SecureStorage,
    val analytics: AnalyticsSink
) : CipherProvider {
    val providerName = "AndroidKeyStore"
    val keyAlias = "ColleagueHubEncryptionKey"

    /**
     * Prepare cipher using key generated in keystore.
     */
    override fun createCipher(mode: CipherMode): Cipher {
        // load(null) must run before the keystore can be queried; this provider takes no input
        // stream.
        val keyStore = KeyStore.getInstance(providerName).apply {
            load(null)
        }
        // The key is generated only once per alias, and later calls reuse it.
        if (!keyStore.containsAlias(keyAlias)) {
            val keyGenerator = KeyGenerator.getInstance("AES", providerName)
            val builder = KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_DECRYPT or
                    KeyProperties.PURPOSE_ENCRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)

            keyGenerator.init(builder.build())
            keyGenerator.generateKey()
        }

        val key: SecretKey = keyStore.getKey(keyAlias, null) as SecretKey
        // Must match the CBC block mode and PKCS7 padding the key was generated with.
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        when (mode) {
            CipherMode.Encrypt -> {
                // On encryption the cipher picks its own IV, which is saved so decryption can
                // rebuild the same parameters.
                cipher.init(Cipher.ENCRYPT_MODE, key)
                Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
                    .let { iv ->
                        storage.putString(IV, iv)
                    }

            }

            CipherMode.Decrypt -> {
                // Each encrypt overwrites this IV, so only data from the latest encrypt lines up
                // with it.
                val base64 = storage.getString(IV)
                val bytes = Base64.decode(base64, Base64.NO_WRAP)
                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes))
            }
        }
        return cipher
    }

    override fun authenticate(
        context: Context,
        encrypt: Boolean,
        activity: FragmentActivity,
        authenticationOutcome: AuthenticationOutcome
    ) {
        try {
            val executor = ContextCompat.getMainExecutor(context)
            val callback = BiometricCallback(authenticationOutcome, this)
            val prompt = BiometricPrompt(activity, executor, callback)
            // Built after the prompt object but before it is shown, so a keystore failure here
            // lands in the catch below.
            val cipher = createCipher(if (encrypt) CipherMode.Encrypt else CipherMode.Decrypt)

            val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
                setTitle("Access Team Portal")
                setSubtitle("Your organisation needs you to confirm your identity before you can use this app.")
                // On API 29 and below, device credential is allowed through the older setter and
                // the prompt runs without the cipher. Newer versions pass the cipher in a
                // CryptoObject.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    setDeviceCredentialAllowed(true)
                    prompt.authenticate(build())
                } else {
                    // Strong biometrics or device credential
                    setAllowedAuthenticators(Authenticators.BIOMETRIC_STRONG or Authenticators.DEVICE_CREDENTIAL)
                    prompt.authenticate(build(), BiometricPrompt.CryptoObject(cipher))
                }
            }
        } catch (exception: Exception) {
            // Any failure while building or starting the prompt goes to crash reporting, then to
            // onError with code 0 and the message, or an empty string if there is none.
            CrashReporter.getInstance().recordException(exception)
            authenticationOutcome.onError(0, exception.message ?: "")
        }
    }

    private companion object {
        /**
         * Storage key for the Base64 IV.
         */
        const val IV = "key-iv"
    }
}
