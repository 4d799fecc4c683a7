/*
 * Renders a mixed list of category headings and tools in a staggered grid. getItemViewType reads
 * each entry's type, onCreateViewHolder inflates either a full-width title row or a tool cell, and
 * onBindViewHolder fills the matching view. The list comes from outside through setItems, which
 * redraws every row. The baby given at construction is passed to the click route of every tool.
 */
package com.meltatec.teflylife.ui.tools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.data.model.ToolCategory
import com.meltatec.teflylife.data.model.ToolData
import com.onemenaapp.teflylife.R

class ToolAdapter(private val baby: Baby) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ToolData?>? = null

    /**
     * Replaces the whole list and rebinds every row; passing null shows an empty grid, because
     * getItemCount then reports 0.
     */
    fun setItems(items: List<ToolData?>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Title rows are marked full span, so each category heading stretches across all grid
        // columns instead of taking one cell.
        return if (viewType == ToolData.TYPE_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tool_title, parent, false).apply {
                    applyFullSpan(this)
                }
            TitleViewHolder(view)
        }
        else ToolViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tool, parent, false))

    }

    /**
     * Overwrites the inflated layout params with staggered-grid params; isFullSpan only has an
     * effect when the RecyclerView uses a StaggeredGridLayoutManager.
     */
    private fun applyFullSpan(view: View) {
        val layoutParams = StaggeredGridLayoutManager.LayoutParams(
            WRAP_CONTENT, WRAP_CONTENT
        ).apply {
            isFullSpan = true
        }
        view.layoutParams = layoutParams
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ToolViewHolder) {
            // An entry that is null or is not a Tool leaves the holder unbound.
            val toolData = items?.get(position) as? Tool ?: return
            holder.itemView.apply {
                findViewById<ImageView>(ViewIds.ivToolIcon).setImageResource(toolData.iconResId)
                findViewById<TextView>(ViewIds.tvToolName).text = toolData.name
                // A throttled click opens the tool by its id for this adapter's baby.
                setOnThrottledClick {
                    Tool.route(context, toolData.id, baby)
                }
                // Visibility of the new-status icon is decided on every bind by whether the id
                // equals Tool.SONG.
                findViewById<ImageView>(ViewIds.icStatusNew).setVisibleOrGone {
                    toolData.id == Tool.SONG
                }
            }
        }
        else {
            (items?.get(position) as? ToolCategory)?.let { category ->
                (holder as TitleViewHolder).itemView.apply {
                    findViewById<TextView>(ViewIds.tvToolCategory).text = category.name
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry maps to view type 0; any type other than ToolData.TYPE_TITLE is inflated as
        // a tool cell.
        return items?.get(position)?.type ?: 0
    }

    class ToolViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    class TitleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
