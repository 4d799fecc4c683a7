/*
 * Binds the baby header row by handing the baby and an optional date-selection callback to its
 * BabyHeaderView. The callback is assigned first, then the baby's data is set.
 */
package com.meltatec.teflylife.ui.baby

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.Baby
import org.joda.time.LocalDate

class BabyHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindHeader(baby: Baby, dateChangeSelectedCallBack: ((LocalDate) -> Unit)?) {
        itemView.findViewById<BabyHeaderView>(ViewIds.babyHeaderView)
            .dateChangeSelectedCallBack = dateChangeSelectedCallBack
        itemView.findViewById<BabyHeaderView>(ViewIds.babyHeaderView).setData(baby)
    }
}
