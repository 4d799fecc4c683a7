/*
 * Shows weekly pregnancy tips for either the baby or the mother, with a 40-page image pager above
 * a tip list. The pager position is a zero-based week that drives both the week caption and a
 * fresh tip load through setWeekText. The starting week and mode come from the intent, and
 * CoverAdapter maps each page to an image path via PregnancyFormatter.
 */
package com.meltatec.teflylife.ui.pregnancy.weekly

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.forum.NormalPhotoViewActivity
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.ui.widget.CachedPagerAdapter
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadUri
import com.meltatec.teflylife.utils.setOnPageSelected
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_pregnancy_tips.*
import kotlinx.android.synthetic.main.layout_pregnancy_tips_cover.view.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.bindLifecycle

class PregnancyTipsActivity : ToolbarActivity() {
    private lateinit var tipsAdapter: TipsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pregnancy_tips)

        // is_baby selects baby or mom content throughout the screen; week defaults to 0, the first
        // page.
        val isBaby = intent.getBooleanExtra("is_baby", false)
        val week = intent.getIntExtra("week", 0)
        setTitle(if (isBaby) R.string.baby_status else R.string.mom_status)

        tipsAdapter = TipsAdapter()
        rvTips.layoutManager = LinearLayoutManager(this)
        rvTips.adapter = tipsAdapter

        vpImages.adapter = CoverAdapter(isBaby)
        // Jumps to the start page before the page listener is set, so the direct setWeekText call,
        // not the listener, loads the first caption and tips.
        vpImages.setCurrentItem(week, false)
        setWeekText(week, isBaby)

        // Each page change reloads tips for the new page and logs an analytics event with from set
        // to 1 for baby and 0 for mom.
        vpImages.setOnPageSelected { position ->
            setWeekText(position, isBaby)
            AnalyticsTracker.logEventWithArguments(this,
                AnalyticsEvent.pregnancy_weekly_tips_switch, Argument("from", if (isBaby) "1" else "0"))
        }
    }

    private fun setWeekText(week: Int, isBaby: Boolean) {
        // Pages are zero-based, so page 0 is shown as week 1.
        tvWeek.text = ResourceUtils.getFormattedString(R.string.pregnancy_week_format, week + 1)
        loadTips(week, isBaby)
    }

    /**
     * Baby tips are fetched by row and mom tips by day for the same week index. The work runs on
     * the io scheduler and is tied to this activity through bindLifecycle, and the resulting list
     * is handed to tipsAdapter on the main thread.
     */
    private fun loadTips(week: Int, isBaby: Boolean) {
        if (isBaby) {
            PregnancyTips.instance.getWeekTipsByRow(this, week).bindLifecycle(this).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<String>> { tipsAdapter.setTips(it) })
        } else {
            PregnancyTips.instance.getWeekTipsByDay(this, week).bindLifecycle(this).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<String>> { tipsAdapter.setTips(it) })
        }
    }

    /**
     * createView builds each page view and bindView fills it for a position; isBaby chooses both
     * the image set and the mom-only styling.
     */
    class CoverAdapter(private val isBaby: Boolean) : CachedPagerAdapter() {
        override fun createView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_pregnancy_tips_cover, container, false)
            // Only mom covers get the bordered rounded background.
            if (!isBaby) {
                view.sdvCover.setBackgroundResource(R.drawable.shape_rect_board_10dp)
            }
            return view
        }

        override fun bindView(view: View, position: Int) {
            val coverUrl = if (isBaby) PregnancyFormatter.getBabyImageUrl(position) else PregnancyFormatter.getMomImageUrl(position)
            loadUri(view.sdvCover, Uri.parse(coverUrl))
            // Tapping a cover opens the photo viewer with that single image at index 0.
            view.setOnThrottledClick {
                NormalPhotoViewActivity.start(view.context, arrayListOf(Uri.parse(coverUrl)), 0, false)
            }
        }

        /**
         * A fixed 40 pages, positions 0 to 39, covers every mom image; for the baby image,
         * position 39 clamps to week 39.
         */
        override fun getCount(): Int {
            return 40
        }
    }
}
