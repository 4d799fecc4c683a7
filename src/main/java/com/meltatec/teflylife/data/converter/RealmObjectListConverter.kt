/*
 * Base for Parceler list converters of Realm objects; reading fills a fresh unmanaged RealmList,
 * and subclasses handle single items.
 */
package com.meltatec.teflylife.data.converter

import io.realm.RealmList
import io.realm.RealmObject
import org.parceler.converter.CollectionParcelConverter

abstract class RealmObjectListConverter<T : RealmObject> : CollectionParcelConverter<T, RealmList<T>>() {
    override fun createCollection(): RealmList<T> {
        return RealmList()
    }

}
