/*
 * Drives the activity's loading indicator, toolbar and page hooks from WebView navigation events.
 * onPageStarted posts a delayed runnable on a fresh main-looper handler to show the progress
 * holder. onPageFinished cancels that runnable and hides the holder, so the two callbacks share
 * activity.handler and activity.runnable. Both callbacks show the toolbar only for the docs host.
 * onPageFinished also logs sign-in once per visit and re-injects the camera hook, and PDF links on
 * the docs host are reloaded with an extra query suffix.
 */
package app.hub

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.WebViewActivity

class ActivityWebViewClient(private val activity: WebViewActivity) : WebViewClient() {

    /**
     * prevents the loading indicator from being displayed if the content takes less than 1.5 seconds to display
     */
    override fun onPageFinished(webView: WebView, weburl: String) {
        super.onPageFinished(webView, weburl)
        // A load can finish without a matching onPageStarted, so activity.handler may still be
        // null here; the safe call then skips the removal.
        val progressBarHolder: FrameLayout = activity.findViewById(R.id.progressBarHolder)
        activity.handler?.removeCallbacks(activity.runnable)
        progressBarHolder.visibility = View.GONE

        // Only URLs starting with the docs host keep the toolbar visible. A null toolbar value
        // leaves it unchanged.
        val isWorkDayUrl = weburl.startsWith(WEBVIEW_AVIATION_WORKDAY_URL)
        activity.toolbar.value?.visibility = if (isWorkDayUrl) View.VISIBLE else View.GONE

        // signInLogged lets sign_in log once per visit to the sign-in host. Leaving that host, or a
        // URL containing "logout", resets it.
        if (!weburl.startsWith(WEBVIEW_SIGN_IN_URL) || weburl.contains(WEBVIEW_SIGN_OUT_URL_PARAM)) {
            activity.signInLogged = false
        } else {
            if (!activity.signInLogged) {
                activity.analyticsService.logEvent(
                    "sign_in", hashMapOf(
                        "category" to "user",
                        "action" to "sign_in_webView"
                    )
                )
                activity.signInLogged = true
            }
        }

        if (activity.useBarcodeScanning) {
            // Page globals are reset on every navigation, so the hook is injected after each
            // finished load. It defines openCamera to call hub.openCamera() and passes it to the
            // page's setOpenCamera only if the page defines that function.
            activity.webView.loadUrl(
                "javascript:(function () {\n" +
                        "                    openCamera = function () {\n" +
                        "                        hub.openCamera();\n" +
                        "                    };\n" +
                        "                    if ('setOpenCamera' in window) {\n" +
                        "                        setOpenCamera(openCamera);\n" +
                        "                    }\n" +
                        "                })();"
            )
        }
    }

    /**
     * schedules the loading indicator after a delay and updates the toolbar for the new page
     */
    override fun onPageStarted(webView: WebView?, weburl: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, weburl, favicon)
        activity.handler?.removeCallbacks(activity.runnable)
        val progressBarHolder = activity.findViewById<FrameLayout>(R.id.progressBarHolder)
        activity.runnable = Runnable { progressBarHolder.visibility = View.VISIBLE }
        activity.handler = Handler(Looper.getMainLooper())
        // For example, a page that finishes 900 ms after starting never shows the holder. A page
        // that takes 2 s shows it from 1.5 s until onPageFinished hides it.
        activity.handler?.postDelayed(activity.runnable, 1500)

        // A null weburl counts as not matching the docs host, so the toolbar is hidden.
        val isWorkDayUrl = weburl?.startsWith(WEBVIEW_AVIATION_WORKDAY_URL) ?: false
        activity.toolbar.value?.visibility = if (isWorkDayUrl) View.VISIBLE else View.GONE
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        var consumeEvent = true
        // A null request or URL becomes an empty string, which matches neither test and falls
        // through to the default handling.
        val url = request?.url?.toString()?.trim() ?: ""

        if (url.startsWith(WEBVIEW_AVIATION_WORKDAY_URL) && url.endsWith(".pdf")) { activity.webView.loadUrl(url + WEBVIEW_DOC_PATH_SUFFIX) } else
            consumeEvent = super.shouldOverrideUrlLoading(view, request)

        return consumeEvent
    }

    /**
     * The two hosts are matched as prefixes of the full URL, while the sign-out marker is matched
     * anywhere in it.
     */
    private companion object {
        private const val WEBVIEW_AVIATION_WORKDAY_URL = "https://docs.example"
        private const val WEBVIEW_SIGN_IN_URL = "https://login.microsoftonline.com"
        private const val WEBVIEW_SIGN_OUT_URL_PARAM = "logout"
        private const val WEBVIEW_DOC_PATH_SUFFIX = "?csf=1&web=1"
    }

}
