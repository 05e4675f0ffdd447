package app.login

import android.content.Context
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import uk.co.alnolia.colleaguehub.R

class MsalAccountManager : AccountManager {
    /**
     * Both values are written by the MSAL listeners. currentAccount is reset to null on an account
     * change or an error.
     */
    override var singleAccountApp: ISingleAccountPublicClientApplication? = null
    override var currentAccount: IAccount? = null

    // ----------------------------------------------------------------------------- //
    // If you have only one account in your app and no account switching you can use the
    // ISingleAccountPublicClientApplication interface.

    // You can tell MSAL to use a specific configuration file located in the res/raw folder.  (optional)
    override val configResId = R.raw.prod_auth_config_single_account

    // Prod authority
    override val authorityUrl =
        "https://login.microsoftonline.com/YOUR_TENANT_ID"

    override fun loadCurrentAccount(context: Context, accountLoadedCallback: AccountCallback) {
        // Setup carries this manager and the callback to SingleAccountCreatedListener, which reads
        // both back in onCreated.
        val createCallback = Setup(this, accountLoadedCallback)
        /**
         * First, if a client already exists, we determine if there's an account.
         * This can be done by using the singleAccountPublicClientApplication object which we got from creating the client.
         * Note that because the underpinnings of this are async, we are passing in a
         * callback so when the transactions are resolved we can get our result.
         */
        if (singleAccountApp != null) {
            singleAccountApp?.run {
                // this@MsalAccountManager is needed because inside run, this is the client
                // application.
                getCurrentAccountAsync(CurrentAccountListener(this@MsalAccountManager, accountLoadedCallback))
            } ?: accountLoadedCallback.onFailure(AccountLoadFailure.PublicClientApplicationNotAvailable)
            return
        }

        /**
         * Now we create our MSAL client object and call the getCurrentAccountAsync method which will
         * attempt to get the current signed in account
         */
        val publicClient = SingleAccountCreatedListener(this, createCallback)
        // Creates a PublicClientApplication object with res/raw/prod_auth_config_single_account, will retrieve the current account too
        PublicClientApplication.createSingleAccountPublicClientApplication(
            context, configResId, publicClient
        )
    }
}
