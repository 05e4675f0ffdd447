/*
 * createCipher returns a Cipher in the given mode; authenticate takes a separate encrypt flag and
 * reports through AuthenticationOutcome.
 */
package biometric.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.connection.ui.AuthenticationOutcome
import javax.crypto.Cipher

/**
 * The keystore cipher and the biometric prompt that unlocks it.
 */
interface CipherProvider {
    fun createCipher(mode: CipherMode): Cipher

    fun authenticate(context: Context, encrypt: Boolean, activity: FragmentActivity, authenticationOutcome: AuthenticationOutcome)
}
