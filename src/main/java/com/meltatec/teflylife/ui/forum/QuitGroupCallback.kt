/*
 * Handles a successful quit: it clears the topic's joined flag, broadcasts the group id as
 * "quit_community_group", and finishes the group activity reached through the listener.
 */
package com.meltatec.teflylife.ui.forum

import com.meltatec.teflylife.data.model.BaseResult
import com.hwangjr.rxbus.RxBus

internal class QuitGroupCallback(
        private val groupId: String,
        private val listener: QuitGroupClickListener) : (BaseResult) -> Unit {
    override fun invoke(p1: BaseResult) {
        listener.activity.topic?.isJoin = false
        RxBus.get().post("quit_community_group", groupId)
        listener.activity.finish()
    }
}
