/*
 * Shows a popup with four stage options, marks the current stage and reports the tapped one
 * through the callback before closing. A view's position in the views array is its only link to a
 * stage. Taps are mapped by index, and highlightStage selects by index, so both must keep the
 * order pregnancy, lactation, postpartum, baby.
 */
package com.meltatec.teflylife.ui.doeat

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClickAll
import com.meltatec.teflylife.ui.widget.BaseHeadPopup
import com.onemenaapp.teflylife.R

class StageSelectDialog(
        activity: Activity,
        savedInstanceState: Bundle?,
        private val currentStage: BabyStage,
        private val callback: (BabyStage) -> Unit
) : BaseHeadPopup(activity, savedInstanceState) {

    override fun getStatusBarHeight(): Int {
        // Converts 25 dp to pixels and drops the fraction.
        return activity.dpToPx( 25f).toInt()
    }

    override fun createContentView(savedInstanceState: Bundle?): View {
        val view = activity.layoutInflater.inflate(R.layout.layout_select_baby_stage, null, false)
        val views = arrayOf(
                view.findViewById<TextView>(ViewIds.tvStagePregnancy),
                view.findViewById<TextView>(ViewIds.tvStageLactation),
                view.findViewById<TextView>(ViewIds.tvStagePostpartum),
                view.findViewById<TextView>(ViewIds.tvStageBaby)
        )
        highlightStage(currentStage, views)
        views.setOnThrottledClickAll {
            // position in the views array decides the selected stage
            val index = views.indexOf(it)
            // For example, tapping tvStagePostpartum gives index 2, which is postpartum. indexOf
            // returns -1 for a view not in the array, and that falls through to baby.
            val stage = when (index) {
                0 -> BabyStage.pregnancy
                1 -> BabyStage.lactation
                2 -> BabyStage.postpartum
                3 -> BabyStage.baby
                else -> BabyStage.baby
            }
            // The callback runs before the highlight and dismiss, so it is always called even
            // though the popup then closes.
            callback(stage)
            highlightStage(stage, views)
            dismiss()
        }
        return view
    }

    /**
     * Sets isSelected to true on exactly one index and false on all others; for example, lactation
     * selects index 1. A missing view at that index leaves none selected.
     */
    private fun highlightStage(stage: BabyStage, views: Array<out View>) {
        when (stage) {
            BabyStage.pregnancy -> {
                views.forEachIndexed { i, view ->
                    view.isSelected = (i == 0)
                }
            }
            BabyStage.lactation -> {
                views.forEachIndexed { i, view ->
                    view.isSelected = (i == 1)
                }
            }
            BabyStage.postpartum -> {
                views.forEachIndexed { i, view ->
                    view.isSelected = (i == 2)
                }
            }
            BabyStage.baby -> {
                views.forEachIndexed { i, view ->
                    view.isSelected = (i == 3)
                }
            }
        }
    }

}
