/*
 * Declares one suspending fetch of login data that has no return value.
 */
package services

/**
 * Login data fetched again whenever the login screen comes back online (implemented by
 * LoginController).
 */
interface LoginDataRepository {
    suspend fun retrieveIHubData()
}
