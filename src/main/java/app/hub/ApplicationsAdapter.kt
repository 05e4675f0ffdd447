package app.hub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.UrlLauncher
import com.caverock.androidsvg.SVG
import uk.co.alnolia.colleaguehub.R

class ApplicationsAdapter(
    private val inflater: LayoutInflater,
    private val analyticsService: AnalyticsSink,
    private val launchUrl: UrlLauncher
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<Any>()
    var rows: Array<Any?> = arrayOf()
    var displayMode: DisplayMode = DisplayMode.Medium
    var groupByCategory = false

    /**
     * The count comes from rows, not items.
     */
    override fun getItemCount(): Int = rows.size

    /**
     * Group headers get view type 3. Applications use the ordinal of displayMode, and onCreateViewHolder maps 0, 1
     * and 2 to the small, medium and list layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            // group headers use their own view type
            is ApplicationGroup -> 3
            else -> displayMode.ordinal
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ApplicationViewHolder
        val backgroundView = holder.backgroundView
        when (val item = rows[position]) {
            is ApplicationGroup -> holder.titleView.text = item.group
            else -> {
                // Every non-group item must be an Application, otherwise this cast throws.
                item as Application
                val tileColour = item.colour
                val appName = item.name
                holder.titleView.text = appName
                holder.descriptionView?.text = item.description
                holder.appUrl = item.url
                holder.appId = item.id
                holder.opensExternally = item.isExternal
                holder.appName = appName
                holder.iconStyle = item.capabilities

                // Cleared first, so a recycled tile does not keep the last application's icon.
                holder.iconView?.setImageDrawable(null)
                try {
                    // The svg field is Base64 text with default flags, decoded as UTF-8 markup.
                    val svgBytes = Base64.decode(item.svg, 0)
                    val svgString = String(svgBytes, Charsets.UTF_8)
                    val document = SVG.getFromString(svgString)

                    // Set the SVG width and height
                    document.setDocumentWidth("100%")
                    document.setDocumentHeight("100%")

                    // The root is set to 100% width and height above so the drawing scales to fill
                    // this 64×64 bitmap.
                    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    document.renderToCanvas(canvas)
                    holder.iconView?.setImageBitmap(bitmap)

                    val colourInt = Color.parseColor(tileColour)
                    backgroundView?.background?.setTint(colourInt)
                } catch (e: Exception) {
                    // If the icon fails, the tile is still tinted, and the icon view stays
                    // cleared; a colour that does not parse leaves the tint as it was.
                    Log.e("log_tag", "Failed to parse icon $e")
                    val colourInt = runCatching { Color.parseColor(tileColour) }.getOrNull() ?: return
                    backgroundView?.background?.setTint(colourInt)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 3) {
            inflater.inflate(R.layout.application_group, parent, false)
        } else {
            val layoutId = when (viewType) {
                2 -> R.layout.application_tile_list
                1 -> R.layout.application_tile_medium
                else -> R.layout.application_tile_small
            }
            // A width of -1 is MATCH_PARENT, so tiles span the full cell whatever the layout file
            // says.
            inflater.inflate(layoutId, parent, false).also { it.layoutParams.width = -1 }
        }
        // Group headers also get an ApplicationViewHolder, so their layout needs R.id.title too.
        return ApplicationViewHolder(view, analyticsService, launchUrl)
    }
}
