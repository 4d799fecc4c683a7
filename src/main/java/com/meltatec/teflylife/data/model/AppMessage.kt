/*
 * Holds one batch of unread counts and message lists by category, and updateLocalData pushes it
 * into Realm and the rest of the app. Baby activity messages are merged into stored ones keyed by
 * bid, after which stored messages whose baby no longer exists are deleted and a count refresh is
 * posted on RxBus. Relation messages also raise the new-parent flag, and the inquiry count goes to
 * MessageManager.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.timeline.ParentFlagStore
import com.hwangjr.rxbus.RxBus
import unnamed.MessageManager
import unnamed.RealmHelper

class AppMessage {

    var status = 0

    // 系统消息
    var systemUnreadCount = 0

    var systemMessages: List<SystemMessage>? = null

    // 知识消息
    var articleUnreadCount = 0

    var articleMessages: List<ArticleMessage>? = null

    // 成长消息
    var babyActivityUnreadCount = 0

    var babyActivityMessages: List<BabyActivityMessage>? = null

    var forumUnreadCount = 0

    var forumMessages: List<ForumMessage>? = null

    // 咨询消息
    var inquiryUnreadCount = 0

    private fun clearInvalidMessages(){
        // Each stored baby activity message is checked; a bid with no matching Baby row has all
        // its messages deleted, and the refresh event is posted even when nothing was removed.
        val babyActivityMessages = RealmHelper.queryAll(BabyActivityMessage())

        babyActivityMessages.forEach { message ->
            val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("id", message.bid) }
            if (baby == null) {
                RealmHelper.delete(BabyActivityMessage()) { it.equalTo("bid", message.bid) }
            }
        }

        RxBus.get().post("update_message_count", "")

    }

    private fun updateBabyActivityMessages(messages: List<BabyActivityMessage>) {

        // A stored record with the same bid is overwritten field by field and its unread count
        // grows by the incoming one, e.g. 2 stored plus 3 incoming gives 5; with no stored record
        // the incoming message is saved as is.
        messages.forEach { activityMessage ->
            RealmHelper.queryFirst(BabyActivityMessage()) { it.equalTo("bid", activityMessage.bid) }
                    ?.also { activity ->
                        activity.activityType = activityMessage.activityType
                        activity.messageType = activityMessage.messageType
                        activity.createdAt = activityMessage.createdAt
                        activity.messageId = activityMessage.messageId

                        // for realm 存在relationShipWithBaby为 null的情况
                        val relation = activityMessage.relationShipWithBabyRelation
                        activity.relationShipWithBabyRelation = relation
                        activity.notReadCount += activityMessage.notReadCount
                        RealmHelper.save(activity)
                    } ?: RealmHelper.save(activityMessage)
        }

        // Runs after the merge, so messages just saved for an unknown baby are removed as well.
        clearInvalidMessages()
    }

    fun updateLocalData() {

        babyActivityMessages?.also {
            updateBabyActivityMessages(it)

            // Runs after the merge, so the flag and the new_parent_come event follow the Realm
            // write; a null or empty bid skips both.
            it.forEach { message ->
                if (message.activityType == "relation") {
                    val bid = message.bid
                    if (!bid.isNullOrEmpty()) {
                        ParentFlagStore.setNewParentFlag(bid, true)
                        RxBus.get().post("new_parent_come", message.bid)
                    }
                }
            }
        }

        // System, article and forum messages are saved one by one with no merging, and a null list
        // is skipped.
        systemMessages?.also {
            it.forEach { message ->
                RealmHelper.save(message)
            }
        }
        articleMessages?.also {
            it.forEach { message ->
                RealmHelper.save(message)
            }
        }

        forumMessages?.also {
            it.forEach { message ->
                RealmHelper.save(message)
            }
        }

        MessageManager.addDoctorInquiryCount(inquiryUnreadCount)
    }
}
