/*
 * Shows the injected user's name, email text and initials in an inflated layout and makes the
 * whole layout clickable through a click action. Injection runs in onCreate, so userInfo is set
 * before onCreateView reads it.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.clicks.ClickAction
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import javax.inject.Inject
import uk.co.alnolia.colleaguehub.R
import app.user.UserInfo

class UserInfoFragment : Fragment() {

    @Inject
    lateinit var userInfo: UserInfo

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The initials below take the first character of each space-separated word of userName.
        // For example, "First Last" gives "FL", a doubled space adds an empty piece, and a null
        // userName leaves the initials text null.
        val view: View = inflater.inflate(R.layout.user_info_fragment, container, false)

        // Set user name if available
        view.findViewById<TextView>(R.id.usernameText)?.text = userInfo.userName

        // Set user email if available
        view.findViewById<TextView>(R.id.userEmailText)?.text = userInfo.userInfo.username

        //Set initials
        view.findViewById<TextView>(R.id.userInitials)?.text =
            userInfo.userName?.split(' ')?.map { it.firstOrNull()?.toString().orEmpty() }?.reduce { acc, s -> acc + s }

        // Set click listener to perform desired action on tap
        view.findViewById<ConstraintLayout>(R.id.user_info_fragment)?.setOnClickListener(ClickAction(7, this))

        return view
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting before super.onCreate makes userInfo available before any view is created.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }
}
