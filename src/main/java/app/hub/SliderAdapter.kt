/*
 * Builds ViewPager pages for onboarding from three parallel lists. Each page is inflated on
 * demand, filled by index, added to the container and returned as its own key, then removed when
 * the pager destroys it.
 */
package app.hub

import android.graphics.drawable.PictureDrawable
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.caverock.androidsvg.SVG
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity

/**
 * One onboarding page per title, showing the title, description and image at the same index. An
 * image is Base64 SVG text; an empty one leaves the image view blank.
 */
class SliderAdapter(
    private val activity: OnBoardingActivity,
    private val descriptions: List<String>,
    private val titles: List<String>,
    private val images: List<String>,
) : PagerAdapter() {

    /**
     * The page count follows titles, so descriptions and images need at least as many entries or a
     * page index fails.
     */
    override fun getCount(): Int = titles.size

    /**
     * The page view itself is the key instantiateItem returns, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching so it can be filled first; addView below attaches it.
        val page = activity.layoutInflater.inflate(R.layout.onboarding_slide, container, false)
        page.findViewById<TextView>(R.id.title).text = titles[position]
        page.findViewById<TextView>(R.id.description).text = descriptions[position]
        if (images[position].isNotEmpty()) {
            try {
                // Decoded as Base64 with default flags, read as UTF-8 text, parsed as SVG and
                // drawn to a Picture.
                val svg = SVG.getFromString(String(Base64.decode(images[position], 0), Charsets.UTF_8))
                page.findViewById<ImageView>(R.id.image).setImageDrawable(PictureDrawable(svg.renderToPicture()))
            } catch (e: Exception) {
                // Bad Base64 or SVG is only logged; the page still shows, with a blank image.
                Log.e("log_tag", "Failed to parse tutorial image $e")
            }
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
