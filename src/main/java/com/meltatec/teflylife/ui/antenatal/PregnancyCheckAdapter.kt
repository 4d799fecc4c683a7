/*
 * Turns a list of pregnancy-check groups into one flat RecyclerView list: a header row at position
 * 0, then for each group a title row followed by one row per check in that group. getItemCount,
 * getItemViewType and getItemAt each walk the groups from the start to map a position onto that
 * layout, so all three must follow the same order. Assigning groups or checks refreshes the whole
 * list. Check rows are drawn as middle or bottom pieces of their group, and taps are passed out
 * through two optional callbacks, with the baby's born and admin flags deciding what is shown and
 * what responds.
 */
package com.meltatec.teflylife.ui.antenatal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.PregnancyCheckGroup
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.ui.common.formatPostDateLegacy
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

import kotlinx.android.synthetic.main.item_pregnancy_check.view.*
import kotlinx.android.synthetic.main.item_pregnancy_check_group_title.view.*

import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent

/**
 * The baby given here is read on every bind to hide status and date views once isBorn is true and
 * to allow checking only when isUserAdmin is true.
 */
class PregnancyCheckAdapter(private val baby: Baby) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Being lateinit, this must be assigned by the injection call in init before it is read, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var api: Api

    /**
     * Called when the status area of a check row is tapped, but only if baby.isUserAdmin is true,
     * and after the analytics event is logged.
     */
    var itemClickListener: ((item: PregnancyCheck) -> Unit)? = null

    /**
     * Passed into each CheckItemHolder and called when the date text of an unchecked row is
     * tapped.
     */
    var checkDateListener: ((item: PregnancyCheck) -> Unit)? = null

    init {
        App.api.inject(this)
    }

    /**
     * Every assignment, even of the same list, calls notifyDataSetChanged, so all visible rows
     * rebind.
     */
    var groups: List<PregnancyCheckGroup>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var checks: List<PregnancyCheck>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    companion object {
        private const val TYPE_HEADER = 0
        private var TYPE_GROUP_TITLE = 1
        private var TYPE_ITEM_MIDDLE = 2
        private var TYPE_ITEM_BOTTOM = 3
    }

    // Position 0 is the header; each group takes one title row followed by its checks.
    private fun getItemAt(index: Int): Any? {
        if (index == 0) {
            return null
        } else {
            val list = this.groups ?: return null
            // pos counts rows already passed. For groups A with 2 checks and B with 1, index 1 is
            // A, 2 and 3 are A's checks, 4 is B and 5 is B's check. Any index past the end, or
            // null groups, gives null.
            var pos = 0
            list.forEach { item ->
                if (index == ++pos) {
                    return item
                } else {
                    item.checks.forEach { innerItem ->
                        if (++pos == index) {
                            return innerItem
                        }
                    }
                }
            }
        }
        return null
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        // With no groups the count is 1, and super returns 0, which equals TYPE_HEADER.
        val list = this.groups ?: return super.getItemViewType(position)
        var index = 0
        list.forEach { item ->
            if (position == ++index) {
                return TYPE_GROUP_TITLE
            } else {
                val count = item.checks.size
                item.checks.forEachIndexed { i, _ ->
                    if (++index == position) {
                        // Both branches reduce to one rule: the last check in a group is a bottom
                        // row, and every other check is a middle row. A group with one check gets
                        // a single bottom row, and with 3 checks the types are middle, middle,
                        // bottom.
                        return if (i == 0) {
                            if (count == 1) TYPE_ITEM_BOTTOM else TYPE_ITEM_MIDDLE
                        } else {
                            if (i == count - 1) TYPE_ITEM_BOTTOM else TYPE_ITEM_MIDDLE
                        }
                    }
                }
            }
        }
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // One header row, plus one title row and one row per check for each group. Groups with 2
        // and 1 checks give 1 + 3 + 2 = 6.
        var count = 1
        this.groups?.forEach { vaccinesGroup ->
            count++
            count += vaccinesGroup.checks.size
        }
        return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pregnancy_check_header, parent, false)
                HeaderHolder(view)
            }
            TYPE_GROUP_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pregnancy_check_group_title, parent, false)
                GroupTitleHolder(view)
            }
            // Bottom and middle rows inflate the same layout. CheckItemHolder.bind gives them
            // their different look from the view type.
            TYPE_ITEM_BOTTOM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pregnancy_check, parent, false)
                CheckItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pregnancy_check, parent, false)
                CheckItemHolder(view)
            }
        }
    }

    /**
     * The header holder has nothing to bind. The instanceof checks skip a row whose position no
     * longer maps to an object of the holder's kind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        if (holder is GroupTitleHolder) {
            if (getItemAt(index) is PregnancyCheckGroup) {
                val item: PregnancyCheckGroup = getItemAt(index) as PregnancyCheckGroup
                holder.bind(item)
            }
        }
        if (holder is CheckItemHolder) {
            if (getItemAt(index) is PregnancyCheck) {
                val item: PregnancyCheck = getItemAt(index) as PregnancyCheck
                holder.bind(item, getItemViewType(index), baby, checkDateListener)

                // The status area is hidden once the baby is born. For non-admins the tap does
                // nothing.
                holder.itemView.layoutInoculationStatus.setGoneWhen { baby.isBorn }
                holder.itemView.layoutInoculationStatus.setOnThrottledClick {
                    if (baby.isUserAdmin) {
                        AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.vaccine_item_check)
                        itemClickListener?.invoke(item)
                    }
                }
            }
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view)

    class GroupTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: PregnancyCheckGroup) {
            // Fills a format string with the start and end weeks, each with its own plural form of
            // "week".
            itemView.tvVaccinesAgeRange.setText(ResourceUtils.getFormattedString(
                    R.string.suggest_pregnancy_check_date_format,
                    item.startWeek,
                    ResourceUtils.getQuantityString2(R.plurals.week, item.startWeek),
                    item.endWeek,
                    ResourceUtils.getQuantityString2(R.plurals.week, item.endWeek)))
        }
    }

    class CheckItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: PregnancyCheck, viewType: Int, baby: Baby, checkDateListener: ((item: PregnancyCheck) -> Unit)?) {
            // A bottom row hides the connector image and uses the bottom background. Every other
            // row keeps the middle look.
            itemView.ivVaccinesItemGop.setInvisibleWhen { viewType == TYPE_ITEM_BOTTOM }
            itemView.setBackgroundResource(if (viewType == TYPE_ITEM_BOTTOM) R.drawable.vaccine_b else R.drawable.vaccine_m)
            itemView.tvVaccinesName.text = item.name
            itemView.tvVaccinesDescription.text = item.desc
            itemView.ivIsMust.setInvisibleWhen { !item.isImportant }
            // The check icon is shown only to admins, while the status text is still set for
            // everyone.
            itemView.ivCheckInoculation.setGoneWhen { !baby.isUserAdmin }

            // A checked row hides the date. An unchecked row shows the saved checkAt date, or a
            // prompt to set a reminder when checkAt is null, unless the baby is born.
            if (item.isCheck) {
                itemView.ivCheckInoculation.setImageResource(R.drawable.ic_check_accent)
                itemView.tvInoculationStatus.setText(ResourceUtils.getString(R.string.checked))
                itemView.tvCheckDate.visibility = View.GONE
            } else {
                itemView.ivCheckInoculation.setImageResource(R.drawable.ic_check_c9)
                itemView.tvInoculationStatus.setText(ResourceUtils.getString(R.string.un_checked))
                itemView.tvCheckDate.setGoneWhen { baby.isBorn }
                val checkAt = item.checkAt
                if (checkAt != null) {
                    itemView.tvCheckDate.text = formatPostDateLegacy(checkAt)
                } else {
                    itemView.tvCheckDate.setText(R.string.set_remind_date)
                }
                // The date click listener is attached only in the unchecked branch, where the date
                // view can be visible.
                itemView.tvCheckDate.setOnThrottledClick {
                    checkDateListener?.invoke(item)
                }
            }
        }
    }

}
