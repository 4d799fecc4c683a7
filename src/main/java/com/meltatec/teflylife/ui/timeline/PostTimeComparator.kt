package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.timeLineDate
import java.util.Comparator

// Orders posts newest first by timeline date, then by creation time; nulls go last.
class PostTimeComparator : Comparator<Post?> {
    override fun compare(p1: Post?, p2: Post?): Int {
        if (p1 == null && p2 == null) {
            return 0
        }
        if (p1 != null && p2 == null) {
            return -1
        }
        if (p1 == null && p2 != null) {
            return 1
        }

        // The daily tips placeholder (TimelineAdapter.insertDailyTips) has no dates and stays on top.
        val isTips1 = p1!!.kind == "daily_tips"
        val isTips2 = p2!!.kind == "daily_tips"
        if (isTips1 != isTips2) return if (isTips1) -1 else 1
        val imageDateTime1 = p1.timeLineDate
        val imageDateTime2 = p2!!.timeLineDate

        var diff = 0

        // A post without a timeline date goes after one that has it; if both lack it, the order falls back to creation time.
        if (imageDateTime1 != null && imageDateTime2 != null) {
            diff = imageDateTime2.compareTo(imageDateTime1)
        } else if (imageDateTime1 != null) {
            diff = -1
        } else if (imageDateTime2 != null) {
            diff = 1
        }

        val createTime1 = p1.createAt
        val createTime2 = p2!!.createAt
        // A post without a creation time goes after one that has it. Only when both keys are equal,
        // or missing on both posts, does this return 0, which leaves the order to the sort.
        if (diff == 0 && createTime1 != null && createTime2 != null) {
            diff = createTime2.compareTo(createTime1)
        } else if (diff == 0 && createTime1 != null) {
            diff = -1
        } else if (diff == 0 && createTime2 != null) {
            diff = 1
        }

        return diff
    }
}
