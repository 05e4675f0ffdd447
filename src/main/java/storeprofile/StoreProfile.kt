package storeprofile

/**
 * customerFacilities holds header Strings and Facilities in the order CustomerFacilitiesAdapter
 * shows them.
 */
data class StoreProfile (
    val code: String,
    val contact: Contact,
    val name: String,
    val type: String,
    val openingTimes: ArrayList<OpeningHours> = arrayListOf<OpeningHours>(),
    var openingHoursToday: OpeningHours? = null,
    val customerFacilities: ArrayList<Any> = arrayListOf<Any>(),
    val keyholdersEnabled: Boolean = false,
    val keyholders: ArrayList<Any> = arrayListOf<Any>()
)
