/*
 * Shows a growth chart for one baby, as height or weight depending on the for_height argument.
 * Once the view exists, both reference JSON assets are loaded, and the callback binds the chart,
 * loads the Baby from Realm, registers a local broadcast receiver that scrolls the chart, and then
 * pulls the current records from the host RecordDataProvider. Records reach onRecordsChanged
 * either from that pull or through RecordsListener, and it fills the interval tip, the age-based
 * suggestion and the chart data. The receiver is unregistered and the listener cleared in
 * onDestroyView.
 */
package com.meltatec.teflylife.ui.record

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.data.JsonAssetManager
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.ui.record.chart.ChartLayout
import com.meltatec.teflylife.ui.record.chart.ChartScrollView
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import org.joda.time.LocalDate
import org.json.JSONArray
import unnamed.RealmHelper

class RecordChartFragment : BaseDialogFragment(), RecordsListener {

    companion object {
        var TAG: String = "RecordChartFragment"
            private set

        /**
         * Packs the arguments into a Bundle so they survive fragment recreation; baby_id and
         * for_height are read back in onViewCreated.
         */
        fun newInstance(babyId: String, tag: String, forHeight: Boolean): RecordChartFragment {
            val fragment = RecordChartFragment()
            val args = Bundle()
            args.putString("baby_id", babyId)
            args.putString("tab_tag", tag)
            args.putBoolean("for_height", forHeight)
            fragment.arguments = args
            return fragment
        }
    }

    private var babyId: String? = null
    /**
     * Registered in bindCharts and unregistered in onDestroyView; it stays null if the asset
     * callback never bound the view.
     */
    private var scrollReceiver: BroadcastReceiver? = null
    private var listener: RecordDataProvider? = null
    private var forHeight: Boolean = false
    /**
     * Loaded in bindCharts; until the asset callback runs it is null, so onRecordsChanged falls
     * back to the generic suggestion text.
     */
    private var baby: Baby? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_record_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        babyId = arguments?.getString("baby_id")
        // A missing argument defaults to false, which selects the weight chart.
        forHeight = arguments?.getBoolean("for_height") ?: false
        context?.let { context ->
            if (context is RecordDataProvider) {
                listener = context
            }
            JsonAssetManager.loadJsonAssets(context, arrayOf("height.json", "weight.json"), { jsonArrayMap ->
                if (this@RecordChartFragment.view != null) {
                    bindCharts(context, jsonArrayMap["height.json"], jsonArrayMap["weight.json"])
                }
            })

            // Only the weight chart replaces the description; the height chart keeps the text from
            // the inflated layout.
            if (!forHeight) {
                val tvChartDesc = requireView().findViewById<TextView>(ViewIds.tvChartDesc)
                tvChartDesc.setText(R.string.desc_record_chart_weight)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val context = context
        val scrollReceiver = scrollReceiver
        if (context != null && scrollReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scrollReceiver)
        }
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RecordDataProvider) {
            listener = context
        }
    }

    override fun onRecordsChanged(babyRecords: List<BabyRecord>?) {
        // Null records leave every view unchanged; an empty list hides the interval tip but still
        // updates the suggestion and the chart.
        babyRecords ?: return
        if (babyRecords.isNotEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvRecordIntervalTip).visibility = View.VISIBLE

            // Date of the first record is the birthday plus that record's day offset. Example: a
            // record on day 10 for a baby born 40 days ago gives 30, shown with the "away" string;
            // a first record dated today gives 0 and the "today" string.
            val birthDate = baby?.getBirthDayAsLocalDate()?.plusDays(babyRecords[0].days)
            val today = LocalDate.now()
            // Without a birthday no interval can be computed, so the tip made visible just above
            // is hidden again.
            if (birthDate == null) {
                requireView().findViewById<TextView>(ViewIds.tvRecordIntervalTip).visibility = View.GONE
            } else {
                val days = TimeUtils.daysBetween(birthDate, today).toInt()
                if (forHeight) {
                    requireView().findViewById<TextView>(ViewIds.tvRecordIntervalTip).text = if (days == 0) ResourceUtils.getString3(R.string.tip_date_height_today) else ResourceUtils.getFormattedString(R.string.tip_date_height_away, days)
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvRecordIntervalTip).text = if (days == 0) ResourceUtils.getString3(R.string.tip_date_weight_today) else ResourceUtils.getFormattedString(R.string.tip_date_weight_away, days)
                }
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tvRecordIntervalTip).visibility = View.GONE
        }

        baby?.let { baby ->
            val birthDate = baby.getBirthDayAsLocalDate()
            if (birthDate != null) {
                // Age in months picks the suggestion: 0 to 3 selects suggest_record_chart_0, 4 to
                // 24 selects suggest_record_chart_3 (3 never reaches the inner range check), and
                // negative or above 24 selects suggest_record_chart_24; for example 10 months
                // gives the _3 text and 30 months the _24 text.
                val currentMonth = TimeUtils.daysToMonths(TimeUtils.daysBetween(birthDate, LocalDate.now()).toInt())
                if (currentMonth < 0 || currentMonth > 3) {
                    if (currentMonth in 3..24) {
                        requireView().findViewById<TextView>(ViewIds.tvRecordDistantTip).text = ResourceUtils.getString3(R.string.suggest_record_chart_3)
                    } else {
                        requireView().findViewById<TextView>(ViewIds.tvRecordDistantTip).text = ResourceUtils.getString3(R.string.suggest_record_chart_24)
                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvRecordDistantTip).text = ResourceUtils.getString3(R.string.suggest_record_chart_0)
                }
            } else {
                requireView().findViewById<TextView>(ViewIds.tvRecordDistantTip).text = ResourceUtils.getString3(R.string.suggest_record_chart_0)
            }
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.tvRecordDistantTip).text = ResourceUtils.getString3(R.string.suggest_record_chart_0)
        }

        requireView().findViewById<ChartLayout>(ViewIds.chartLayout).setRecords(babyRecords)
    }

    /**
     * Called once per view from the asset callback; baby must be queried before the closing
     * onRecordsChanged call, which reads it for the tips.
     */
    private fun bindCharts(context: Context, heightJson: JSONArray?, weightJson: JSONArray?) {
        requireView().findViewById<ChartLayout>(ViewIds.chartLayout).apply {
            setFlag(forHeight)
        }

        if (forHeight) {
            requireView().findViewById<TextView>(ViewIds.tv_tip_average).setText(R.string.average_height_range)
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_tip_average).setText(R.string.average_weight_range)
        }

        // Takes the first Baby whose id equals babyId; when none matches, the average curve and
        // nickname stay unset.
        baby = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", babyId)
        }

        baby?.let { baby ->
            // 计算日龄
            val days = baby.getBirthDayAsLocalDate()?.let { TimeUtils.daysBetween(it, LocalDate.now()).toInt() } ?: 0
            // Age falls back to 0 days without a birthday; the chart gets the reference array
            // matching its type, which is null if the asset map lacks that key.
            if (forHeight) {
                requireView().findViewById<ChartLayout>(ViewIds.chartLayout).setAverageData(heightJson, baby.gender, days)
            } else {
                requireView().findViewById<ChartLayout>(ViewIds.chartLayout).setAverageData(weightJson, baby.gender, days)
            }
            requireView().findViewById<TextView>(ViewIds.tvBabyNickname).text = baby.name
        }

        val scrollFilter = IntentFilter("scroll_current")
        // A new receiver for each bind, filtered to the scroll_current action and removed in
        // onDestroyView.
        scrollReceiver = ScrollReceiver()
        LocalBroadcastManager.getInstance(context).registerReceiver(scrollReceiver!!, scrollFilter)

        // Pulls the host's current records so the chart is filled even if no change notification
        // arrives later.
        listener?.records?.let {
            onRecordsChanged(it)
        }
    }

    /**
     * Scrolls the chart horizontally to the transX extra, or to 0 when it is absent; requireView
     * throws without a view, so this depends on the unregistration in onDestroyView.
     */
    inner class ScrollReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            DebugLog.verbose(TAG, "onReceive: ${intent.action}")
            when (intent.action) {
                "scroll_current" -> {
                    requireView().findViewById<ChartScrollView>(ViewIds.chartScrollView).scrollHorizontallyTo(intent
                            .getIntExtra("transX", 0))
                }
            }
        }
    }
}
