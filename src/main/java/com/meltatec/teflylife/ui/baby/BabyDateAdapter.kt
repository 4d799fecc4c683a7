/*
 * Shows a list of date titles and, when one is tapped, smoothly scrolls the same RecyclerView to
 * that item. The adapter records the RecyclerView when it is attached and passes it to each holder
 * at bind time. setDates replaces the list and redraws it.
 */
package com.meltatec.teflylife.ui.baby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R

class BabyDateAdapter : RecyclerView.Adapter<BabyDateAdapter.DateViewHolder>() {

    private var dates: ArrayList<DateEntity>? = null
    /**
     * Stays null until the adapter is attached to a RecyclerView; until then a tap only logs.
     */
    private var recyclerView: RecyclerView? = null

    fun setDates(dates: ArrayList<DateEntity>?) {
        this.dates = dates
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(container: ViewGroup, position: Int): DateViewHolder {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.item_baby_date_page, container, false)
        return DateViewHolder(view)
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount() = (dates?.size ?: 0)

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        // Binding is skipped if no list has been set.
        val entity = dates?.get(position) ?: return
        holder.bind(entity, recyclerView)
    }

    class DateViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {

        fun bind(entity: DateEntity, recyclerView: RecyclerView?) {
            with(itemView) {
                findViewById<TextView>(ViewIds.tvItemTime).text = entity.title
                // adapterPosition is read at tap time, not at bind time, so it follows items that
                // have moved since binding.
                setOnThrottledClick {
                    DebugLog.debug("parentRecycler smoothScrollToPosition :${adapterPosition}")
                    recyclerView?.smoothScrollToPosition(adapterPosition)
                }
            }
        }
    }
}
