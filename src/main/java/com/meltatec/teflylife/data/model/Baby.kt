/*
 * Holds a baby's profile as a Realm object that Gson also fills from the JSON fields named by
 * @SerializedName. Birthday and due date are kept as yyyy-MM-dd strings and turned into Joda
 * LocalDate values on demand, with the birthday result cached in a field Realm ignores. Gender,
 * relation and sync status are stored as ints or enum names and mapped to enum types through
 * accessor pairs. The due date, or failing that the birthday, anchors the pregnancy calculations,
 * which count back 281 days. Deletion cascades into the vaccine groups, and a block of JvmName
 * accessors exposes the same properties to Java callers.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.base.MathUtils
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.RelationParser
import com.meltatec.teflylife.ui.common.Sex
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import org.joda.time.Days
import org.joda.time.LocalDate
import java.util.Date
import java.util.UUID
import com.google.gson.annotations.SerializedName
import unnamed.RealmHelper
import io.realm.annotations.Required

open class Baby : RealmObject() {

    @SerializedName("birthday")
    @Required
    var birthday: String? = null

    val birthdayString: String?
        get() = birthday

    val birthdayDate: NoTimeZoneDate?
        get() = birthday?.let { NoTimeZoneDate(it) }

    /**
     * Writes the date in the same yyyy-MM-dd form as the due-date setter and drops the cached
     * LocalDate, so the next read of birthDayAsLocalDate re-derives it from the new string.
     */
    fun setBirthdayLocalDate(localDate: LocalDate) {
        birthday = localDate.toString("yyyy-MM-dd")
        babyBirthdayLocalDate = null
    }

    /**
     * Not stored by Realm, so it is empty on every object loaded from the database until first
     * computed.
     */
    @Ignore
    var babyBirthdayLocalDate: LocalDate? = null

    // Derived from the birthday string and cached in babyBirthdayLocalDate
    val birthDayAsLocalDate: LocalDate?
        get() {
            // A null birthday leaves the cache null, so the conversion is retried on each access.
            if (babyBirthdayLocalDate == null) {
                babyBirthdayLocalDate = birthdayDate?.let {
                    LocalDate(it.year, it.monthOfYear, it.dayOfMonth)
                }
            }
            return babyBirthdayLocalDate
        }

    @PrimaryKey
    open var uuid: String = UUID.randomUUID().toString()

    open var avatar: String? = null

    // Stored as 1 for boy, anything else is read as girl
    private var gender: Int = 0

    fun getGender(): Sex = if (gender == 1) Sex.boy else Sex.girl

    fun setGender(babyGender: Sex) {
        gender = babyGender.getValue()
    }

    @SerializedName("due_date")
    @Required
    var dueDate: String? = null

    val dueDateAsLocalDate: LocalDate?
        get() {
            return if (dueDate != null) {
                val tmp = NoTimeZoneDate(dueDate!!)
                return LocalDate(tmp.year, tmp.monthOfYear, tmp.dayOfMonth)
            } else {
                null
            }
        }

    fun setDueDateLocalDate(localDate: LocalDate) {
        dueDate = localDate.toString("yyyy-MM-dd")
    }

    val pregnancyBabyLocalDate: LocalDate?
        get() = (dueDateAsLocalDate ?: birthDayAsLocalDate)?.minusDays(281)

    val eDOFLocalDate: LocalDate?
        get() = dueDateAsLocalDate ?: birthDayAsLocalDate

    /**
     * Counts days from that start to date, or to today when date is null; a date 10 days before
     * the due date gives 281 - 10 = 271. Dates before the start give negative counts, and the
     * result is null when neither due date nor birthday is set.
     */
    fun getPregnancyBabyDate(date: LocalDate? = null): PregnancyDate? {
        val babyBirthday = dueDateAsLocalDate ?: birthDayAsLocalDate
        return if (babyBirthday != null) {
            val days =
                Days.daysBetween(
                    babyBirthday.minusDays(281), date ?: LocalDate.now()
                ).days
            PregnancyDate(days)
        } else {
            null
        }
    }

    val babyVaccines: RealmList<VaccineGroup>?
        get() = vaccines

    @SerializedName("is_creator")
    open var isCreator: Int = 0

    @SerializedName("invitation_code")
    open var invitationCode: String? = null

    @SerializedName("person_relation")
    @Required
    private var relationShip: String? = null

    /**
     * The stored string is the Relation's name, written by setRelationShip and parsed back by
     * RelationParser.
     */
    fun getRelationShip(): Relation = RelationParser.parse(relationShip)

    fun setRelationShip(relationShip: Relation) {
        this.relationShip = relationShip.name
    }

    var relativeBabyId: String? = null

    @SerializedName("posts_count")
    open var postsCount: Int = 0

    @SerializedName("birthtime")
    var birthTime: String? = null

    open var background: String? = null

    open var name: String? = null

    open var nickname: String = ""

    @SerializedName("is_born")
    open var isBorn: Boolean = true

    @SerializedName("latest_visited_at")
    open var lastVisitedAt: Date? = null

    @SerializedName("blood")
    var bloodType: String? = null

    open var id: String? = null

    open var privilege: String = ""

    @SerializedName("created_at")
    open var createAt: Date? = null

    private var syncStatus: String = SyncStatus.none.name

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a SyncStatus name.
     */
    fun getSyncStatus(): SyncStatus = SyncStatus.valueOf(syncStatus)

    fun setSyncStatus(syncStatus: SyncStatus) {
        this.syncStatus = syncStatus.name
    }

    open var vaccines: RealmList<VaccineGroup>? = null

    /**
     * Acts only on Realm-managed objects: each vaccine group deletes its own children before this
     * Baby is removed.
     */
    fun cascadeDelete() {
        if (this.isManaged) {
            vaccines?.forEach {
                it.cascadeDelete()
            }
            deleteFromRealm()
        }
    }

    fun clearAllVaccines() {
        vaccines?.forEach {
            it.cascadeDelete()
        }
        // After each group has cascaded, removes the groups themselves from Realm through the
        // list.
        vaccines?.deleteAllFromRealm()
    }

    fun hasUploaded(): Boolean {
        // True when at least one Post with this baby's uuid still has sync status none.
        val posts = RealmHelper.query(Post()) { it.equalTo("babyUUID", uuid) }
        return posts.any { it.getSyncStatus() == SyncStatus.none }
    }

    fun isHaveDailyTips(): Boolean {
        var result = false
        if (birthDayAsLocalDate != null) {
            val days = Days.daysBetween(birthDayAsLocalDate, LocalDate.now()).days
            // Age in whole years by 365-day division: 1000 days gives 2 and returns true, 1095
            // days gives 3 and returns false; with no birthday the result is false.
            val age = MathUtils.floorDiv(days, 365)

            if (age < 3) {
                result = true
            }
        }
        return result
    }

    fun setBabyVaccines(newVaccines: List<VaccineGroup>) {
        // Replaces the list object instead of deleting the old groups, so those stay in Realm
        // unless clearAllVaccines ran first.
        vaccines = RealmList()
        vaccines?.addAll(newVaccines)
    }

    /**
     * Exact, case-sensitive match against the privilege string.
     */
    fun isUserAdmin() = "admin" == privilege

    // The fields above under the names their Kotlin callers use.
    @get:JvmName("userAdmin")
    val isUserAdmin: Boolean get() = isUserAdmin()

    @JvmName("bornOf")
    fun isBorn(): Boolean = isBorn

    @JvmName("birthDayAsLocalDateOf")
    fun getBirthDayAsLocalDate(): LocalDate? = birthDayAsLocalDate

    var birthdayLocalDate: LocalDate?
        @JvmName("birthdayLocalDateOf") get() = birthDayAsLocalDate
        /**
         * Null leaves the stored birthday unchanged, because only non-null dates are forwarded.
         */
        @JvmName("birthdayLocalDateTo") set(value) = value?.let { setBirthdayLocalDate(it) } ?: Unit

    var dueDateLocalDate: LocalDate?
        @JvmName("dueDateLocalDateOf") get() = dueDateAsLocalDate
        /**
         * As with the birthday, a null due date is ignored.
         */
        @JvmName("dueDateLocalDateTo") set(value) = value?.let { setDueDateLocalDate(it) } ?: Unit

    @get:JvmName("edofLocalDateOf")
    val EDOFLocalDate: LocalDate? get() = eDOFLocalDate

    @JvmName("edofLocalDate")
    fun getEDOFLocalDate(): LocalDate? = eDOFLocalDate

    @JvmName("creatorTo")
    fun setCreator(creator: Int) { isCreator = creator }

    @JvmName("privilegeTo")
    fun setPrivilege(privilege: String) { this.privilege = privilege }

    @JvmName("bornTo")
    fun setBorn(born: Boolean) { isBorn = born }

    @JvmName("nameTo")
    fun setName(name: String?) { this.name = name }
}
