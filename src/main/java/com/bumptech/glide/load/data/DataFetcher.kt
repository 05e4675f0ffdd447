/*
 * LocalUriFetcher implements this: loadData opens a handle and cleanup closes it.
 */
package com.bumptech.glide.load.data

/** Fetches the data of one model. */
interface DataFetcher<T> {
    fun loadData(): T

    fun cleanup()
}
