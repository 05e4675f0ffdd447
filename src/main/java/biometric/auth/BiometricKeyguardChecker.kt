package biometric.auth

import android.app.KeyguardManager
import android.content.Context

import androidx.biometric.BiometricManager

/**
 * Checks that strong biometrics are enrolled and that the device is secured by a lock screen.
 */
class BiometricKeyguardChecker(override val delegate: CipherProvider) : AuthChecker {
    override fun canAuthenticate(context: Context): Boolean {
        delegate as KeyCipherProvider
        // 15: strong biometric authenticators
        val checker = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // Only code 0 counts as available. Code 11 and every other code block sign-in.
        val status = when (checker) {
            0 -> BiometricStatus.Available
            11 -> BiometricStatus.NotEnrolled
            else -> BiometricStatus.Unavailable
        }
        // Both are required, since strong biometrics being available does not mean a screen lock
        // is set.
        return status == BiometricStatus.Available &&
                (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
    }
}
