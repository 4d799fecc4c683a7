/*
 * Paged adapter for CanDoEatItem rows built on BaseRecyclerAdapter. setItems hands each page of
 * items to insertItems. Each row shows a cover, title and description, plus a status badge taken
 * from the item field that matches the current babyStage. The stage is read only at bind time, so
 * set it before the rows bind. A throttled tap opens the detail screen with the item's id and
 * title.
 */
package com.meltatec.teflylife.ui.doeat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.CanDoEatItem
import com.onemenaapp.teflylife.R
import unnamed.BaseRecyclerAdapter

class DoEatItemAdapter(itemType: Int) : BaseRecyclerAdapter<CanDoEatItem, DoEatItemAdapter.ItemViewHolder>(itemType) {

    /**
     * Defaults to baby. Changing it does not refresh rows already bound, so those keep the old
     * stage's badge until they are rebound.
     */
    var babyStage: BabyStage = BabyStage.baby

    fun setStage(stage: BabyStage) {
        babyStage = stage
    }

    /**
     * The page number and the items go straight to insertItems on the base adapter.
     */
    fun setItems(page: Int, items: List<CanDoEatItem>) = insertItems(page, items)


    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: CanDoEatItem, babyStage: BabyStage) {
            if (item.logo != null) {
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdvCover).setImageURI(item.logo)
            } else {
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdvCover).setActualImageResource(R.drawable.drawable_d8)
            }
            itemView.findViewById<TextView>(ViewIds.tvTitle).text = item.title
            itemView.findViewById<TextView>(ViewIds.tvDesc).text = item.desc
            // Each stage reads its own field from the item; for example, the lactation stage shows
            // lactationStatus.
            when (babyStage) {
                BabyStage.baby -> bindStatus(item.babyStatus)
                BabyStage.lactation -> bindStatus(item.lactationStatus)
                BabyStage.postpartum -> bindStatus(item.postpartumStatus)
                BabyStage.pregnancy -> bindStatus(item.pregnancyStatus)
                else -> {}
            }
            itemView.setOnThrottledClick {
                AppNavigator.startDoEatDetail(itemView.context, item.id, item.title)
            }
        }

        // Sets the text colour, the label and the icon together for "can", "not" or "care". A null
        // or other value leaves the badge the view already showed.
        private fun bindStatus(status: String?) {
            when (status) {
                "can" -> {
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccentPast))
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setText(R.string.do_eat_can)
                    itemView.findViewById<ImageView>(ViewIds.ivStatus).setImageResource(R.drawable.ic_doeat_yes)
                }
                "not" -> {
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_cherry_red))
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setText(R.string.do_eat_not)
                    itemView.findViewById<ImageView>(ViewIds.ivStatus).setImageResource(R.drawable.ic_doeat_no)
                }
                "care" -> {
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setText(R.string.do_eat_care)
                    itemView.findViewById<ImageView>(ViewIds.ivStatus).setImageResource(R.drawable.ic_doeat_warn)
                }
            }
        }
    }

    /**
     * Every content row reports view type 0, so all items share the item_do_eat_list layout.
     */
    override fun getContentViewType(position: Int): Int {
        return 0
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_do_eat_list, parent, false)
        return ItemViewHolder(itemView)
    }

    /**
     * Binding happens only when both the holder and the item are non-null, using the adapter's
     * babyStage at that moment.
     */
    override fun onBindViewHolder(holder: ItemViewHolder?, item: CanDoEatItem?, position: Int) {
        if (holder != null && item != null) {
            holder.bind(item, babyStage)
        }
    }
}
