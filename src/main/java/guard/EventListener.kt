/*
 * Alias only: EventListener is Android's CancellationSignal.OnCancelListener.
 */
package guard

typealias EventListener = android.os.CancellationSignal.OnCancelListener
