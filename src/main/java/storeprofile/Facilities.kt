/*
 * One customer facility, tagged with its category's id and name.
 */
package storeprofile

data class Facilities (
    val facilityCategoryId: String,
    val facilityCategoryName: String,
    val facilityName: String
)
