package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID
import unnamed.JsonField

open class Media : RealmObject() {
    @field:JsonField("id") var id: String? = null
    @field:JsonField("cover_origin_url") var coverOriginUrl: String? = null
    @field:JsonField("cover_big_url") var coverBigUrl: String? = null
    @field:JsonField("kind") var kind: String? = null
    @field:JsonField("height") var height: Int = 0
    @field:JsonField("width") var width: Int = 0
    /**
     * The key is a random UUID made per instance, not the JSON id, so the same media parsed twice
     * gets two different keys.
     */
    @PrimaryKey
    open var uuid: String? = UUID.randomUUID().toString()
}
