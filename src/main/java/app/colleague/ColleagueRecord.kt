package app.colleague

import app.login.AdUserInfo

/**
 * The colleague record fetched after sign-in: display name and store assignments.
 */
data class ColleagueRecord(
    val userName: String,
    val assignments: ArrayList<Assignment>,
    val adUserInfo: AdUserInfo,
)
