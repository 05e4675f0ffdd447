/*
 * Alias only: CrashReporter is another name for FirebaseCrashlytics in this package.
 */
package crashreporting

typealias CrashReporter = com.google.firebase.crashlytics.FirebaseCrashlytics
