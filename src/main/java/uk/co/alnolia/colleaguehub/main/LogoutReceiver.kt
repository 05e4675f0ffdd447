/*
 * Finishes target on any broadcast received, without reading the intent. target must be an
 * Activity, or onReceive throws ClassCastException.
 */
package uk.co.alnolia.colleaguehub.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Closes the target screen when the "logout" local broadcast arrives.
 */
class LogoutReceiver(private val kind: Int, private val target: Any) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        (target as Activity).finish()
    }
}
