/*
 * Shows the baby page's tools as a horizontal list nested inside one row. The outer holder builds
 * a LinearLayoutManager and a ToolsAdapter once, in init, and wires them to the inner
 * RecyclerView. bindTips then gives the adapter a BabyPageTipsNew. Its tools list drives the item
 * count and each item's label, icon, padding and click. Clicking a tool routes through Tool.route
 * with the tips' baby and logs an event for some ids.
 */
package com.meltatec.teflylife.ui.baby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.ui.baby.data.BabyPageTipsNew
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class BabyToolsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Created once per holder and reused, so bindTips only swaps data and never rebuilds the inner
     * list.
     */
    private val toolsAdapter: ToolsAdapter = ToolsAdapter()

    init {
        val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(ViewIds.rvTools).setLayoutManager(layoutManager)
        itemView.findViewById<RecyclerView>(ViewIds.rvTools).setAdapter(toolsAdapter)
    }

    fun bindTips(tips: BabyPageTipsNew) {
        toolsAdapter.setTips(tips)
    }

    class ToolsAdapter : RecyclerView.Adapter<ToolViewHolder>() {
        private var tips: BabyPageTipsNew? = null

        /**
         * Replaces the whole data set and redraws every item. Until the first call, tips is null
         * and the count is 0.
         */
        fun setTips(tips: BabyPageTipsNew) {
            this.tips = tips
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return tips?.tools?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_baby_page_tools_tool, parent, false)
            return ToolViewHolder(view)
        }

        override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
            tips?.let {
                // This only runs while tips is non-null, because null tips give a count of 0. The
                // position indexes the same tools list that getItemCount measured.
                val tool = it.tools[position]
                // Tool id 15 takes its label and icon from AppUpdateConfig.customAdConfig instead
                // of from the tool. When that icon URL is null, it falls back to a bundled
                // drawable.
                if (15 == tool.id) {
                    holder.itemView.findViewById<TextView>(ViewIds.tvTool).text = AppUpdateConfig.customAdConfig.title
                    val imageUrl = AppUpdateConfig.customAdConfig.icon
                    if (imageUrl != null) {
                        holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivTool).loadUrl(imageUrl)
                    } else {
                        holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivTool).setActualImageResource(R.drawable.drawable_d8)
                    }
                } else {
                    holder.itemView.findViewById<TextView>(ViewIds.tvTool).text = tool.name
                    holder.itemView.findViewById<SimpleDraweeView>(ViewIds.ivTool).setActualImageResource(tool.iconResId)
                }
                holder.itemView.setOnThrottledClick(ToolClickListener(tool, it, holder))

                // Both insets are recomputed on every bind, so a recycled view never keeps a 16dp
                // inset from an earlier edge position. setPadding takes left, then right, so
                // toolsPaddingStart is the left inset. For example, a first item in LTR gets 5dp
                // on the left and 16dp on the right. With a single tool, only the position 0
                // branch runs.
                var toolsPaddingStart = holder.itemView.context.dpToPx(5f).toInt()
                var toolsPaddingEnd = holder.itemView.context.dpToPx(5f).toInt()

                // First and last tools get wider outer padding, mirrored for RTL
                if (position == 0) {
                    if (App.isRtl()) {
                        toolsPaddingStart = holder.itemView.context.dpToPx(16f).toInt()
                    } else {
                        toolsPaddingEnd = holder.itemView.context.dpToPx(16f).toInt()
                    }
                } else if (itemCount - 1 == position) {
                    if (!App.isRtl()) {
                        toolsPaddingStart = holder.itemView.context.dpToPx(16f).toInt()
                    } else {
                        toolsPaddingEnd = holder.itemView.context.dpToPx(16f).toInt()
                    }
                }
                holder.itemView.setPadding(toolsPaddingStart, 0, toolsPaddingEnd, 0)
            }
        }

        private class ToolClickListener(
            private val tool: Tool,
            private val tips: BabyPageTipsNew,
            private val holder: ToolViewHolder
        ) : (View)->Unit {
            override fun invoke(v: View) {
                // Routing happens before logging. Ids 11, 12 and 13 each log their own event, and
                // any other id logs nothing.
                Tool.route(holder.itemView.context, tool.id, tips.baby)
                when (tool.id) {
                    11 -> AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.baby_page_can_do_click)
                    12 -> AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.baby_page_can_eat_click)
                    13 -> AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.baby_page_ultrasounnd_click)
                }
            }
        }
    }

    class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
