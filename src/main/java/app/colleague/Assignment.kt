package app.colleague

/**
 * One of the colleague's store assignments, from the colleague record (locationCode,
 * secondaryLocationCode, jobGrade).
 */
data class Assignment(
    val storeCode: String,
    val secondaryStoreCode: String,
    val jobGrade: String,
)
