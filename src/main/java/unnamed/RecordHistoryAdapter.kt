/*
 * Shows a baby's growth record history in a RecyclerView. Row 0 is a header with the height and
 * weight ranges for the baby's current age, and each following row is one BabyRecord. The Baby is
 * looked up by babyId once, when the adapter is built, and records arrive later through
 * setRecords. Both row kinds read the same heightStandards and weightStandards arrays. They take
 * the JSONObject at a month index and read keys "bl"/"bh" for Sex.boy or "gl"/"gh" otherwise. Item
 * rows compare each record with those bounds to label and colour it, and a click opens the record
 * editor for admin users.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.nullToZero
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.record.RecordHistoryFragment
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import org.json.JSONArray

class RecordHistoryAdapter(private val babyId: String?, private val activity: Activity, private val heightStandards: JSONArray?, private val weightStandards: JSONArray?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Layout resource ids double as view types, so onCreateViewHolder inflates the id it is
         * given by matching it against the header id.
         */
        private var TYPE_HEADER = R.layout.layout_record_history_head
        private var TYPE_ITEM = R.layout.layout_record_history_item

        /**
         * Results of getHeightState and getWeightState, compared in bindRecord to pick the label
         * text and colour.
         */
        val stateHigh = 0
        var stateNormal = 1
        var stateLow = 2
    }

    /**
     * Null until setRecords is first called, and getItemCount then reports only the header.
     */
    private var records: List<BabyRecord>? = null
    /**
     * Looked up once, at construction, by matching babyId. If nothing is found, onBindViewHolder
     * binds neither the header nor any item.
     */
    private var baby: Baby? = Baby().queryObject { it.equalTo("id", babyId) }

    /**
     * Keeps the given list and redraws every row, the header included, because the whole data set
     * is marked changed.
     */
    fun setRecords(records: List<BabyRecord>) {
        this.records = records
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            baby?.let { holder.bindBaby(it, heightStandards, weightStandards) }
        }
        // Item rows are offset by the header: adapter position 1 shows records[0], and position 3
        // shows records[2].
        if (holder is ItemViewHolder) {
            baby?.let { currentBaby ->
                records?.get(position - 1)?.let { record ->
                    holder.bindRecord(record, currentBaby, activity, heightStandards, weightStandards)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the header layout id gets an item row.
        if (viewType == TYPE_HEADER) {
            val itemView = LayoutInflater.from(parent.context).inflate(TYPE_HEADER, parent, false)
            return HeaderViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(TYPE_ITEM, parent, false)
            return ItemViewHolder(itemView)
        }
    }

    /**
     * Only position 0 is the header, and every other position is an item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    /**
     * One header plus one row per record. For example, 3 records give 4 rows, and a null list
     * gives 1.
     */
    override fun getItemCount(): Int {
        return records?.size?.plus(1) ?: 1
    }

    class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {

        /**
         * Fills the header for the baby's current age. The day count feeds the slogan text, and
         * the month count selects the standards entry.
         */
        fun bindBaby(baby: Baby, heightStandards: JSONArray?, weightStandards: JSONArray?) {
            // Both stay 0 when the birthday is unknown, so the header then uses the first
            // standards entry and a day count of 0.
            var days = 0
            var months = 0
            baby.birthDayAsLocalDate?.let { birthday ->
                val today = LocalDate.now()
                days = TimeUtils.daysBetween(birthday, today)
                months = TimeUtils.daysToMonths(days)
                // Caps the month index at 72, so older babies reuse entry 72. An index beyond the
                // array would make optJSONObject return null and leave both bounds null.
                if (months > 72) {
                    months = 72
                }
            }

            // Passes days + 1, so a day count of 0 is shown as 1. The same offset is applied to
            // each record's days in bindRecord.
            itemView.findViewById<TextView>(ViewIds.tvSloganRecord).text = ResourceUtils.getFormattedString(R.string.baby_average_record_in_30day, ResourceUtils.getQuantityString(R.plurals.age_day, days + 1))
            // The gender only chooses the key pair. A missing entry gives null through the safe
            // calls, and a missing key gives an empty string from optString; either is formatted
            // as it is.
            if (baby.gender == Sex.boy) {
                val heightLow = heightStandards?.optJSONObject(months)?.optString("bl")
                val heightHigh = heightStandards?.optJSONObject(months)?.optString("bh")
                itemView.findViewById<TextView>(ViewIds.tvHeightRange).text = ResourceUtils.getFormattedString(R.string.format_range_record, heightLow, heightHigh, "cm")

                val weightLow = weightStandards?.optJSONObject(months)?.optString("bl")
                val weightHigh = weightStandards?.optJSONObject(months)?.optString("bh")
                itemView.findViewById<TextView>(ViewIds.tvWeightRange).text = ResourceUtils.getFormattedString(R.string.format_range_record, weightLow, weightHigh, "kg")
            } else {
                val heightLow = heightStandards?.optJSONObject(months)?.optString("gl")
                val heightHigh = heightStandards?.optJSONObject(months)?.optString("gh")
                itemView.findViewById<TextView>(ViewIds.tvHeightRange).text = ResourceUtils.getFormattedString(R.string.format_range_record, heightLow, heightHigh, "cm")

                val weightLow = weightStandards?.optJSONObject(months)?.optString("gl")
                val weightHigh = weightStandards?.optJSONObject(months)?.optString("gh")
                itemView.findViewById<TextView>(ViewIds.tvWeightRange).text = ResourceUtils.getFormattedString(R.string.format_range_record, weightLow, weightHigh, "kg")
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds the date, day count and raw measurements, then the height and weight states. Last,
         * it replaces the row's click listener, so a recycled view acts on the record it now
         * shows.
         */
        fun bindRecord(babyRecord: BabyRecord, baby: Baby, activity: Activity, heightStandards: JSONArray?, weightStandards: JSONArray?) {
            itemView.findViewById<TextView>(ViewIds.tvRecordDate).text = babyRecord.targetDate
            itemView.findViewById<TextView>(ViewIds.tvRecordDay).text = ResourceUtils.getQuantityString(R.plurals.age_day, babyRecord.days + 1)
            itemView.findViewById<TextView>(ViewIds.tvHeightRecord).text = babyRecord.height.toString()
            itemView.findViewById<TextView>(ViewIds.tvWeightRecord).text = babyRecord.weight.toString()

            // stateHigh and stateLow share the same warning colour and differ only in text, while
            // stateNormal uses the accent colour.
            val heightState = getHeightState(baby.gender, babyRecord, heightStandards)
            if (heightState == stateHigh) {
                itemView.findViewById<TextView>(ViewIds.tvHeightState).setTextColor(ContextCompat.getColor(activity, R.color.color_og_43))
                itemView.findViewById<TextView>(ViewIds.tvHeightState).setText(R.string.baby_height_high)
            } else if (heightState == stateLow) {
                itemView.findViewById<TextView>(ViewIds.tvHeightState).setTextColor(ContextCompat.getColor(activity, R.color.color_og_43))
                itemView.findViewById<TextView>(ViewIds.tvHeightState).setText(R.string.baby_height_low)
            } else if (heightState == stateNormal) {
                itemView.findViewById<TextView>(ViewIds.tvHeightState).setTextColor(ContextCompat.getColor(activity, R.color.colorAccentPast))
                itemView.findViewById<TextView>(ViewIds.tvHeightState).setText(R.string.baby_height_normal)
            }

            val weightState = getWeightState(baby.gender, babyRecord, weightStandards)
            if (weightState == stateHigh) {
                itemView.findViewById<TextView>(ViewIds.tvWeightState).setTextColor(ContextCompat.getColor(activity, R.color.color_og_43))
                itemView.findViewById<TextView>(ViewIds.tvWeightState).setText(R.string.baby_weight_high)
            } else if (weightState == stateLow) {
                itemView.findViewById<TextView>(ViewIds.tvWeightState).setTextColor(ContextCompat.getColor(activity, R.color.color_og_43))
                itemView.findViewById<TextView>(ViewIds.tvWeightState).setText(R.string.baby_weight_low)
            } else if (weightState == stateNormal) {
                itemView.findViewById<TextView>(ViewIds.tvWeightState).setTextColor(ContextCompat.getColor(activity, R.color.colorAccentPast))
                itemView.findViewById<TextView>(ViewIds.tvWeightState).setText(R.string.baby_weight_normal)
            }

            // Clicks do nothing unless the baby has an id and isUserAdmin is true. The edit screen
            // is started with RecordHistoryFragment's request code and the bound record.
            itemView.setOnClickListener {
                baby.id?.let {
                    if (baby.isUserAdmin) {
                        AppNavigator.startEditRecordWithData(activity, RecordHistoryFragment.requestCode(), it, babyRecord)
                    }
                }
            }
        }

        /**
         * Classifies the record's height against the bounds of the standards entry for its month.
         * Below the low bound is stateLow, above the high bound is stateHigh, and a value equal to
         * either bound counts as normal. For example, with bounds 50.0 and 55.0, a height of 55.0
         * is stateNormal and 55.1 is stateHigh. A negative day count returns 0 before any lookup.
         */
        fun getHeightState(babyGender: Sex, babyRecord: BabyRecord, standards: JSONArray?): Int {
            if (babyRecord.days < 0) return 0
            val month = TimeUtils.daysToMonths(babyRecord.days)
            val standard = standards?.optJSONObject(month)
            val heightLow: Float
            val heightHigh: Float
            if (babyGender == Sex.boy) {
                // optString gives an empty string for a missing key, and toFloatOrNull turns that,
                // or any unparsable text, into null before nullToZero.
                heightLow = standard?.optString("bl")?.toFloatOrNull().nullToZero()
                heightHigh = standard?.optString("bh")?.toFloatOrNull().nullToZero()
            } else {
                heightLow = standard?.optString("gl")?.toFloatOrNull().nullToZero()
                heightHigh = standard?.optString("gh")?.toFloatOrNull().nullToZero()
            }

            return when {
                babyRecord.height < heightLow -> stateLow
                babyRecord.height > heightHigh -> stateHigh
                else -> stateNormal
            }
        }

        /**
         * Applies the same rule as getHeightState to weight and the weight standards. For example,
         * bounds 3.0 and 4.0 with a weight of 2.9 give stateLow.
         */
        fun getWeightState(babyGender: Sex, babyRecord: BabyRecord, standards: JSONArray?): Int {
            if (babyRecord.days < 0) return 0
            val month = TimeUtils.daysToMonths(babyRecord.days)
            val standard = standards?.optJSONObject(month)
            val weightLow: Float
            val weightHigh: Float
            if (babyGender == Sex.boy) {
                weightLow = standard?.optString("bl")?.toFloatOrNull().nullToZero()
                weightHigh = standard?.optString("bh")?.toFloatOrNull().nullToZero()
            } else {
                weightLow = standard?.optString("gl")?.toFloatOrNull().nullToZero()
                weightHigh = standard?.optString("gh")?.toFloatOrNull().nullToZero()
            }

            return when {
                babyRecord.weight < weightLow -> stateLow
                babyRecord.weight > weightHigh -> stateHigh
                else -> stateNormal
            }
        }
    }

}
