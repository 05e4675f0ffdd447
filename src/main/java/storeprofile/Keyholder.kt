package storeprofile

/**
 * One keyholder of a store, shown as a row of the keyholders list.
 */
data class Keyholder (
    val id: String,
    val name: String,
    val job: String,
    val phoneNumber: String
)
