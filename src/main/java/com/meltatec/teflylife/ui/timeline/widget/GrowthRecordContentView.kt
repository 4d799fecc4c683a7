/*
 * Shows a baby growth record as a timeline item: the content layout is inflated, and bindContent
 * fills it from the post's growthRecord. Height and weight appear as formatted decimals. The
 * change block shows absolute deltas and signals each direction through the selected state of a
 * title, value and unit trio. Clicks open the baby's development record or its growth chart.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setAllSelected
import com.meltatec.teflylife.base.setGoneWhen
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.growthRecord
import com.meltatec.teflylife.ui.record.DevRecordActivity
import com.meltatec.teflylife.utils.formatDecimal
import com.meltatec.teflylife.utils.getQuantityString
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.layout_post_growth_record_content.view.*
import kotlin.math.abs

class GrowthRecordContentView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TimelineItemView(context, attrs, defStyleAttr) {

    override fun createContentView(parent: ViewGroup): View {
        // Inflated with attachToRoot false, so the view is only returned here and attaching it is
        // left to the caller.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_post_growth_record_content, parent, false)
        return view
    }

    override fun bindContent(baby: Baby, post: Post, position: Int) {
        // The whole item is tied to whether growthRecord exists; every step below runs only when
        // it does.
        setGoneWhen(this) { post.growthRecord == null }
        post.growthRecord?.let {
            tvGrowthRecordValueRange.text = getQuantityString(
                R.plurals.baby_growth_record_change_range_format,
                it.deltaDate
            )

            tvBodyHeight.text = formatDecimal(it.height)
            tvBodyWeight.text = formatDecimal(it.weight)

            // The change block is tied to the first record or a negative deltaDate; a deltaDate of
            // 0 does not meet this condition.
            setGoneWhen(layoutGrowthRecordChange) { it.isFirst || it.deltaDate < 0 }

            // abs drops the sign, so deltas of -1.5 and 1.5 give the same text; the direction is
            // carried only by the selected state set below.
            tvGrowthRecordHeightChange.text = formatDecimal(abs(it.deltaHeight))
            tvGrowthRecordWeightChange.text = formatDecimal(abs(it.deltaWeight))
            setAllSelected(
                arrayOf(
                    tvGrowthRecordHeightTitle,
                    tvGrowthRecordHeightChange,
                    tvHeightChangeUnit
                )
            ) {
                // Only a strictly positive delta selects the trio, so zero and a decrease look the
                // same.
                it.deltaHeight > 0
            }

            setAllSelected(
                arrayOf(
                    tvGrowthRecordWeightTitle,
                    tvGrowthRecordWeightChange,
                    tvWeightChangeUnit
                )
            ) {
                it.deltaWeight > 0
            }

            // Listeners are set again on every bind, replacing earlier ones so a reused view acts
            // on the current baby; a baby with no id makes the click do nothing.
            this.setOnClickListener {
                val babyId = baby.id ?: return@setOnClickListener
                AppNavigator.startDevRecord(context, babyId)
            }

            tvViewGrowthRecordChart.setOnClickListener {
                val babyId = baby.id ?: return@setOnClickListener
                AppNavigator.startDevRecordChart(
                    context,
                    babyId,
                    DevRecordActivity.getGrowthChartType()
                )
            }

            ivTimeLinePoint.setImageResource(R.drawable.time_line_blue_point)
        }
    }

}
