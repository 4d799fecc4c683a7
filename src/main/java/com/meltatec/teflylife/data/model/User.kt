/*
 * A user record that Realm persists and Gson fills from snake_case JSON keys, holding profile
 * text, counters, follow flags and the user's relation to a baby. Fields marked @Ignore are not
 * stored by Realm and live only on the in-memory instance. Dates kept as java.util.Date, or the
 * birthday kept as a "yyyy-MM-dd" string, are exposed through Joda types. The relation is stored
 * as an enum name and the gender as an int code, and both are turned back into Relation and Gender
 * when read. Each new instance gets a random UUID as its Realm primary key.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.common.Gender
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.RelationParser
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.onemenaapp.teflylife.R

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.UUID

import org.joda.time.DateTime
import org.joda.time.LocalDate

import com.google.gson.annotations.SerializedName
import org.jetbrains.annotations.Nullable

open class User : RealmObject {
    /**
     * Defaults to a fresh random UUID per instance; setUuid replaces it, which is how a parceled
     * copy keeps its identity.
     */
    @field:PrimaryKey
    private var uuid: String = UUID.randomUUID().toString()

    constructor() : super()

    /**
     * Only this constructor marks the user as not invited; the no-argument one leaves isInvited at
     * its default of true.
     */
    constructor(relationShip: Relation) : this() {
        setRelationShipWithBaby(relationShip)
        isInvited = false
    }

    open var id: String? = null

    open var name: String? = null

    open var nickname: String? = null

    open var avatar: String? = null

    @field:Nullable
    private var birthday: String? = null

    @SerializedName("latest_visited_at")
    @field:Nullable
    private var lastVisitedAt: Date? = null

    /**
     * Goes through epoch milliseconds, so a null stored date stays null rather than becoming the
     * current time.
     */
    fun getLastVisitedAt(): DateTime? {
        return lastVisitedAt?.let { DateTime(it.time) }
    }

    fun setLastVisitedAt(lastVisitedAt: DateTime?) {
        this.lastVisitedAt = lastVisitedAt?.toDate()
    }

    open var privilege: String? = null

    @SerializedName("role_name")
    var roleName: String? = null

    @SerializedName("role_group")
    var roleGroup: String? = null

    /**
     * Int code read by getGender: 1 means male and 0 means female. Realm ignores it, so it is lost
     * on reload from the database.
     */
    @SerializedName("gender")
    @Ignore
    private var gender: Int? = null

    @SerializedName("visit_count")
    open var visitCount: Int = 0

    @SerializedName("forum_post_count")
    @Ignore
    var forumPostCount: Int = 0

    @SerializedName("follow_count")
    @Ignore
    var followCount: Int = 0

    @SerializedName("followed_count")
    @Ignore
    var followedCount: Int = 0

    @Ignore
    var follow: Boolean = false

    @Ignore
    var followed: Boolean = false

    @SerializedName("relation_created_at")
    @Ignore
    private var relationCreatedAt: Date? = null

    fun getRelationCreatedAt(): DateTime? {
        return relationCreatedAt?.let { DateTime(it) }
    }

    @SerializedName("person_relation")
    @field:Nullable
    private var relationShipWithBaby: String? = null

    @Ignore
    var baby: Baby? = null

    open var isInvited: Boolean = true

    @Ignore
    var isNew: Boolean = false

    @Ignore
    var isChecked: Boolean = false

    @Ignore
    var isNewFollow: Boolean = false

    // The flag above under the names the forum screens use.
    @JvmName("newFollowOf")
    fun isNewFollow(): Boolean = isNewFollow

    /**
     * Alias that reads and writes the same isNewFollow flag; the JvmName annotations keep its JVM
     * accessors from clashing with the other isNewFollow accessors.
     */
    var newFollow: Boolean
        @JvmName("newFollowGet") get() = isNewFollow
        @JvmName("newFollowSet") set(value) { isNewFollow = value }

    open fun getUuid(): String {
        return uuid
    }

    open fun setUuid(uuid: String) {
        this.uuid = uuid
    }

    fun getRelationShipWithBaby(): Relation? {
        return RelationParser.parse(relationShipWithBaby)
    }

    val birthdayString: String?
        get() = birthday

    /**
     * A null relation leaves the stored value unchanged instead of clearing it.
     */
    fun setRelationShipWithBaby(relation: Relation?) {
        if (relation != null) {
            this.relationShipWithBaby = relation.name
        }
    }

    /**
     * Any other code, including an unset null, yields null.
     */
    fun getGender(): Gender? {
        return when (gender) {
            1 -> Gender.male
            0 -> Gender.female
            else -> null
        }
    }

    /**
     * A null argument stores the code of Gender.female (0); male is 1, as getGender reads it.
     */
    fun setGender(gender: Gender?) {
        this.gender = (gender ?: Gender.female).value
    }

    /**
     * The day and month are zero-padded, so every stored birthday is ten characters long.
     */
    fun setBirthday(localDate: LocalDate) {
        this.birthday = localDate.toString("yyyy-MM-dd")
    }

    /**
     * Empty when no visit time is known; otherwise the localized "latest" label, a colon, then the
     * day-month and 24-hour time.
     */
    val lastVisitTimeStr: String
        get() {
            return getLastVisitedAt()?.let {
                ResourceUtils.getString(R.string.latest) + ":" + TimeUtils.formatMillis("dd-MM HH:mm", it.millis)
            } ?: ""
        }

    /**
     * Starts from a fresh instance with its own new uuid, so only the relation carries over and
     * every other field keeps its default.
     */
    fun newUploader(): User {
        val u = User()
        u.relationShipWithBaby = this.relationShipWithBaby
        return u
    }

    /**
     * Father, uncle, grandpa and other count as male. Any other relation, or an unparsed null,
     * gives false.
     */
    fun isMan(): Boolean {
        val r = getRelationShipWithBaby()
        return r == Relation.father || r == Relation.uncle || r == Relation.grandpa || r == Relation.other
    }

}
