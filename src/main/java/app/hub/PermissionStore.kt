package app.hub

import android.content.Context

/**
 * Holds the context whose plain shared preferences record the permission requests already made.
 */
class PermissionStore(val context: Context)
