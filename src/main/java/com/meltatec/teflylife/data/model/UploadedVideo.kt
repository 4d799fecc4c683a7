/*
 * Realm record of an uploaded video, one per path, its primary key.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UploadedVideo : RealmObject() {

    @PrimaryKey
    var path: String? = null
    var uuid: String? = null
    var id: String? = null
}
