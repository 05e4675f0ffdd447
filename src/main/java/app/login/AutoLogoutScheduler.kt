/*
 * AutoLogoutManager below aliases the AutoLogoutTimer class, not this interface.
 */
package app.login

/**
 * The session timer used when biometrics are off.
 */
interface AutoLogoutScheduler {
    fun shouldAutoLogout(): Boolean
    fun startTimer()
}

typealias AutoLogoutManager = AutoLogoutTimer
