package com.meltatec.teflylife.ui.bigevent

import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.timeLineDate

/**
 * Nulls go last and add-event guides go after other kinds. Within that, newer timeLineDate comes
 * first, then newer createAt.
 */
class PostComparator : Comparator<Post?> {
    override fun compare(arg0: Post?, arg1: Post?): Int {
        if (arg0 == null && arg1 == null) {
            return 0
        } else if (arg0 != null && arg1 == null) {
            return -1
        } else if (arg0 == null && arg1 != null) {
            return 1
        } else if (arg0!!.kind != arg1!!.kind) {
            if (arg0.kind == Post.KIND_ADD_EVENT_GUIDE) {
                return 1
            } else if (arg1.kind == Post.KIND_ADD_EVENT_GUIDE) {
                return -1
            }
        }

        val arg0TimeLine = arg0.timeLineDate
        val arg1TimeLine = arg1.timeLineDate
        val compareResult =
            if (null != arg0TimeLine && null != arg1TimeLine) arg1TimeLine.compareTo(arg0TimeLine)
            else if (arg0TimeLine != null) -1 else if (arg1TimeLine != null) 1 else 0


        val currentTime = arg0.createAt
        val nextTime = arg1.createAt

        // A post without a timeline date goes after one that has it; equal or missing timelines
        // fall back to createAt, missing last. If both createAt values are missing too, the result is 0.
        return if (compareResult == 0 && currentTime != null && nextTime != null)
            nextTime.compareTo(currentTime)
        else if (compareResult == 0 && currentTime != null) -1
        else if (compareResult == 0 && nextTime != null) 1
        else
            compareResult
    }
}
