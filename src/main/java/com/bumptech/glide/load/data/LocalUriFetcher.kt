/*
 * Opens one local Uri in the form that kind selects and keeps the handle so that cleanup can close
 * it. loadData either returns a non-null Closeable or throws FileNotFoundException.
 */
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.net.Uri
import java.io.Closeable
import java.io.FileNotFoundException

/**
 * Opens a local Uri through the content resolver: kind 0 as an InputStream, kind 1 as a
 * ParcelFileDescriptor, any other kind as an AssetFileDescriptor.
 */
class LocalUriFetcher(private val kind: Int, private val resolver: ContentResolver, private val uri: Uri) :
    DataFetcher<Closeable> {
    /**
     * The handle from the last successful loadData. It is null before loading and after cleanup,
     * and cleanup then closes nothing.
     */
    private var data: Closeable? = null

    override fun loadData(): Closeable {
        val opened: Closeable? = when (kind) {
            0 -> resolver.openInputStream(uri)
            1 -> resolver.openFileDescriptor(uri, "r")
            else -> resolver.openAssetFileDescriptor(uri, "r")
        }
        // The resolver may return null instead of throwing, so null becomes FileNotFoundException,
        // and data is stored only on success.
        return (opened ?: throw FileNotFoundException("Failed to open Uri: $uri")).also { data = it }
    }

    override fun cleanup() {
        data?.close()
        data = null
    }
}
