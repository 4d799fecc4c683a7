/*
 * Migration row function that sets isImportant, isCheck and isReminded to false on each object it
 * is applied to.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object CheckFlagsInitializer : RealmObjectSchema.Function  {
    override fun apply(obj: DynamicRealmObject) {
        obj.setBoolean("isImportant", false)
        obj.setBoolean("isCheck", false)
        obj.setBoolean("isReminded", false)
    }

}
