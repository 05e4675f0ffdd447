/*
 * A four-argument callback whose kind chooses between two jobs: resolving a Compose font request
 * to an Android Typeface, or opening a link from the applications screen. Kind 0 maps the weight
 * through the resolver, resolves a TypefaceRequest and caches results that are not immutable on
 * the FontLoader. Any other kind launches an ApplicationsLoader for the route, then opens the URL
 * either in an external app or in WebViewActivity. Argument types are fixed by kind and cast
 * without checks.
 */
package app.fonts

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.lifecycleScope
import app.hub.ApplicationsLoader
import app.hub.ApplicationCapabilities as Capabilities
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment
import uk.co.alnolia.colleaguehub.main.WebViewActivity

internal class FontOrLinkHandler(

    private val kind: Int,
    private val owner: Any,
) : Function4<Any?, Any?, Any?, Any?, Any> {
    override operator fun invoke(a0: Any?, a1: Any?, a2: Any?, a3: Any?): Any = when (kind) {
        0 -> {
            val ts = a0 as FontFamily
            val typeface = a1 as FontWeight
            val wt = (a2 as FontStyle).value
            val italic = a3 as FontSynthesis
            val fontLoader = owner as FontLoader
            val resolver = fontLoader.provider as TypefaceResolver
            // Only the weight is mapped through the resolver; the family, style value and
            // synthesis are passed as given, with null as the last field.
            val mapped = resolver.b.a(typeface)
            val result = resolver.a(
                TypefaceRequest(ts, mapped, wt, italic, null)
            )
            // An ImmutableTypeface result is returned directly. Otherwise the result is chained onto the previous
            // cache, and the typeface is read from the new entry.
            when (result) {
                is ImmutableTypeface -> result.value as Typeface
                else -> {
                    // Each result that is not immutable becomes a new head entry linking to the
                    // prior cache, so the chain grows by one per such resolution.
                    fontLoader.cache = ResolvedTypefaces(
                        result,
                        fontLoader.cache
                    )
                    fontLoader.cache!!.typeface as Typeface
                }
            }
        }
        else -> {
            val routePath = a0 as String
            val fullUrl = a1 as String
            val isExternal = (a2 as Boolean)
            val barcodeOptions = a3 as Capabilities
            val fragment = owner as ApplicationsFragment

            // The loader is launched and not awaited, so the activity starts while loading may
            // still be running.
            fragment.lifecycleScope.launch { ApplicationsLoader(fragment, routePath).load() }

            // External links go to any app handling ACTION_VIEW. Internal links use
            // requireActivity, which throws if the fragment is detached, and pass the URL both as
            // the "uri" extra and as the intent data, along with the two capability flags.
            val intent = if (isExternal) {
                Intent("android.intent.action.VIEW", Uri.parse(fullUrl))
            } else {
                Intent(fragment.requireActivity(), WebViewActivity::class.java).apply {
                    putExtra("uri", fullUrl)
                    putExtra("useBarcodeScanning", barcodeOptions.useBarcodeScanning)
                    putExtra("useBluetoothPrinting", barcodeOptions.useBluetoothPrinting)
                    data = Uri.parse(fullUrl)
                }
            }
            fragment.startActivity(intent)

            // Unit satisfies the Any result type for this branch.
            Unit
        }
    }
}
