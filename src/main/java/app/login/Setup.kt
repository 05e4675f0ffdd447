package app.login

/**
 * Carries the manager and the account callback to SingleAccountCreatedListener.
 */
class Setup(val manager: MsalAccountManager, val callback: AccountCallback)
