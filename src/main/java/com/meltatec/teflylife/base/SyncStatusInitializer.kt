package com.meltatec.teflylife.base

import com.meltatec.teflylife.data.model.SyncStatus
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

/**
 * Marks each existing ForumPost with the enum name needCreate.
 */
object SyncStatusInitializer : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setString("syncStatus", SyncStatus.needCreate.name)
    }

}
