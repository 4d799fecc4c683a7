/*
 * A doctor inquiry stored in Realm and also parsed by Gson, linking doctor and patient Users,
 * attached medias, the lastMessage and timestamps. Its Realm key is uuid, which the constructor
 * generates locally, while id keeps the value from the "id" key; nothing here ties the two
 * together. status is a plain String read from "status", and no field in this class uses
 * InquiryStatus.
 */
package com.meltatec.teflylife.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID
import com.google.gson.annotations.SerializedName

open class DoctorInquiry : RealmObject {
    /**
     * The constant names are lowercase with underscores, so name gives strings such as
     * "not_answered" directly.
     */
    enum class InquiryStatus {
        not_answered,
        is_answered,
        over
    }

    @SerializedName("doctor")
    var doctor: User? = null
        get() = field
        set(user) {
            field = user
        }
    @SerializedName("medias")
    var medias: RealmList<Media>? = null
        get() = field
        set(list) {
            field = list
        }
    @SerializedName("patient")
    var patient: User? = null
        get() = field
        set(user) {
            field = user
        }
    @SerializedName("last_message")
    var lastMessage: InquiryMessage? = null
        get() = field
        set(inquiryMessage) {
            field = inquiryMessage
        }
    @SerializedName("id")
    var id: String? = null
        get() = field
        set(id) {
            field = id
        }
    @SerializedName("end_at")
    var endAt: Date? = null
        get() = field
        set(endAt) {
            field = endAt
        }
    /**
     * As the primary key, uuid must be unique among stored DoctorInquiry objects.
     */
    @PrimaryKey
    open var uuid: String? = null
        get() = field
        set(uuid) {
            field = uuid
        }
    @SerializedName("created_at")
    var createAt: Date? = null
        get() = field
        set(createdAt) {
            field = createdAt
        }
    @SerializedName("content")
    var content: String? = null
        get() = field
        set(content) {
            field = content
        }
    @SerializedName("status")
    var status: String? = null
        get() = field
        set(status) {
            field = status
        }

    /**
     * Each new instance gets a random uuid, so it has a primary key before it is stored; assigning
     * uuid later, as the parcel reader does, replaces it.
     */
    constructor() {
        this.uuid = UUID.randomUUID().toString()
    }
}
