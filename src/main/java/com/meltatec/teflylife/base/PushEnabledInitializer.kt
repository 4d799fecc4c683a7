/*
 * Migration row function that switches pushEnabled to true on each object it is applied to.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object PushEnabledInitializer : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setBoolean("pushEnabled", true)
    }

}
