/*
 * Alias only: CrashReporter is another name for FirebaseCrashlytics in this package.
 */
package crash

typealias CrashReporter = com.google.firebase.crashlytics.FirebaseCrashlytics
