/*
 * Shows a baby page header: a horizontally scrolling strip of dates, height, weight and a tip for
 * the selected date, a greeting, an avatar and a spinning audio button. setData builds the date
 * list (2190 days from birth for a born baby, 281 pregnancy days otherwise), records where today
 * sits in it and scrolls there. Each change of the centred item updates the labels and
 * selectedDate, then schedules a delayed refresh. The refresh reloads growth info through
 * BabyGrowthHelper and reports the date to dateChangeSelectedCallBack. The rotation animation
 * starts once the audio button is laid out after attach, and stops on detach.
 */
package com.meltatec.teflylife.ui.baby

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.babyAgeText
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import com.yarolegovich.discretescrollview.DiscreteScrollView

import java.util.ArrayList

import javax.inject.Inject

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate

import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent
import com.hwangjr.rxbus.RxBus

/**
 * Registers itself as the scroll view's item-changed listener, so scrolling the strip drives
 * onCurrentItemChanged below.
 */
class BabyHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DiscreteScrollView.OnItemChangedListener<BabyDateAdapter.DateViewHolder> {

    var baby: Baby? = null
    /**
     * List index of today's entry, as reported by loadDates; when today is outside the built range
     * it points at the entry for the latest day.
     */
    private var todayPosition = 0
    /**
     * Index of the centred entry; compared with todayPosition to decide whether the back-to-today
     * button shows.
     */
    private var currentPosition = 0
    var list: ArrayList<DateEntity>? = null
    var dateChangeSelectedCallBack: ((LocalDate) -> Unit)? = null

    /**
     * Date that growth info is loaded for; starts as today and follows the centred entry in
     * updateDisplay.
     */
    private var selectedDate = LocalDate.now()
    /**
     * Posted with a delay and cancelled on each new selection, so fast scrolling produces a single
     * refresh.
     */
    private val refreshRunnable = Runnable { refresh() }
    private var adapter: BabyDateAdapter? = null

    lateinit var api: Api
        @Inject set

    init {
        LayoutInflater.from(context).inflate(R.layout.view_baby_page_header, this)
        App.getApi().inject(this)

        // currentPosition is set before scrolling, so if the scroll view then reports
        // todayPosition, onCurrentItemChanged finds it equal and returns without logging the
        // analytics event.
        findViewById<TextView>(ViewIds.tvBackToToday).setOnThrottledClick {
            currentPosition = todayPosition
            updateDisplay()
            findViewById<DiscreteScrollView>(ViewIds.dateScrollView).scrollToPosition(todayPosition)
            findViewById<TextView>(ViewIds.tvBackToToday).setVisibleOrGone { false }
        }

        adapter = BabyDateAdapter()
        findViewById<RecyclerView>(ViewIds.dateScrollView).adapter = adapter
        findViewById<DiscreteScrollView>(ViewIds.dateScrollView).setSlideOnFling(true)
        findViewById<DiscreteScrollView>(ViewIds.dateScrollView).addOnItemChangedListener(this)
        findViewById<DiscreteScrollView>(ViewIds.dateScrollView).setItemTransitionTimeMillis(120)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RxBus.get().register(this)
        // The animating flag stops a second layout listener being added while the rotation is
        // already running.
        if (!animating) {
            findViewById<ImageView>(ViewIds.ivBabySongPregnancy)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    startRotation()
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // removeGlobalOnLayoutListener. The listener is removed after its first call,
                    // so startRotation runs once per attach.
                    if (Build.VERSION.SDK_INT >= 16) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                }
            })
        }
    }

    /**
     * Cancelling the animator and clearing animating lets the next attach start the rotation
     * again.
     */
    override fun onDetachedFromWindow() {
        runSafely { RxBus.get().unregister(this) }
        rotateAnimator?.cancel()
        animating = false
        super.onDetachedFromWindow()
    }

    fun setData(baby: Baby) {
        DebugLog.verbose("bbb", "setData start")
        if (this.baby != null) {
            // An equal baby returns early, so repeated setData calls with unchanged data neither
            // rebind the info nor rebuild the 2190-entry list.
            if (!BabyRepository.hasBabyChanged(this.baby!!, baby)) {
                return
            }
        }

        this.baby = baby
        if (baby.isBorn()) {
            bindBaby(selectedDate)
        } else {
            updatePregnancyProgress(selectedDate)
        }

        // loadDates calls back synchronously, so the list and todayPosition are set before setData
        // returns.
        this.loadDates { list, position ->
            this.todayPosition = position
            this.list = list
            adapter?.setDates(list)
            findViewById<DiscreteScrollView>(ViewIds.dateScrollView).scrollToPosition(position)
        }

        DebugLog.verbose("bbb", "setData end")
    }

    /**
     * Redraws the date items, reloads the born or pregnancy info for selectedDate, then passes
     * that date to the callback.
     */
    private fun refresh() {
        if (baby == null) return
        findViewById<RecyclerView>(ViewIds.dateScrollView)?.adapter?.notifyDataSetChanged()

        if (baby!!.isBorn()) {
            bindBaby(selectedDate)
        } else {
            updatePregnancyProgress(selectedDate)
        }

        dateChangeSelectedCallBack?.invoke(selectedDate)
    }

    /**
     * Each call cancels any pending refresh and posts a new one, so the refresh runs 400 ms after
     * the last selection; for example, five item changes within 300 ms lead to one refresh.
     */
    private fun updateDisplay() {
        if (list != null) {
            val d = list!![currentPosition]
            if (d != null) {
                findViewById<TextView>(ViewIds.tvTime).text = d.title
                findViewById<TextView>(ViewIds.tvDate).text = "${d.date}"
                // An entry without a date keeps the previously selected date.
                if (d.date != null) {
                    selectedDate = d.date!!
                }
                findViewById<DiscreteScrollView>(ViewIds.dateScrollView).removeCallbacks(refreshRunnable)
                findViewById<DiscreteScrollView>(ViewIds.dateScrollView).postDelayed(refreshRunnable, 400)
            }
        }

        // Runs even when list is null, so the button state always matches the two positions.
        findViewById<TextView>(ViewIds.tvBackToToday).setVisibleOrGone { currentPosition != todayPosition }
    }


    override fun onCurrentItemChanged(viewHolder: BabyDateAdapter.DateViewHolder?, position: Int) {
        DebugLog.verbose("bbb", "----- onCurrentItemChanged --------$position")
        // Repeated callbacks for the same position are ignored, so neither the display nor the
        // analytics event fires twice.
        if (currentPosition == position) return
        currentPosition = position
        updateDisplay()
        AnalyticsTracker.logEvent(context, AnalyticsEvent.baby_page_change_current_date)
    }

    // Builds the date list and reports it together with the list position of today.
    private fun loadDates(onLoaded: (list: ArrayList<DateEntity>, todayPosition: Int) -> Unit) {
        // Nothing is reported when baby is null. For a born baby with no birthday the list stays
        // empty and the position is 0.
        baby?.let {
            val list = arrayListOf<DateEntity>()
            var position = 0
            if (baby!!.isBorn()) {
                val date = baby!!.getBirthDayAsLocalDate()
                if (date != null) {
                    val index = when {
                        App.isAscendingOrder() -> 0..2189
                        else -> 2189 downTo 0
                    }

                    position = when {
                        App.isAscendingOrder() -> 2189
                        else -> 0
                    }

                    // Ascending order puts day i at index i, and a mirrored order puts it at 2189
                    // - i. For example, today being day 10 after birth gives position 10, or 2179
                    // when mirrored.
                    if (App.isAscendingOrder()) {
                        for (i in index) {
                            val todayPos = addBornDay(date, i, list)
                            if (todayPos > -1) position = todayPos
                        }
                    } else {
                        // the list runs backwards, so the position is mirrored
                        for (i in index) {
                            val todayPos = addBornDay(date, i, list)
                            if (todayPos > -1) position = 2189 - todayPos
                        }
                    }
                }

            } else {
                // Pregnancy days 1..281 are counted from pregnancyBabyLocalDate. The default
                // position of 280 ascending, or 0 mirrored, is the entry for day 281 in both
                // orders.
                val pregnancyBabyLocalDate = baby!!.pregnancyBabyLocalDate
                val index = when {
                    App.isAscendingOrder() -> 1..281
                    else -> 281 downTo 1
                }

                position = when {
                    App.isAscendingOrder() -> 280
                    else -> 0
                }

                if (App.isAscendingOrder()) {
                    // pregnancy days start at 1, list positions at 0
                    for (i in index) {
                        val todayPos = addPregnancyDay(pregnancyBabyLocalDate, i, list)
                        if (todayPos > -1) position = todayPos - 1
                    }
                } else {
                    // Day i lands at index 281 - i here. For example, today as day 100 gives
                    // position 181, and 99 in ascending order.
                    for (i in index) {
                        val todayPos = addPregnancyDay(pregnancyBabyLocalDate, i, list)
                        if (todayPos > -1) position = 281 - todayPos
                    }
                }
            }

            onLoaded.invoke(
                list, position
            )
        }
    }

    /**
     * Returns the day number, not the list index, when the day is today, and -1 otherwise;
     * loadDates converts it to an index. When date is null, every entry has a null date and none
     * matches today.
     */
    private fun addPregnancyDay(date: LocalDate?, index: Int, list: ArrayList<DateEntity>): Int {
        val day = date?.plusDays(index)
        val result = PregnancyFormatter.formatGestation(index, false)

        val todayPos = if (day == LocalDate.now()) {
            findViewById<TextView>(ViewIds.tvDate).text = "$day"
            index
        } else -1

        list.add(DateEntity(result, day))
        return todayPos
    }

    /**
     * Labels the day with babyAgeText relative to birth. As a side effect it writes today's date
     * into tvDate when it meets today.
     */
    private fun addBornDay(date: LocalDate, index: Int, list: ArrayList<DateEntity>): Int {
        val day = date.plusDays(index)
        val result = babyAgeText(day, date)

        val todayPos = if (day == LocalDate.now()) {
            findViewById<TextView>(ViewIds.tvDate).text = day.toString()
            index
        } else -1

        list.add(DateEntity(result, day))
        return todayPos
    }

    /**
     * Counts days from 281 days before the due date up to the given date, or today if date is
     * null. The tip prefix shows days % 7 with 0 shown as 7: day 15 gives "1" and day 14 gives
     * "7". Nothing loads without a due date.
     */
    private fun updatePregnancyProgress(date: LocalDate?) {
        val dueDate = baby?.dueDateAsLocalDate ?: return
        val end = date ?: LocalDate.now()
        val babyBirthDay = dueDate.minusDays(281)
        val days = Days.daysBetween(babyBirthDay, end).days
        BabyGrowthHelper.loadWeekData(context, days, true) { height, weight, textStr ->
            applyInfo(height, weight, textStr?.let {
                ResourceUtils.getFormattedString(R.string.tips_title, if (days % 7 == 0) "7" else "${days % 7}") + it
            }, date)
        }
    }

    /**
     * Loads height, weight and tip ranges for a born baby at the given date and hands them to
     * applyInfo.
     */
    private fun bindBaby(date: LocalDate?) {
        baby?.let {
            BabyGrowthHelper.loadRanges(baby!!, context!!, date) { height, weight, tip ->
                applyInfo(height, weight, tip, date)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun applyInfo(height: String?, weight: String?, tip: String?, date: LocalDate?) {

        baby?.let { baby ->
            findViewById<TextView>(ViewIds.tvHeight).text = if (height == null || height.isEmpty()) "--" else height
            findViewById<TextView>(ViewIds.tvWeight).text = if (weight == null || weight.isEmpty()) "--" else weight
            findViewById<TextView>(ViewIds.tvTip).setVisibleOrGone {
                tip != null && tip.isNotEmpty()
            }
            findViewById<TextView>(ViewIds.tvTip).text = tip

            findViewById<ImageView>(ViewIds.ivBabySongPregnancy).setOnThrottledClick {
                // The "from" argument is "1" for a born baby and "0" for a pregnancy. The listener
                // is replaced on every applyInfo call.
                AnalyticsTracker.logEventWithArguments(context, AnalyticsEvent.audio_home_click, Argument("from", if (baby.isBorn()) "1" else "0"))
                AppNavigator.startAudioList(it.context)
            }

            findViewById<TextView>(ViewIds.tvGreet).text = if (TimeUtils.classifyMonth(DateTime.now().hourOfDay().get()) == 1) {
                val relation = baby.relationShip
                if (relation != Relation.other) {
                    ResourceUtils.getFormattedString(R.string.morning_greeting_format, relation.getShortName() ?: relation.getName())
                } else {
                    ResourceUtils.getString3(R.string.morning_greeting_common)
                }
            } else {
                val relation = baby.relationShip
                if (relation != Relation.other) {
                    ResourceUtils.getFormattedString(R.string.afternoon_greeting_format, relation.getShortName() ?: relation.getName())
                } else {
                    ResourceUtils.getString3(R.string.afternoon_greeting_common)
                }
            }

            if (baby.isBorn()) {
                findViewById<TextView>(ViewIds.tvName).text = baby.name
                findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar).hierarchy.setPlaceholderImage(R.drawable.ic_placeholder_baby)
                // An empty or missing avatar URL shows the placeholder drawable instead.
                if (!baby.avatar.isNullOrEmpty()) {
                    findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar).setImageURI(baby.avatar)
                } else {
                    findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar).setImageResource(R.drawable.ic_placeholder_baby)
                }

                findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar).setOnThrottledClick {
                    val id = baby.id
                    // Without an id, the avatar click does nothing.
                    if (id != null) {
                        AppNavigator.startBabyDetail(context, id)
                    }
                }
            } else {
                baby.dueDateAsLocalDate?.let { dueDate ->
                    date?.let { d ->
                        var daysToBirth = TimeUtils.daysBetween(d, dueDate).coerceAtMost(281).coerceAtLeast(0)
                        findViewById<TextView>(ViewIds.tvName).text = ResourceUtils.getFormattedString(R.string.distance_to_birth, TimeUtils.formatDaysAge(daysToBirth))
                    }
                }
                // The avatar shows the week image for the pregnancy weeks reached at date.
                baby.getPregnancyBabyDate(date)?.let { l ->
                    findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar)
                        .hierarchy.setPlaceholderImage(R.drawable.ic_placeholder_pregnancy_week)
                    findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar)
                        .loadUrl(PregnancyFormatter.getBabyImageUrl(l.weeks))
                }

                findViewById<SimpleDraweeView>(ViewIds.ivBabyAvatar).setOnThrottledClick {
                    if (baby.id != null) {
                        AppNavigator.startPregnancyBabyDetail(context, baby.uuid)
                    }
                }
            }
        }
    }

    /**
     * Created once on first start and reused across attach and detach; cancel leaves it ready to
     * start again.
     */
    private var rotateAnimator: ObjectAnimator? = null

    /**
     * Spins the audio button about a pivot 20 dp in from its top-left corner, one full turn every
     * 2 s at constant speed, repeating indefinitely.
     */
    fun startRotation() {
        if (rotateAnimator == null) {
            val corner = findViewById<ImageView>(ViewIds.ivBabySongPregnancy).context.dpToPx(20f).toFloat()

            findViewById<ImageView>(ViewIds.ivBabySongPregnancy).pivotX = corner
            findViewById<ImageView>(ViewIds.ivBabySongPregnancy).pivotY = corner
            rotateAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.ivBabySongPregnancy), "rotation", 0f, 360f)
            rotateAnimator?.duration = 2000
            rotateAnimator?.interpolator = LinearInterpolator()
            rotateAnimator?.repeatCount = ValueAnimator.INFINITE
        }
        rotateAnimator?.start()
        animating = true
    }

    /**
     * True from startRotation until detach; onAttachedToWindow reads it to avoid scheduling
     * another start.
     */
    private var animating = false
}
