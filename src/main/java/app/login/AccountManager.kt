/*
 * Client and account are both nullable, so callers must cope with either being unset; MsalClient
 * below names the MsalAccountManager class.
 */
package app.login

import android.content.Context
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.ISingleAccountPublicClientApplication

/**
 * Holds the MSAL single-account client and its signed-in account.
 */
interface AccountManager {
    var singleAccountApp: ISingleAccountPublicClientApplication?
    var currentAccount: IAccount?
    val configResId: Int
    val authorityUrl: String
    fun loadCurrentAccount(context: Context, accountLoadedCallback: AccountCallback)
}

typealias MsalClient = MsalAccountManager
