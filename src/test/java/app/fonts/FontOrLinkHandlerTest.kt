/*
 * Checks that FontOrLinkHandler kind 0, called like a Compose resolve function, returns the
 * resolver's typeface. It records the result in FontLoader only for families built from a font
 * list. The file-level suppression lets the test reach members that are not public.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.fonts

import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FontOrLinkHandlerTest {
    /**
     * A real Compose resolver on the application context, used by the handler and also to compute
     * the expected typeface.
     */
    private val resolver = createFontFamilyResolver(ApplicationProvider.getApplicationContext<android.content.Context>())

    @Test
    fun systemFamiliesResolveToTheirTypefaceWithoutTracking() {
        val loader = FontLoader(TypefaceResolver(resolver))
        // System families such as Serif resolve directly, so the loader's cache stays null.
        val typeface = FontOrLinkHandler(0, loader)(FontFamily.Serif, FontWeight.Bold, FontStyle.Italic, FontSynthesis.All)
        assertEquals(resolver.resolve(FontFamily.Serif, FontWeight.Bold, FontStyle.Italic).value, typeface)
        assertNull(loader.cache)
    }

    @Test
    fun fontListFamiliesAreTrackedInTheLoader() {
        val loader = FontLoader(TypefaceResolver(resolver))
        val family = FontFamily(Font(DeviceFontFamilyName("sans-serif-condensed"), FontWeight.Normal))
        // A family made of fonts resolves through the loader, which keeps the result; the typeface
        // returned is the cached one.
        val typeface = FontOrLinkHandler(0, loader)(family, FontWeight.Normal, FontStyle.Normal, FontSynthesis.None)
        assertNotNull(loader.cache)
        assertEquals(loader.cache!!.typeface, typeface)
    }
}
