/*
 * Shows ultrasound reference data for one baby's pregnancy and lets the user switch weeks from a
 * popup. onCreate finds the baby by the "baby_uuid" extra and parses the bundled raw JSON into an
 * UltrasoundBInfo with the injected Gson. It then works out the current week from the pregnancy
 * date and passes both to UltrasoundBAdapter. When the adapter reports a tap on a week label, a
 * WeekPickerPopup opens. Its callbacks flip the arrow icon, relabel the row, update the adapter
 * and fade the shared bgShadow overlay.
 */
package com.meltatec.teflylife.ui.ultrasoundb

import android.animation.Animator
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.UltrasoundBInfo
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_ultrasound_b.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper
import com.google.gson.Gson

class UltrasoundBActivity : ToolbarActivity() {

    /**
     * Filled by App.api.inject in onCreate, so it must not be read before that call runs.
     */
    @Inject
    lateinit var gson: Gson

    private lateinit var baby: Baby
    private var adapter: UltrasoundBAdapter? = null
    private var ultrasoundInfo: UltrasoundBInfo? = null

    /**
     * Kept when the baby has no pregnancy date; 6 is also the first week the picker offers.
     */
    private var currentWeek = 6


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ultrasound_b)
        // Must run before the parsing below, which reads gson.
        App.api.inject(this)
        setTitle(R.string.ultrasound_b)

        val uuid = intent.getStringExtra("baby_uuid")

        // Without a uuid there is no baby to look up, so the screen closes at once.
        if (uuid == null || uuid.isEmpty()) {
            finish()
            return
        }

        // If no Baby matches, onCreate returns without finishing, so the list, the picker and the
        // analytics event below are never set up.
        baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", uuid) } ?: return


        // Any read or parse error is only printed; ultrasoundInfo then stays null and the list
        // block below is skipped.
        try {
            val stream: InputStream? = resources?.openRawResource(R.raw.ultrasound_b)
            val streamReader = BufferedReader(InputStreamReader(stream))
            // UltrasoundBInfoType supplies the generic Type that Gson needs to build an
            // UltrasoundBInfo.
            ultrasoundInfo = with(gson) { fromJson(streamReader, UltrasoundBInfoType().getType()) }
            DebugLog.verbose("UltrasoundB", "ultrasoundBInfo : $ultrasoundInfo")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val babyDate = baby.getPregnancyBabyDate()

        babyDate?.let {
            // For example, 12 weeks and 3 days gives week 13, while exactly 12 weeks and 0 days
            // stays at 12.
            val days = it.daysWithoutWeeks()
            val wks = it.weeks
            // a started week counts as the next one
            currentWeek = if (days > 0) wks + 1 else wks
            DebugLog.verbose("UltrasoundB", "realWeeks : $currentWeek")
        }

        ultrasoundInfo?.let {
            adapter = UltrasoundBAdapter(currentWeek, it)
            rvUltrasoundB.run {
                layoutManager = LinearLayoutManager(this@UltrasoundBActivity).apply {
                    orientation = RecyclerView.VERTICAL
                }
                adapter = this@UltrasoundBActivity.adapter
            }
            // Each tap builds a new popup under the tapped label, seeded with the adapter's
            // pregnancyWeek or, if that is null, currentWeek. Picking a week rewrites the label
            // and calls setItem. On show, the visibility callback fades bgShadow from alpha 0.2 to
            // 1 over 100 ms, and on hide from 1 to 0.2.
            adapter?.statusClickListener = { tvPregnancyWeek, ivArrow ->
                ivArrow.setImageResource(R.drawable.vc_ultrasound_b_arrow_up)

                bgShadow.visibility = View.VISIBLE
                val popup = WeekPickerPopup(this, tvPregnancyWeek, adapter?.pregnancyWeek ?: currentWeek)
                popup.dismissCallback = {
                    ivArrow.setImageResource(R.drawable.vc_ultrasound_b_arrow_down)
                }
                popup.weekSelectedCallback = {
                    tvPregnancyWeek.text = ResourceUtils.getFormattedString(R.string.pregnancy_week_index, it.toString())
                    adapter?.setItem(it)

                }
                popup.visibilityCallback = {
                    bgShadow.visibility = View.VISIBLE
                    bgShadow.alpha = (if (it) 0.2f else 1f)

                    bgShadow.animate().setDuration(100).alpha((if (it) 1f else 0.2f)).setListener(object : Animator.AnimatorListener {
                        // Only onAnimationEnd does any work; the other overrides exist because the
                        // interface requires them.
                        override fun onAnimationRepeat(p0: Animator?) {
                        }

                        // The captured it is the popup's visibility flag, so the overlay ends
                        // visible after a show and gone after a dismiss.
                        override fun onAnimationEnd(p0: Animator) {
                            bgShadow.setVisibleOrGone { it }
                        }

                        override fun onAnimationCancel(p0: Animator?) {
                        }

                        override fun onAnimationStart(p0: Animator?) {
                        }
                    }).start()
                }
                popup.show()
            }
        }

        // Reached only when the baby was found; the early returns above skip it.
        AnalyticsTracker.logEvent(this, AnalyticsEvent.ultrasound_enter)

    }
}
