/*
 * Builds one Compose font family when the class loads, from two bundled font resources, so every
 * reader of the static field shares the same instance.
 */
package bluetooth;

import kotlin.collections.ArraysKt;
import fontloading.ResourceFonts;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontFamilyKt;
import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.FontWeight;

import uk.co.alnolia.colleaguehub.R;

/** Font family built from the bundled regular and bold font resources. */
public abstract class MaryAnneFonts {
   public static final FontFamily maryAnneFontFamily;

   static {
      // Normal weight maps to the regular resource and bold weight to the bold one, so text asking
      // for either weight gets the matching face.
      maryAnneFontFamily = FontFamilyKt.FontFamily(ArraysKt.asList(new Font[]{ResourceFonts.create(R.font.mary_anne_font, FontWeight.Companion.getNormal()), ResourceFonts.create(R.font.mary_ann_bold, FontWeight.Companion.getBold())}));
   }
}
