/*
 * Shows a baby's vaccine schedule in a RecyclerView as one flat list: a header row, then for each
 * VaccineGroup a title row followed by one row per vaccine. getItemViewType, getItemAt and
 * getItemCount each walk groups in the same order, so a position means the same row in all three.
 * Vaccine rows open a detail screen when tapped if the baby is born. When baby.isUserAdmin is
 * true, the status area toggles inoculation through the API, then writes the new value in a Realm
 * transaction and posts an RxBus event.
 */
package com.meltatec.teflylife.ui.vaccine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Vaccine
import com.meltatec.teflylife.data.model.VaccineGroup
import com.meltatec.teflylife.data.model.data
import com.meltatec.teflylife.data.model.inoculationDate
import com.meltatec.teflylife.data.model.suggestedInoculationDate
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.ui.timeline.InoculationStatusChangeEvent
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus

class VaccineAdapter(private val baby: Baby) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type codes returned by getItemViewType; TYPE_VACCINE_END marks the last vaccine of
         * a group, or its only one, and the other vaccines get TYPE_VACCINE_MIDDLE.
         */
        private val TYPE_HEADER = 0
        private var TYPE_GROUP_TITLE = 1
        private var TYPE_VACCINE_MIDDLE = 2
        private var TYPE_VACCINE_END = 3
    }

    @Inject
    lateinit var api: Api

    init {
        // Injection fills api when the adapter is built, so it is ready before any status click
        // calls it.
        App.api.inject(this)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class VaccineGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: VaccineGroup) {
            itemView.findViewById<TextView>(ViewIds.tvVaccinesAgeRange).text = item.inoculationDate
            // The suggested date is formatted as year-month-day with a fixed US locale, so the
            // digits do not depend on the device language.
            itemView.findViewById<TextView>(ViewIds.tvSuggestDate).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(item.suggestedInoculationDate)
        }
    }

    class VaccineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Vaccine, type: Int, baby: Baby) {
            // End rows hide this image and use the vaccine_b background, while middle rows keep it
            // and use vaccine_m.
            itemView.findViewById<ImageView>(ViewIds.ivVaccinesItemGop).setInvisibleWhen { type == TYPE_VACCINE_END }
            itemView.setBackgroundResource(if (type == TYPE_VACCINE_END) R.drawable.vaccine_b else R.drawable.vaccine_m)
            itemView.findViewById<TextView>(ViewIds.tvVaccinesName).text = item.name
            itemView.findViewById<TextView>(ViewIds.tvVaccinesDescription).text = item.vaccinePrevent
            itemView.findViewById<ImageView>(ViewIds.ivIsMust).setInvisibleWhen { !item.isMust }

            // The check icon is removed from layout unless the user is admin for this baby.
            itemView.findViewById<ImageView>(ViewIds.ivCheckInoculation).setGoneWhen { !baby.isUserAdmin }
            itemView.findViewById<TextView>(ViewIds.tvExtraName).text = item.extraName
            // Both branches set the icon, text and color, because recycled holders would otherwise
            // keep the previous row's status look.
            if (item.inoculationStatus) {
                itemView.findViewById<ImageView>(ViewIds.ivCheckInoculation).setImageResource(R.drawable.ic_check_accent)
                itemView.findViewById<TextView>(ViewIds.tvInoculationStatus).text = ResourceUtils.getString(R.string.inoculated)
                itemView.findViewById<TextView>(ViewIds.tvInoculationStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccentPast))
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivCheckInoculation).setImageResource(R.drawable.ic_check_c9)
                itemView.findViewById<TextView>(ViewIds.tvInoculationStatus).text = ResourceUtils.getString(R.string.not_inoculate)
                itemView.findViewById<TextView>(ViewIds.tvInoculationStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_c9))
            }

        }
    }

    /**
     * Assigning a new list refreshes every row; changing the same list in place does not notify
     * the adapter.
     */
    var groups: List<VaccineGroup>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Positions are flattened: header first, then each group's title followed by its vaccines.
    override fun getItemViewType(position: Int): Int {
        // Example with group A of two vaccines and group B of one: 0 header, 1 A title, 2 A first
        // (middle), 3 A second (end), 4 B title, 5 B only (end, since dataCount is 1).
        if (position == 0) return TYPE_HEADER
        var i = 0
        groups?.forEach { group ->
            i++
            if (position == i) return TYPE_GROUP_TITLE
            // A group whose data is null adds only its title row.
            val dataCount = group.data?.size ?: 0
            group.data?.forEachIndexed { index, item ->
                i++
                if (i == position) return if (index == 0) if (dataCount == 1) TYPE_VACCINE_END else TYPE_VACCINE_MIDDLE
                else if (index == dataCount - 1) TYPE_VACCINE_END else TYPE_VACCINE_MIDDLE
            }
        }
        // Positions beyond the walk fall back to RecyclerView's default type 0, which equals
        // TYPE_HEADER.
        return super.getItemViewType(position)
    }

    /**
     * Uses the same walk as getItemViewType and returns the group for title rows, the vaccine for
     * vaccine rows, and null for the header or any position past the end.
     */
    private fun getItemAt(position: Int): Any? {
        if (position == 0) return null
        var i = 0
        groups?.forEach { group ->
            i++
            if (position == i) return group
            group.data?.forEach { item ->
                i++
                if (i == position) return item
            }
        }
        return null
    }

    /**
     * One header plus one title per group plus its vaccines; the example above gives 1 + 2 + 3 =
     * 6. With groups null only the header is counted.
     */
    override fun getItemCount(): Int {
        var i = 1
        groups?.forEach {
            i++
            i += it.data?.size ?: 0
        }
        return i
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vaccines_header, parent, false))
            TYPE_GROUP_TITLE -> VaccineGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vaccines_group_title, parent, false))
            // End and middle rows inflate the same layout; bind applies their differences.
            TYPE_VACCINE_END -> VaccineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vaccines, parent, false))
            else -> VaccineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vaccines, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders get no binding, and each holder is bound only if getItemAt returns the
        // matching model type.
        when (holder) {
            is VaccineGroupViewHolder -> {
                when (val item = getItemAt(position)) {
                    is VaccineGroup -> holder.bind(item)
                }
            }
        }
        when (holder) {
            is VaccineViewHolder -> {
                when (val item = getItemAt(position)) {
                    is Vaccine -> {
                        // The view type is computed again here so bind can choose the end or
                        // middle style.
                        holder.bind(item, getItemViewType(position), baby)
                        // Opening the detail needs a born baby and a non-null vaccine id; baby.id
                        // is forced non-null and throws if it is missing.
                        holder.itemView.setOnThrottledClick {
                            if (baby.isBorn) {
                                AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.vaccine_item_click)
                                item.id?.apply { AppNavigator.startVaccineDetail(holder.itemView.context, baby.id!!, this) }
                            }
                        }
                        // The status area is shown only for born babies, so the toggle below can
                        // only be tapped then.
                        holder.itemView.findViewById<LinearLayout>(ViewIds.layoutInoculationStatus).setVisibleWhen { baby.isBorn }
                        holder.itemView.findViewById<LinearLayout>(ViewIds.layoutInoculationStatus).setOnThrottledClick {
                            // Clicks from non-admin users do nothing; admins send the opposite of
                            // the current status.
                            if(baby.isUserAdmin) {
                                AnalyticsTracker.logEvent(holder.itemView.context, AnalyticsEvent.vaccine_item_check)
                                item.id?.apply {
                                    if (item.inoculationStatus) {
                                        // The Realm write and the event happen only in onNext,
                                        // after the API call succeeds; on failure the local status
                                        // stays as it was.
                                        api.changeInoculationStatus(baby.id!!, this, false)
                                                .subscribeWithContext(holder.itemView.context, onNext = {
                                                    Realm.getDefaultInstance().executeTransaction {
                                                        item.inoculationStatus = false
                                                    }
                                                    RxBus.get().post("inoculation_status_change", InoculationStatusChangeEvent(baby.id!!, this, false))
                                                })
                                    } else {
                                        api.changeInoculationStatus(baby.id!!, this, true)
                                                .subscribeWithContext(holder.itemView.context, onNext = {
                                                    Realm.getDefaultInstance().executeTransaction {
                                                        item.inoculationStatus = true
                                                    }
                                                    RxBus.get().post("inoculation_status_change", InoculationStatusChangeEvent(baby.id!!, this, true))
                                                })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Goes through the groups setter, so the whole list is refreshed.
 */
fun VaccineAdapter.setGroups(groups: List<VaccineGroup>?) {
    this.groups = groups
}
