/*
 * Keeps one process-wide AppInstance that holds the application context. Each initializeApp call
 * builds a new instance and replaces the stored one. getInstance throws until the first
 * initializeApp call. checkActive lets a holder of an older instance detect that it was replaced.
 */
package platform

import android.content.Context

/**
 * The process's app instance: set up once by HubApplication, it gives the graph the application
 * context.
 */
class AppInstance private constructor(val context: Context) {
    /** Throws when this is no longer the process's instance. */
    fun checkActive() {
        check(instance === this) { "AppInstance was replaced" }
    }

    companion object {
        private var instance: AppInstance? = null

        @JvmStatic
        fun initializeApp(context: Context): AppInstance =
            AppInstance(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): AppInstance = instance
            ?: throw IllegalStateException("AppInstance is not initialized in this process")
    }
}
