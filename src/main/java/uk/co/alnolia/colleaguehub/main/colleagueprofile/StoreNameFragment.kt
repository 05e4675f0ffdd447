/*
 * Shows the current store card and its view, change and reset actions, driven by the
 * activity-scoped StoreProfileViewModel. Two observers on profileLiveData are tied to the view
 * lifecycle, so they end with the view. The first sets the store name and click listeners once
 * data is present, and the second hands each result to BoxChildrenBlock. View and change go
 * through StoreNameClickListener with 0 and 1, and reset goes through ViewClickListener in mode 2
 * with the reset text and image.
 */
package uk.co.alnolia.colleaguehub.main.colleagueprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import dagger.android.support.AndroidSupportInjection as FragmentInjector
import app.hub.PersonalisationViewModel
import box.BoxChildrenBlock
import app.hub.ViewClickListener
import dallara.StoreNameClickListener
import app.user.UserInfo
import storeprofile.StoreProfileViewModel
import uk.co.alnolia.colleaguehub.R

/**
 * This fragment shows the current store
 * and allows the user to view, change and reset the store.
 */
class StoreNameFragment : Fragment() {

    /**
     * Set by injection in onCreate, which runs before super.onCreate.
     */
    lateinit var userInfo: UserInfo
    val storeViewModel: StoreProfileViewModel by activityViewModels()
    val profileViewModel: PersonalisationViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v: View = inflater.inflate(R.layout.store_name_fragment, container, false)

       val storeNameText = v.findViewById<TextView>(R.id.currentStoreTextView)

        val viewStoreButton = v.findViewById<TextView>(R.id.viewStoreText)
        val viewMapImage = v.findViewById<ImageView>(R.id.viewStoreImage)
        val resetStoreText = v.findViewById<TextView>(R.id.resetStoreText)
        val changeStoreImage = v.findViewById<ImageView>(R.id.resetStoreImage)

        val currentStore = storeViewModel

        currentStore.profileLiveData.observe(viewLifecycleOwner,Observer{ result ->
            if (result.data != null) {
                storeNameText.text = result.data.name

                // Set again on each result carrying data; a result without data leaves whatever
                // listeners were set before.
                viewMapImage.setOnClickListener(StoreNameClickListener(this, 0))
                viewStoreButton.setOnClickListener(StoreNameClickListener(this, 0))

                changeStoreImage.setOnClickListener(ViewClickListener(this, resetStoreText, changeStoreImage, 2))

            }
        })
        // The card's states: loading, error, not found, and the found store with reset offered away
        // from home. Registered second, so its "name (code)" title replaces the bare name set above.
        currentStore.profileLiveData.observe(viewLifecycleOwner, Observer(BoxChildrenBlock(storeNameText, this, viewMapImage, viewStoreButton, resetStoreText, changeStoreImage, 1)))

        // Same view as viewStoreButton, so view store responds to taps before any store data
        // arrives.
        val viewStoreText = v.findViewById<TextView>(R.id.viewStoreText)
        viewStoreText?.setOnClickListener(StoreNameClickListener(this, 0))
        val changeStoreText = v.findViewById<TextView>(R.id.changeStoreText)
        changeStoreText?.setOnClickListener(StoreNameClickListener(this, 1))
        // Same view as resetStoreText, so the reset text has its listener from the start while the
        // reset image gets one only once data arrives.
        val resetStoreButton = v.findViewById<TextView>(R.id.resetStoreText)
        resetStoreButton?.setOnClickListener(ViewClickListener(this, resetStoreText, changeStoreImage, 2))
        return v
    }
}
