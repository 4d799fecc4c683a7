/*
 * Shows a baby's pregnancy weeks in a swipeable, tabbed pager that opens on the week passed in the
 * intent. The baby is looked up by uuid once in onCreate and then served to other code through
 * getBaby. The pregnant flag and the start week are kept so the options menu can offer a jump-back
 * item only while the pager is away from that week. Each page change invalidates the menu, which
 * runs onPrepareOptionsMenu again to recompute that item's visibility.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.utils.setOnPageSelected
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_pregnancy_weekly.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.queryFirst

class PregnancyWeeklyActivity : BaseActivity(), BabyProvider {

    private var pregnant: Boolean = false

    private var baby: Baby? = null

    private var week = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pregnancy_weekly)
        setToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.pregnancy_trend)
        // Without a uuid there is nothing to show, so the activity closes and returns before any
        // view setup.
        val babyUuid = intent.getStringExtra("baby_uuid") ?: run {
            finish()
            return
        }
        // A missing week extra starts on page 0; for example, week 45 becomes page 39 below.
        week = intent.getIntExtra("week", 0)
        // Clamp to the last page of the weekly pager
        if (week > 39) {
            week = 39
        }
        // If no stored baby matches, baby stays null, pregnant becomes false and the today item
        // never shows.
        baby = Baby().queryFirst {
            it.equalTo("uuid", babyUuid)
        }
        pregnant = baby != null && !baby!!.isBorn
        vpPregnancyWeekly.adapter = WeeklyPagerAdapter(supportFragmentManager)
        tabPregnancyWeekly.setupWithViewPager(vpPregnancyWeekly)
        vpPregnancyWeekly.setCurrentItem(week, false)

        // Forces one menu pass now that pregnant and the pager position are both set.
        invalidateOptionsMenu()
        vpPregnancyWeekly.setOnPageSelected {
            invalidateOptionsMenu()
            AnalyticsTracker.logEvent(this, AnalyticsEvent.pregnancy_weekly_switch)
        }

        AnalyticsTracker.logEvent(this, AnalyticsEvent.pregnancy_weekly_enter_new)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            menuInflater.inflate(R.menu.menu_pregnancy_today, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item?.itemId == R.id.action_to_today -> {
                // Animates back to the week the activity opened on, not to a freshly computed
                // current week.
                vpPregnancyWeekly.setCurrentItem(week, true)
                return true
            }
            item?.itemId == android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val todayItem = it.findItem(R.id.action_to_today)
            // Only offer "today" while pregnant and away from the current week
            val visible = when {
                pregnant -> {
                    // Example: opened at week 12 and swiped to 15, 12 != 15 so the item shows;
                    // back at 12 it hides.
                    week != vpPregnancyWeekly.currentItem
                }
                else -> false
            }
            todayItem?.isVisible = visible
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun getBaby() = baby
}
