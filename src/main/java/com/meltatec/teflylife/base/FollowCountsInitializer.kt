/*
 * Migration row function that sets followedCount, followCount and forumPostCount to zero on each
 * object passed to apply.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object FollowCountsInitializer : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setInt("followedCount", 0)
        obj.setInt("followCount", 0)
        obj.setInt("forumPostCount", 0)
    }

}
