/*
 * Lets the user compose a new timeline post or edit an existing one: text, images or a single
 * video, the record date, a baby event and who may see it. onCreate unwraps the Post passed in the
 * intent into `post`, a working copy that every picker and editor changes in place. It also makes
 * a separate copy, `initPost`, which serves as the baseline for detecting changes. The image or
 * the video grid is chosen by post kind, and the pickers it opens report back through
 * onActivityResult, matched by request code. Saving runs through submitPost, which for each
 * PostMode either stores a new post locally and starts sync, hands the edited post back to the
 * caller, or updates it on the server and then stores it. The Realm instance opened in onCreate is
 * closed in onDestroy.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.goneWhen
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.showWithOkAction
import com.meltatec.teflylife.base.tryOrNull
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.NashVideoModel
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.PostVisibleRange
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.isDeleted
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.isPregnancy
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.originalPath
import com.meltatec.teflylife.data.model.privilege
import com.meltatec.teflylife.data.model.privilegeUserIds
import com.meltatec.teflylife.data.model.privilegeUsers
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.isNeedTrim
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.data.model.relationShipWithBaby
import com.meltatec.teflylife.service.PostImageManager
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.toPostParams
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.meltatec.teflylife.ui.common.formatOrNow
import com.meltatec.teflylife.ui.common.formatPostDateTime
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.widget.EventSelectView
import com.meltatec.teflylife.ui.widget.FillParentGridView
import com.meltatec.teflylife.ui.widget.TrimVideoTipsPopup
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmList
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import unnamed.AddPostVideoAdapter
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import org.parceler.Parcels
import unnamed.RealmHelper
import io.reactivex.schedulers.Schedulers
import unnamed.bindLifecycle

class AddPostActivity : BaseActivity() {
    /**
     * Used only for updatePostSync when the mode is EditPostAndSave.
     */
    @Inject
    lateinit var api: Api

    /**
     * Supplies the signed-in user that createPost attaches to a new post; canEditPost reads
     * UserHelper.instance instead.
     */
    @Inject
    lateinit var accountHelper: UserHelper

    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity.
     */
    private lateinit var realm: Realm

    private var isSaving = false

    /**
     * Both adapters are lazy, and onCreate attaches only one of them to the grid, depending on
     * isVideoPost.
     */
    private val imageGridAdapter by lazy { AddPostImageDelegate(20) }
    private val videoGridAdapter by lazy { AddPostVideoAdapter(1) }

    /**
     * Recomputed from the post's record date by refreshPregnancyState; it drives the title, the
     * event picker mode and the wording of the exit dialog.
     */
    private var pregnancyPost = false

    /**
     * The working copy of the post. In-place edits go to this object, and a trim result from
     * requestEditPost replaces it entirely.
     */
    private lateinit var post: Post

    /**
     * Starts as public and is then overwritten by initViews from post.privilege, or by the visible
     * range picker result.
     */
    private var visibleRange: PostVisibleRange = PostVisibleRange(PostPrivilege.public_)

    /**
     * An independent copy made through a Parcel round trip in onCreate, so edits to `post` never
     * reach it; isPostChanged compares against it.
     */
    private lateinit var initPost: Post

    /**
     * Non-null only after the delayed trim hint has been shown; it is dismissed when the text
     * field is touched and in onDestroy.
     */
    private var tooltip: TrimVideoTipsPopup? = null

    /**
     * Read from the intent extra in onCreate, before any method that branches on it.
     */
    private lateinit var openType: PostMode

    /**
     * Without a record date, this takes the video file's last-modified time as the date, then
     * fills the video grid and updates the kind. For example, a file modified at 1_600_000_000_000
     * ms becomes a UTC DateTime at that instant.
     */
    private fun initRecordDateAndVideo() {
        if (post.timeLineDate == null) {
            val videoFilePaths = post.singleVideo?.localPath
            val millis = if (videoFilePaths != null) {
                val file = File(videoFilePaths)
                // File.lastModified returns 0 for a missing file or on error, so in that case
                // millis stays 0 and no date is set.
                if (file.lastModified() > 0) file.lastModified() else 0L
            } else 0L
            if (millis != 0L) {
                post.timeLineDate = DateTime(millis, DateTimeZone.UTC) //视频
            }
            // Runs even when the date is still null, which leaves the label empty.
            findViewById<TextView>(ViewIds.tvRecordTime).text = post.timeLineDate?.formatPostDateTime()
        }

        val video = post.singleVideo
        // The video grid shows at most this single video.
        if (video != null) videoGridAdapter.items = listOf(video)

        updatePostKind()
    }

    /**
     * Validation applies only to new posts; the edit modes go straight to the change check. Each
     * rejection shows a dialog and returns before isSaving is set.
     */
    private fun submitPost() {
        if (openType == PostMode.CreateNewPost) {
            //如果没有时间的话，设置当前时间为创建
            if (post.timeLineDate == null) post.timeLineDate = DateTime.now()

            // hasContent fails only when the text is blank and there are no usable images, no
            // event tag and no video.
            if (!hasContent()) {
                createAlertBuilderWithTitle(this, ResourceUtils.getString(R.string.post_no_content_tip))
                    .setPositiveButton(R.string.known) { di, _ -> di.dismiss() }
                    .show()
                return
            }
            // Without a first-time event, the event tag alone is not enough. Text, an image or a
            // video is required, and images are checked on post.images, not on usableImages.
            if (!post.isFirstTime) {
                val content = findViewById<EditText>(ViewIds.etPostContent).text
                if (content.isNullOrBlank() && post.images.isNullOrEmpty() && post.singleVideo == null) {
                    createAlertBuilderWithTitle(this, ResourceUtils.getString(R.string.post_no_content_tip))
                        .setPositiveButton(R.string.known) { di, _ -> di.dismiss() }
                        .show()
                    return
                }
            }
            // A new video post whose video still needs trimming cannot be saved until it has been
            // trimmed.
            if (post.kind == Post.KIND_VIDEO && post.singleVideo?.isNeedTrim == true) {
                createAlertBuilderWithTitle(this, ResourceUtils.getString(R.string.video_need_trim_tips))
                    .setPositiveButton(R.string.known) { di, _ -> di.dismiss() }
                    .show()
                return
            }
        }

        // The guard is set only after validation, so a post rejected by a dialog can be saved
        // again. It blocks a second tap while createPost or the update call is running, and is
        // reset in the error callbacks of both; every other path finishes the activity.
        if (isSaving) return
        isSaving = true

        // In the edit modes, an unchanged post just closes the activity. isSaving stays set
        // because the activity is finishing.
        if (openType != PostMode.CreateNewPost && !isPostChanged(post, initPost)) {
            //没有修改
            finish()
            return
        }

        // The text is copied into the post only here, which is why the earlier checks read the
        // EditText directly.
        post.content = findViewById<EditText>(ViewIds.etPostContent).text.toString()

        when (openType) {
            PostMode.CreateNewPost -> {
                createPost()
            }
            // Nothing is stored here; the caller receives the edited post as the "post" extra and
            // persists it itself.
            PostMode.EditPostForResult -> {
                val result = Intent()
                result.putExtra("post", Parcels.wrap(Post::class.java, post))
                if (isVideoPost()) {
                    AnalyticsTracker.logEvent(this, AnalyticsEvent.upload_v_e_s)
                }
                setResult(Activity.RESULT_OK, result)
                finish()
            }
            PostMode.EditPostAndSave -> {
                // The server update runs first. Only on success are the returned ids and privilege
                // users merged into the local post and saved.
                api.updatePostSync(post.toPostParams().build())
                    .subscribeWithContext(this, {
                        post.apply {
                            syncStatus = SyncStatus.needUpdate
                            privilegeUsers = it.post.privilegeUsers

                            //更新时将 id 信息赋值给本地图片
                            images?.forEach { image ->
                                image.id = it.post.usableImages?.firstOrNull { item -> item.uuid == image.uuid }?.id
                                if (image.isDeleted) {
                                    PostImageManager.unmarkUploaded(image)
                                }
                            }
                        }
                        post.id = it.post.id
                        // An image with a server id but no URL has not been uploaded yet, so its
                        // local file is moved into the cache for the later upload.
                        post.images?.forEach {
                            //有 id，但没有图片地址
                            if (!it.id.isNullOrBlank() && it.imageUrl.isNullOrBlank()) {
                                if (it.localPath != null) {
                                    it.localPath = PostImageManager.ensureInCache(it.localPath!!)
                                } else {
                                    DebugLog.info("image local path is empty when prepare image")
                                }
                            }
                        }

                        //有 id，但没有图片地址
                        val uploadFailCount = post.images?.count { !it.id.isNullOrBlank() && it.imageUrl.isNullOrBlank() } ?: 0
                        if (uploadFailCount > 0) {
                            post.syncStatus = SyncStatus.needUpdate
                        } else {
                            post.syncStatus = SyncStatus.none
                        }

                        //保存帖子的修改
                        RealmHelper.save(post)

                        // Other screens listening on the "post_update" topic receive the saved
                        // post.
                        RxBus.get().post("post_update", post)

                        if (post.syncStatus == SyncStatus.needUpdate) {
                            //提交修改
                            SyncService.startSync(this)
                        }

                        finish()
                    }, { _, errorMessage ->
                        showSnackbar(errorMessage)
                        isSaving = false
                    })
            }
        }
    }

    /**
     * The result only hides or shows the delete button. It is false in the create and result
     * modes, true for the post's author (a blank user id never matches), and otherwise true only
     * for an admin of the post's baby.
     */
    private fun canEditPost(): Boolean {
        if (openType == PostMode.EditPostForResult || openType == PostMode.CreateNewPost) return false

        if (!post.user?.id.isNullOrBlank() && post.user?.id == UserHelper.instance.mySelf?.id) {
            //登录用户的就可以修改
            return true
        }
        //管理员就可以修改帖子
        val baby = RealmHelper.queryFirst(Baby()) {
            // A post with no babyUUID queries for an empty uuid.
            it.equalTo("uuid", post.babyUUID ?: "")
        }
        return baby?.isUserAdmin ?: false
    }

    private fun isVideoPost(): Boolean {
        return post.kind == Post.KIND_VIDEO
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        App.api.inject(this)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        realm = Realm.getDefaultInstance()

        // The post extra must be present; every start method sets it along with the mode.
        post = Parcels.unwrap(intent.getParcelableExtra<Parcelable>(intentKeyPost))

        //通过 Parcel 复制一份初始帖子，用于判断是否有修改
        val parcel = Parcel.obtain()
        parcel.writeParcelable(intent.getParcelableExtra<Parcelable>(intentKeyPost), 0)
        parcel.setDataPosition(0)
        try {
            initPost = Parcels.unwrap(parcel.readParcelable<Parcelable>(Post::class.java.classLoader))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        parcel.recycle()
        // openType must be set before canEditPost and initViews, both of which branch on it.
        openType = intent.getSerializableExtra(openTypeKey) as PostMode
        pregnancyPost = GrowthRecordManager.isBeforeBirth(post)

        findViewById<TextView>(ViewIds.tvDeletePost).goneWhen { !canEditPost() }
        findViewById<TextView>(ViewIds.tvDeletePost).setOnClickListener { deletePost() }

        initViews()

        if (isVideoPost()) {
            // Opens the image selector with room for 20 minus the current usable images; for
            // example, 3 images leave 17.
            videoGridAdapter.onEmptyClick = {
                val current = post.usableImages?.size ?: 0
                AppNavigator.startImageSelector(this, requestSelectImages, ImageSelectorConfig(20 - current, true), true)
            }
            videoGridAdapter.onItemClick = { _, _ ->
                val video = post.singleVideo
                if (video != null) {
                    // A local video not yet saved on the server (no post id) is either played
                    // back, if it is shorter than the trim limit, or opened in the trim screen. A
                    // saved video with a URL is streamed instead.
                    if (post.id.isNullOrEmpty() && !video.localPath.isNullOrEmpty()) {
                        if (video.duration < NashVideo.maxTrimDuration) {
                            //本地视频时长不足，不需要裁剪
                            video.localPath?.let { VideoPlayerActivity.startLocalPlayback(this, it) }
                            showSnackbarRes(R.string.video_can_not_trim_tips)
                        } else {
                            //本地的视频未裁剪，进入裁剪界面
                            AppNavigator.startTrimVideo(this, requestEditPost, arrayListOf<NashVideoModel>(post))
                        }
                    } else if (!video.videoUrl.isNullOrEmpty()) {
                        //播放在线视频
                        VideoPlayerActivity.startUrlPlayback(this, video.videoUrl!!)
                    }
                }
            }
            findViewById<GridView>(ViewIds.gridImages).adapter = videoGridAdapter
            // When the video still needs trimming, the trim screen opens as soon as the editor
            // does.
            post.singleVideo?.let {
                if (it.isNeedTrim) {
                    //需要裁剪
                    AppNavigator.startTrimVideo(this, requestEditPost, arrayListOf<NashVideoModel>(post))
                }
            }

            // This runs after the adapter is attached, so setting items fills the grid that is shown.
            initRecordDateAndVideo()

            if (openType == PostMode.EditPostAndSave) {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.upload_v_edit)
            }
        } else {
            imageGridAdapter.onEmptyClick = {
                val current = post.usableImages?.size ?: 0
                AppNavigator.startImageSelector(this, requestSelectImages, ImageSelectorConfig(20 - current, true), true)
            }

            // The photo viewer gets the tapped position and returns the edited image list under
            // requestPhotoView.
            imageGridAdapter.onItemClick = { _, position ->
                AppNavigator.startPhotoViewForResult(this, post, position, requestPhotoView)
            }

            findViewById<GridView>(ViewIds.gridImages).adapter = imageGridAdapter

            initImagesAndDate()
        }

        // The picked date is combined with the current time of day, and the pregnancy state is
        // refreshed, since it depends on the date.
        findViewById<LinearLayout>(ViewIds.layoutRecordDate).setOnClickListener {
            val date = post.timeLineDate ?: DateTime.now()
            AppUtils.showDatePickerFrom(this, date.toLocalDate(), LocalDate.now(), {
                val datetime = it.toDateTime(LocalTime.now())
                post.timeLineDate = datetime
                findViewById<TextView>(ViewIds.tvRecordTime).text = datetime.formatOrNow()
                refreshPregnancyState()
            })
            // This runs right after the picker opens, not after a date is chosen.
            initImagesAndDate()
        }

        // Runs after initViews so the title and the event picker reflect the post's date from the
        // start.
        refreshPregnancyState()

        // Opens the range editor only when the post has a babyUUID that matches a locally stored
        // Baby; otherwise the tap does nothing.
        findViewById<LinearLayout>(ViewIds.layoutEditVisibleRange).setOnThrottledClick {
            post.babyUUID?.let { babyUUID ->
                val baby = RealmHelper.queryFirst(Baby()) {
                    it.equalTo("uuid", babyUUID)
                }
                if (baby != null) {
                    AppNavigator.startEditVisibleRange(this, requestVisibleRange, visibleRange, baby.id)
                }
            }
        }

        AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.upload_edit, Bundle().apply {
            // The count is a string, or null when the post has no image list.
            putString("count", post.usableImages?.size?.toString())
        })

        // The 300 ms delay gives the grid time to create its first child, which anchors the trim
        // hint. If there is no child yet, no hint is shown, and bindLifecycle ties the
        // subscription to this activity.
        if (post.singleVideo != null && post.singleVideo!!.duration > NashVideo.maxTrimDuration) {
            Observable.just(1)
                .delay(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe({
                    findViewById<FillParentGridView>(ViewIds.gridImages).getChildAt(0)?.let {
                        tooltip = TrimVideoTipsPopup(this)
                        tooltip?.show(it)
                    }
                })
        }
        findViewById<EditText>(ViewIds.etPostContent).setOnTouchListener { _, _ ->
            tooltip?.dismiss()
            // Returning false lets the EditText handle the touch normally after the hint is
            // dismissed.
            return@setOnTouchListener false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuInflater.inflate(R.menu.menu_add_post, menu) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        tooltip?.dismiss()
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            // Both save paths go through submitPost, which holds all validation and the double-tap
            // guard.
            item?.itemId == R.id.action_save_post -> {
                val bundle = Bundle()
                bundle.getString("count", post.usableImages?.size.toString())
                AnalyticsTracker.logEvent(this, AnalyticsEvent.upload_edit_save)

                submitPost()
                return true
            }
            // Up and back share confirmExitIfEdited, so both ask before discarding edits.
            item?.itemId == android.R.id.home -> {
                confirmExitIfEdited()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressedCompat() {
        confirmExitIfEdited()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                requestSelectImages -> {
                    data?.let {
                        // Each selected path becomes a new NashImage with localPath and
                        // originalPath both set to that path, appended to the existing images; the
                        // grid, date and kind are then refreshed.
                        val imagePaths = it.getStringArrayExtra("images")
                        imagePaths!!.forEach {
                            val image = NashImage()
                            image.localPath = it
                            image.originalPath = it
                            post.images?.add(image)
                        }
                    }
                    initImagesAndDate()
                }
                requestPhotoView -> {
                    data?.let {
                        val resultPost = Parcels.unwrap<Post>(it.getParcelableExtra<Parcelable>(PhotoViewActivity.intentKeyPost))
                        resultPost.images?.let {
                            // The photo viewer's list replaces the current one entirely, so
                            // removals and reorders made there take effect.
                            post.images?.clear()
                            post.images?.addAll(it)
                        }
                    }
                    initImagesAndDate()
                }
                requestBabyEvent -> {
                    data?.let {
                        it.getParcelableExtra<Parcelable>("baby_event")?.let {
                            val event = Parcels.unwrap<BabyEvent>(it)
                            // In create mode, picking the event that is already set clears it; in
                            // the edit modes, that same pick changes nothing.
                            if (openType == PostMode.CreateNewPost) {
                                applyBabyEvent(event, true)
                            } else {
                                applyBabyEvent(event)
                            }
                        }
                    }
                }
                requestVisibleRange -> {
                    data?.let {
                        val item = it.getParcelableExtra<Parcelable>("visible_range")
                        if (item != null) {
                            visibleRange = Parcels.unwrap(item)
                        }
                        // If no range came back, the current range is applied again unchanged.
                        applyVisibleRange(visibleRange)
                    }
                }
                requestEditPost -> {
                    data?.let {
                        // Only `post` is replaced, so change detection still compares against the
                        // post the activity was opened with.
                        post = Parcels.unwrap(it.getParcelableExtra<Parcelable>("model"))
                    }
                }
            }
        }
    }

    /**
     * Sets the label text and colour and writes the privilege name into the post. An unrecognised
     * privilege falls to the else branch and leaves the post untouched.
     */
    private fun applyVisibleRange(range: PostVisibleRange) {
        when (range.postPrivilege) {
            PostPrivilege.public_ -> {
                findViewById<TextView>(ViewIds.tvVisibleRangeState).setTextColor(ContextCompat.getColor(this, R.color.color_66))
                findViewById<TextView>(ViewIds.tvVisibleRangeState).text = range.postPrivilege?.toDisplayName()
                post.privilege = PostPrivilege.public_.name
            }
            PostPrivilege.only_me -> {
                findViewById<TextView>(ViewIds.tvVisibleRangeState).setTextColor(ContextCompat.getColor(this, R.color.colorAccentPast))
                findViewById<TextView>(ViewIds.tvVisibleRangeState).text = range.postPrivilege?.toDisplayName()
                post.privilege = PostPrivilege.only_me.name
            }
            PostPrivilege.relations -> {
                //展示 parents title
                findViewById<TextView>(ViewIds.tvVisibleRangeState).setTextColor(ContextCompat.getColor(this, R.color.colorAccentPast))
                post.privilege = PostPrivilege.relations.name

                // For relations, the label lists the parents' names and the post gets their ids.
                // For example, parents A and B give "A,B" and ids [A's id, B's id]; a parent
                // without an id is named but not added.
                val userIds: RealmList<String> = RealmList()
                val builder = StringBuilder()
                range.parents?.forEachIndexed { index, user ->
                    builder.append(user.name)
                    // Appends a comma after every name except the last.
                    if (range.parents == null || index + 1 != range.parents!!.size) {
                        builder.append(",")
                    }
                    user.id?.let { userIds.add(it) }
                }
                findViewById<TextView>(ViewIds.tvVisibleRangeState).text = builder.toString()
                post.setPrivilegeUserIds(userIds)
            }
            else -> {}
        }
    }

    /**
     * A video always makes the post a video post. Otherwise an empty usable image list gives the
     * diary kind and a non-empty one the photo kind, while a null list leaves the kind as it was.
     */
    private fun updatePostKind() {
        if (post.singleVideo != null) {
            post.kind = Post.KIND_VIDEO
        } else {
            val c = post.usableImages
            if (c != null) {
                if (c.isEmpty()) {
                    post.kind = Post.KIND_DAIRY
                } else {
                    post.kind = Post.KIND_PHOTO
                }
            }
        }
    }

    /**
     * A new event with a different tag is applied and marked as a first-time event. When
     * returnToDefaultIfChange is set, a null event or the same tag clears the event instead;
     * otherwise the call does nothing.
     */
    private fun applyBabyEvent(event: BabyEvent?, returnToDefaultIfChange: Boolean = false) {
        if (event != null && event.tag != post.bigEventTag) {
            //事件名称不相同，应用事件
            findViewById<EventSelectView>(ViewIds.eventSelectView).setEvent(event)
            post.isFirstTime = true
            post.bigEventTag = event.tag
            post.bigEventTagId = event.id
        } else if (returnToDefaultIfChange) {
            //清除选择的事件
            findViewById<EventSelectView>(ViewIds.eventSelectView).setEvent(null)
            post.isFirstTime = false
            post.bigEventTag = null
            // -1 marks that no event id is set.
            post.bigEventTagId = -1
        }
    }

    /**
     * The text is read from the EditText because post.content is written only on submit. Blank
     * text counts as a change only if the original had content. Then the date, tag, image count,
     * privilege, relation ids and finally each image's path and URL by index are compared, so
     * reordering images of equal count also counts as a change.
     */
    private fun isPostChanged(post: Post, post1: Post): Boolean {
        if (findViewById<EditText>(ViewIds.etPostContent).text.isNullOrBlank() && post1.content.isNullOrBlank().not()) return true
        if (!findViewById<EditText>(ViewIds.etPostContent).text.isNullOrBlank() && post1.content != findViewById<EditText>(ViewIds.etPostContent).text.toString()) {
            return true
        }
        if (post.timeLineDate != post1.timeLineDate) return true
        if (post.bigEventTag != post1.bigEventTag) return true
        if (post.usableImages?.size != post1.usableImages?.size) return true

        if (post1.privilege != post.privilege) return true
        if (post1.privilege == PostPrivilege.relations.name &&
                !ResourceUtils.haveSameElements(post1.privilegeUserIds, post.privilegeUserIds)) return true

        var isSame = true
        post.usableImages?.let {
            for (i in it.indices) {
                val image = it[i]
                // tryOrNull returns null instead of throwing when the original has no image at
                // this index.
                val other = tryOrNull { post1.usableImages?.get(i) }

                if (image.localPath != other?.localPath) {
                    isSame = false
                } else if (image.imageUrl != other?.imageUrl) {
                    isSame = false
                }
            }
        }
        return !isSame
    }

    /**
     * Without a date, this takes the newest last-modified time among the images' local files. For
     * example, files modified at 100 and 250 give 250, and missing files, which report 0, are
     * skipped.
     */
    private fun initImagesAndDate() {
        if (post.timeLineDate == null) {
            val filesMax = post.usableImages?.map { it.localPath }
            var lastTime = 0L
            filesMax?.forEach { path ->
                path?.let {
                    val file = File(path)
                    if (file.lastModified() > lastTime) {
                        lastTime = file.lastModified()
                    }
                }
            }
            if (lastTime != 0L) {
                post.timeLineDate = DateTime(lastTime, DateTimeZone.UTC)
            }
            findViewById<TextView>(ViewIds.tvRecordTime).text = post.timeLineDate?.formatPostDateTime()
        }
        post.usableImages?.let {
            // The adapter receives a plain copy of the list, not the live one.
            val imageList = it.toList()
            imageGridAdapter.items = imageList
        }
        updatePostKind()
    }

    private fun initViews() {
        findViewById<EditText>(ViewIds.etPostContent).setText(post.content)
        findViewById<TextView>(ViewIds.tvRecordTime).text = post.timeLineDate?.formatPostDateTime()
        findViewById<EventSelectView>(ViewIds.eventSelectView).setPregnancyPost(pregnancyPost)

        // The saved event is shown only for first-time posts that have a non-empty tag.
        if (post.isFirstTime) {
            if (!post.bigEventTag.isNullOrEmpty()) {
                findViewById<EventSelectView>(ViewIds.eventSelectView).setEvent(BabyEvent(post.bigEventTagId, post.bigEventTag!!))
            }
        }

        // A BLANK event id opens the event picker automatically after a short delay.
        if (post.bigEventTagId == BabyEvent.BLANK) {
            Observable.just(1)
                .delay(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe({
                    //进入选择事件
                    AppNavigator.startSelectEvent(this, requestBabyEvent, null, pregnancyPost)
                })
        }

        post.privilege?.let {
            // The stored privilege must match a PostPrivilege name exactly, because valueOf throws
            // otherwise; only relations posts carry their privilege users into the range.
            val postPrivilege = PostPrivilege.valueOf(it)
            visibleRange = PostVisibleRange(postPrivilege, true,
                    if (postPrivilege == PostPrivilege.relations) post.privilegeUsers else null)
        }

        applyVisibleRange(visibleRange)
    }

    /**
     * Serves both as the create-mode save check and as the create-mode "edited" test in
     * confirmExitIfEdited.
     */
    private fun hasContent(): Boolean {
        if (findViewById<EditText>(ViewIds.etPostContent).text.isBlank() &&
                post.usableImages.isNullOrEmpty() &&
                post.bigEventTag == null &&
                post.singleVideo == null) {

            return false
        }
        return true
    }

    /**
     * 刷新孕期状态、标题和事件
     */
    private fun refreshPregnancyState() {
        // When the pregnancy flag flips, the chosen event is cleared through applyBabyEvent(null,
        // true).
        pregnancyPost = GrowthRecordManager.isBeforeBirth(post)
        findViewById<EventSelectView>(ViewIds.eventSelectView).setPregnancyPost(pregnancyPost)
        setTitle(if (pregnancyPost) {
            R.string.pregnancy_new_changes
        } else {
            R.string.activity_title_add_post
        })

        //更新帖子的标记
        if (post.isPregnancy != pregnancyPost) {
            post.isPregnancy = pregnancyPost
            applyBabyEvent(null, true)
        }
    }

    private fun confirmExitIfEdited() {
        // The when covers every PostMode, so it always yields a value.
        val isEdited = when (openType) {
            PostMode.CreateNewPost -> hasContent()
            PostMode.EditPostForResult -> isPostChanged(post, initPost)
            PostMode.EditPostAndSave -> isPostChanged(post, initPost)
        }
        if (isEdited) {
            val message = if (pregnancyPost) {
                ResourceUtils.getString(R.string.pregnancy_post_modify_exit_query)
            } else {
                ResourceUtils.getString(R.string.post_modify_exit_query)
            }
            createAlertBuilderWithTitle(this, message)
                .showWithOkAction({ finish() })
        } else {
            finish()
        }
    }

    private fun deletePost() {
        // The activity finishes only through the callback passed to confirmDeletePost.
        GrowthRecordManager.confirmDeletePost(this, post) {
            finish()
        }
    }

    /**
     * A blocking dialog covers the save. On an io thread, photo images are copied into the cache,
     * the baby's post count goes up by one, the user and kind are set, and the post is stored. On
     * the main thread it is then broadcast, sync starts and the home screen opens.
     */
    private fun createPost() {
        val nonCancelableDialog = NonCancelableDialog(this)
        nonCancelableDialog.show()

        Observable.create<Post> { it ->
            if (post.kind == Post.KIND_PHOTO) {
                post.usableImages?.forEach { image ->
                    image.localPath?.let { path ->
                        //復制到緩存目錄
                        image.localPath = PostImageManager.ensureInCache(path)
                    }
                }
            }

            val mySelf = accountHelper.mySelf
            val user = mySelf?.toUser()
            post.babyUUID?.let { GuideConfig.setBabyAddPhotoGuide(it, false) }

            val baby = RealmHelper.queryFirst(Baby()) {
                it.equalTo("uuid", post.babyUUID ?: "")
            }
            if (baby != null) {
                user?.relationShipWithBaby = baby.relationShip
                // The count is updated only when the baby is found locally.
                baby.postsCount += 1
                RealmHelper.save(baby)
            }
            updatePostKind()
            post.user = user
            RealmHelper.save(post)
            it.onNext(post)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(DebugLog::printStackTrace)
            .doFinally { dismissSafely(nonCancelableDialog) }
            .subscribe({
                nonCancelableDialog.dismiss()

                RxBus.get().post("post_created", post)

                GuideConfig.incrementPostCount()

                SyncService.startSync(this)

                AppNavigator.startHome(this)

                finish()
            }, {
                // On failure the activity stays open, and clearing the guard allows another save.
                isSaving = false
            })
    }

    /**
     * Picks the validation, the save path and the exit check that submitPost and
     * confirmExitIfEdited use.
     */
    enum class PostMode {
        CreateNewPost,
        EditPostForResult,
        EditPostAndSave
    }

    companion object {
        /**
         * The request codes 0x65 to 0x69 are distinct so that onActivityResult can tell the
         * results apart.
         */
        private val requestSelectImages = 0x65
        private val requestPhotoView = 0x66
        private val openTypeKey = "open_type"
        val requestBabyEvent = 0x67

        /** The request code the post's event picker (EventSelectView) opens SelectEventActivity with. */
        fun getPostKind(): Int = requestBabyEvent
        private val intentKeyPost = "intent_key_post"
        val requestVisibleRange = 0x68
        val requestEditPost = 0x69

        /**
         * Each start method wraps the post with Parcels and sets the mode extra that onCreate
         * requires.
         */
        fun startCreateNewPost(context: Context, post: Post) {
            val intent = Intent(context, AddPostActivity::class.java)
            intent.putExtra(openTypeKey, PostMode.CreateNewPost)
            intent.putExtra(intentKeyPost, Parcels.wrap(Post::class.java, post))
            context.startActivity(intent)
        }

        @Suppress("unused")
        fun startEditPostAndSave(context: Context, post: Post) {
            val intent = Intent(context, AddPostActivity::class.java)
            intent.putExtra(openTypeKey, PostMode.EditPostAndSave)
            intent.putExtra(intentKeyPost, Parcels.wrap(Post::class.java, post))
            context.startActivity(intent)
        }

        /**
         * Only this mode uses startActivityForResult; the edited post comes back in the result
         * intent.
         */
        fun startEditPostForResult(activity: Activity, post: Post, requestCode: Int) {
            val intent = Intent(activity, AddPostActivity::class.java)
            intent.putExtra(openTypeKey, PostMode.EditPostForResult)
            intent.putExtra(intentKeyPost, Parcels.wrap(Post::class.java, post))
            activity.startActivityForResult(intent, requestCode)
        }

        // The launchers above under the names AppNavigator calls them by.
        fun start(context: Context, post: Post) = startEditPostAndSave(context, post)

        fun startNew(context: Context, post: Post) = startCreateNewPost(context, post)

        fun start(activity: Activity, post: Post, requestCode: Int) = startEditPostForResult(activity, post, requestCode)
    }
}
