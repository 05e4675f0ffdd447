/*
 * Binds a list of keyholders to RecyclerView rows, inflating one item layout per row and copying
 * id, name, job and phone number into the holder's text views.
 */
package storeprofile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.alnolia.colleaguehub.R

/**
 * One row per keyholder: id, name, job and phone number.
 */
internal class KeyholdersAdapter(
        val keyholders: ArrayList<Keyholder> =  arrayListOf()
) : RecyclerView.Adapter<KeyholderViewHolder>() {
    /**
     * The list is public and mutable, but RecyclerView does not watch it, so the adapter must be
     * notified after the list changes.
     */
    override fun getItemCount(): Int = keyholders.size
    override fun onBindViewHolder(holder: KeyholderViewHolder, position: Int) {
       val keyholder = keyholders[position]
       holder.id.text = keyholder.id
       holder.name.text = keyholder.name
       holder.job.text = keyholder.job
       holder.phoneNumber.text = keyholder.phoneNumber
    }
      /**
       * Passing parent with attachToRoot false applies the item's layout params while leaving
       * RecyclerView to attach the row.
       */
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyholderViewHolder =
            KeyholderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.storeprofile_keyholders_item, parent,false )
            )
    }
