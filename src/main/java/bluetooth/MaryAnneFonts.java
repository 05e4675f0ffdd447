package bluetooth;

import collections.ArrayLists;
import fontloading.ResourceFonts;
import typography.FontFamilyList;
import typography.FontResource;
import typography.FontWeightValue;

import uk.co.alnolia.colleaguehub.R;

/** Font family built from the bundled regular and bold font resources. */
public abstract class MaryAnneFonts {
   public static final FontFamilyList maryAnneFontFamily;

   static {
      maryAnneFontFamily = new FontFamilyList(ArrayLists.toList(new FontResource[]{ResourceFonts.create(R.font.mary_anne_font, FontWeightValue.NORMAL), ResourceFonts.create(R.font.mary_ann_bold, FontWeightValue.BOLD)}));
   }
}
