/*
 * Another name for CipherProvider, the type SingleDependencyProvider casts to at index 1.
 */
package biometric

typealias BiometricWrapper = biometric.auth.CipherProvider
