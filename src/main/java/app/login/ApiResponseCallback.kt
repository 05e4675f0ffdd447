/*
 * Turns an OkHttp response into the result of a suspended API call. A response that is not
 * successful is closed and reported to the listener's onFailure. Otherwise the listener, read as
 * an ApiRequest, supplies a numeric kind and a continuation: the kind chooses which JSON shape is
 * parsed from the body and which value resumes the continuation. Transport failures skip parsing
 * and go to the listener.
 */
package app.login

import app.colleague.Assignment
import app.colleague.ColleagueRecord
import app.common.FailureListener
import app.hub.Application
import app.hub.ApplicationCapabilities
import app.hub.LayoutSettings
import app.hub.OnboardingStep
import app.hub.Personalisation
import app.hub.Tutorial
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume

/**
 * The listener receives every failure, and on success it must also be an ApiRequest, because the
 * kind and the continuation are read from it.
 */
class ApiResponseCallback(private val listener: FailureListener) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val responseCode = response.code
        val responseMessage = response.message
        val body = response.body
        // Status codes outside 200 to 299 end here. The response is closed because its body is not
        // read, and the failure message carries both the code and the message.
        if (!response.isSuccessful) {
            response.close()
            listener.onFailure(IOException("response failed code: $responseCode message: $responseMessage"))
            return
        }
        // The cast requires the same object passed as listener to implement ApiRequest.
        val apiRequest = listener as ApiRequest
        val kind = apiRequest.kind
        val task = apiRequest.continuation
        // The kind picks the parser. Each branch resumes the continuation once, since a second
        // resume throws IllegalStateException. A body that lacks what its parser reads fails the
        // call, as an unsuccessful response does, so the caller is never left waiting.
        try {
        when (kind) {
            //GetName
            0 -> {task.resumeWith(
                if (!response.isSuccessful) Result.failure(Exception("User info call unsuccessful code: $responseCode message: $responseMessage")
            ) else {
                // body.string() reads the whole body and closes it, so each branch reads the body
                // only once.
                val json = JSONObject(body!!.string())
                // A missing colleague object gives an ordinary failure result instead of a thrown
                // exception.
                if (json.optJSONObject("colleague") != null) {
                    val colleague = json.getJSONObject("colleague")
                    // Only the first entry in persons is read, and an empty array throws into the
                    // outer catch.
                    val person = JSONObject(colleague.getJSONArray("persons")[0].toString())
                    val preferredName = person.getString("preferredName")
                    // A blank preferredName falls back to firstName. For example, preferredName ""
                    // with firstName "A" and lastName "B" gives "A B".
                    val name =
                        (preferredName.ifBlank { person.getString("firstName") }) + " " + person.getString(
                            "lastName"
                        )
                    val assignments = ArrayList<Assignment>()
                    val adUserInfo = AdUserInfo("", "", "")
                    val record = ColleagueRecord(name, assignments, adUserInfo)

                    // Each assignment needs all three string keys. If any one is missing,
                    // getString throws and the whole call fails.
                    for (i in 0 until colleague.getJSONArray("assignments").length()) {
                        val aj = colleague.getJSONArray("assignments").getJSONObject(i)
                        record.assignments.add(
                            Assignment(
                                aj.getString("locationCode"),
                                aj.getString("secondaryLocationCode"),
                                aj.getString("jobGrade")
                            )
                        )
                    }
                    Result.success(record)
                } else Result.failure(Exception("Colleague record does not exist"))
            }
            )
            }

            //GetApplications
            1 -> {task.resumeWith(
                if (!response.isSuccessful) Result.failure(
                    Exception("GetApplications response unsuccessful code: $responseCode message: ${body?.string()}")
                ) else try {
                    val json = JSONObject(body!!.string())
                    val data = json.getJSONObject("data")
                    val applicationArray = data.getJSONArray("applications")
                    // Slots start as null and the loop fills each index. On success, every slot
                    // holds an Application, in the same order as the JSON array.
                    val applications =
                        arrayOfNulls<Application>(
                            applicationArray.length()
                        )
                    for (i in applications.indices) {
                        val application = applicationArray.getJSONObject(i)
                        //Create ApplicationCapabilities object
                        val capabilities = application.getJSONObject("capabilities")
                        val id = application.getString("id")
                        val name = application.getString("name")
                        val description = application.getString("description")
                        val url = application.getString("url")
                        val external = application.getBoolean("external")
                        val svg = application.getString("svg")
                        // Both the colour and the group name come from the nested group object, so
                        // that object is required.
                        val colour = application.getJSONObject("group").getString("colour")
                        val groupName = application.getJSONObject("group").getString("name")
                        // Both capability flags are required booleans, and a missing one fails the
                        // whole list.
                        val barcodeScanning = capabilities.getBoolean("barcodeScanning")
                        val bluetoothPrinting = capabilities.getBoolean("bluetoothPrinting")
                        val applicationCapabilities =
                            ApplicationCapabilities(
                                barcodeScanning,
                                bluetoothPrinting
                            )

                        //Create Application object and add to array
                        applications[i] = Application(
                            id,
                            name,
                            description,
                            url,
                            external,
                            svg,
                            colour,
                            groupName,
                            applicationCapabilities
                        )
                    }
                    Result.success(applications)
                } catch (e: Exception) {
                    Result.failure(e)
                }
            )
            }

            //FetchAssignments
            2 -> {if (!response.isSuccessful) {
                task.resumeWith(Result.failure(
                    Exception("FetchAssignments response unsuccessful code: $responseCode message: ${body?.string()}")
                ))
                return
            }
                // The body must be a top-level JSON array of strings. For example, ["X1","X2"]
                // resumes with a two-element array holding X1 and X2.
                val secondaryLocationCodes = JSONArray(body!!.string())
                task.resumeWith(
                    Result.success(
                        Array(secondaryLocationCodes.length()) { j -> secondaryLocationCodes.getString(j) }
                    )
                )
            }

            //UnregisterFromDeviceNotifications
            3  -> {body?.close()
                // The body is closed without being read, and a successful response resumes with
                // true.
                task.resumeWith(
                if (!response.isSuccessful) Result.failure(
                    Exception("Deregister from notifications unsuccessful ${responseCode} ${responseMessage}")
                ) else Result.success(response.isSuccessful)
            )
            }

            // The body is closed without being read, and the continuation resumes with true
            // whatever the body held.
            4  -> {body?.close()
                task.resume(true)
            }

            //FetchPersonalisation
            5  -> {task.resumeWith(
                if (!response.isSuccessful) Result.failure(
                    Exception("Personalisation fetcher response unsuccessful code: $responseCode message: ${body?.string()}")
                ) else try {
                    val json = JSONObject(body!!.string())
                    val personalisationObject = json.getJSONObject("data")
                        .getJSONObject("personalisation")
                    // Every key under layout is required, so a missing one fails the call through
                    // this branch's catch.
                    val layoutObject = personalisationObject.getJSONObject("layout")
                    val displayPreference = layoutObject.getString("displayPreference")
                    val groupByCategory = layoutObject.getBoolean("groupByCategory")
                    val isRecentsDefault = layoutObject.getBoolean("isRecentsDefault")
                    val layoutSettings =
                        LayoutSettings(displayPreference, groupByCategory, isRecentsDefault)
                    // store is optional. If the store object or its code key is missing, storeCode
                    // becomes an empty string.
                    val storeObject = personalisationObject.optJSONObject("store")
                    val storeCode = storeObject?.optString("code") ?: ""
                    Result.success(Personalisation(layoutSettings, storeCode))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            )
            }

            //GetRecentApplications
            6  -> {task.resumeWith(
                if (!response.isSuccessful) Result.failure(
                    Exception("FetchRecentApplications response unsuccessful code: $responseCode message: ${body?.string()}")
                ) else try {
                    val json = JSONObject(body!!.string())
                    val data = json.getJSONObject("data")
                    val personalisationObject = data.getJSONObject("personalisation")
                    // If recentApplications is missing, the result is an empty array instead of a
                    // failure.
                    val appsArray = personalisationObject.optJSONArray("recentApplications")
                    val accessStrings = Array(appsArray?.length() ?: 0) { i ->
                        appsArray?.getString(i) ?: ""
                    }
                    Result.success(accessStrings)
                } catch (e: Exception) {
                    Result.failure(e)
                }
            )
            }

            //SetRecentApplication
            7  -> {val json = JSONObject(body!!.string())
                // Resumes with the isSuccess flag under data.upsertRecentApplications. A missing
                // key throws into the outer catch.
                task.resume(json.getJSONObject("data").getJSONObject("upsertRecentApplications").getBoolean("isSuccess"))
            }

            //SetLayoutView
            8  -> {var layoutUpdate = false
                if (response.isSuccessful) {
                    val json = JSONObject(body!!.string())
                    // The result is the isSuccess flag under data.upsertLayoutPreference.
                    layoutUpdate = json.getJSONObject("data").getJSONObject("upsertLayoutPreference")
                        .getBoolean("isSuccess")
                }
                task.resume(layoutUpdate)
            }

            //SetStoreCode
            9 -> {val json = JSONObject(body!!.string())
                // Resumes with the isSuccess flag under data.upsertStoreCode. A missing key throws
                // into the outer catch.
                task.resume(json.getJSONObject("data").getJSONObject("upsertStoreCode").getBoolean("isSuccess"))
            }

            //FetchHasViewedTutorial
            10 -> {task.resumeWith(
                if (!response.isSuccessful) Result.failure(
                    Exception("Fetch hasViewed tutorial response unsuccessful code: $responseCode message: ${body?.string()}")
                ) else Result.success(
                    JSONObject(body!!.string())
                    .getJSONObject("data")
                    .getBoolean("hasViewedTutorial")
                )
            )
            }

            //FetchTutorial
            11 -> {task.resumeWith(
                if (!response.isSuccessful) Result.failure(
                    Exception("Fetch tutorial response unsuccessful code: $responseCode message: ${body?.string()}")
                ) else run {
                    // Fails if data.tutorial is missing or if it lacks project, version or steps.
                    // version must be an integer.
                    val tutorialObject =
                        JSONObject(body!!.string()).getJSONObject("data").getJSONObject("tutorial")
                    val project = tutorialObject.getString("project")
                    val version = tutorialObject.getInt("version")
                    val stepsArray = tutorialObject.getJSONArray("steps")
                    val steps = ArrayList<OnboardingStep>()
                    // Steps keep their array order, and each step needs title, description and
                    // image strings.
                    for (i in 0 until stepsArray.length()) {
                        val step = stepsArray.getJSONObject(i)
                        steps.add(
                            OnboardingStep(
                                step.getString("title"),
                                step.getString("description"),
                                step.getString("image")
                            )
                        )
                    }
                    Result.success(Tutorial(project, version, steps))
                }
            )
            }

            // SetTutorialHasBeenViewed
            else -> {val json = JSONObject(body!!.string())
                // Any kind not matched above ends up here and reads the isSuccess flag under
                // data.upsertTutorialViewed.
                task.resume(json.getJSONObject("data").getJSONObject("upsertTutorialViewed").getBoolean("isSuccess"))
            }
        }
        } catch (e: Exception) {
            // Anything a branch throws, such as an IOException from reading the body or a
            // JSONException, fails the continuation here instead of escaping onResponse.
            task.resumeWith(Result.failure(e))
        }
    }

    override fun onFailure(call: Call, t: IOException) {
        // Network-level failures never reach the continuation here. They go straight to the
        // listener.
        listener.onFailure(t)
    }
}
