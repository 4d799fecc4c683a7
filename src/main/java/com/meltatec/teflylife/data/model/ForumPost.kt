/*
 * Models a forum post. Realm stores it locally, Gson fills it from server JSON, and it also serves
 * as a baby-page list item and as a holder of videos. Fields marked @Ignore exist only in memory:
 * Realm does not persist them, so a post reloaded from Realm keeps only the unmarked fields. The
 * sync state is kept as an enum name string, and the vote items are private behind a setter and a
 * getter that returns a copy. copy(), cascadeDelete() and getSpannableString() act on the post's
 * own fields.
 */
package com.meltatec.teflylife.data.model

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.meltatec.teflylife.ui.baby.data.BabyPageItem
import com.meltatec.teflylife.ui.forum.wiget.CenteredImageSpan
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.onemenaapp.teflylife.R
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID

open class ForumPost() : RealmObject(), NashVideoModel, BabyPageItem {

    /**
     * The key is generated on every construction, so each new instance has a distinct primary key
     * before any server id is known; isEqual compares this value.
     */
    @PrimaryKey
    open var uuid: String? = UUID.randomUUID().toString()

    /**
     * Sets only the server id; uuid still gets a fresh random value from the property initializer.
     */
    constructor(id: String) : this() {
        this.id = id
    }

    open var id: String? = null

    @SerializedName("on_top")
    @Ignore
    var onTop: Boolean = false

    // 帖子曾经被置顶过
    @SerializedName("ever_on_top")
    @Ignore
    var everOnTop: Boolean = false

    @SerializedName("view_count")
    @Ignore
    var viewCount: Int = 0
    @SerializedName("likes_count")
    @Ignore
    var likesCount: Int = 0

    @SerializedName("comment_count")
    @Ignore
    var commentCount: Int = 0

    open var topicId: String? = null

    @Ignore
    var topic: ForumTopic? = null

    open var content: String? = null

    /**
     * @see NashVideo
     */
    @SerializedName("videos")
    @Expose
    var videos: RealmList<NashVideo>? = null

    /**
     * 单视频
     */
    var singleVideo: NashVideo?
        get() = if (videos.isNullOrEmpty()) null else videos?.get(0)
        set(value) {
            // A null value is ignored and leaves the list as it was; a non-null value replaces the
            // whole list, so [a, b] set to c becomes [c].
            value?.let {
                if (videos == null) {
                    videos = RealmList()
                }
                videos?.clear()
                videos?.add(value)
            }
        }

    /**
     * True as soon as videos holds at least one element; a null or empty list gives false.
     */
    val isVideoPost: Boolean
        get() = if (videos.isNullOrEmpty()) false else true

    /**
     * The property getter already compiles to isVideoPost(), so this method needs a different JVM
     * name to avoid a signature clash.
     */
    @JvmName("videoPostOf")
    fun isVideoPost(): Boolean = isVideoPost

    /**
     * These are plain vals, not const, so Java reaches them through getters on the companion.
     */
    companion object {
        val KIND_PHOTO = "photo"
        val KIND_VIDEO = "video"

        val FROM_OTHER = 0
        val FROM_HOT = 1
        val FROM_GROUP = 2
        val FROM_FOLLOW = 3 //我关注的租户发送的帖子
    }

    var kind: String? = null

    @SerializedName("favorited")
    @Ignore
    var favorite: Boolean = false

    @SerializedName("liked")
    @Ignore
    var liked: Boolean = false

    @SerializedName("created_at")
    var createAt: Date? = null

    var photos: RealmList<NashImage>? = null

    @Ignore
    var user: User? = null

    /**
     * Kept as the enum's name because the column is a String; a new post starts as needCreate.
     */
    private var syncStatus: String = SyncStatus.needCreate.name

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a SyncStatus constant
     * name.
     */
    fun getSyncStatus(): SyncStatus = SyncStatus.valueOf(syncStatus)

    fun setSyncStatus(syncStatus: SyncStatus) {
        this.syncStatus = syncStatus.name
    }

    // 需要对这个字段序列化
    @Expose
    var uploadFrom: Int? = null

    @Ignore
    var from: Int? = null

    @Ignore
    var dateDesc: String? = null

    @Ignore
    var allBallots: Int = 0

    @Ignore
    var adPosition: Int = -2

    @Ignore
    @SerializedName("is_vote")
    var isVote: Boolean = false

    @Ignore
    var isVoted: Boolean? = null

    /**
     * Private so that callers go through getVoteItems, which hands out a separate List; adding to
     * that result does not change the post.
     */
    @SerializedName("vote_items")
    private var voteItems: RealmList<ForumVoteItem>? = null

    fun setVoteItems(items: RealmList<ForumVoteItem>?) {
        voteItems = items
    }

    fun getVoteItems(): List<ForumVoteItem>? = voteItems?.toList()

    @Ignore
    var isVoteInvalidate: Boolean = false

    /** The id of the vote item the current user chose, as the post's detail gives it. */
    @Ignore
    @SerializedName("voted_item")
    var votedItem: String? = null

    @Ignore
    @SerializedName("favorite_count")
    var favoriteCount: Int = 0

    //点赞
    @Ignore
    var likes: MutableList<User>? = null

    @Ignore
    var baby: Baby? = null

    @Ignore
    var babyDesc: String? = null

    /**
     * Photos are deleted first because a Realm object can no longer be read once deleted; videos
     * are not removed, and both calls need an open write transaction.
     */
    fun cascadeDelete() {
        photos?.deleteAllFromRealm()
        deleteFromRealm()
    }

    /**
     * Copies only the server-side display fields; uuid, photos, videos, kind, topicId, syncStatus,
     * vote items and vote state other than isVote stay as they were, and user, baby and topic are
     * shared references.
     */
    fun copy(copyPost: ForumPost) {
        id = copyPost.id
        content = copyPost.content
        viewCount = copyPost.viewCount
        likesCount = copyPost.likesCount
        commentCount = copyPost.commentCount
        favoriteCount = copyPost.favoriteCount
        favorite = copyPost.favorite
        liked = copyPost.liked
        user = copyPost.user
        baby = copyPost.baby
        isVote = copyPost.isVote
        createAt = copyPost.createAt
        topic = copyPost.topic
    }

    // 投票帖在内容前加投票图标
    fun getSpannableString(context: Context): SpannableString {
        // The leading space is the character at index 0 that the vote icon span covers; content
        // "Hi" becomes " Hi" with the icon on index 0. Null content skips this branch.
        if (isVote && content != null) {
            val span = CenteredImageSpan(context, R.drawable.ic_vote)
            val string = SpannableString(" $content")
            string.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return string
        }
        // Non-vote posts keep the same leading space so their text lines up with vote posts; null
        // content yields a single space.
        return SpannableString(" ${content.orEmpty()}")
    }

    override fun isEqual(obj: Any?): Boolean {
        // Equality follows the local uuid, not the server id, so two posts with the same id but
        // different uuids are not equal.
        return obj is ForumPost && obj.uuid == uuid
    }

    override fun getType(): Int {
        // Every post reports the same item type, TYPES2.
        return BabyPageItem.TYPES2.value()
    }

    override fun getNashVideos(): List<NashVideo>? = videos

    override fun putNashVideos(videos: List<NashVideo>?) {
        // Appends rather than replaces: existing [a] plus [b] gives [a, b]. A null argument still
        // leaves an empty list in place of a null one.
        val videoList = this.videos ?: RealmList<NashVideo>().also { this.videos = it }
        if (videos != null) {
            videoList.addAll(videos)
        }
    }
}
