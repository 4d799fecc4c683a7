/*
 * Lists one tip per row in a RecyclerView, labelling each row with a day number taken from its
 * position and hiding the timeline connector on the final row. setTips replaces the whole list and
 * redraws every row.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_pregnancy_weekly_tips.view.*

class TipsAdapter : RecyclerView.Adapter<TipsAdapter.TipsViewHolder>() {

    // A null or empty list both give zero rows.
    private var tips: List<String>? = null

    fun setTips(tips: List<String>?) {
        this.tips = tips
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tips?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipsViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pregnancy_weekly_tips, parent, false)
        return TipsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TipsViewHolder, position: Int) {
        // Day labels are 1-based, so position 0 shows day 1.
        holder.itemView.tvDate.text =
            StringUtils.getString(R.string.day_format, position + 1)
        // Rows are only bound for positions below itemCount, so tips is non-null here whenever a
        // row exists.
        holder.itemView.tvContent.text = tips?.get(position)
        // The timeline line ends at the last tip
        holder.itemView.ivTimeline.setGoneWhen {
            position == itemCount - 1
        }
    }

    class TipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
