/*
 * Every field is non-null and starts empty, so reads before sign-in need no null checks;
 * ModuleProvider builds it for indices other than 0 to 3.
 */
package app.user

import app.colleague.Assignment
import app.login.AdUserInfo

/**
 * The signed-in colleague, one for the process: filled at sign-in from the colleague record
 * (name, store assignments) and the MSAL account (userInfo), emptied at sign-out.
 */
class UserInfo {
    var userName: String = ""
    var stores: MutableList<Assignment> = ArrayList()
    var userInfo: AdUserInfo = AdUserInfo("", "", "")
}
