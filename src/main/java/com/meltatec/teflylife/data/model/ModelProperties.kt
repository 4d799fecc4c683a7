/*
 * Property views over Baby, MySelf, NashImage, Post, User and VaccineGroup, plus a few Boolean
 * forms. None of them keeps state, so reading after a write returns whatever the model's getter
 * makes of the stored value. Some names repeat across models with different types, so go by the
 * receiver. The two needSync properties rename their setters to avoid a JVM signature clash.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.common.Gender
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.video.bean.NashVideo
import io.realm.RealmList
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.LocalDate

// The models keep their fields private behind Java-style get/set/is methods; callers read and
// write them as properties. Each property here goes through the model's own accessor, so the
// type is the accessor's (Post.syncStatus is a SyncStatus, stored as its name).

var Baby.gender: Sex
    get() = getGender()
    set(value) = setGender(value)

/**
 * A baby's relation is a non-null Relation, while User.relationShipWithBaby is nullable, so Kotlin
 * rejects null only here.
 */
var Baby.relationShip: Relation
    get() = getRelationShip()
    set(value) = setRelationShip(value)

var Baby.syncStatus: SyncStatus
    get() = getSyncStatus()
    set(value) = setSyncStatus(value)

val ForumPost.voteItems: List<ForumVoteItem>?
    get() = getVoteItems()

var MySelf.avatarLocalPath: String?
    get() = getAvatarLocalPath()
    set(value) = setAvatarLocalPath(value)

var MySelf.avatarUrl: String?
    get() = getAvatarUrl()
    set(value) = setAvatarUrl(value)

var MySelf.baby: Baby?
    get() = getBaby()
    set(value) = setBaby(value)

/**
 * Read-only views of the birthday: one as a Joda LocalDate, one as NoTimeZoneDate. This file gives
 * neither a setter.
 */
val MySelf.birthDayAsLocalDate: LocalDate?
    get() = getBirthDayAsLocalDate()

val MySelf.birthday: NoTimeZoneDate?
    get() = getBirthday()

/**
 * MySelf.createAt is java.util.Date, while Post.createAt and Post.timeLineDate are Joda DateTime.
 * Copying between them needs a conversion.
 */
var MySelf.createAt: Date?
    get() = getCreateAt()
    set(value) = setCreateAt(value)

var MySelf.followCount: Int
    get() = getFollowCount()
    set(value) = setFollowCount(value)

var MySelf.followedCount: Int
    get() = getFollowedCount()
    set(value) = setFollowedCount(value)

var MySelf.forumPostCount: Int
    get() = getForumPostCount()
    set(value) = setForumPostCount(value)

/**
 * MySelf and User use Gender, not the Sex type of Baby.gender; User's may be null and this one may
 * not.
 */
var MySelf.gender: Gender
    get() = getGender()
    set(value) = setGender(value)

var MySelf.id: String?
    get() = getId()
    set(value) = setId(value)

/**
 * isNeedSync and needSync read isNeedSync() and write setNeedSync(), so they are one stored flag.
 * The avatar pair works the same way.
 */
var MySelf.isNeedSync: Boolean
    get() = isNeedSync()
    set(value) = setNeedSync(value)

var MySelf.isNeedSyncAvatar: Boolean
    get() = isNeedSyncAvatar()
    set(value) = setNeedSyncAvatar(value)

var MySelf.loginBindings: LoginBindings?
    get() = getLoginBindings()
    set(value) = setLoginBindings(value)

var MySelf.name: String?
    get() = getName()
    set(value) = setName(value)

/**
 * Without this name, the setter would compile to setNeedSync(MySelf, boolean), the same JVM
 * signature as isNeedSync's setter, and the file would not compile. Java callers use
 * setNeedSyncOf.
 */
@set:JvmName("setNeedSyncOf")
var MySelf.needSync: Boolean
    get() = isNeedSync()
    set(value) = setNeedSync(value)

/**
 * Renamed for the same clash, here with isNeedSyncAvatar's setter.
 */
@set:JvmName("setNeedSyncAvatarOf")
var MySelf.needSyncAvatar: Boolean
    get() = isNeedSyncAvatar()
    set(value) = setNeedSyncAvatar(value)

var MySelf.pushEnabled: Boolean
    get() = getPushEnabled()
    set(value) = setPushEnabled(value)

var MySelf.roleGroup: String?
    get() = getRoleGroup()
    set(value) = setRoleGroup(value)

var MySelf.roleName: String?
    get() = getRoleName()
    set(value) = setRoleName(value)

var MySelf.token: String?
    get() = getToken()
    set(value) = setToken(value)

/**
 * MySelf.uuid is an Int, whereas NashImage.uuid and Post.uuid are nullable Strings.
 */
var MySelf.uuid: Int
    get() = getUuid()
    set(value) = setUuid(value)

var NashImage.height: Int
    get() = getHeight()
    set(value) = setHeight(value)

var NashImage.id: String?
    get() = getId()
    set(value) = setId(value)

var NashImage.imageUrl: String?
    get() = getImageUrl()
    set(value) = setImageUrl(value)

var NashImage.isDeleted: Boolean
    get() = isDeleted()
    set(value) = setDeleted(value)

var NashImage.localPath: String?
    get() = getLocalPath()
    set(value) = setLocalPath(value)

var NashImage.localThumbnailPath: String?
    get() = getLocalThumbnailPath()
    set(value) = setLocalThumbnailPath(value)

var NashImage.originalPath: String?
    get() = getOriginalPath()
    set(value) = setOriginalPath(value)

var NashImage.thumb: String?
    get() = getThumb()
    set(value) = setThumb(value)

var NashImage.uuid: String?
    get() = getUuid()
    set(value) = setUuid(value)

var NashImage.width: Int
    get() = getWidth()
    set(value) = setWidth(value)

var Post.babyUUID: String?
    get() = getBabyUUID()
    set(value) = setBabyUUID(value)

var Post.bigEventTag: String?
    get() = getBigEventTag()
    set(value) = setBigEventTag(value)

/**
 * bigEventTag (a String) and bigEventTagId (an Int) are set separately; nothing here keeps them
 * matched.
 */
var Post.bigEventTagId: Int
    get() = getBigEventTagId()
    set(value) = setBigEventTagId(value)

/**
 * comments, images and videos are nullable RealmLists, so callers handle null before iterating or
 * adding.
 */
var Post.comments: RealmList<Comment>?
    get() = getComments()
    set(value) = setComments(value)

var Post.content: String?
    get() = getContent()
    set(value) = setContent(value)

var Post.createAt: DateTime?
    get() = getCreateAt()
    set(value) = setCreateAt(value)

var Post.growthRecord: GrowthRecord?
    get() = getGrowthRecord()
    set(value) = setGrowthRecord(value)

var Post.id: String?
    get() = getId()
    set(value) = setId(value)

var Post.images: RealmList<NashImage>?
    get() = getImages()
    set(value) = setImages(value)

var Post.isFirstTime: Boolean
    get() = isFirstTime()
    set(value) = setFirstTime(value)

var Post.isPregnancy: Boolean
    get() = isPregnancy()
    set(value) = setPregnancy(value)

var Post.kind: String?
    get() = getKind()
    set(value) = setKind(value)

var Post.postVersion: Int
    get() = getPostVersion()
    set(value) = setPostVersion(value)

var Post.privilege: String?
    get() = getPrivilege()
    set(value) = setPrivilege(value)

/**
 * privilegeUserIds has no setter here; the writable list is privilegeUsers, which holds User
 * objects.
 */
val Post.privilegeUserIds: List<String>?
    get() = getPrivilegeUserIds()

var Post.privilegeUsers: List<User>?
    get() = getPrivilegeUsers()
    set(value) = setPrivilegeUsers(value)

/**
 * singleVideo and the videos list are separate accessors; nothing here keeps them in step.
 */
var Post.singleVideo: NashVideo?
    get() = getSingleVideo()
    set(value) = setSingleVideo(value)

var Post.syncStatus: SyncStatus
    get() = getSyncStatus()
    set(value) = setSyncStatus(value)

var Post.tags: Tags?
    get() = getTags()
    set(value) = setTags(value)

var Post.timeLineDate: DateTime?
    get() = getTimeLineDate()
    set(value) = setTimeLineDate(value)

/**
 * Read-only and non-null, unlike the nullable, writable images; getUsableImages decides which
 * images it returns.
 */
val Post.usableImages: RealmList<NashImage>
    get() = getUsableImages()

var Post.user: User?
    get() = getUser()
    set(value) = setUser(value)

var Post.uuid: String?
    get() = getUuid()
    set(value) = setUuid(value)

var Post.videos: RealmList<NashVideo>?
    get() = getVideos()
    set(value) = setVideos(value)

var User.gender: Gender?
    get() = getGender()
    set(value) = setGender(value)

val User.relationCreatedAt: DateTime?
    get() = getRelationCreatedAt()

var User.relationShipWithBaby: Relation?
    get() = getRelationShipWithBaby()
    set(value) = setRelationShipWithBaby(value)

var VaccineGroup.data: RealmList<Vaccine>?
    get() = getData()
    set(value) = setData(value)

/**
 * inoculationDate is a String and suggestedInoculationDate a java.util.Date, so comparing them
 * needs a parse.
 */
var VaccineGroup.inoculationDate: String?
    get() = getInoculationDate()
    set(value) = setInoculationDate(value)

var VaccineGroup.suggestedInoculationDate: Date?
    get() = getSuggestedInoculationDate()
    set(value) = setSuggestedInoculationDate(value)

var MySelf.nickname: String?
    get() = getNickname()
    set(value) = setNickname(value)

// The Boolean accessors in the other form their callers use.

val Baby.isUserAdmin: Boolean get() = isUserAdmin()

val Baby.isHaveDailyTips: Boolean get() = isHaveDailyTips()

/**
 * isBorn() and User.isNew() go the other way, as function forms over a property, so both spellings
 * compile at call sites.
 */
fun Baby.isBorn(): Boolean = isBorn

val MySelf.isFacebookBind: Boolean get() = isFacebookBind()

val MySelf.isGoogleBind: Boolean get() = isGoogleBind()

val MySelf.isBoundAccount: Boolean get() = isBoundAccount()

fun User.isNew(): Boolean = isNew

val NashVideo.isNeedTrim: Boolean get() = isNeedTrim()
