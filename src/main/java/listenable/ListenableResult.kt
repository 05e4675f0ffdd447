/*
 * Alias only: ListenableResult is a ListenableFuture of Any.
 */
package listenable

typealias ListenableResult = com.google.common.util.concurrent.ListenableFuture<Any>
