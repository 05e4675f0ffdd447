/*
 * A shorter name for FirebaseCrashlytics, Firebase's crash reporting client.
 */
package app.crash

typealias CrashReporter = com.google.firebase.crashlytics.FirebaseCrashlytics
