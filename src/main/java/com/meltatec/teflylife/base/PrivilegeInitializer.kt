/*
 * Migration row function that writes PostPrivilege.public_'s enum name into privilege, so existing
 * rows read back as that constant.
 */
package com.meltatec.teflylife.base

import com.meltatec.teflylife.ui.common.PostPrivilege
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object PrivilegeInitializer: RealmObjectSchema.Function  {
    override fun apply(obj: DynamicRealmObject) {
        obj.setString("privilege", PostPrivilege.public_.name)
    }

}
