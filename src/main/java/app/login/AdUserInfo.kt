/*
 * Holds a user's username together with its oid and sub identifiers.
 */
package app.login

data class AdUserInfo(
    val username: String,
    val oid: String,
    val sub: String,
)
