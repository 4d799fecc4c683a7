/*
 * Migration row function that sets isPregnancy to false on each object passed to apply.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object PregnancyFlagInitializer : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setBoolean("isPregnancy", false)
    }

}
