/*
 * Realm-stored record of an uploaded image, kept unique by its local path.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 图片上传记录
 */
open class UploadedImage : RealmObject() {
    @PrimaryKey
    var imagePath: String? = null
    var uuid: String? = null
    var id: String? = null
}
