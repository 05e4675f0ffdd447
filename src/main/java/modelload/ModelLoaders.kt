/*
 * Each ModelLoader returns a fetcher, or null when the model is not its type. ResourceIdLoader
 * turns an Int id into an android.resource Uri and delegates it. ContentUriLoader accepts only
 * content, file and android.resource Uris before asking its factory for a fetcher.
 */
package modelload

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher

/** Finds the fetcher for a model, or null when the model is not one it loads. */
interface ModelLoader {
    fun fetcherFor(model: Any): DataFetcher<*>?
}

/** Builds the loader for a model class and a data class. */
fun interface MultiLoaderFactory {
    fun build(modelClass: Class<*>, dataClass: Class<*>): ModelLoader
}

/** Makes a model loader from the registry's loaders. */
interface LoaderFactory {
    fun createLoader(loaderFactory: MultiLoaderFactory): ModelLoader
}

/** Opens the fetcher for a local Uri. */
interface UriFetcherFactory {
    fun openLoader(uri: Uri): DataFetcher<*>
}

/** Wraps bytes in the buffer type a byte-array loader hands on. */
interface BufferConverter {
    fun wrapBuffer(bs: ByteArray): Any?

    fun bufferClass(): Class<*>
}

/** Loads a resource id through the loader for its android.resource Uri. */
class ResourceIdLoader(private val resources: Resources, private val uriLoader: ModelLoader) : ModelLoader {
    override fun fetcherFor(model: Any): DataFetcher<*>? {
        // Any model other than an Int gives null.
        val id = model as? Int ?: return null
        val uri = try {
            Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + "/" +
                    resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id),
            )
        } catch (e: Resources.NotFoundException) {
            // An id that Resources cannot resolve gives null instead of an exception.
            return null
        }
        // The result is whatever the Uri loader returns, null included.
        return uriLoader.fetcherFor(uri)
    }
}

/** Loads content, file and android.resource Uris through [factory]. */
class ContentUriLoader(private val factory: UriFetcherFactory) : ModelLoader {
    override fun fetcherFor(model: Any): DataFetcher<*>? {
        val uri = model as? Uri ?: return null
        // The scheme must match exactly. A Uri with no scheme has a null scheme, which is not in
        // the set, so it gives null.
        return if (uri.scheme in SCHEMES) factory.openLoader(uri) else null
    }

    private companion object {
        /**
         * Built once for the class and shared by all instances.
         */
        val SCHEMES = setOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE)
    }
}
