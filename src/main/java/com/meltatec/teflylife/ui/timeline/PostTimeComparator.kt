package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.createAt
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

        val imageDateTime1 = p1!!.timeLineDate
        val imageDateTime2 = p2!!.timeLineDate

        var diff = 0

        // If either timeline date is null, diff stays 0 and the order falls back to creation time.
        if (imageDateTime1 != null && imageDateTime2 != null) {
            diff = imageDateTime2.compareTo(imageDateTime1)
        }

        val createTime1 = p1.createAt
        val createTime2 = p2!!.createAt
        // If both keys are equal or missing, this returns 0, which leaves the order to the sort.
        if (diff == 0 && createTime1 != null && createTime2 != null) {
            diff = createTime2.compareTo(createTime1)
        }

        return diff
    }
}
