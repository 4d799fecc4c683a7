package com.meltatec.teflylife.data.converter

import io.realm.RealmList
import io.realm.RealmObject
import unnamed.a83

abstract class RealmObjectListConverter<T : RealmObject> : a83<T, RealmList<T>>() {
    /**
     * Lists are rebuilt as unmanaged RealmLists; subclasses convert single items.
     */
    override fun createCollection(): RealmList<T> {
        return RealmList()
    }

}
