/*
 * Builds the injected objects that need no other dependency, chosen by index, and defines the
 * interceptor installed on the OkHttp client built at index 2, which can redirect every request to
 * another base address.
 */
package app.providers

import app.di.ProviderModule
import app.hub.SelectedTab
import app.user.FragmentInfo
import app.user.UserInfo
import barcode.DataWedgeManager
import dagger.internal.Factory
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The module's own objects, which need no other provider. index selects the one built; any value
 * above 3 builds the UserInfo.
 */
class ModuleProvider(
    val module: ProviderModule,
    val index: Int,
) : Factory<Any> {
    override fun get(): Any = when (index) {
        0 -> DataWedgeManager()
        1 -> FragmentInfo()
        // Each call builds a separate client with its own interceptor instance.
        2 -> OkHttpClient.Builder().addInterceptor(BackendAddress()).build()
        3 -> SelectedTab()
        else -> UserInfo()
    }
}

/**
 * When the system property colleaguehub.backend holds a base URL, sends each request to
 * <base>/<original host><original path and query>; unset, the request goes out unchanged.
 */
class BackendAddress : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = System.getProperty("colleaguehub.backend")
        // An empty property counts as unset too.
        if (base.isNullOrEmpty()) return chain.proceed(request)
        val url = request.url
        val query = url.encodedQuery?.let { "?$it" } ?: ""
        // Example: base b/ and a request to host h, path /v1/items, query id=3 give
        // b/h/v1/items?id=3; the original scheme and port are dropped, and toHttpUrl throws
        // IllegalArgumentException if the result is not a valid http or https URL.
        val target = (base.trimEnd('/') + "/" + url.host + url.encodedPath + query).toHttpUrl()
        return chain.proceed(request.newBuilder().url(target).build())
    }
}
