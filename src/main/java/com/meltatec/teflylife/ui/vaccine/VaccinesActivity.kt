/*
 * Shows one baby's vaccine schedule in a grouped list. It loads the baby from the default Realm
 * and refreshes the schedule from the API on open and on pull-to-refresh. For a born baby, the
 * fetched vaccines replace the stored ones and reminder jobs are rescheduled; otherwise the
 * fetched groups are only displayed. RxBus status-change events update one vaccine and its row in
 * place. The Realm and bus registration opened in onCreate are released in onDestroy.
 */
package com.meltatec.teflylife.ui.vaccine

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.data
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.ui.timeline.InoculationStatusChangeEvent
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_vaccines.*
import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent
import unnamed.bindLifecycle

class VaccinesActivity : ToolbarActivity() {

    private lateinit var babyId: String
    lateinit var api: Api
    private lateinit var adapter: VaccineAdapter
    private lateinit var realm: Realm

    private var baby: Baby? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vaccines)
        App.component.inject(this)
        // Realm and the bus registration are set up before the baby lookup, so onDestroy releases
        // them even when the activity finishes early below.
        realm = Realm.getDefaultInstance()
        RxBus.get().register(this)
        babyId = intent.getStringExtra("baby_id")
        baby = realm.where(Baby::class.java).equalTo("id", babyId).findFirst()
        // An unknown id ends the activity, and the return skips adapter and list setup entirely.
        if (baby == null) {
            finish()
            return
        }

        adapter = VaccineAdapter(baby!!)
        adapter.setHasStableIds(false)

        rvVaccinesList.layoutManager = LinearLayoutManager(this@VaccinesActivity)
        rvVaccinesList.adapter = adapter

        adapter.setGroups(baby?.babyVaccines)

        refresh()


        srlVaccines.setColorSchemeResources(R.color.colorAccentPast)
        // The refresh runs 100 ms after the gesture rather than directly inside the listener.
        srlVaccines.setOnRefreshListener { srlVaccines.postDelayed({ refresh() }, 100) }

        AnalyticsTracker.logEvent(this@VaccinesActivity, AnalyticsEvent.baby_vaccine_enter)


    }


    private fun refresh() {
        srlVaccines.isRefreshing = true
        api.getVaccines(babyId).bindLifecycle(this).subscribeInternal(false, this, { result ->
            if (baby?.isBorn == true) {
                // Clearing and re-adding in one transaction replaces the stored list as a whole,
                // so the adapter then reads the persisted copy.
                realm.executeTransaction {
                    baby?.clearAllVaccines()
                    baby?.setBabyVaccines(result.vaccines)
                }
                adapter.setGroups(baby?.babyVaccines)
                VaccinesRemindJob.scheduleBabyVaccines(babyId)
            } else {
                // Schedules for an unborn baby are shown but never written to Realm, and no
                // reminders are scheduled.
                adapter.setGroups(result.vaccines)
            }





            srlVaccines.isRefreshing = false
        }, { _, _ ->
            srlVaccines.isFocusable = false
            // On failure the spinner stops and the list keeps whatever it last showed.
            srlVaccines.isRefreshing = false
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_vaccine_list, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        runSafely {
            RxBus.get()
                    .unregister(this@VaccinesActivity)
            realm.close()
        }
    }

    @Subscribe(tags = [Tag("inoculation_status_change")], thread = EventThread.MAIN_THREAD)
    fun onInoculationStatusChange(event: InoculationStatusChangeEvent) {
        if (event.babyId != babyId) {
            return
        }

        // Position counts from 1, with one extra row per group ahead of its items. For example,
        // with a first group of 3 vaccines, a match at index 0 of the second group gives 1 + (3 +
        // 1) + (0 + 1) = 6.
        var itemPosition = 1
        var replaced = false
        realm.executeTransaction {
            adapter.groups?.forEach { group ->
                group.data?.forEachIndexed { index, vaccine ->
                    if (vaccine.id == event.id) {
                        vaccine.inoculationStatus = event.result
                        itemPosition += index + 1
                        replaced = true
                        // Returning from the transaction block stops both loops at the first match
                        // and commits the change, so itemPosition is not advanced past it.
                        return@executeTransaction
                    }
                }

                itemPosition += (group.data?.size
                        ?: 0) + 1
            }
        }
        if (replaced) {
            adapter.notifyItemChanged(itemPosition)
        }
        // Reminders are rescheduled even when no listed vaccine matched the event.
        VaccinesRemindJob.scheduleBabyVaccines(babyId)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_vaccine_remind) {
            AnalyticsTracker.logEvent(this@VaccinesActivity, AnalyticsEvent.vaccine_remind_click)
            AppNavigator.startLocalRemindSetting(babyId, this)
            return true
        }

        return super.onOptionsItemSelected(item)

    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        //判断是不是管理员
        menu?.findItem(R.id.action_vaccine_remind)?.isVisible = baby?.isBorn==true && baby?.isUserAdmin==true
        return super.onPrepareOptionsMenu(menu)
    }
}
