package hub

import uk.co.alnolia.colleaguehub.main.WebViewActivity

/**
 * The page's `window.Android` object. The page contract names no call on it (the pages use
 * `window.hub`, WebViewJsBridge), so it exposes no @JavascriptInterface method.
 */
class AndroidJsBridge(private val activity: WebViewActivity)
