/*
 * Shows the antenatal checks for the baby whose id arrives in the intent, and lets the user tick
 * checks on or off or set a date for each one, sending every change to the server and to local
 * Realm storage. onCreate looks up the Baby in Realm, wires the adapter callbacks and starts
 * loadChecks. loadChecks builds groups from the server's check list and, once they are set, calls
 * loadMyChecks. That call overlays the baby's own saved checks, saves them, schedules reminders
 * and keeps them in adapter.checks. For an unborn baby, locally stored checks are also grouped;
 * whichever load finishes last sets adapter.groups.
 */
package com.meltatec.teflylife.ui.antenatal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.PregnancyCheckGroup
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.jop.PregnancyCheckRemindJob
import com.meltatec.teflylife.ui.common.formatIsoDay
import com.meltatec.teflylife.ui.common.formatIsoDate
import com.meltatec.teflylife.utils.DatePickerUtils
import com.meltatec.teflylife.utils.subscribeSimple
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_pregnancy_check.*
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import unnamed.ResponseMapper
import unnamed.bindLifecycle

class PregnancyCheckActivity : ToolbarActivity() {
    /**
     * Set in onCreate, which finishes before any use if the id is missing or no matching Baby is
     * stored locally.
     */
    private lateinit var baby: Baby
    @Inject
    lateinit var api:Api
    private lateinit var adapter:PregnancyCheckAdapter
    override fun onCreate(saved: Bundle?) {
        super.onCreate(saved)
        setContentView(R.layout.activity_pregnancy_check)
        App.appComponent.inject(this)
        setTitle(R.string.antenatal_check)
        val babyId = intent.getStringExtra("baby_id")
        // A missing or empty id closes the screen, because every later request and query needs it.
        if (babyId.isNullOrEmpty()) {
            finish()
            return
        }
        // Looks only in local Realm, so a baby that is not stored on the device also closes the
        // screen.
        val baby = RealmHelper.queryFirst(Baby()){
            it.equalTo("id",babyId)
        }
        if (baby == null) {
            finish()
            return
        }
        this.baby = baby
        containerSwipe.setColorSchemeResources(R.color.colorAccentPast)
        containerSwipe.setOnRefreshListener {
            loadChecks()
        }
        adapter = PregnancyCheckAdapter(baby)
        // A check with no id is ignored, because the API call needs it. Unticking changes only the
        // in-memory item, while ticking also updates the matching Realm row.
        adapter.itemClickListener = { check ->
            if (check.id!=null){
                if (check.isCheck){
                    api.modifyPregnancyChecks(babyId,check.id!!,formatIsoDay(check.checkAt),false)
                            .bindLifecycle(this)
                            .subscribeWithContext(this){
                                check.isCheck = false
                                adapter.notifyDataSetChanged()
                            }
                }else{
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.ac_check)
                    api.modifyPregnancyChecks(babyId,check.id!!,formatIsoDay(check.checkAt),true)
                            .bindLifecycle(this)
                            .subscribeWithContext(this){
                                check.isCheck = true
                                // Only an existing Realm row is updated here; unlike the date
                                // path, no new row is saved when none matches.
                                val manage = RealmHelper.query(PregnancyCheck()) {
                                    it.equalTo("id",check.id!!).equalTo("babyId",babyId)
                                }.firstOrNull()
                                if (manage != null) {
                                    manage.isCheck = true
                                    RealmHelper.save(manage)
                                }
                                adapter.notifyDataSetChanged()
                            }
                }
            }
        }
        // The chosen date is sent with a null done flag, so the request carries only the date. The
        // reminder is rescheduled when the request is subscribed, before the server replies.
        adapter.checkDateListener = { check->
            val localDateNow = LocalDate.now()
            DatePickerUtils.showDatePickerFrom(this,localDateNow,localDateNow) { d ->
                check.id?.let { id ->
                    api.modifyPregnancyChecks(babyId,id,formatIsoDate(d),null)
                            .bindLifecycle(this)
                            .doOnSubscribe { scheduleRemind() }
                            .subscribeWithContext(this){
                                check.checkAt = d.toDate()
                                val manage = RealmHelper.query(PregnancyCheck()) {
                                    it.equalTo("id",id).equalTo("babyId",babyId)
                                }.firstOrNull()
                                if (manage != null) {
                                    manage.checkAt = check.checkAt
                                    // Resets isReminded on the stored row so it no longer counts
                                    // as reminded once its date has changed.
                                    manage.isReminded = false
                                    RealmHelper.save(manage)
                                } else {
                                    check.babyId = babyId
                                    RealmHelper.save(check)
                                }
                                adapter.notifyDataSetChanged()
                            }
                }
            }
        }
        rvPregnancyCheck.layoutManager = LinearLayoutManager(this)
        rvPregnancyCheck.adapter = adapter
        // The spinner is shown up front, and loadChecks hides it in doFinally on success or error.
        containerSwipe.isRefreshing = true
        loadChecks()
        if (!baby.isBorn) {
            loadLocalChecks()
        }
        AnalyticsTracker.logEvent(this, AnalyticsEvent.ac_enter)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_vaccine_list,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Inside apply, `this` is the baby id string, so the activity is passed explicitly with
        // the qualified this.
        return if (item != null && item.itemId == R.id.action_vaccine_remind) {
            AnalyticsTracker.logEvent(this,AnalyticsEvent.vaccine_remind_click)
            baby.id?.apply {
                AppNavigator.startLocalRemindSetting(this, this@PregnancyCheckActivity, false)
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val inject = menu?.findItem(R.id.action_vaccine_remind)
        if (inject != null) {
            // The remind item stays visible only while baby.isUserAdmin holds.
            inject.isVisible = baby.isUserAdmin
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Reads Realm on the io scheduler. With no stored rows nothing is emitted, so adapter.groups
     * keeps whatever it already holds.
     */
    @SuppressLint("CheckResult")
    private fun loadLocalChecks() {
        Observable.create<List<PregnancyCheck>> { emitter->
            val queryAll = RealmHelper.query(PregnancyCheck()) { it.equalTo("babyId",baby.id) }
            if (queryAll.isNotEmpty()) emitter.onNext(queryAll)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .map { AntenatalRemindHelper.buildGroups(it,baby) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { adapter.groups = it }
    }

    private fun scheduleRemind(){
        PregnancyCheckRemindJob.scheduleBabyRemind(baby)
    }

    private fun loadChecks(){
        api.getPregnancyChecks()
                .bindLifecycle(this)
                .compose(ResponseMapper())
                .subscribeOn(Schedulers.io())
                .map {
                    val babyGroups = AntenatalRemindHelper.buildGroups(it.data,baby)
                    // On a refresh, this carries ticks and dates from the previous loadMyChecks
                    // result into the new groups. On the first load adapter.checks is empty, so
                    // the step is skipped.
                    if (!adapter.checks.isNullOrEmpty()){
                        mergeChecks(babyGroups,adapter.checks!!)
                    }
                    babyGroups
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { containerSwipe.isRefreshing = false }
                .subscribeSimple({
                    adapter.groups = it
                    loadMyChecks()
                }, { _, _ -> })
    }

    private fun loadMyChecks(){
        // Because observeOn comes before map, the merge, its Realm saves and scheduleRemind all
        // run on the main thread.
        api.getMyPregnancyChecks(baby.id!!)
                .bindLifecycle(this)
                .compose(ResponseMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Changes the group checks in place and saves each matched one, so the grouped
                    // list shows the baby's own state and dates.
                    mergeChecks(adapter.groups,it.data,true)
                    scheduleRemind()
                    it
                }
                .subscribeSimple({
                    adapter.checks = it.data
                }, { _, _ -> })
    }

    // Copies the check state and date of matching saved checks into the groups, optionally persisting them.
    private fun mergeChecks(groups:List<PregnancyCheckGroup>?,savedChecks:List<PregnancyCheck>,saveDb:Boolean=false){
        // Every check in every group is compared by id with every saved check. For example, 3
        // groups of 4 checks against 10 saved checks make 120 comparisons, and the last saved
        // match wins.
        if (groups.isNullOrEmpty()) return
        for (group in groups) {
            for (check in group.checks) {
                for (savedCheck in savedChecks) {
                    if (check.id == savedCheck.id) {
                        check.isCheck = savedCheck.isCheck
                        check.checkAt = savedCheck.checkAt
                        if (saveDb) {
                            RealmHelper.save(check)
                        }
                    }
                }
            }
        }
    }
}
