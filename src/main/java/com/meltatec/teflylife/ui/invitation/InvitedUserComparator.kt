/*
 * Sorts nullable users so that non-null users come before nulls, and among non-null users invited
 * ones come first; all other pairs compare equal.
 */
package com.meltatec.teflylife.ui.invitation

import com.meltatec.teflylife.data.model.User

class InvitedUserComparator : Comparator<User?> {
    override fun compare(o1: User?, o2: User?): Int {
        return if (o1 == null && o2 == null) {
            0
        } else if (o1 != null && o2 == null) {
            -1
        } else if (o1 == null && o2 != null) {
            1
        } else {
            val user1 = o1!!
            val user2 = o2!!
            // Two users with the same invited flag return 0, so a stable sort keeps their input
            // order.
            if (user1.isInvited && !user2.isInvited) {
                -1
            } else if (!user1.isInvited && user2.isInvited) {
                1
            } else {
                0
            }
        }
    }
}
