/*
 * Implemented by UserContextClient; a failed fetch throws from the suspended call.
 */
package app.login

import app.colleague.ColleagueRecord

/**
 * Fetches the signed-in colleague's record.
 */
interface UserFetcher {
    suspend fun fetchUser(): ColleagueRecord
}
