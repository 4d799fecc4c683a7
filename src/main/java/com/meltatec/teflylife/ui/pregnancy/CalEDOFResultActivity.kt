/*
 * Shows an expected due date passed in by intent for a baby loaded from Realm, along with the
 * gestation it implies today. From here the user can recalculate or save the date as the baby's
 * due date. Saving calls the API; on success it writes the returned due date into the Realm
 * record, posts update events on RxBus and closes.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.os.Bundle
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.ui.common.formatIsoDate
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_cal_edofresult_acitvity.*
import org.joda.time.Days
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.bindLifecycle
import javax.inject.Inject

internal class CalEDOFResultActivity : ToolbarActivity() {

    @Inject
    lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cal_edofresult_acitvity)
        setTitle(R.string.expect_result)
        // Injection must happen before api is used by the save button.
        App.api.inject(this)
        val expectTime: Long = intent.getLongExtra("expect_time", 0)
        val babyId = intent.getStringExtra("baby_id")
        val baby: Baby? = RealmHelper.queryFirst(Baby(), BabyIdQuery(babyId))
        // A baby id with no stored record, or a missing expect_time (read as 0), closes the screen
        // at once.
        if (baby == null || expectTime <= 0 ) {
            finish()
            return
        }

        val expectDate = LocalDate(expectTime)
        tvExpectResult.text = formatPostDate(expectDate)
        tvExpectResult2.text = ResourceUtils.getFormattedString(R.string.pregnant_baby_desc_format,
                PregnancyFormatter.formatGestation(281 - Days.daysBetween(LocalDate.now(), expectDate).days))
        btnSetExpect.setGoneWhen(BabyBornCheck(baby))
        btnRecalculate.setOnThrottledClick {
            AnalyticsTracker.logEvent(this,AnalyticsEvent.edc_reset)
            // Opens the calculator for the same baby and closes this screen, so going back does
            // not return to the old result.
            AppNavigator.startCalculateEDOF(this,babyId)
            finish()
        }

        btnSetExpect.setOnThrottledClick {
            // The baby id is asserted non-null, so a record without an id throws here.
            api.modifyBabyDueDate(baby.id!!,formatIsoDate(expectDate))
                    .bindLifecycle(this)
                    .subscribeWithContext(this,
                            {
                                val dueDate = it.baby.dueDate
                                // The local record is updated only when the response carries a due
                                // date; otherwise the screen stays open without a message.
                                if(null!= dueDate){
                                    baby.dueDate = dueDate
                                    RealmHelper.save(baby)
                                    // Two events go out: one carries an empty string, the other
                                    // the baby's uuid.
                                    RxBus.get().post("","notify_open_pregnancy_baby_detail")
                                    RxBus.get().post("single_baby_update",baby.uuid)
                                    finish()
                                }

                            },{_,message -> showSnackbar(message) })

        }
    }
}
