/*
 * Shows one baby's growth records on a three-page pager: record history, height chart and weight
 * chart. The activity is also the RecordDataProvider the pages read records from. onCreate reads
 * the baby from the intent, sets up page-change handling and calls loadRecords. The first
 * successful response stores the records and builds the pager in setupTabs. Later responses, after
 * an editor returns OK or a page calls onRecordRefresh, go to the live pages through
 * notifyRecordFragments, which relies on the adapter caching each page's fragment.
 */
package com.meltatec.teflylife.ui.record

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.data.model.BabyRecordsResult
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.meltatec.teflylife.utils.setOnPageSelected
import com.meltatec.teflylife.utils.subscribeRequest
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_dev_record.*
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.bindLifecycle
import unnamed.queryFirst

class DevRecordActivity : ToolbarActivity(), RecordDataProvider {

    companion object {

        /**
         * These tags are the keys for each page: they set the adapter's tab order, match the
         * "fragment_tab" extra and are passed into each fragment.
         */
        private var recordHistoryTag = "fragment_record_history"
        fun getRecordHistoryTag(): String {
            return recordHistoryTag
        }

        private var heightChartTag = "fragment_height_chart"
        fun getHeightChartTag(): String {
            return heightChartTag
        }

        private var weightChartTag = "fragment_weight_chart"
        fun getWeightChartTag(): String {
            return weightChartTag
        }

        /**
         * Returns the same value as getHeightChartTag.
         */
        fun getGrowthChartType(): String = heightChartTag
    }

    @Inject
    lateinit var api: Api

    private var baby : Baby? = null

    /**
     * When true, setupTabs opens the new-record editor once the first load succeeds.
     */
    private var forRecord = false
    /**
     * This flag is set only when a birthday is known, so a baby without one is checked again on
     * every later page change away from page 0.
     */
    private var birthdayHintShown = false

    private var recordId: String? = null

    private var initialTab: String? = null

    /**
     * This stays null until the first successful load, and loadRecords uses that to choose between
     * building the tabs and updating the pages that already exist.
     */
    private var pagerAdapter: RecordPagerAdapter? = null

    private var babyId : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dev_record)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        App.getApi().inject(this)

        setTitle(R.string.life_record)

        babyId = intent.getStringExtra("baby_id")
        forRecord = intent.getBooleanExtra("for_record", false)
        recordId = intent.getStringExtra("record_id")
        initialTab = intent.getStringExtra("fragment_tab")

        // Nothing can be loaded without a baby id, so the screen closes before any view wiring.
        if (babyId == null) {
            finish()
            return
        }

        // If no local row matches, baby stays null and the age hint is never shown.
        baby = Baby().queryFirst {
            it.equalTo(Baby::id.name, babyId)
        }

        vpDevRecord.setOnPageSelected {
            if (it != 0 && !birthdayHintShown) {
                val birthday = baby?.birthDayAsLocalDate
                if (birthday != null) {
                    val today = LocalDate.now()
                    val days = TimeUtils.daysBetween(birthday, today)
                    // Years come from integer division with 365-day years, so 2190 days gives 6
                    // and shows the hint while 2189 gives 5. Leap days are ignored, so the hint
                    // starts a day or two before the sixth birthday.
                    val years = days / 365
                    if (years >= 6) {
                        AlertDialog.Builder(this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.record_hint)
                            .setPositiveButton(R.string.known) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                            }
                            .show()
                    }
                    birthdayHintShown = true
                }
            }

            // Positions follow the tab list order built in setupTabs: 0 is history, 1 is height
            // and 2 is weight.
            if (it == 1) {
                AnalyticsTracker.logEvent(this,
                    AnalyticsEvent.hw_height
                )
            } else if (it == 2) {
                AnalyticsTracker.logEvent(this,
                    AnalyticsEvent.hw_weight
                )
            }
        }

        loadRecords(babyId, true)

        AnalyticsTracker.logEvent(this,
            AnalyticsEvent.baby_dev_enter
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Edit screens are started with this request code; a saved edit triggers a full reload
        // with the loading indicator.
        if (requestCode == RecordHistoryFragment.getRequestCode()
            && resultCode == Activity.RESULT_OK) {
                loadRecords(babyId, true)
        }
    }

    private var records: List<BabyRecord>? = null
    override fun getRecords(): List<BabyRecord>? {
        return records
    }

    override fun onBack() {
        // Back on a chart page first returns to the history page, and only page 0 leaves the
        // activity.
        if (vpDevRecord.currentItem == 0) {
            super.onBack()
        } else {
            vpDevRecord.setCurrentItem(0, true)
        }
    }

    private fun loadRecords(babyId: String?, showLoading: Boolean) {
        if (babyId == null) {
            return
        }

        // The three lambdas handle success, an error with a code and message, and a third case
        // that closes the screen.
        api.getGrowths(babyId)
            .bindLifecycle(this)
            .subscribeRequest(showLoading, this,
                { result: BabyRecordsResult ->
                    if (pagerAdapter == null) {
                        records = result.records
                        setupTabs(babyId)
                    } else {
                        notifyRecordFragments(result.records)
                    }
                },
                { _: Int, msg: String ->
                    if (pagerAdapter != null) {
                        // Once the tabs exist, a failed load clears the stored records and gives
                        // the pages null. Before that, only the message is shown and the pager
                        // stays empty.
                        notifyRecordFragments(null)
                    }
                    showError(msg)
                },
                {
                    finish()
                })
    }

    private fun setupTabs(babyId: String) {
        // display tabs

        // VP adapter
        pagerAdapter = RecordPagerAdapter(
            supportFragmentManager,
            listOf(recordHistoryTag, heightChartTag, weightChartTag),
            babyId
        )
        vpDevRecord.adapter = pagerAdapter
        tabDevRecord.setupWithViewPager(vpDevRecord)

        // Every record whose id matches opens the editor prefilled with its data. If forRecord is
        // also set, a second editor for a new record is started as well.
        if (recordId != null) {
            for (it in records ?: listOf()) {
                if (it.id == recordId) {
                    AppNavigator.startEditRecordWithData(this,
                        RecordHistoryFragment.getRequestCode(), babyId,
                        it, true)
                }
            }
        }

        if (forRecord) {
            AppNavigator.startEditRecord(this,
                RecordHistoryFragment.getRequestCode(), babyId)
        }

        // A tag that matches none of the three leaves the pager on page 0.
        if (initialTab != null) {
            if (initialTab == heightChartTag) {
                vpDevRecord.setCurrentItem(1, false)
            } else if (initialTab == recordHistoryTag) {
                vpDevRecord.setCurrentItem(0, false)
            } else if (initialTab == weightChartTag) {
                vpDevRecord.setCurrentItem(2, false)
            }
        }
    }

    private fun notifyRecordFragments(records: List<BabyRecord>?) {
        this.records = records
        // getItem returns the cached fragment. For a page that has never been shown, it creates a
        // new one, which is not yet added and so is skipped.
        for (i in 0 until pagerAdapter!!.count) {
            val fragment = pagerAdapter!!.getItem(i)
            if (fragment is RecordsListener && fragment.isAdded) {
                fragment.onRecordsChanged(records)
            }
        }
    }

    override fun onRecordRefresh() {
        loadRecords(babyId, false)
    }

    class RecordPagerAdapter(fm: FragmentManager,
                             private val tabTags: List<String>,
                             private val babyId: String) : FragmentPagerAdapter(fm) {

        /**
         * There is one slot per page, and the page count is fixed at three whatever the length of
         * tabTags.
         */
        private val fragments = mutableListOf<Fragment?>(null, null, null)

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            val fragment = fragments[position]
            // Fragments are created lazily and kept, so repeated calls return the same instance.
            return fragment ?: createFragment(position)
        }

        private fun createFragment(position: Int): Fragment {
            val tag = tabTags[position]
            // The boolean passed to RecordChartFragment is true for the height page and false for
            // the weight page.
            if (tag == recordHistoryTag) {
                val fragment = RecordHistoryFragment.newInstance(babyId, getRecordHistoryTag())
                fragments[position] = fragment
                return fragment
            } else if (tag == heightChartTag) {
                val fragment = RecordChartFragment.newInstance(babyId, getHeightChartTag(), true)
                fragments[position] = fragment
                return fragment
            } else if (tag == weightChartTag) {
                val fragment = RecordChartFragment.newInstance(babyId, getWeightChartTag(), false)
                fragments[position] = fragment
                return fragment
            }
            // An unknown tag gets a blank page. It is not cached here, but instantiateItem caches
            // it once the pager adds it, so later getItem calls return that same page.
            return Fragment()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (tabTags[position]) {
                recordHistoryTag -> StringUtils.getString(R.string.record_history)
                heightChartTag -> StringUtils.getString(R.string.height_curve)
                weightChartTag -> StringUtils.getString(R.string.weight_curve)
                else -> ""
            }
        }

        /**
         * After the activity is recreated, the FragmentManager restores the old fragments and
         * super returns them without calling getItem. Storing them here keeps the cache pointing
         * at the live instances that notifyRecordFragments must reach.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is Fragment) {
                fragments[position] = item
            }
            return item
        }

        /**
         * Because super is not called, FragmentPagerAdapter never detaches a page, so cached
         * fragments stay added and keep receiving record updates.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // pages are kept alive, so nothing is destroyed here
        }

    }
}
