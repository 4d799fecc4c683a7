/*
 * Shows a sheet of baby or pregnancy milestone events and returns the one the user picks to the
 * caller as a Parcels-wrapped "baby_event" extra with RESULT_OK. The launching intent's
 * "is_pregnancy" flag chooses both the indicator's event list and the Realm query behind
 * babyEvents, and "selected_tag" goes to the indicator view. The sheet slides up on start and
 * slides down before closing. Picking a default-custom entry hides the sheet but keeps the
 * activity open, then shows a dialog where the user types a title. The dialog reuses a stored
 * event with that tag or saves a new custom one, and every dismissal of the dialog finishes the
 * activity.
 */
package com.meltatec.teflylife.ui.bigevent

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meltatec.teflylife.ui.bigevent.widget.BabyEventsIndicatorView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.createAlertBuilder
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import org.parceler.Parcels
import unnamed.RealmHelper
import unnamed.bindLifecycle
import java.util.concurrent.TimeUnit

class SelectEventActivity : BaseActivity() {

    /**
     * Read from the launching intent in onCreate and passed to the indicator view, which receives
     * it alongside the event list.
     */
    private var selectedTag: String? = null
    /**
     * Built on the first call to showAddEventDialog and reused on later calls.
     */
    private var dialog: AlertDialog? = null
    /**
     * Assigned when the dialog is first built and run 300 ms after each show, so the keyboard
     * opens only once the dialog is on screen.
     */
    var showKeyboardAction:(() -> Unit) ? = null
        private set

    /**
     * Keeps the dialog's view so the text field can be looked up later, when the delayed keyboard
     * call runs.
     */
    class ShowKeyboardAction(private val view: View): () -> Unit {
        override fun invoke() {
            AppUtils.showKeyboard(view.findViewById<EditText>(ViewIds.etEnterFirst))
        }
    }

    /**
     * Must be set before babyEvents is first read, because the lazy query captures this value
     * once.
     */
    private var pregnancyMode : Boolean = false

    /**
     * Evaluated on the first add-button click and cached after that, so events saved later in this
     * activity are not in the list.
     */
    private val babyEvents: List<BabyEvent> by lazy {
        RealmHelper.query(BabyEvent()) {
            it.equalTo("isPregnancy", pregnancyMode)
        }
    }

    private fun showAddEventDialog() {
        if(null == dialog) {
            val dialogView =
                layoutInflater.inflate(R.layout.layout_add_custom_event, null, false)
            if(pregnancyMode){
                dialogView.findViewById<LinearLayout>(ViewIds.layoutAddCustomEvent).setBackgroundResource(R.drawable.ic_add_custom_event_accent)
                dialogView.findViewById<EditText>(ViewIds.etEnterFirst).setBackgroundResource(R.drawable.shape_add_event_accent)
                dialogView.findViewById<Button>(ViewIds.tvAddEvent).setBackgroundResource(R.drawable.selector_add_pregnancy_post)
                dialogView.findViewById<EditText>(ViewIds.etEnterFirst).setHint(R.string.first_time_enter_pregnancy)
            }
            // Finishes directly without animateOut, because the container already slid out when
            // the dialog opened.
            dialogView.findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
                AppUtils.hideKeyboard(dialogView.findViewById<View>(ViewIds.etEnterFirst))
                finish()
            }
            dialogView.findViewById<Button>(ViewIds.tvAddEvent).setOnThrottledClick {
                AnalyticsTracker.logEvent(this,AnalyticsEvent.bms_edit_save)

                // The typed text goes through ResourceUtils.removeFirstTimePrefix before it is
                // matched or saved.
                val eventTitle = ResourceUtils.removeFirstTimePrefix(
                    dialogView.findViewById<EditText>(ViewIds.etEnterFirst).text.toString()
                )

                //already have
                var event = babyEvents.lastOrNull {
                    // Exact, case-sensitive tag match; if several stored events share the tag, the
                    // last one in query order is returned.
                    it.tag == eventTitle
                }

                // A new event's id is a fixed constant for the mode, and its tag holds the user's
                // title.
                if (null == event) {
                    //only custom
                    if(pregnancyMode){
                        event = BabyEvent(
                            id = BabyEvent.FIRST_PREAGNANCY_CUSTOM,
                            tag = eventTitle,
                            isPregnancy = true
                        )
                    }else{
                        event = BabyEvent(
                            id = BabyEvent.CUSTOM_ID,
                            tag = eventTitle,
                        )
                    }

                    // Saved before the result is returned, so later queries can find it by tag.
                    RealmHelper.save(event)
                }


                val intent = Intent()
                intent.putExtra(
                    "baby_event",
                    Parcels.wrap(event)
                )
                setResult(RESULT_OK, intent)
                // Dismissing runs the listener set below, which hides the keyboard and finishes,
                // and that delivers the result set just above.
                dialog?.dismiss()
            }
            // Keeps the add button's enabled state in step with whether the field has text.
            dialogView.findViewById<EditText>(ViewIds.etEnterFirst).addTextChangedListener(
                EventTextWatcher(dialogView)
            )

            val builder = createAlertBuilder(this)
            builder.setView(dialogView)
            // Back, an outside tap and the add button all end here, so the activity always closes
            // with the dialog; without a prior setResult, the caller gets the default result.
            builder.setOnDismissListener {
                AppUtils.hideKeyboard(dialogView.findViewById<View>(ViewIds.etEnterFirst))
                finish()
            }

            dialog = builder.create()
            this.showKeyboardAction = ShowKeyboardAction(dialogView)
        }

        dialog?.let {
            // Makes the window background transparent so only the custom layout shows.
            if(null != it.window){
                it.window!!.setBackgroundDrawableResource(R.color.transparent)
            }
            it.show()

            //show keyboard
            Observable.just(1).delay(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe {
                    // The 300 ms delay, observed on the main thread, lets the dialog attach before
                    // the keyboard request.
                    this.showKeyboardAction?.invoke()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_event)

        selectedTag = intent.getStringExtra("selected_tag")
        pregnancyMode = intent.getBooleanExtra("is_pregnancy", false)

        findViewById<BabyEventsIndicatorView>(ViewIds.babyIndicatorView).showEvents(
            eventList = BabyEvent.getBabyEventList(pregnancyMode),
            selectedTag = selectedTag
        )

        // The two default-custom ids open the add dialog; any other event is returned at once.
        findViewById<BabyEventsIndicatorView>(
            ViewIds.babyIndicatorView
        ).callback = {
            if ((it.id == BabyEvent.FIRST_PREAGNANCY_DEFAULT_CUSTOM) || (it.id == BabyEvent.DEFAULT_CUSTOM)) {
                AnalyticsTracker.logEvent(this,AnalyticsEvent.bms_edit_custom)
                // false keeps the activity alive behind the dialog and only hides the container.
                animateOut(false)
                showAddEventDialog()
            } else {
                AnalyticsTracker.logEvent(this,AnalyticsEvent.bms_edit_choose)
                val intent = Intent()
                if (it.tag == selectedTag) {
                    intent.putExtra(
                        "baby_event",
                        Parcels.wrap(it)
                    )
                } else {
                    intent.putExtra(
                        "baby_event",
                        Parcels.wrap(it)
                    )
                }

                setResult(RESULT_OK, intent)
                // The result is already set; the activity finishes in onAnimationEnd, 200 ms
                // later.
                animateOut(true)
            }
        }

        animateContainerIn()

        findViewById<ImageView>(ViewIds.iv_shade).setOnThrottledClick {
            onBackPressed()
        }

        if(pregnancyMode){
            findViewById<TextView>(ViewIds.tvTitleRight).setText(R.string.pregnancy_milestone)
        }
    }

    fun closeActivity(){
        finish()
    }

    /**
     * Slides the container up from one full screen height below its place over 300 ms; on a 1920
     * px tall screen, fromYDelta is 1920.
     */
    private fun animateContainerIn(){
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            dm.heightPixels.toFloat(),  // fromYDelta
            0f
        ) // toYDelta
        animation.duration = 300 // animation duration
        findViewById<LinearLayout>(ViewIds.layoutContainer).startAnimation(animation)
    }

    /**
     * The reverse slide, taking 200 ms; at the end the container is set to GONE so it does not
     * reappear in its laid-out position.
     */
    private fun animateOut(closeAfter: Boolean) {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            0f,  // fromYDelta
            dm.heightPixels.toFloat()
        ) // toYDelta
        animation.duration = 200 // animation duration

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<LinearLayout>(ViewIds.layoutContainer).visibility = View.GONE
                if(closeAfter){
                    closeActivity()
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}

        })
        findViewById<LinearLayout>(ViewIds.layoutContainer).startAnimation(animation)
    }

    /**
     * Back presses slide the sheet out first and then close.
     */
    override fun handleBackPressed() {
        animateOut(true)
    }

    override fun finish() {
        super.finish()

        // Called after super.finish() to turn off the default exit transition, since the sheet has
        // already slid away.
        overridePendingTransition(0, 0)
    }

    class EventTextWatcher(private val view: View) : TextWatcher {
        override fun beforeTextChanged(
            p0: CharSequence?,
            p1: Int,
            p2: Int,
            p3: Int
        ) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        /**
         * The button is enabled when the field holds any text, and whitespace counts as text.
         */
        override fun afterTextChanged(p0: Editable?) {
            view.findViewById<Button>(ViewIds.tvAddEvent).isEnabled =
                !view.findViewById<EditText>(ViewIds.etEnterFirst).text.isNullOrEmpty()
        }
    }

}
