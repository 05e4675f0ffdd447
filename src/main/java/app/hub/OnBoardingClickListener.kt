/*
 * Handles button clicks on the onboarding pager, with behaviour chosen by the fixed nextAction
 * code given at construction: go to the hub, step forward, step forward or finish, or step back.
 * Page moves stay between 0 and pageCount minus one, so taps past either end do nothing. The
 * exception is the finishing code, which marks the tutorial as viewed and leaves.
 */
package app.hub

import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import uk.co.alnolia.colleaguehub.main.OnBoardingActivity

class OnBoardingClickListener(private val activity: OnBoardingActivity, private val nextAction: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when(nextAction) {
            0 -> {activity.navigateToHub()}
            1 -> {
                val nextItem = activity.viewPager.currentItem + 1
                // Example: with pageCount 3 on page 2, nextItem is 3, so codes 1 and 2 leave the
                // page unchanged.
                if (nextItem < activity.pageCount) {
                    activity.viewPager.setCurrentItem(nextItem)
                }
            }
            2 -> {
                val nextItem = activity.viewPager.currentItem + 1
                if (nextItem < activity.pageCount) {
                    activity.viewPager.setCurrentItem(nextItem)
                }
            }
            3 -> {
                val nextItem = activity.viewPager.currentItem + 1
                if (nextItem < activity.pageCount) {
                    activity.viewPager.setCurrentItem(nextItem)
                } else {
                    // Marking runs in the process scope, so it still completes after the activity finishes.
                    ProcessLifecycleOwner.get().lifecycleScope.launch {
                        MarkTutorialViewed(activity)(this)
                    }
                    activity.navigateToHub()
                }
            }
            else -> {
                // Any other code steps back, and a tap on page 0 stays there.
                val requesteditem = activity.viewPager.currentItem - 1
                if (requesteditem >= 0) {
                    activity.viewPager.setCurrentItem(requesteditem)
                }
            }
        }
    }
}
