package app.hub

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TutorialPagerAdapter(
  fragment: Fragment,
) : FragmentStateAdapter(fragment) {

  /**
   * Page count is fixed at two, and each position gets a new blank Fragment.
   */
  override fun createFragment(position: Int): Fragment {
    return Fragment()
  }

  override fun getItemCount(): Int {
    return 2;
  }
}
