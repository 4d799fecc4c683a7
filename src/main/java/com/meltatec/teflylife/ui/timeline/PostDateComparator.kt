/*
 * Orders posts newest first by createAt, placing null posts last and undated posts after dated
 * ones.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.createAt
import java.util.Comparator

/**
 * 帖子时间比较
 */
class PostDateComparator : Comparator<Post> {
    override fun compare(left: Post?, right: Post?): Int {
        return when {
            left == null && right == null -> 0

            left != null && right == null -> -1

            left == null && right != null -> 1

            // The reversed comparison sorts in descending order: a post created at 10:00 comes
            // before one created at 09:00.
            left!!.createAt != null && right!!.createAt != null -> right.createAt!!.compareTo(left.createAt)

            left.createAt != null -> -1

            right!!.createAt != null -> 1

            else -> 0
        }
    }
}
