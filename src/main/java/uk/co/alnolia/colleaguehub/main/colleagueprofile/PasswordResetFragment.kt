/*
 * Offers change-password and register-password links that lead into WebViewActivity. Each link
 * gets a PasswordResetClickListener built from this fragment and an index, 0 for change and 1 for
 * register. openWebView starts the web view for a given address and then closes the host activity.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.hub.AnalyticsService
import dallara.PasswordResetClickListener
import uk.co.alnolia.colleaguehub.R
import uk.co.alnolia.colleaguehub.main.WebViewActivity

/**
 * Fragment offering the change and register password links, opened in [WebViewActivity].
 */
class PasswordResetFragment : Fragment() {

    lateinit var analyticsService: AnalyticsService
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate here, so analyticsService is set before the
        // superclass does any restore work.
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    fun openWebView(uri: String){
        val intent = Intent(requireActivity(), WebViewActivity::class.java)
        intent.putExtra("uri", uri)
        // The address is passed both as the uri extra and as the intent data.
        intent.data = Uri.parse(uri)
        startActivity(intent)
        // The host activity finishes after starting the web view, so Back from the web page does
        // not come back to this screen.
        activity?.finish()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.password_reset_fragment, container, false)

        val changePasswordText = view.findViewById<TextView>(R.id.changePasswordText)

        changePasswordText?.setOnClickListener(PasswordResetClickListener(this, 0))
        val registerPasswordText = view.findViewById<TextView>(R.id.registerPasswordText)
        registerPasswordText?.setOnClickListener(PasswordResetClickListener(this, 1))
        return view
    }
}
