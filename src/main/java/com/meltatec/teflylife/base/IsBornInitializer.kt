/*
 * Migration row function that marks each object it visits as born by setting isBorn to true.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object IsBornInitializer : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setBoolean("isBorn", true)
    }

}
