package storeprofile

/**
 * customerFacilities is sorted by category, then name; the renderer adds the category headers
 * that CustomerFacilitiesAdapter shows.
 */
data class StoreProfile (
    val code: String,
    val contact: Contact,
    val name: String,
    val type: String,
    val openingTimes: ArrayList<OpeningHours> = arrayListOf<OpeningHours>(),
    var openingHoursToday: OpeningHours? = null,
    val customerFacilities: ArrayList<Facilities> = arrayListOf<Facilities>(),
    var keyholdersEnabled: Boolean = false,
    val keyholders: ArrayList<Keyholder> = arrayListOf<Keyholder>()
)
