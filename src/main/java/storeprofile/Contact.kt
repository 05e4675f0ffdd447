/*
 * Holds a store's address lines, city, post code, telephone and manager name.
 */
package storeprofile

data class Contact (
    val address1: String,
    val address2: String,
    val city: String,
    val post_code: String,
    val telephone: String,
    val manager: String
)
