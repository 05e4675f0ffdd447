/*
 * Builds a DataWedge SET_CONFIG request for the ColleagueHub profile and broadcasts it.
 * configureProfile nests Bundles in the shape DataWedge expects: profile fields at the top, the
 * BARCODE plugin with its decoder switches under PLUGIN_CONFIG and PARAM_LIST, and this app's
 * package under APP_LIST. sendConfig wraps any such bundle in the action broadcast.
 * DataWedgeResultReceiver also uses sendConfig to rewrite other profiles, and then calls
 * configureProfile again.
 */
package barcode

import android.content.Context
import android.content.Intent
import android.os.Bundle

class DataWedgeProfileConfigurator : ProfileConfigurator {
  override fun configureProfile(context: Context) {
    val profileConfig =
        Bundle().apply {
          putString("PROFILE_NAME", "ColleagueHub")
          putString("PROFILE_ENABLED", "true")
          putString("CONFIG_MODE", "UPDATE")

          val pluginConfig =
              Bundle().apply {
                putString("PLUGIN_NAME", "BARCODE")
                // The plugin's settings are reset before PARAM_LIST applies, so a decoder missing
                // from the list takes DataWedge's default instead of an earlier value.
                putString("RESET_CONFIG", "true")
                val settings =
                    Bundle().apply {
                      putString("scanner_selection", "auto")
                      putString("scanner_input_enabled", "true")
                      putString("decoder_upca", "true")
                      putString("decoder_code128", "true")
                      putString("decoder_ean13", "true")
                      putString("decoder_ean8", "true")
                      putString("decoder_qrcode", "true")
                      putString("decoder_code39", "true")
                      putString("decoder_upce0", "true")
                      putString("decoder_codabar", "true")
                      putString("decoder_gs1_databar_exp", "true")
                      putString("decoder_i2of5", "true")
                      putString("decoder_gs1_databar_lim", "true")
                    }
                putBundle("PARAM_LIST", settings)
              }
          putBundle("PLUGIN_CONFIG", pluginConfig)
          // The "*" entry binds every activity of this package; if another profile already holds
          // it, DataWedge reports APP_ALREADY_ASSOCIATED, which DataWedgeResultReceiver handles.
          putParcelableArray(
              "APP_LIST",
              arrayOf(
                  Bundle().apply {
                    putString("PACKAGE_NAME", context.packageName)
                    putStringArray("ACTIVITY_LIST", arrayOf("*"))
                  }
              ),
          )
        }

    sendConfig(context, profileConfig)
  }

  companion object {
    /**
     * The bundle is sent as the SET_CONFIG extra as given, so the caller must build it in
     * DataWedge's nested shape.
     */
    fun sendConfig(context: Context, profileConfig: Bundle?) {
      val intent =
          Intent().apply {
            action = "com.symbol.datawedge.api.ACTION"
            putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig)
            // Asks DataWedge for a result broadcast carrying RESULT and RESULT_INFO, which
            // DataWedgeResultReceiver inspects.
            putExtra("SEND_RESULT", "true")
          }
      context.sendBroadcast(intent)
    }
  }
}
