/*
 * Handles a successful join: it marks the activity's topic as joined, clears its loading flag,
 * adds one member, redraws adapter position 0 and the menu, and broadcasts the group id as
 * "join_community_group". Without a callback it shows a success snackbar; otherwise it runs the
 * callback instead.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.data.model.BaseResult
import com.onemenaapp.teflylife.R
import com.hwangjr.rxbus.RxBus

internal class JoinGroupCallback(
        private val groupId: String,
        private val activity: CommunityGroupActivity,
        private val callback: (() -> Unit)?) : (BaseResult) -> Unit {
    override fun invoke(p1: BaseResult) {
        activity.topic!!.isJoin = true
        activity.topic!!.loading = false
        activity.topic!!.userCount += 1
        activity.adapter.notifyItemChanged(0)
        RxBus.get().post("join_community_group", groupId)
        activity.invalidateOptionsMenu()
        if (callback == null) {
            activity.showSnackbar(R.string.join_group_succeed)
        } else {
            callback.invoke()
        }
    }
}
