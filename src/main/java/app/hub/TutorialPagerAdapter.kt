package app.hub

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.core.os.bundleOf
import uk.co.alnolia.colleaguehub.main.ApplicationsFragment

class TutorialPagerAdapter(
  fragment: Fragment,
) : FragmentStateAdapter(fragment) {

  /**
   * Page count is fixed at two: all applications (0) and recent applications (1).
   */
  override fun createFragment(position: Int): Fragment {
    return ApplicationsFragment().apply { arguments = bundleOf("application-display-id" to position) }
  }

  override fun getItemCount(): Int {
    return 2;
  }
}
