/*
 * Lists who may see a post and gives each choice a localized label; the Parceler annotation lets
 * it travel inside parcels.
 */
package com.meltatec.teflylife.ui.common

import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import org.parceler.Parcel

@Parcel
enum class PostPrivilege {
    public,

    only_me,

    relations;

    companion object {
        /**
         * Exposes the public constant under a name that is not a Java keyword.
         */
        val public_: PostPrivilege get() = PostPrivilege.public
    }

    fun toDisplayName():String?{
        return when(this){
          public->StringUtils.getString(R.string.all_parents)
          only_me->StringUtils.getString(R.string.only_me)
          relations->StringUtils.getString(R.string.select_parents)
        }
    }
}
