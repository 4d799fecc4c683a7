/*
 * Lets the user pick father or mother for a new baby, then saves that baby locally and opens the
 * home timeline. onCreate reads gender, birthday, the born flag and the source value from the
 * launching Intent. If gender or a LocalDate birthday is missing, the activity finishes at once;
 * otherwise both relation buttons lead to createBaby. createBaby builds and saves a Baby on the io
 * scheduler, then on the main thread logs analytics, navigates home and starts SyncService. The
 * submitting flag and a non-cancelable dialog cover the whole save and are reset on both success
 * and error.
 */
package com.meltatec.teflylife.ui.addbaby

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.FrameLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.login.FirstStartAware
import com.meltatec.teflylife.ui.splash.AppNavigator as SplashHelper
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import org.joda.time.LocalDate
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.Observable
import unnamed.RealmHelper
import io.reactivex.schedulers.Schedulers
import unnamed.bindLifecycle
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class SelectRelationActivity : ToolbarActivity(), FirstStartAware {

    // Prevents creating the baby twice on repeated taps
    private val submitting = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_relation)
        setTitle(R.string.set_baby_relation)
        val gender = intent.getStringExtra("gender")
        val birthday = intent.getSerializableExtra("birthday")
        // Defaults to true when the extra is absent, so createBaby then stores the date as a
        // birthday rather than a due date.
        val isBorn = intent.getBooleanExtra("is_born", true)
        // Defaults to 0 when absent; it is only passed to analytics events as a string.
        val from = intent.getIntExtra("from", 0)
        // The is-check smart-casts birthday to LocalDate for createBaby.
        if (gender != null && birthday != null && birthday is LocalDate) {
            // valueOf throws IllegalArgumentException unless gender exactly matches a Sex constant
            // name.
            val sex = Sex.valueOf(gender)
            // Sex.boy uses the male_baby string and any other Sex uses female_baby; the name is
            // only stored when isBorn is true.
            val name = ResourceUtils.getString(if (sex == Sex.boy) R.string.male_baby else R.string.female_baby)
            findViewById<FrameLayout>(ViewIds.tvFather).setOnThrottledClick {
                // Both buttons share this flag, so only the first tap on either starts a create.
                // It is cleared when the create succeeds or fails.
                if (submitting.compareAndSet(false, true)) {
                    // The relationship argument is "1" for father here and "0" for mother below.
                    AnalyticsTracker.logEventWithArguments(
                        this@SelectRelationActivity, AnalyticsEvent.set_f_or_m,
                        Argument("relationship", "1"),
                        Argument("from", from.toString())
                    )
                    createBaby(name, sex, birthday, Relation.father, isBorn, from)
                }
            }
            findViewById<FrameLayout>(ViewIds.tvMother).setOnThrottledClick {
                if (submitting.compareAndSet(false, true)) {
                    AnalyticsTracker.logEventWithArguments(
                        this@SelectRelationActivity, AnalyticsEvent.set_f_or_m,
                        Argument("relationship", "0"),
                        Argument("from", from.toString())
                    )
                    createBaby(name, sex, birthday, Relation.mother, isBorn, from)
                }
            }
        } else {
            finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun createBaby(
        name: String,
        sex: Sex,
        date: LocalDate,
        relation: Relation,
        isBorn: Boolean,
        from: Int
    ) {
        // Non-cancelable so the user cannot leave while the save runs. It is dismissed when the
        // save succeeds or fails.
        val dialog = NonCancelableDialog(this)
        dialog.show()
        // Because of subscribeOn, this body runs on the io scheduler; the delay holds the emission
        // back 500 ms, so the dialog stays up for the save time plus 500 ms.
        Observable.create<Baby> { emitter ->
                if (!UserHelper.instance.isLoggedIn()) {
                    UserHelper.instance.createLocalMySelf()
                }
                val baby = Baby()
                baby.setCreator(1)
                baby.setPrivilege("admin")
                baby.setBorn(isBorn)
                // A born baby gets a birthday, gender and name. An unborn baby gets only a due
                // date, so sex and the default name are not stored.
                if (isBorn) {
                    baby.setBirthdayLocalDate(date)
                    baby.setGender(sex)
                    baby.setName(name)
                } else {
                    baby.setDueDateLocalDate(date)
                }
                baby.setRelationShip(relation)
                // Saved with needCreate status; SyncService is started only after this save has
                // emitted successfully.
                baby.setSyncStatus(SyncStatus.needCreate)
                RealmHelper.save(baby)
                emitter.onNext(baby)
                emitter.onComplete()
            }
            .delay(500, TimeUnit.MILLISECONDS)
            .bindLifecycle(this).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baby ->
                dialog.dismiss()
                submitting.set(false)
                AnalyticsTracker.logEvent(
                    this@SelectRelationActivity,
                    AnalyticsEvent.addbaby_s
                )
                // The type argument is "0" for a born baby and "1" for a pregnancy.
                AnalyticsTracker.logEventWithArguments(
                    this@SelectRelationActivity,
                    AnalyticsEvent.create_baby,
                    Argument("type", if (baby.isBorn) "0" else "1"),
                    Argument("from", from.toString())
                )
                SplashHelper.markSplashGuideShown()
                // Home opens on the uuid of the baby that was just saved.
                AppNavigator.startHomeWithTimeline(
                    this@SelectRelationActivity,
                    baby.uuid,
                    canAttach(this@SelectRelationActivity)
                )
                SyncService.startSync(this)
            }, {
                // On any error, the dialog is closed and the flag is cleared so another tap can
                // retry; no message is shown.
                dialog.dismiss()
                submitting.set(false)
            })
    }
}
