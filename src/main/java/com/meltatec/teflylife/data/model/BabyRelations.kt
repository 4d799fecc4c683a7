/*
 * Sorts a baby's related users into a mother slot, a father slot and a parents list seeded with
 * one placeholder User per special Relation. refreshRelations must empty both slots and reseed the
 * list before merging, because addParent compares each user against whatever state already exists.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.invitation.InvitedUserComparator

class BabyRelations {
    var mother: User? = null
    var father: User? = null
    var parents: MutableList<User>? = null

    // The earliest mother and father are kept apart; everyone else goes into parents
    fun addParent(list: List<User>) {
        list.forEach {
            if (it.getRelationShipWithBaby()?.name == Relation.mother.name) {
                // When both timestamps are known, the earlier user holds the slot and the other
                // joins parents, and a tie keeps the current holder. When either timestamp is
                // missing, the newcomer takes the slot and the previous holder is not added to
                // parents.
                if (mother?.getRelationCreatedAt() != null && it.getRelationCreatedAt() != null) {
                    if (it.getRelationCreatedAt()!!.isBefore(mother!!.getRelationCreatedAt())) {
                        parents?.add(mother!!)
                        mother = it
                    } else {
                        parents?.add(it)
                    }
                } else {
                    mother = it
                }
            } else if (it.getRelationShipWithBaby()?.name == Relation.father.name) {
                if (father?.getRelationCreatedAt() != null && it.getRelationCreatedAt() != null) {
                    if (it.getRelationCreatedAt()!!.isBefore(father!!.getRelationCreatedAt())) {
                        parents?.add(father!!)
                        father = it
                    } else {
                        parents?.add(it)
                    }
                } else {
                    father = it
                }
            } else {
                // For any relation except other, the first non-invited entry with the same
                // relation is removed before the user is appended, so only other can repeat
                // freely.
                if (it.getRelationShipWithBaby()?.name != Relation.other.name) {
                    val user = parents?.firstOrNull { r -> r.getRelationShipWithBaby()?.name == it.getRelationShipWithBaby()?.name && !r.isInvited}
                    user?.let {
                        parents?.remove(user)
                    }
                }
                parents?.add(it)
            }
        }

        parents?.sortWith(InvitedUserComparator())
    }

    fun initParents() {
        // clear returns Unit, so the elvis branch creates a new list only when parents is null.
        parents?.clear() ?: let {
            parents = mutableListOf()
        }
        Relation.values().forEach { r ->
            if (r.isSpecial()) {
                parents?.add(User(r))
            }
        }
    }

    fun refreshRelations(list: List<User>) {
        father = null
        mother = null

        initParents()
        addParent(list)
    }

}
