/*
 * Reacts to DataWedge result broadcasts by moving this app out of any other profile that holds it,
 * so that ColleagueHub can claim it. A SET_CONFIG failure with APP_ALREADY_ASSOCIATED for
 * ColleagueHub sends one GET_PROFILES_LIST request. The profile list reply fans out into one
 * GET_CONFIG query per profile. Each config reply that lists this package is re-sent without it,
 * followed by a fresh ColleagueHub configuration.
 */
package barcode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

class DataWedgeResultReceiver : BroadcastReceiver() {
  /**
   * Stops repeated association failures from asking for the profile list more than once per
   * receiver instance; nothing sets it back to false.
   */
  var profilesRequested = false

  @Suppress("DEPRECATION", "UNCHECKED_CAST")
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent == null || context == null) return

    val profileConfigurator = DataWedgeProfileConfigurator()

    // Branches are tested in order, so a broadcast that carries several of these extras is handled
    // only by the first match.
    when {
      intent.getStringExtra("RESULT") == "FAILURE" &&
          intent.hasExtra("RESULT_INFO") -> {
        val resultInfo = intent.getBundleExtra("RESULT_INFO")
        if (resultInfo?.get("PROFILE_NAME") == "ColleagueHub" &&
            resultInfo.get("RESULT_CODE") == "APP_ALREADY_ASSOCIATED"
        ) {
          if (!profilesRequested) {
            val profileIntent =
                Intent().apply {
                  action = "com.symbol.datawedge.api.ACTION"
                  putExtra("com.symbol.datawedge.api.GET_PROFILES_LIST", "")
                }
            context.sendBroadcast(profileIntent)
          }
          profilesRequested = true
        }
      }
      intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST") -> {
        val profileList =
            intent.getStringArrayExtra("com.symbol.datawedge.api.RESULT_GET_PROFILES_LIST")
        // One query goes out per profile name; the empty APP_LIST entry asks DataWedge to include
        // each profile's app list in its reply.
        profileList?.forEach { profile ->
          val bundle =
              Bundle().apply {
                putString("PROFILE_NAME", profile!!)
                putString("APP_LIST", "")
              }
          val queryIntent =
              Intent().apply {
                action = "com.symbol.datawedge.api.ACTION"
                putExtra("com.symbol.datawedge.api.GET_CONFIG", bundle)
              }
          context.sendBroadcast(queryIntent)
        }
      }
      intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_CONFIG") -> {
        val configBundle = intent.extras?.getBundle("com.symbol.datawedge.api.RESULT_GET_CONFIG")
        configBundle?.takeUnless() { it.isEmpty }?.let { bundle ->
          val profileName = bundle.getString("PROFILE_NAME")
          // Skipping ColleagueHub keeps the receiver from stripping the app out of the profile it
          // is meant to join.
          if (profileName == "ColleagueHub") return

          val appList = bundle.getParcelableArrayList<Bundle>("APP_LIST") ?: return
          // Profiles that don't list this package are left untouched.
          if (appList.none() { it.getString("PACKAGE_NAME") == context.packageName }) return

          // Take this app out of the other profile so that it stays with its own profile
          appList.removeAll { app -> app.getString("PACKAGE_NAME") == context.packageName }

          val profileConfig =
              Bundle().apply {
                putString("PROFILE_NAME", profileName!!)
                putString("CONFIG_MODE", "UPDATE")
                putString("RESET_CONFIG", "true")
              }
          // Only entries that have both PACKAGE_NAME and ACTIVITY_LIST are rebuilt; an app with
          // just a package name drops out of the re-sent list.
          val apps = ArrayList<Bundle>()
          appList.forEach { app ->
            if (app.containsKey("PACKAGE_NAME") && app.containsKey("ACTIVITY_LIST")) {
              val packageName = app.getString("PACKAGE_NAME")
              val activityList = app.get("ACTIVITY_LIST") as ArrayList<String>
              apps.add(
                  Bundle().apply {
                    putString("PACKAGE_NAME", packageName)
                    putStringArray("ACTIVITY_LIST", activityList.toTypedArray())
                  }
              )
            }
          }
          profileConfig.putParcelableArray("APP_LIST", apps.toTypedArray())

          // The other profile is released first and ColleagueHub is configured afterwards, so the
          // second SET_CONFIG finds the package free. For example, a profile listing apps A and
          // this app is re-sent with only A.
          DataWedgeProfileConfigurator.sendConfig(context, profileConfig)
          profileConfigurator.configureProfile(context)
        }
      }
    }
  }
}
