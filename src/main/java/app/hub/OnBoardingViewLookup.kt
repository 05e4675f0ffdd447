/*
 * Looks up one onboarding view chosen by a fixed index: 0 is the dots layout, 5 is the slider
 * pager, and every other index gives a button from findButton.
 */
package app.hub

import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity

internal class OnBoardingViewLookup(
    private val activity: OnBoardingActivity,
    private val index: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.findViewById<LinearLayout>(R.id.dotsLayout)
            1 -> findButton()
            2, 3, 4 -> findButton()
            5 -> activity.findViewById<ViewPager>(R.id.slider)
            else -> findButton()
        }
    }

    private fun findButton() : View {
        // Indexes 1 to 4 map to the get-started, next, previous and skip buttons. Any other index,
        // e.g. 6 or -1, returns startBtn.
        return when (index) {
            1 -> activity.findViewById<View>(R.id.getStartedBtn)
            2 -> activity.findViewById<View>(R.id.nextBtn)
            3 -> activity.findViewById<View>(R.id.previousBtn)
            4 -> activity.findViewById<View>(R.id.skipBtn)
            else -> activity.findViewById<View>(R.id.startBtn)
        }
    }
}
