/*
 * Decides which inquiry messages show a time label and formats those labels. A message shows its
 * time when it is at least ten minutes away from the message handled just before it. Batches and
 * single messages keep separate reference times. decorateMessages chains through lastCreateTime.
 * decorateMessage chains through previousCreateTime, which is seeded only while it is null. The
 * flags and labels are written into the passed messages themselves.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.ui.common.formatWithPattern
import java.util.Date
import org.joda.time.LocalDate

/**
 * Helper to mark inquiry messages for displaying timestamps.
 */
class InquiryMessageDecorator {
    /**
     * This holds the time of the last message handled by decorateMessages. It becomes null again
     * after a message without a time.
     */
    private var lastCreateTime: Long? = null
    /**
     * decorateMessages fills this only while it is null. decorateMessage overwrites it on every
     * call.
     */
    private var previousCreateTime: Long? = null

    fun decorateMessages(list: List<InquiryMessage>): List<InquiryMessage> {
        list.forEach { message ->
            val createTime = message.createAt?.time
            if (createTime != null) {
                // Each message is compared with the one before it, not with the last labelled one.
                // For times 12:00, 12:05 and 12:12 the differences are 5 and 7 minutes, so only
                // 12:00 is labelled. With no earlier time the comparison is against 0, which
                // labels the message.
                message.isShowCreateAt = Math.abs(createTime - (lastCreateTime ?: 0L)) >= TEN_MINUTES_MS
                if (message.isShowCreateAt && message.createAt != null) {
                    message.formatCreateAt = formatCreateTime(message.createAt!!)
                }
            }
            lastCreateTime = createTime
            if (previousCreateTime == null) {
                previousCreateTime = createTime
            }
        }
        return list
    }

    fun decorateMessage(inquiryMessage: InquiryMessage): InquiryMessage {
        val createTime = inquiryMessage.createAt?.time
        if (createTime != null) {
            inquiryMessage.isShowCreateAt = Math.abs(createTime - (previousCreateTime ?: 0L)) >= TEN_MINUTES_MS
            if (inquiryMessage.isShowCreateAt && inquiryMessage.createAt != null) {
                inquiryMessage.formatCreateAt = formatCreateTime(inquiryMessage.createAt!!)
            }
        }
        previousCreateTime = createTime
        return inquiryMessage
    }

    private fun formatCreateTime(date: Date): String {
        // Messages from today show "HH:mm". Any other day shows "MM-dd HH:mm".
        val outputPattern = if (LocalDate.fromDateFields(date) == LocalDate.now()) {
            "HH:mm"
        } else {
            "MM-dd HH:mm"
        }
        return date.formatWithPattern(outputPattern)
    }

    companion object {
        /**
         * This is 600000 as an Int, widened to Long when compared with the millisecond
         * differences.
         */
        private const val TEN_MINUTES_MS = 10 * 60 * 1000
    }
}

typealias TimeLabelHelper = InquiryMessageDecorator
