/*
 * Three biometric states, from usable to unavailable.
 */
package biometric.auth

enum class BiometricStatus {
    Available,
    NotEnrolled,
    Unavailable,
}
