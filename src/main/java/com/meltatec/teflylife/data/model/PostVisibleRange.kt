/*
 * Holds one post-visibility choice: the privilege, whether it is currently selected, and an
 * optional list of parent users, all kept mutable.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.common.PostPrivilege

open class PostVisibleRange {

    var postPrivilege: PostPrivilege? = null

    var isSelected = false

    var parents:List<User>? = null

    constructor()
    constructor(postPrivilege: PostPrivilege, isSelected:Boolean= false, parents:List<User>?=null) {
        this.postPrivilege = postPrivilege
        this.isSelected = isSelected
        this.parents = parents
    }
}
