/*
 * Alias only: RequestBuilder is OkHttp's Request.Builder.
 */
package http

typealias RequestBuilder = okhttp3.Request.Builder
