/*
 * Shows the fragment_profile layout with no logic of its own; the view is inflated unattached
 * because the fragment manager adds it to the container.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import uk.co.alnolia.colleaguehub.R

class ProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_profile, container, false)

    }
}
