/*
 * Migration row function that writes the string photo into the kind field of each object it
 * visits.
 */
package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object PhotoKindInitializer: RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setString("kind", "photo")
    }

}
