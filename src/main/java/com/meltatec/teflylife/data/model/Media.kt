/*
 * Realm object for a media item, filled by Gson from the JSON keys named in its annotations.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID
import com.google.gson.annotations.SerializedName

open class Media : RealmObject() {
    @field:SerializedName("id") var id: String? = null
    @field:SerializedName("cover_origin_url") var coverOriginUrl: String? = null
    @field:SerializedName("cover_big_url") var coverBigUrl: String? = null
    @field:SerializedName("kind") var kind: String? = null
    @field:SerializedName("height") var height: Int = 0
    @field:SerializedName("width") var width: Int = 0
    /**
     * Each new instance gets a fresh random key, separate from the JSON id.
     */
    @PrimaryKey
    open var uuid: String? = UUID.randomUUID().toString()
}
