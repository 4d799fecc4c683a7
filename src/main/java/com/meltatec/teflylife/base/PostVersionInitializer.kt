/*
 * Migration row function that stamps postVersion 1 onto each existing object it is applied to.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object PostVersionInitializer : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setInt("postVersion", 1)
    }


}
