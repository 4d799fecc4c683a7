/*
 * Holds a user profile, with its auth token and sync flags, as a Realm row that Gson also fills
 * from server JSON using the SerializedName keys. Construction sets the primary key uuid to 1 and
 * marks the profile anonymous. Gender is kept as an Int and birthday as a "yyyy-MM-dd" string, and
 * the accessors convert them to Gender, NoTimeZoneDate and LocalDate when read. copy merges
 * another profile's public fields into this one, and toUser turns the profile into a User,
 * optionally tagged with its relation to a baby found in Realm.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.common.Gender
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import org.joda.time.LocalDate
import unnamed.RealmHelper
import com.google.gson.annotations.SerializedName
import java.util.Date

open class MySelf() : RealmObject() {

    /**
     * Realm primary key; init sets it to 1 and only setUuid changes it afterwards.
     */
    @PrimaryKey
    private var uuid: Int = 0
    private var id: String? = null
    private var token: String? = null
    private var name: String? = null
    @SerializedName("nick_name")
    private var nickname: String? = null
    @SerializedName("is_anonymous")
    private var isAnonymous: Boolean = false
    @SerializedName("forum_post_count")
    private var forumPostCount: Int = 0
    @SerializedName("gender")
    private var gender: Int = 0
    @SerializedName("follow_count")
    private var followCount: Int = 0
    @SerializedName("avatar")
    private var avatarUrl: String? = null
    private var baby: Baby? = null
    @SerializedName("followed_count")
    private var followedCount: Int = 0
    @SerializedName("role_name")
    private var roleName: String? = null
    @SerializedName("role_group")
    private var roleGroup: String? = null
    private var avatarLocalPath: String? = null
    @SerializedName("created_at")
    private var createAt: Date? = null
    private var birthday: String? = null
    @SerializedName("login_bindings")
    private var loginBindings: LoginBindings? = null
    /**
     * Local flags read and written only through isNeedSync/setNeedSync and the avatar variants, so
     * callers decide when a sync is pending.
     */
    private var isNeedSync: Boolean = false
    private var isNeedSyncAvatar: Boolean = false
    @Ignore
    @SerializedName("is_new")
    var isNew = true //是否是新用户
    /**
     * Push starts enabled until a setter call or a "push_enabled" value changes it.
     */
    @SerializedName("push_enabled")
    private var pushEnabled: Boolean = true

    init {
        uuid = 1
        isAnonymous = true
    }

    // caution this copy do not include id, token
    fun copy(mySelf: MySelf) {
        // Only baby, the three counts, avatar URL, birthday string, name and gender are taken;
        // nickname, anonymity, roles, bindings, sync flags, push setting, local avatar path and
        // uuid stay as they are.
        baby = mySelf.baby
        followCount = mySelf.followCount
        followedCount = mySelf.followedCount
        forumPostCount = mySelf.forumPostCount
        setAvatarUrl(mySelf.getAvatarUrl())
        birthday = mySelf.birthday
        setName(mySelf.getName())
        gender = mySelf.gender
    }

    /**
     * True when either binding is set; `or` evaluates both checks, and absent bindings count as
     * false through the null fallbacks below.
     */
    fun isBoundAccount(): Boolean {
        return isFacebookBind() or isGoogleBind()
    }

    fun isFacebookBind(): Boolean {
        return getLoginBindings()?.facebook ?: false
    }

    fun isGoogleBind(): Boolean {
        return getLoginBindings()?.google ?: false
    }

    open fun getToken(): String? {
        return token
    }

    open fun setToken(token: String?) {
        this.token = token
    }

    open fun getAvatarLocalPath(): String? {
        return avatarLocalPath
    }

    open fun setAvatarLocalPath(avatarLocalPath: String?) {
        this.avatarLocalPath = avatarLocalPath
    }

    open fun getAvatarUrl(): String? {
        return avatarUrl
    }

    open fun setAvatarUrl(avatarUrl: String?) {
        this.avatarUrl = avatarUrl
    }

    fun getBaby(): Baby? {
        return baby
    }

    fun setBaby(baby: Baby?) {
        this.baby = baby
    }

    /**
     * Returns null when no birthday string is stored; otherwise the stored string goes to
     * NoTimeZoneDate unchanged.
     */
    fun getBirthday(): NoTimeZoneDate? {
        val birthday = this.birthday ?: return null
        return NoTimeZoneDate(birthday)
    }

    fun getBirthdayString(): String? {
        return birthday
    }

    /**
     * Joda's pattern zero-pads month and day to two digits, giving a ten-character year-month-day
     * string that getBirthday later reads.
     */
    fun setBirthday(localDate: LocalDate) {
        this.birthday = localDate.toString("yyyy-MM-dd")
    }

    /**
     * Rebuilds a LocalDate from getBirthday's year, month and day, so it is null exactly when no
     * birthday string is stored.
     */
    fun getBirthDayAsLocalDate(): LocalDate? {
        val nonTimeZoneDate = getBirthday() ?: return null
        return LocalDate(nonTimeZoneDate.year, nonTimeZoneDate.monthOfYear, nonTimeZoneDate.dayOfMonth)
    }

    open fun getCreateAt(): Date? {
        return createAt
    }

    open fun setCreateAt(createAt: Date?) {
        this.createAt = createAt
    }

    fun getFollowCount(): Int {
        return followCount
    }

    fun setFollowCount(followCount: Int) {
        this.followCount = followCount
    }

    fun getFollowedCount(): Int {
        return followedCount
    }

    fun setFollowedCount(followedCount: Int) {
        this.followedCount = followedCount
    }

    open fun getLoginBindings(): LoginBindings? {
        return loginBindings
    }

    open fun setLoginBindings(loginBindings: LoginBindings?) {
        this.loginBindings = loginBindings
    }

    fun getForumPostCount(): Int {
        return forumPostCount
    }

    fun setForumPostCount(forumPostCount: Int) {
        this.forumPostCount = forumPostCount
    }

    /**
     * Any stored code other than 1, including the default 0, reads as female.
     */
    fun getGender(): Gender {
        if (gender == 1) {
            return Gender.male
        }
        return Gender.female
    }

    fun setGender(gender: Gender) {
        // Stores the gender's code, which getGender reads: 1 for male, 0 for female.
        this.gender = gender.value
    }

    fun getRoleName(): String? {
        return roleName
    }

    fun setRoleName(roleName: String?) {
        this.roleName = roleName
    }

    fun getRoleGroup(): String? {
        return roleGroup
    }

    fun setRoleGroup(roleGroup: String?) {
        this.roleGroup = roleGroup
    }

    open fun getNickname(): String? {
        return nickname
    }

    open fun setNickname(nickname: String?) {
        this.nickname = nickname
    }

    open fun isAnonymous(): Boolean {
        return isAnonymous
    }

    open fun setAnonymous(anonymous: Boolean) {
        isAnonymous = anonymous
    }

    open fun getUuid(): Int {
        return uuid
    }

    open fun setUuid(uuid: Int) {
        this.uuid = uuid
    }

    fun getPushEnabled(): Boolean {
        return pushEnabled
    }

    fun setPushEnabled(pushEnabled: Boolean) {
        this.pushEnabled = pushEnabled
    }


    open fun isNeedSync(): Boolean {
        return isNeedSync
    }

    open fun setNeedSync(needSync: Boolean) {
        isNeedSync = needSync
    }

    open fun isNeedSyncAvatar(): Boolean {
        return isNeedSyncAvatar
    }

    open fun setNeedSyncAvatar(needSyncAvatar: Boolean) {
        isNeedSyncAvatar = needSyncAvatar
    }

    open fun getName(): String? {
        return name
    }

    open fun setName(name: String?) {
        this.name = name
    }

    open fun getId(): String? {
        return id
    }

    open fun setId(id: String?) {
        this.id = id
    }

    /**
     * Token, roles, bindings, baby and creation date are not carried over, and the User's birthday
     * setter runs only when a birthday is stored.
     */
    fun toUser(): User {
        val user = User()
        user.id = this.getId()
        user.avatar = this.getAvatarUrl()
        user.followCount = this.followCount
        user.followedCount = this.followedCount
        user.forumPostCount = this.forumPostCount
        // The returned User gets this profile's gender and always isInvited false.
        // Id, avatar, counts and names are copied.
        user.setGender(this.getGender())
        user.isInvited = false
        user.nickname = this.getNickname()
        user.name = this.getName()
        this.getBirthDayAsLocalDate()?.let {
            user.setBirthday(it)
        }
        return user
    }

    /**
     * A null babyId, or no baby with that uuid in Realm, returns the plain toUser result with no
     * relationship set.
     */
    fun toUser(babyId: String?): User {
        val user = this.toUser()
        babyId?.let { id ->
            // first baby whose uuid matches the given id
            val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", id) }
            if(baby != null) {
                user.setRelationShipWithBaby(baby.getRelationShip())
            }
        }
        return user
    }
}
