/*
 * Chat inquiry message stored in Realm and filled by Gson from server JSON, holding kind, media,
 * user, content and creation time. The primary key uuid is generated locally and is separate from
 * the server id.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

open class InquiryMessage : RealmObject() {
    enum class MessageKind {
        image, text
    }

    /**
     * UUID, 创建消息时随机生成，唯一
     */
    @PrimaryKey
    open var uuid: String? = UUID.randomUUID().toString()
    @SerializedName("id")
    var id: String? = null

    /**
     * 消息类型
     */
    @SerializedName("kind")
    var kind: String? = null

    @SerializedName("media")
    var media: Media? = null

    @SerializedName("user")
    var user: User? = null

    /**
     * 格式化过的创建时间
     */
    @Ignore
    var formatCreateAt: String? = null

    /**
     * 创建时间，服务器返回的
     */
    @SerializedName("created_at")
    var createAt: Date? = null

    @SerializedName("content")
    var content: String? = null

    /**
     * 是否显示创建时间
     */
    @Ignore
    var isShowCreateAt = true
}
