/*
 * Turns an UltrasoundBInfo and a pregnancy week into a flat, typed row list for a RecyclerView: a
 * week header, that week's normal-range indicators, then a title and the remaining indicators
 * packed three to a row. buildItems fills items from pregnancyWeek and info when the adapter is
 * built and on every setItem call, and then the whole list is refreshed. Each row type maps to a
 * layout resource that also serves as its view type, and each holder fills its views through
 * BaseViewHolder.bind. Taps on indicator rows open the indicator detail screen, while taps on the
 * header go to statusClickListener.
 */
package com.meltatec.teflylife.ui.ultrasoundb

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.IndicatorInfo
import com.meltatec.teflylife.data.model.UltrasoundB
import com.meltatec.teflylife.data.model.UltrasoundBHeader
import com.meltatec.teflylife.data.model.UltrasoundBInfo
import com.meltatec.teflylife.data.model.UltrasoundBNormalRange
import com.meltatec.teflylife.data.model.UltrasoundBOtherIndicator
import com.meltatec.teflylife.data.model.UltrasoundBOtherIndicatorTitle
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.utils.ResourceUtils

/**
 * pregnancyWeek is public and mutable, but assigning it directly leaves items unchanged; setItem
 * both updates it and rebuilds the rows.
 */
class UltrasoundBAdapter(
    var pregnancyWeek: Int, private val info: UltrasoundBInfo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 动态列表数据 */
    private val items = ArrayList<UltrasoundB>()

    init {
        buildItems()
    }

    /** 设置怀孕周数，自动重新构建列表 */
    fun setItem(weekIndex: Int) {
        this.pregnancyWeek = weekIndex
        buildItems()
        // A full refresh is used because a rebuild may change both the row count and the type of
        // every row.
        notifyDataSetChanged()
    }

    /** 构建列表数据 */
    private fun buildItems() {
        items.clear()
        // 异常与极具边界（6周 到 39周外）情况 只展示 其他指标
        if (pregnancyWeek < 6 || pregnancyWeek > 39) {
            // Outside weeks 6 to 39 a header row is still added with the raw week number;
            // HeaderViewHolder then shows the select-week prompt and hides the normal-range tip.
            items.add(0, UltrasoundBHeader(pregnancyWeek.toString()))
        }
        // Collects this week's normal-range ids as "id," pairs, e.g. ids 3 and 8 give "3,8,", so
        // the other-indicator loop below can skip them.
        val normalRangeId = StringBuilder()
        // 正常对应时间的B超指标
        info.pregnancyWeek?.firstOrNull { it.pregnancyWeekIndex == pregnancyWeek.toString() }
            ?.let { pregnancyWeek ->
                val normalRangeList = ArrayList<UltrasoundB>()
                // A null normalRange list adds no range rows, but the header below is still
                // inserted for the matched week.
                pregnancyWeek.normalRange?.forEach {
                    normalRangeList.add(UltrasoundBNormalRange(it))
                    normalRangeId.append("${it.id},")
                }
                // Inserting the ranges at 0 and then the header in front of them puts both at the
                // top, e.g. week 12 with ranges A and B gives [Header("12"), A, B, ...].
                items.addAll(0, normalRangeList)
                items.add(0, UltrasoundBHeader(pregnancyWeek.pregnancyWeekIndex))
            }
        // 其他指标
        info.pregnancyIndicatorNote?.let { pregnancyIndicatorInfo ->
            var count = 0
            // The title row is added whenever pregnancyIndicatorNote is non-null, even if every
            // entry is skipped; a null list adds neither title nor rows.
            items.add(UltrasoundBOtherIndicatorTitle())
            var otherIndicator = ArrayList<IndicatorInfo>()
            for (index in pregnancyIndicatorInfo.indices) {
                if (normalRangeId.contains("${pregnancyIndicatorInfo[index].id},")) continue
                count++
                // 最多展示3条,不足3条时展示在一排
                if (count > 3) continue
                otherIndicator.add(pregnancyIndicatorInfo[index])
                // count only counts indicators that were not skipped; every third one closes the
                // current row and starts a new list, so the next row never shares the list held by
                // the previous item.
                if (count == 3) {
                    items.add(UltrasoundBOtherIndicator(otherIndicator))
                    count = 0
                    otherIndicator = ArrayList()
                }
            }
            // Flushes a short final row; with 7 remaining indicators the rows hold 3, 3 and 1.
            if (otherIndicator.isNotEmpty()) {
                items.add(UltrasoundBOtherIndicator(otherIndicator))
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
        // viewType directly; any row other than header, normal range or title gets the
        // other-indicator layout.
        return when (items[position]) {
            is UltrasoundBHeader -> R.layout.item_ultrasound_b_header
            is UltrasoundBNormalRange -> R.layout.item_ultrasound_b_normal_range
            is UltrasoundBOtherIndicatorTitle -> R.layout.item_ultrasound_b_other_indicator_title
            else -> R.layout.item_ultrasound_b_other_indicator
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_ultrasound_b_header -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                HeaderViewHolder(view)
            }

            R.layout.item_ultrasound_b_normal_range -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                NormalRangeViewHolder(view)
            }

            R.layout.item_ultrasound_b_other_indicator_title -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                OtherIndicatorTitleViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                OtherIndicatorViewHolder(view)
            }
        }
    }

    /**
     * Receives the header's status text and arrow views when the title, status text or arrow is
     * tapped; while null, those taps do nothing.
     */
    var statusClickListener: ((TextView, ImageView) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseViewHolder) {
            // Every holder gets the current week, the full row list and info, though each reads
            // only what its row type needs.
            holder.bind(items[position], pregnancyWeek, items, info)
            if (holder is HeaderViewHolder) {
                // All three header views forward the same status and arrow views to the same
                // callback, so the whole header acts as one tap target.
                holder.itemView.findViewById<TextView>(ViewIds.tvPregnancyTitle)
                    .setOnThrottledClick {
                        statusClickListener?.invoke(
                            holder.itemView.findViewById<TextView>(ViewIds.tvPregnancyStatus),
                            holder.itemView.findViewById<ImageView>(ViewIds.ivPregnancyArrow)
                        )
                    }
                holder.itemView.findViewById<TextView>(ViewIds.tvPregnancyStatus)
                    .setOnThrottledClick {
                        statusClickListener?.invoke(
                            holder.itemView.findViewById<TextView>(ViewIds.tvPregnancyStatus),
                            holder.itemView.findViewById<ImageView>(ViewIds.ivPregnancyArrow)
                        )
                    }
                holder.itemView.findViewById<ImageView>(ViewIds.ivPregnancyArrow)
                    .setOnThrottledClick {
                        statusClickListener?.invoke(
                            holder.itemView.findViewById<TextView>(ViewIds.tvPregnancyStatus),
                            holder.itemView.findViewById<ImageView>(ViewIds.ivPregnancyArrow)
                        )
                    }
            }
        }
    }

    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(
            ultrasoundB: UltrasoundB,
            pregnancyWeek: Int,
            list: ArrayList<UltrasoundB>,
            ultrasoundBInfo: UltrasoundBInfo
        )
    }

    class HeaderViewHolder(view: View) : BaseViewHolder(view) {
        override fun bind(
            ultrasoundB: UltrasoundB,
            pregnancyWeek: Int,
            list: ArrayList<UltrasoundB>,
            ultrasoundBInfo: UltrasoundBInfo
        ) {
            if (ultrasoundB is UltrasoundBHeader) {
                // The range check uses the adapter's week rather than the header's own index, with
                // the same 6 to 39 bounds as buildItems.
                itemView.findViewById<TextView>(ViewIds.tvPregnancyStatus).text =
                    if (6 > pregnancyWeek || 39 < pregnancyWeek) {
                        ResourceUtils.getString(R.string.select_pregnancy_week)
                    } else {
                        ResourceUtils.getFormattedString(
                            R.string.pregnancy_week_index, ultrasoundB.pregnancyWeekIndex
                        )
                    }
                // The normal-range tip is shown only for weeks 6 to 39 inclusive.
                itemView.findViewById<TextView>(ViewIds.tvNormalRangeTip)
                    .setVisibleOrGone { 6 <= pregnancyWeek && 39 >= pregnancyWeek }
            }
        }
    }

    class NormalRangeViewHolder(view: View) : BaseViewHolder(view) {
        override fun bind(
            ultrasoundB: UltrasoundB,
            pregnancyWeek: Int,
            list: ArrayList<UltrasoundB>,
            ultrasoundBInfo: UltrasoundBInfo
        ) {
            if (ultrasoundB is UltrasoundBNormalRange) {
                itemView.findViewById<TextView>(ViewIds.tvNormalRangeTitle).text =
                    ultrasoundB.normalRange?.title
                itemView.findViewById<TextView>(ViewIds.tvNormalRangeDesc).text =
                    ultrasoundB.normalRange?.desc
                // Opens the detail screen with the pregnancyIndicatorNote entry whose id matches
                // this range; if none matches, the tap does nothing.
                itemView.setOnThrottledClick {
                    // 跳转指标详情
                    ultrasoundBInfo.pregnancyIndicatorNote?.find { it.id == ultrasoundB.normalRange?.id }
                        ?.let {
                            AppNavigator.startIndicatorDetail(itemView.context, it)
                        }
                }
            }
        }
    }

    /**
     * The title row has no per-row content, so bind leaves it untouched.
     */
    class OtherIndicatorTitleViewHolder(view: View) : BaseViewHolder(view) {
        override fun bind(
            ultrasoundB: UltrasoundB,
            pregnancyWeek: Int,
            list: ArrayList<UltrasoundB>,
            ultrasoundBInfo: UltrasoundBInfo
        ) {
        }
    }

    class OtherIndicatorViewHolder(view: View) : BaseViewHolder(view) {
        override fun bind(
            ultrasoundB: UltrasoundB,
            pregnancyWeek: Int,
            list: ArrayList<UltrasoundB>,
            ultrasoundBInfo: UltrasoundBInfo
        ) {
            if (ultrasoundB is UltrasoundBOtherIndicator) {
                val tvIndicators = arrayOf(
                    itemView.findViewById<TextView>(ViewIds.tvIndicator1),
                    itemView.findViewById<TextView>(ViewIds.tvIndicator2),
                    itemView.findViewById<TextView>(ViewIds.tvIndicator3),
                )
                // Holders are recycled, so all three slots are hidden first; otherwise a one-item
                // row would keep the second and third labels from the row it last showed.
                tvIndicators.forEach { it.visibility = View.GONE }
                ultrasoundB.indicatorNote?.forEachIndexed { index, indicatorInfo ->
                    if (tvIndicators.size > index) {
                        val textView = tvIndicators[index]
                        textView.visibility = View.VISIBLE
                        textView.text = indicatorInfo.title
                        textView.setOnThrottledClick {
                            // 跳转指标数值说明
                            AppNavigator.startIndicatorDetail(itemView.context, indicatorInfo)
                        }
                    }
                }
            }
        }
    }
}
