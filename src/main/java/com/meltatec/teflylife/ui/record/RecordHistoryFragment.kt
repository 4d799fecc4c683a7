/*
 * Lists a baby's growth records in a swipe-to-refresh RecyclerView and offers a button for adding
 * a record. After the view is created, the height and weight JSON assets are loaded, and the
 * callback builds the list, passing both arrays to RecordHistoryAdapter. Swipe refresh asks the
 * host RecordDataProvider to refresh, and onRecordsChanged stops the spinner and hands new records
 * to the adapter. The add button's visibility and a guide overlay depend on the Baby loaded from
 * Realm.
 */
package com.meltatec.teflylife.ui.record

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.JsonAssetManager
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.GuideOverlayManager
import com.meltatec.teflylife.utils.GuideType
import org.json.JSONArray
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import unnamed.RecordHistoryAdapter

class RecordHistoryFragment : BaseDialogFragment(), RecordsListener {

    companion object {
        fun newInstance(babyId: String, tag: String): RecordHistoryFragment {
            val fragment = RecordHistoryFragment()
            val args = Bundle()
            args.putString("baby_id", babyId)
            args.putString("tab_tag", tag)
            fragment.arguments = args
            return fragment
        }

        /**
         * Request code passed to startEditRecord; the three accessors below all return this value,
         * which cannot be changed from outside the companion.
         */
        var requestCode = 17
            private set

        @JvmName("requestCodeOf")
        fun getRequestCode() = requestCode

        fun requestCode() = requestCode
    }

    private var babyId: String? = null
    /**
     * Assigned only in bindHistory, so a call to onRecordsChanged before the asset callback has
     * run would hit an uninitialized lateinit property.
     */
    private lateinit var recordHistoryRvAdapter: RecordHistoryAdapter
    private var listener: RecordDataProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_record_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        babyId = arguments?.getString("baby_id")
        activity?.let { activity ->
            JsonAssetManager.loadJsonAssets(activity, arrayOf("height.json", "weight.json"), { jsonArrayMap ->
                if (this@RecordHistoryFragment.view != null) {
                    bindHistory(activity, jsonArrayMap["height.json"], jsonArrayMap["weight.json"])
                }
            })
        }
    }

    /**
     * Clears the provider set in onAttach; unlike the chart fragment, onDestroyView here leaves it
     * in place.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onRecordsChanged(records: List<BabyRecord>?) {
        // The spinner stops even for null records, so a refresh that yields nothing still ends the
        // indicator.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlRecordHistory).isRefreshing = false
        records?.apply {
            recordHistoryRvAdapter.setRecords(records)
        }
    }

    /**
     * Runs once per view from the asset callback; it builds the list and wires refresh and the add
     * button, then ends by seeding the adapter with the provider's current records.
     */
    private fun bindHistory(activity: Activity, heightJson: JSONArray?, weightJson: JSONArray?) {
        context?.let { context ->
            val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // If the drawable is missing, the divider keeps its default drawable.
            ContextCompat.getDrawable(activity, R.drawable.horizontal_divider)?.let {
                divider.setDrawable(it)
            }
            requireView().findViewById<RecyclerView>(ViewIds.rvRecordHistory).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(ViewIds.rvRecordHistory).addItemDecoration(divider)
            recordHistoryRvAdapter = RecordHistoryAdapter(babyId, activity, heightJson, weightJson)
            requireView().findViewById<RecyclerView>(ViewIds.rvRecordHistory).adapter = recordHistoryRvAdapter
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlRecordHistory).setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccentPast))
            // Refresh only signals the provider; the spinner is stopped later, in
            // onRecordsChanged.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.srlRecordHistory).setOnRefreshListener {
                listener?.onRecordRefresh()
            }
            val baby = RealmHelper.queryFirst(Baby()) {
                it.equalTo("id", babyId)
            }
            baby?.let {
                // Non-admins first get an invisible button; the setVisibleOrGone call further down
                // then sets the final state from isBorn and isUserAdmin.
                if (!baby.isUserAdmin) {
                    requireView().findViewById<FloatingActionButton>(ViewIds.fabAddRecord).visibility = View.INVISIBLE
                }

                // The guide flag for this baby's uuid is cleared right after the overlay is shown.
                if (GuideConfig.shouldShowBabyAddRecordGuide(baby.uuid)) {
                    val guideManager = GuideOverlayManager()
                    guideManager.showGuide(activity, requireView().findViewById<FloatingActionButton>(ViewIds.fabAddRecord), GuideType.addRecord)
                    GuideConfig.setBabyAddRecordGuide(baby.uuid, false)
                }

                requireView().findViewById<FloatingActionButton>(ViewIds.fabAddRecord).setVisibleOrGone { baby.isBorn() && baby.isUserAdmin }
            }
            requireView().findViewById<FloatingActionButton>(ViewIds.fabAddRecord).setOnClickListener {
                // With no babyId the click does nothing; otherwise it logs hw_record and opens the
                // editor with requestCode so the result can be matched.
                babyId?.let { babyId ->
                    AnalyticsTracker.logEvent(context, AnalyticsEvent.hw_record)
                    AppNavigator.startEditRecord(activity, requestCode, babyId)
                }
            }
            listener?.records?.let {
                recordHistoryRvAdapter.setRecords(it)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement RecordDataProvider; the cast throws ClassCastException
        // otherwise.
        listener = context as RecordDataProvider
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
