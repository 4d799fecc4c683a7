/*
 * Binds one reminder row on the baby page. bind copies the reminder's title and description into
 * text views and attaches a click handler for the record button. The handler reads the baby when
 * it is clicked: a born baby opens vaccines and an unborn one opens the pregnancy check.
 */
package com.meltatec.teflylife.ui.baby

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.baby.data.BabyPageRemind
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class BabyRemindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A new RemindClickListener is attached on every bind, so a recycled holder always acts on the
     * baby from its latest bind.
     */
    fun bind(remind: BabyPageRemind, baby: Baby) {
        itemView.findViewById<TextView>(ViewIds.tvRemindTitle).text = remind.title
        itemView.findViewById<TextView>(ViewIds.tvRemindDesc).text = remind.desc
        val tvRemindToRecord = itemView.findViewById<TextView>(ViewIds.tvRemindToRecord)
        tvRemindToRecord.setOnThrottledClick(RemindClickListener(baby))
    }

    private inner class RemindClickListener(private val baby: Baby) : (View) -> Unit {
        override fun invoke(v: View) {
            val isBorn: Boolean = baby.isBorn()
            val babyId: String? = baby.id
            // A born baby opens vaccines only when its id is non-empty and syncStatus is none; in
            // every other case the click does nothing. An unborn baby needs only a non-empty id,
            // and here the event is logged before navigating rather than after.
            if (isBorn) {
                if (!babyId.isNullOrEmpty()) {
                    if (baby.syncStatus == SyncStatus.none) {
                        AppNavigator.startVaccines(itemView.context, babyId)
                        AnalyticsTracker.logEvent(itemView.context, AnalyticsEvent.baby_page_vaccine_click)
                    }
                }
            } else {
                if (!babyId.isNullOrEmpty()) {
                    AnalyticsTracker.logEvent(itemView.context, AnalyticsEvent.baby_page_ac_click)
                    AppNavigator.startPregnancyCheck(babyId, itemView.context)
                }
            }
        }
    }
}
