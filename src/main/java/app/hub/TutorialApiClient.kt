/*
 * Sends two GraphQL queries to the configured endpoint: whether the tutorial has been viewed, and
 * the tutorial itself. Both use the same fixed project name and maximum version as variables. Each
 * builds a JSON body with query and variables, posts it through the token acquirer for the
 * configured scope, and suspends until a ResponseCallback, built with kind 10 or 11, resumes the
 * coroutine.
 */
package app.hub

import app.config.EndpointConfig
import app.login.ResponseCallback
import app.login.SilentTokenAcquirer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

class TutorialApiClient(
  val client: SilentTokenAcquirer,
  val config: EndpointConfig,
) : TutorialHasViewedFetcher, TutorialFetcher {
  private val project = "colleague-hub-android"
  private val maxVersion = 310

  override suspend fun hasViewedTutorial2(): Boolean {
    val payload = "query hasViewedTutorial(\$project: String!, \$maxVersion: Int!){ hasViewedTutorial(project:\$project, maxVersion:\$maxVersion)}"
    val body = JSONObject().apply {
      put("query", payload)
      put("variables", JSONObject().apply {
        put("project", project)
        put("maxVersion", maxVersion)
      })
    }.toString()

    val reqBody = body.toRequestBody("application/json; charset=utf-8".toMediaType())
    val req = Request.Builder()
      .url(config.url)
      .method("POST", reqBody).build()
    // suspendCoroutine waits for a single resume; if the coroutine is resumed with an exception,
    // this call throws it instead of returning.
    return suspendCoroutine { continuation ->
      client.acquireToken(config.scope, req, ResponseCallback(10, continuation))
    }
  }

  override suspend fun fetchTutorial(): Tutorial {
    val payload = "query tutorial(\$project: String!, \$maxVersion:Int!) { " +
        "tutorial(project:\$project, maxVersion:\$maxVersion) " +
        "{ project version steps { title description image }}}"
    val body = JSONObject().apply {
      put("query", payload)
      put("variables", JSONObject().apply {
        put("project", project)
        put("maxVersion", maxVersion)
      })
    }.toString()

    val reqBody = body.toRequestBody("application/json; charset=utf-8".toMediaType())
    val request = Request.Builder().url(this.config.url).method("POST", reqBody).build()
    return suspendCoroutine { continuation ->
      this.client.acquireToken(this.config.scope, request, ResponseCallback(11, continuation))
    }
  }
}
