/*
 * Shows and edits one stored baby's pregnancy details: cover image, gestation text, due date, name
 * and gender. onCreate loads the baby from Realm by the "baby_uuid" extra, closes the screen if it
 * has no id, and only then wires the click handlers. A due date comes either from the in-screen
 * date picker or from the calculate screen's result, and both paths go through updateDueDate. That
 * method calls the API and, on success, saves to Realm, refreshes the views and posts RxBus
 * events. A name edit returns through onActivityResult and is saved locally, while a gender change
 * is sent to the API and the gender in the response is stored.
 */
package com.meltatec.teflylife.ui.pregnancy

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.formatIsoDate
import com.meltatec.teflylife.ui.common.formatPostDate
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import javax.inject.Inject

class PregnancyBabyDetailActivity : BaseActivity() {

    companion object {
        /**
         * These codes tell apart the two results handled in onActivityResult: dateRequestCode for
         * the calculate screen and babyNameRequestCode for the name editor.
         */
        val dateRequestCode = 17
        val babyNameRequestCode = 18
    }

    @Inject
    lateinit var api: Api

    /**
     * This is null when the extra is missing or Realm has no match. In that case onCreate finishes
     * before any handler is set, and the later baby!! uses depend on that check.
     */
    private var baby : Baby? = null

    private fun setupToolbar(toolbar: Toolbar) = setSupportActionBar(toolbar)

    /**
     * Refreshes only the views derived from the due date; it runs on create and after a due date
     * is saved. The cover image and description are set only when getPregnancyBabyDate is
     * non-null, while the EDOF text becomes null when there is no due date.
     */
    private fun updateBabyViews() {
        baby?.getPregnancyBabyDate()?.run {
            findViewById<SimpleDraweeView>(ViewIds.ivAvatarPregnancyBabyCover)
                    .setImageURI(PregnancyFormatter.getBabyImageUrl(weeks))
            findViewById<TextView>(ViewIds.tvDatePregnancyBabyCover)
                    .text = ResourceUtils.getString(R.string.pregnant_baby_desc_format, PregnancyFormatter.formatPregnancyDate(this, false))
        }
        findViewById<TextView>(ViewIds.tvPregnancyBabyEDOFDetail)
                .text = baby?.getEDOFLocalDate()?.formatPostDate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pregnant_baby_detail)
        setupToolbar(findViewById<Toolbar>(ViewIds.pregnancyBabyDetailToolbar))
        findViewById<Toolbar>(ViewIds.pregnancyBabyDetailToolbar).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        findViewById<Toolbar>(ViewIds.pregnancyBabyDetailToolbar).setNavigationOnClickListener { finish() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent-status flag is OR-ed into the existing flags so the flags already
            // set are kept.
            window.attributes.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or window.attributes.flags
        }
        setTitle(R.string.baby_info)
        // Injection has to happen before any handler can reach api.
        App.getApi().inject(this)
        intent.getStringExtra("baby_uuid")?.let { uuid ->
            baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", uuid) }
        }
        // The safe call makes a missing baby give a null id, so this single check covers no baby,
        // a null id and an empty id.
        if (baby?.id.isNullOrEmpty()) {
            finish(); return
        }

        updateBabyViews()

        findViewById<TextView>(ViewIds.tvNamePregnancyBabyCover)
                .text = this@PregnancyBabyDetailActivity.baby?.name ?: ResourceUtils.getString(R.string.baby)
        findViewById<TextView>(ViewIds.tvBabyNamePregnancyDetail)
                .text = baby?.name
        // Any gender other than Sex.boy, null included, is shown as female.
        findViewById<TextView>(ViewIds.tvPregnancyBabyGenderDetail)
                .text = ResourceUtils.getString(if (baby?.gender == Sex.boy) R.string.gender_male else R.string.gender_female)

        findViewById<LinearLayout>(ViewIds.layoutPregnancyBabyEDOFDetail)
                .setOnThrottledClick {
                    // The picker allows today through today plus 280 days, with today preselected.
                    AppUtils.showDatePickerInRange(this,
                            LocalDate.now(), LocalDate.now(), LocalDate.now().plusDays(280)) {
                        updateDueDate(it)
                    }
                }

        findViewById<LinearLayout>(ViewIds.layoutBabyNamePregnancyDetail)
                .setOnThrottledClick {
                    // baby!! and id!! depend on the id check in onCreate having passed.
                    baby!!.let {
                        AppNavigator.startEditBabyName(this, it.name, it.id!!, babyNameRequestCode)
                    }
                }

        findViewById<LinearLayout>(ViewIds.layoutCalculateEDOFBabyDetail)
                .setOnThrottledClick {
                    AppNavigator.startCalculateEDOFForResult(this, dateRequestCode)
                    AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.edc_enter, Argument("from", "2"))
                }

        findViewById<TextView>(ViewIds.tvPregnancyBabyGenderDetail)
                .setOnThrottledClick {
                    createAlertBuilder().apply {
                        setTitle(R.string.gender)
                        // Choosing list item i sends 1 - i, so item 0 sends "1" and item 1 sends
                        // "0". The label and the saved value come from the server's response, not
                        // from the chosen index.
                        setItems(R.array.gender, { _, i ->
                        api.modifyBabyGender(baby!!.id!!, (1 - i).toString())
                                .subscribeWithContext(this@PregnancyBabyDetailActivity,
                                        onError = { _, s -> showSnackbar(s)},
                                        onNext = { _baby ->
                                            baby?.gender = _baby.baby.gender
                                            baby?.let { RealmHelper.save(it) }
                                            findViewById<TextView>(ViewIds.tvPregnancyBabyGenderDetail)
                                                    .text = ResourceUtils.getString(if (_baby.baby.gender == Sex.boy) R.string.gender_male else R.string.gender_female)
                                        })
                        })
                        show()
                    }
                }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == dateRequestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A missing extra gives 0 and is ignored. A positive value is read as epoch
                // milliseconds, and Joda turns it into a date in the default time zone.
                val due = data.getLongExtra("date_EDOF", 0)
                if (due > 0) {
                    updateDueDate(LocalDate(due))
                }
            }
        } else if (requestCode == babyNameRequestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                // With no name in the result, onActivityResult returns here and nothing changes.
                val name = it.getStringExtra("baby_name") ?: return
                baby?.let {
                    it.name = name
                    RealmHelper.save(it)
                    findViewById<TextView>(ViewIds.tvNamePregnancyBabyCover)
                            .text = name
                    findViewById<TextView>(ViewIds.tvBabyNamePregnancyDetail)
                            .text = name
                    // Listeners on the "single_baby_update" tag get this baby's uuid so they can
                    // refresh their copy.
                    RxBus.get().post("single_baby_update", it.uuid)
                }
            }
        }
    }

    /**
     * Sends the date in ISO form. Local state changes only when the response carries a due date; a
     * response without one leaves everything as it was and shows no message.
     */
    private fun updateDueDate(due: LocalDate) {
        api.modifyBabyDueDate(baby!!.id!!, due.formatIsoDate())
                .subscribeWithContext(this,
                        onError = { _, s -> showSnackbar(s) },
                        onNext = {
                            it.baby.dueDate?.let {
                                // The server's due date is stored, not the requested one, and it
                                // is saved to Realm before the views are redrawn from it.
                                baby!!.dueDate = it
                                RealmHelper.save(baby!!)
                                updateBabyViews()
                                RxBus.get().post("", "notify_open_pregnancy_baby_detail")
                                RxBus.get().post("single_baby_update", baby?.uuid)
                            }
                        }
                )
    }
}
