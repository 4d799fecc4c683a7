/*
 * Binds park categories into selectable tab rows, each showing a name, a selection indicator and
 * an icon. The selection is a single adapter position. Clicking a row moves it there, redraws
 * every row so only that row is marked selected, and then reports the clicked category through
 * onItemClick. The list may be null, which shows no rows.
 */
package com.meltatec.teflylife.ui.park

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ParkCategory
import com.onemenaapp.teflylife.R

class ParkTabAdapter : RecyclerView.Adapter<ParkTabAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var categories: List<ParkCategory>? = null
    var selectedPosition: Int = 0
    var onItemClick: ((ParkCategory) -> Unit)? = null

    override fun getItemCount(): Int = categories?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_park_tab, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        categories?.get(position)?.also { cate ->
            holder.itemView.findViewById<TextView>(ViewIds.tvTabName).text = cate.name
            // The status image and the name are both flagged selected only on the row whose
            // position equals selectedPosition, so their selector drawables show the highlight.
            holder.itemView.findViewById<ImageView>(ViewIds.ivTabStatus).isSelected = selectedPosition == position
            holder.itemView.findViewById<TextView>(ViewIds.tvTabName).isSelected = selectedPosition == position
            // A null logo falls back to the drawable_e5 resource, so a recycled row never keeps
            // the image of the row it showed before.
            cate.logo
                ?.also { holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivTabIcon).setImageURI(it) }
                ?: holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivTabIcon).setActualImageResource(R.drawable.drawable_e5)

            holder.itemView.setOnThrottledClick {
                // Uses the position captured at bind time. notifyDataSetChanged rebinds all rows,
                // which clears the old highlight before the callback runs.
                selectedPosition = position
                notifyDataSetChanged()
                onItemClick?.invoke(cate)
            }
        }
    }
}
