package com.meltatec.teflylife.base

import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema
import java.util.UUID

/**
 * Gives each GrowthRecord a distinct random uuid, so it can become the key.
 */
object UuidGenerator : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setString("uuid", UUID.randomUUID().toString())
    }

}
