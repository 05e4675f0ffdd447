/*
 * Selects whether createCipher sets up its cipher to encrypt or to decrypt.
 */
package biometric.auth

enum class CipherMode {
    Encrypt,
    Decrypt,
}
