package storeprofile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

/**
 * A list can be shown only while it is empty, because binding any row throws.
 */
class KeyholdersAdapter(
        val keyholders: ArrayList<Any> =  arrayListOf()
) : RecyclerView.Adapter<KeyholderViewHolder>() {
    override fun getItemCount(): Int = keyholders.size
    override fun onBindViewHolder(holder: KeyholderViewHolder, position: Int) {
       // Keyholder rows are never bound; reaching here always throws.
       keyholders[position]
       throw NullPointerException()
    }
      /**
       * attachToRoot is false because RecyclerView attaches the row itself.
       */
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyholderViewHolder =
            KeyholderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.storeprofile_keyholders_item, parent,false )
            )
    }
