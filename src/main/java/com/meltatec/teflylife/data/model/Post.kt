/*
 * Defines a post that is stored in Realm and mapped to and from server JSON by Gson. It holds
 * images, videos, comments, tags, a growth record, the author and visibility settings, plus a sync
 * status kept as an enum name. Dates are stored as java.util.Date and exposed as Joda DateTime.
 * Helper methods build comment text, merge upload results into local images by uuid, filter out
 * deleted images, compare posts, and delete the post together with its linked Realm objects.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.video.bean.NashVideo
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import org.joda.time.DateTime
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID
import com.meltatec.teflylife.ui.common.displayText

open class Post : RealmObject(), NashVideoModel {

    /**
     * Realm primary key, filled by the init block with a random UUID, so a new post has a key
     * before it is first saved.
     */
    @PrimaryKey
    private var uuid: String? = null                  //标识id

    private var postVersion: Int = 0

    @SerializedName("photos")
    @Expose
    private var images: RealmList<NashImage>? = null             //包含多张图片

    @Expose
    private var comments: RealmList<Comment>? = null          //评论

    private var kind: String? = null


    @Ignore
    private var isPregnancy: Boolean = false    //是否为大肚时代

    @Expose(serialize = false, deserialize = false)
    private var babyUUID: String? = null            //用于确认数据属于哪个baby

    @SerializedName("videos")
    @Expose
    private var videos: RealmList<NashVideo>? = null

    private var privilege: String? = null


    /**
     * Realm does not store this list; privilegeUserIds is the stored form of the visibility list.
     */
    @Ignore
    @SerializedName("privilege_users")
    private var privilegeUsers: List<User>? = null

    @SerializedName("growth_record")
    private var growthRecord: GrowthRecord? = null

    @Expose
    @SerializedName("app_created_at")
    private var createAt: Date? = null

    private var tags: Tags? = null

    @SerializedName("is_first_time")
    private var isFirstTime: Boolean = false

    @SerializedName("target_date")
    @Expose
    private var timeLineDate: Date? = null

    @SerializedName("comments_count")
    private var commentsCount: Int = 0

    @SerializedName("user")
    private var user: User? = null

    @SerializedName("big_event_tag")
    private var bigEventTag: String? = null

    @SerializedName("big_event_tag_id")
    private var bigEventTagId: Int = 0

    private var id: String? = null                   //标识id

    private var content: String? = null             //文字内容

    private var privilegeUserIds: RealmList<String>? = null

    /**
     * Holds a SyncStatus name as a String; getSyncStatus and setSyncStatus convert it to and from
     * the enum.
     */
    private var syncStatus: String? = null

    /**
     * Defaults for a new post: a fresh key, status needCreate, -1 as the "no big event tag" id,
     * and version 2.
     */
    init {
        uuid = UUID.randomUUID().toString()
        syncStatus = SyncStatus.needCreate.name
        bigEventTagId = -1
        postVersion = 2
    }

    fun getComments(): RealmList<Comment>? {
        return comments
    }

    fun setComments(comments: RealmList<Comment>?) {
        this.comments = comments
    }

    /**
     * Builds one line per comment as "<relationship>: <content>" and skips comments that have no
     * user. The newline check uses the full list size, so with three comments where the third has
     * no user, the text still ends with "\n".
     */
    fun commentToDisplayText(): String {
        val string = StringBuilder()
        comments?.forEachIndexed { index, comment ->
            val commentUser = comment.user
            if (commentUser != null) {
                val relationShip = commentUser.getRelationShipWithBaby()
                string.append(relationShip.displayText())
                string.append(": ")
                string.append(comment.content)

                if (index + 1 < (comments?.size ?: 0)) {
                    string.append("\n")
                }
            }
        }
        return string.toString()
    }

    fun getImages(): RealmList<NashImage>? {
        return images
    }

    fun setImages(images: RealmList<NashImage>?) {
        this.images = images
    }

    open fun getUuid(): String? {
        return uuid
    }

    open fun setUuid(uuid: String?) {
        this.uuid = uuid
    }

    open fun getPostVersion(): Int {
        return postVersion
    }

    open fun setPostVersion(postVersion: Int) {
        this.postVersion = postVersion
    }

    override fun getNashVideos(): List<NashVideo>? {
        return videos
    }

    /**
     * Appends to the current list rather than replacing it, and creates an empty list first if
     * none exists. A null argument still leaves a non-null, empty list.
     */
    override fun putNashVideos(nashVideos: List<NashVideo>?) {
        var videoList: RealmList<NashVideo>? = videos
        if (videoList == null) {
            videoList = RealmList()
            videos = videoList
        }
        if (nashVideos != null) {
            videoList.addAll(nashVideos)
        }
    }

    fun getVideos(): RealmList<NashVideo>? {
        return videos
    }

    fun setVideos(videos: RealmList<NashVideo>?) {
        this.videos = videos
    }

    fun getSingleVideo(): NashVideo? {
        return videos?.firstOrNull()
    }

    /**
     * Appends the video to the existing list rather than replacing the first entry; a null video
     * changes nothing.
     */
    fun setSingleVideo(video: NashVideo?) {
        if (video != null) {
            var videoList: RealmList<NashVideo>? = videos
            if (videoList == null) {
                videoList = RealmList()
                videos = videoList
            }
            videoList.add(video)
        }
    }

    open fun getKind(): String? {
        return kind
    }

    open fun setKind(kind: String?) {
        this.kind = kind
    }

    fun isPregnancy(): Boolean {
        return isPregnancy
    }

    fun setPregnancy(pregnancy: Boolean) {
        isPregnancy = pregnancy
    }

    open fun getBabyUUID(): String? {
        return babyUUID
    }

    open fun setBabyUUID(babyUUID: String?) {
        this.babyUUID = babyUUID
    }

    fun getPrivilege(): String? {
        return privilege
    }

    fun setPrivilege(privilege: String?) {
        this.privilege = privilege
    }

    fun getPrivilegeUsers(): List<User>? {
        return privilegeUsers
    }

    fun setPrivilegeUsers(privilegeUsers: List<User>?) {
        this.privilegeUsers = privilegeUsers
    }

    fun getPrivilegeUserIds(): List<String>? {
        return privilegeUserIds
    }

    fun setPrivilegeUserIds(privilegeUserIds: RealmList<String>?) {
        this.privilegeUserIds = privilegeUserIds
    }

    open fun isFirstTime(): Boolean {
        return isFirstTime
    }

    open fun setFirstTime(firstTime: Boolean) {
        isFirstTime = firstTime
    }

    open fun getGrowthRecord(): GrowthRecord? {
        return growthRecord
    }

    open fun setGrowthRecord(growthRecord: GrowthRecord?) {
        this.growthRecord = growthRecord
    }

    /**
     * 用户于客户端创建的时间。
     *
     * @return 客户端创建时的时间
     */
    fun getCreateAt(): DateTime? {
        // Builds a new DateTime from the stored epoch milliseconds on each call.
        return if (createAt != null) {
            DateTime(createAt!!.time)
        } else null

    }

    /**
     * 设置创建时间
     *
     * @param date 客户端创建时的时间
     */
    fun setCreateAt(date: DateTime?) {
        // Passing null clears the stored creation time.
        this.createAt = date?.toDate()
    }

    open fun getTags(): Tags? {
        return tags
    }

    open fun setTags(tags: Tags?) {
        this.tags = tags
    }

    fun setTimeLineDate(timeLineDate: DateTime?) {
        // Unlike setCreateAt, a null argument is ignored, so once this date is set it cannot be
        // cleared through this setter.
        if (timeLineDate != null) {
            this.timeLineDate = timeLineDate.toDate()
        }
    }

    fun getTimeLineDate(): DateTime? {
        return if (timeLineDate != null) {
            DateTime(timeLineDate!!)
        } else null

    }

    open fun getCommentsCount(): Int {
        return commentsCount
    }

    open fun setCommentsCount(commentsCount: Int) {
        this.commentsCount = commentsCount

    }

    open fun getUser(): User? {
        return user
    }

    open fun setUser(user: User?) {
        this.user = user
    }

    open fun getBigEventTag(): String? {
        return bigEventTag
    }

    open fun setBigEventTag(bigEventTag: String?) {
        this.bigEventTag = bigEventTag
    }

    open fun getBigEventTagId(): Int {
        return bigEventTagId
    }

    open fun setBigEventTagId(bigEventTagId: Int) {
        this.bigEventTagId = bigEventTagId

    }

    open fun getId(): String? {
        return id
    }

    open fun setId(id: String?) {
        this.id = id
    }

    open fun getContent(): String? {
        return content
    }

    open fun setContent(content: String?) {
        this.content = content
    }

    /**
     * 按 uuid 合并图片的 url 与 id
     */
    fun mergeImages(uploadedList: List<NashImage>?) {
        // For each local image, the uploaded image with the same uuid gives its url and id. If no
        // uploaded image matches, both are set to null. The method does nothing when either list
        // is null.
        val imageList = images
        if (uploadedList != null && imageList != null) {
            for (localImage in imageList) {
                val uploadedImage = uploadedList.firstOrNull { it.getUuid() == localImage.getUuid() }
                localImage.setImageUrl(uploadedImage?.getImageUrl())
                localImage.setId(uploadedImage?.getId())
            }
        }
    }

    fun getUsableImages(): RealmList<NashImage> {
        // Returns a new list instead of the stored one, so removing items from the result does not
        // change images. It is empty when images is null.
        val list = RealmList<NashImage>()
        val imageList = images
        if (imageList != null) {
            for (localImage in imageList) {
                if (!localImage.isDeleted()) {
                    list.add(localImage)
                }
            }
        }
        return list
    }

    fun getSyncStatus(): SyncStatus {
        // Throws if the stored name is null or not a SyncStatus constant; the init block sets it
        // so new posts always have a value.
        return SyncStatus.valueOf(syncStatus!!)
    }

    fun setSyncStatus(syncStatus: SyncStatus) {
        this.syncStatus = syncStatus.name
    }

    /**
     * 是否有点赞或者评论
     */
    fun haveLikesOrComments(): Boolean {
        // True when there is at least one like in tags or at least one comment.
        if (tags?.likes != null && tags!!.likes!!.isNotEmpty()) {
            return true
        } else if (comments != null && comments!!.isNotEmpty()) {
            return true
        }

        return false
    }

    /**
     * Equality here depends only on uuid; id is not checked.
     */
    override fun isEqual(obj: Any?): Boolean {
        if (obj is Post) {
            return uuid == obj.uuid
        }
        return false
    }

    fun cascadeDelete() {
        // 删除object的关联
        if (growthRecord != null) {
            growthRecord?.deleteFromRealm()
        }

        user?.deleteFromRealm()

        if (images != null) {
            images?.deleteAllFromRealm()
        }

        if (tags != null) {
            tags?.likes?.deleteAllFromRealm()
            tags?.deleteFromRealm()
        }

        // The users of each comment are deleted before the comments list, because deleted comments
        // can no longer be read.
        comments?.forEach {
            it.user?.deleteFromRealm()
            it.targetUser?.deleteFromRealm()
        }

        comments?.deleteAllFromRealm()

        videos?.deleteAllFromRealm()

        // 删除自身
        deleteFromRealm()
    }

    /**
     * 是否为同一个消息
     * 1.判断 uuid 一致
     * 2.若不一致，判断 id 一致
     */
    fun isSameOne(post: Post):Boolean{
        // A matching non-blank uuid wins. If both uuids are null or blank, or they differ, the
        // posts match only when they share a non-blank id.
        if (uuid.isNullOrBlank().not() && uuid == post.uuid) {
            return true
        }
        return id.isNullOrBlank().not() && id == post.id
    }

    companion object {

        val KIND_GROWTH_RECORD = "growth_record"
        val KIND_PHOTO = "photo"
        val KIND_BIG_EVENT = "big_event"
        val KIND_DAIRY = "daily_note"
        val KIND_VIDEO = "video"

        val KIND_ADD_EVENT_GUIDE = "kind_add_event_guide"
    }

}
