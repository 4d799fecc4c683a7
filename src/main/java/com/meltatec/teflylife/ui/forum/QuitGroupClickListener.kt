/*
 * The positive button of the quit-group dialog. It logs the leave event, and then, only if the
 * topic has an id, sends the quit request bound to the activity's lifecycle and passes success to
 * QuitGroupCallback.
 */
package com.meltatec.teflylife.ui.forum

import android.content.DialogInterface
import com.meltatec.teflylife.utils.subscribeWithContext
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.bindLifecycle

internal class QuitGroupClickListener(internal val activity: CommunityGroupActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, p1: Int) {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.group_leave)
        val id = activity.topic?.id
        if (id != null) {
            activity.api.quitCommunityGroup(id).bindLifecycle(activity)
                    .subscribeWithContext(activity, QuitGroupCallback(id, this))
        }
    }
}
