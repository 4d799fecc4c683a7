/*
 * Shows baby food guidance as swipeable tabs for one baby, which is resolved from Realm and
 * exposed read-only through baby. onCreate then requests the food tab list, showing a progress bar
 * until it arrives. TabPagerAdapter turns each FoodTab into a BabyFoodFragment, and the tab whose
 * month equals the baby's age is preselected.
 */
package com.meltatec.teflylife.ui.food

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.FoodTab
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_baby_food.*
import org.joda.time.LocalDate
import org.joda.time.Months
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import unnamed.bindLifecycle
import javax.inject.Inject

class BabyFoodActivity : ToolbarActivity() {
    var baby: Baby? = null
        private set

    @Inject
    lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_food)
        // Injection must run before the request below reads api, because the lateinit field stays
        // unset until then.
        App.api.inject(this)
        val babyUuid = intent.getStringExtra("baby_uuid")
        // A null or blank uuid extra falls back to a lookup by the id extra; either query may find
        // nothing, which leaves baby null and skips tab preselection.
        baby = if (babyUuid.isNullOrBlank()) {
            val id = intent.getStringExtra("baby_id")
            RealmHelper.queryFirst(Baby()) { query -> query.equalTo("id", id) }
        } else {
            RealmHelper.queryFirst(Baby()) { query -> query.equalTo("uuid", babyUuid ?: "") }
        }

        pbLoading.visibility = View.VISIBLE
        // The content stays hidden until the fetched tabs have been attached to the pager.
        layoutContent.visibility = View.INVISIBLE
        RequestUtils.subscribe(
                api.getFoodTab().bindLifecycle(this),
                { result ->
                    foodViewPager.adapter = TabPagerAdapter(result.tabs, supportFragmentManager)
                    foodTab.setupWithViewPager(foodViewPager)
                    pbLoading.visibility = View.GONE
                    layoutContent.visibility = View.VISIBLE
                    // Preselect the tab matching the baby's age in months
                    baby?.birthDayAsLocalDate?.let { birthLocalDate ->
                        val months = Months.monthsBetween(birthLocalDate, LocalDate.now()).months
                        // The loop does not stop at the first match, so if several tabs share the
                        // month, the last one wins; with no match, the pager stays on its first
                        // page. monthsBetween counts whole months, so a baby 7 months and 20 days
                        // old selects the tab with month 7.
                        for ((i, tab) in result.tabs.withIndex()) {
                            if (tab.month == months) {
                                foodViewPager.currentItem = i
                            }
                        }
                    }
                }, { _, _ ->
                    pbLoading.visibility = View.GONE
                }, {
                    finish()
                })
        AnalyticsTracker.logEvent(this, AnalyticsEvent.baby_food_enter)
    }

    class TabPagerAdapter(private val tabs: List<FoodTab>,
                          fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return tabs.size
        }

        /**
         * A tab with a null tag gets an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence = tabs[position].tag ?: ""

        override fun getItem(position: Int): Fragment {
            return BabyFoodFragment.newInstance(tabs[position])
        }

    }
}
