/*
 * A suspending block that, when the activity's tutorial view model holds loaded tutorial data,
 * posts a GraphQL mutation recording that project and version as viewed. The request goes through
 * the saver's client, which acquires a token for the configured scope, and the coroutine suspends
 * until ResponseCallback resumes it; the result is discarded.
 */
package app.hub

import app.login.ResponseCallback
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity
import kotlin.coroutines.suspendCoroutine

class MarkTutorialViewed(
  val activity: OnBoardingActivity,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val tutorial = activity.tutorialViewModel
    val data = tutorial.tutorialState.value?.data
    // With no tutorial data loaded yet, nothing is sent.
    if (data != null) {
      val markViewed = tutorial.tutorialSaver
      val payload = JSONObject().apply {
        put("query", "mutation upsertTutorialViewed(\$project: String!, \$version:Int!) {" +
                " upsertTutorialViewed(project:\$project, version:\$version) { isSuccess } }")
        put("variables", JSONObject().apply {
          put("project", data.project)
          put("version", data.version)
        })
      }.toString()

      val requestBody = payload.toRequestBody("application/json; charset=utf-8".toMediaType())
      val request = Request.Builder().url(markViewed.config.url).method("POST", requestBody).build()
      suspendCoroutine<Any?> { continuation ->
        markViewed.client.acquireToken(markViewed.config.scope, request, ResponseCallback(12, continuation))
      }
    }
  }
}
