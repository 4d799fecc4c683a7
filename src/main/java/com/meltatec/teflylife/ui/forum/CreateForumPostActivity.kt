/*
 * Runs the screen for composing a forum post with text, photos or a single video, and an optional
 * vote, then queues it for upload. Media pickers and editors return through onActivityResult,
 * which updates the lazily built ForumPost and calls refreshMedia to put either the image adapter
 * or the video adapter on the shared grid. Publishing checks the text and the video's trim state,
 * may show the rules dialog first, then goes one of two ways. With a single topic, it saves the
 * post on an io thread and starts sync. With a topic list, it prepares the post and hands it to a
 * group selection screen, whose OK result closes this one. The finish override asks before
 * discarding a draft, while finishActivity and the direct super.finish calls skip that prompt.
 */
package com.meltatec.teflylife.ui.forum

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.hideKeyboard
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.data.model.ForumVoteItem
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.NashVideoModel
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.originalPath
import com.meltatec.teflylife.data.model.voteItems
import com.meltatec.teflylife.data.model.isNeedTrim
import com.meltatec.teflylife.service.PostImageManager
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.doctorinquiry.CreatePostScrollView
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.timeline.AddPostImageGridAdapter
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.ui.widget.FillParentGridView
import com.meltatec.teflylife.ui.widget.TrimVideoTipsPopup
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.KeyboardUtils
import com.meltatec.teflylife.utils.setOnTextChanged
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import io.realm.RealmList
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.AddPostVideoAdapter
import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.RealmHelper
import io.reactivex.Observable
import org.parceler.Parcels
import com.hwangjr.rxbus.RxBus
import io.reactivex.schedulers.Schedulers
import unnamed.bindLifecycle

class CreateForumPostActivity : BaseActivity() {

    /**
     * Codes must stay distinct because onActivityResult routes on them. takePhoto is given
     * trimRequestCode, which matches no branch there, while trimmed-video results come back under
     * modelRequestCode.
     */
    private class RequestCodes {
        val imageRequestCode = 17
        val trimRequestCode = 18
        val editRequestCode = 19
        val topicRequestCode = 20
        val videoRequestCode = 21
        val modelRequestCode = 22
        val voteRequestCode = 23
    }

    private val requestCodes = RequestCodes()

    /**
     * Current photo paths, handed to the image selector as its existing selection. They are
     * replaced by a selector result, rebuilt from an edit result, cleared when a video is picked
     * and appended to when the camera callback succeeds.
     */
    private val selectedImagePaths = ArrayList<String>()
    /**
     * Guards publish against re-entry with compareAndSet. It is reset at the end of publish, so it
     * only blocks a call that arrives while publish itself is running.
     */
    private val publishing = AtomicBoolean(false)

    /**
     * Tapping the empty cell hides the keyboard and shows a chooser whose item index picks the
     * action. Index 0 opens the camera, 1 the image selector and 2 the video selector. Below API
     * 18 a different array supplies the items.
     */
    private val imageGridAdapter by lazy {
        AddPostImageGridAdapter(9).apply {
            onEmptyClick = {
                val imm = findViewById<EditText>(ViewIds.etForumPostContent)
                KeyboardUtils.hideSoftInput(imm)

                val builder = createAlertBuilder()
                builder.setTitle(R.string.select_photo_add_type)
                builder.setItems(if (Build.VERSION.SDK_INT < 18) R.array.media_type_compat else R.array.media_type) { _, which ->
                    when (which) {
                        // The camera result is handled inside imageFileSelector.onActivityResult
                        // and its callback, not by the when block in onActivityResult.
                        0 -> imageFileSelector.takePhoto(this@CreateForumPostActivity, requestCodes.trimRequestCode)
                        1 -> {
                            AppNavigator.startImageSelector(
                                    this@CreateForumPostActivity,
                                    requestCodes.imageRequestCode, ImageSelectorConfig(9, true), true, false, selectedImagePaths)
                        }
                        2 -> {
                            AppNavigator.startVideoSelector(this@CreateForumPostActivity, requestCodes.videoRequestCode)
                            AnalyticsTracker.logEvent(this@CreateForumPostActivity, AnalyticsEvent.comm_edit_v)
                        }
                    }
                }
                builder.show()
            }

            // Opens the photo editor on the whole post at the tapped index; the edited post comes
            // back under editRequestCode.
            onItemClick = { _, position ->
                AppNavigator.startPhotoEdit(
                        this@CreateForumPostActivity, post,
                        currentIndex = position, requestCode = requestCodes.editRequestCode, isEdit = true)
            }
        }
    }

    /**
     * The video cell only appears after a video is set, which is why singleVideo is
     * force-unwrapped. A video shorter than the minimum trim duration is played and a toast is
     * shown. A longer one opens the trim screen, whose result arrives under modelRequestCode.
     */
    private val videoGridAdapter by lazy {
        AddPostVideoAdapter(1).apply {
            onItemClick = { _, _ ->
                val nashVideo = post.singleVideo!!
                if (nashVideo.duration < NashVideo.getMinTrimEnableDuration()) {
                    //do not support trim
                    post.singleVideo?.localPath?.let {
                        VideoPlayerActivity.startLocalPlayback(this@CreateForumPostActivity, it)
                    }
                    showToast(R.string.video_can_not_trim_tips)
                } else {
                    AppNavigator.startTrimVideo(this@CreateForumPostActivity, requestCodes.modelRequestCode, listOf<NashVideoModel>(post))
                }
            }
        }
    }

    /**
     * onCreate closes the screen unless at least one of topic or topics arrives. A non-null topic
     * means direct publishing and also picks which menu action is visible.
     */
    private var topics: List<ForumTopic>? = null
    private var topic: ForumTopic? = null

    /**
     * uploadFrom is fixed on first access, so topics must be read from the intent before then.
     * With a topic list it is 0; with only a single topic it is 1.
     */
    private val post: ForumPost by lazy {
        val post = ForumPost()
        post.uploadFrom = if (topics != null) 0 else 1
        post
    }
    private var tipPopup: TrimVideoTipsPopup? = null

    /**
     * Built on first use, at the latest by onActivityResult, which forwards every result to it.
     * Camera output goes to the cache's image folder at 1000 by 1000, and a success adds the file
     * as a photo and redraws the grid. Errors are ignored.
     */
    private val imageFileSelector by lazy {
        ImageFileSelector(this).apply {
            setOutPutImageSize(1000, 1000)
            val dir = File(App.instance.cacheDir.absolutePath, "image").path
            setOutPutPath(dir)
            setCallback(object : ImageFileSelector.Callback {
                override fun onSuccess(file: String) {
                    selectedImagePaths += file
                    addImage(file)
                    refreshMedia()
                }

                override fun onError(errorResult: ErrorResult) {}
            })
        }
    }

    /**
     * Blank text with no photos closes at once. Otherwise a confirmation appears, and its OK
     * button calls super.finish so this prompt is not shown again.
     */
    override fun finish() {
        val e = findViewById<EditText>(ViewIds.etForumPostContent)
        val s = e.text
        if (s.isNullOrBlank() && post.photos.isNullOrEmpty()) {
            super.finish()
            return
        }

        val builder = createAlertBuilder()
        builder.setMessage(R.string.confirm_quit_edit)
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
            super.finish()
        }
        builder.setNegativeButton(R.string.cancel, CancelDismissListener)
        builder.show()
    }

    /**
     * imageFileSelector sees every result before the RESULT_OK check; the branches below only run
     * for OK results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imageFileSelector.onActivityResult(this@CreateForumPostActivity, requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == requestCodes.imageRequestCode -> {
                    if (data == null) return
                    // The selector returns the full selection, so photos are reset to null and
                    // rebuilt from every path, and the post becomes a photo post.
                    val imagePaths = data.getStringArrayExtra("images")
                    selectedImagePaths.clear()
                    selectedImagePaths.addAll(imagePaths!!)

                    post.kind = ForumPost.KIND_PHOTO
                    post.photos = null

                    for (path in imagePaths) {
                        addImage(path)
                    }

                    refreshMedia()
                }
                requestCode == requestCodes.editRequestCode -> {
                    if (data == null) return
                    // Paths are rebuilt from each edited image's localPath, skipping blank ones.
                    // post.photos is replaced only when the returned model has a photo list, so a
                    // null list leaves the current photos in place.
                    val model = Parcels.unwrap<ForumPost>(data.getParcelableExtra("forum_post"))
                    selectedImagePaths.clear()
                    model?.photos?.forEach { image ->
                        val localPath = image.localPath
                        if (!localPath.isNullOrBlank()) {
                            selectedImagePaths += image.localPath!!
                        }
                    }

                    model.photos?.let { post.photos = it }

                    refreshMedia()
                }
                // An OK result from the group selection screen closes this screen through
                // super.finish, skipping the discard prompt.
                requestCode == requestCodes.topicRequestCode -> {
                    super.finish()
                }
                requestCode == requestCodes.videoRequestCode -> {
                    // Only the first returned clip is used, and the photo path selection is
                    // cleared. A clip longer than NashVideo.maxDuration gets a trim hint anchored
                    // to the grid's first child. If that child does not exist yet, no hint is
                    // shown.
                    val videos = data?.getParcelableArrayListExtra<VideoClip>("videos") ?: return
                    if (videos.isEmpty()) {
                        return
                    }
                    val video = videos[0]
                    selectedImagePaths.clear()

                    val nashVideo = NashVideo()
                    nashVideo.localPath = video.path
                    nashVideo.duration = video.duration
                    post.singleVideo = nashVideo
                    post.kind = ForumPost.KIND_VIDEO
                    refreshMedia()

                    if (nashVideo.duration > NashVideo.maxDuration) {
                        // wait for the grid to lay out before anchoring the trim hint to its first item
                        Observable.just(1)
                                .delay(300, TimeUnit.MILLISECONDS)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindLifecycle(this)
                                .subscribe {
                                    val v = findViewById<FillParentGridView>(ViewIds.forumPostGridImages)
                                            .getChildAt(0)
                                    if (v != null) {
                                        tipPopup = TrimVideoTipsPopup(this)
                                        tipPopup?.show(v)
                                    }
                                }
                    }
                }
                // Only the video is taken from the trimmed model; text and votes stay as they are.
                requestCode == requestCodes.modelRequestCode -> {
                    if (data != null) {
                        val model: ForumPost = Parcels.unwrap(data.getParcelableExtra("model"))
                        post.singleVideo = model.singleVideo
                        refreshMedia()
                    }
                }
                // With data, the returned items are copied into a RealmList, the post is marked as
                // a vote and the button switches to its edit state. An OK result without data
                // clears the vote and restores the add state.
                requestCode == requestCodes.voteRequestCode -> {
                    if (data != null) {
                        val list = Parcels.unwrap<List<ForumVoteItem>>(data.getParcelableExtra("vote_items"))
                        val voteList = RealmList<ForumVoteItem>()
                        voteList.addAll(list)

                        post.setVoteItems(voteList)
                        post.isVote = true
                        findViewById<TextView>(ViewIds.tvAddVote).isSelected = true
                        findViewById<TextView>(ViewIds.tvAddVote).setText(R.string.edit_vote)
                    } else {
                        post.setVoteItems(null)
                        post.isVote = false
                        findViewById<TextView>(ViewIds.tvAddVote).isSelected = false
                        findViewById<TextView>(ViewIds.tvAddVote).setText(R.string.add_vote)
                    }
                }
            }
        }
    }

    /**
     * Reads the topic and topics extras before anything touches post, since post's lazy
     * initializer reads topics.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_forum_post)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.forum_content)

        AnalyticsTracker.logEvent(this@CreateForumPostActivity, AnalyticsEvent.comm_edit)

        val t = intent.getParcelableExtra<Parcelable>("topic")
        if (t != null) {
            topic = Parcels.unwrap<ForumTopic>(t)
        }

        val tl = intent.getParcelableExtra<Parcelable>("topics")
        if (tl != null) {
            topics = Parcels.unwrap<List<ForumTopic>>(tl)
        }

        if (topic == null && topics == null) {
            super.finish()
            return
        }

        val imageGrid = findViewById<GridView>(ViewIds.forumPostGridImages)
        imageGrid.adapter = imageGridAdapter
        findViewById<EditText>(ViewIds.etForumPostContent).setOnTextChanged { _, _, _, _ ->
            val etContent = findViewById<EditText>(ViewIds.etForumPostContent)
            val content = etContent.text
            // Fires on every change while the text is 5000 characters or longer, so each further
            // keystroke past that point shows another dialog.
            if (content.length >= 5000) {
                val builder = createAlertBuilder()
                builder.setMessage(R.string.forum_post_content_over_length_tips)
                builder.setNegativeButton(R.string.ok, LengthDismissListener)
                builder.show()
            }
        }

        // Returning false lets the field still handle the touch; the hint popup is just dismissed
        // first.
        findViewById<EditText>(ViewIds.etForumPostContent).setOnTouchListener { _, _ ->
            tipPopup?.dismiss()
            false
        }

        // Opens the vote editor with the existing items when the post already has a vote,
        // otherwise starts a new vote. Both routes report back under voteRequestCode.
        findViewById<LinearLayout>(ViewIds.layoutVote).setOnThrottledClick {
            if (post.isVote && post.voteItems != null) {
                // 编辑投票
                AppNavigator.startAddVoteWithItems(this@CreateForumPostActivity, post.voteItems!!, requestCodes.voteRequestCode)
            } else {
                // 新增投票
                AnalyticsTracker.logEvent(this@CreateForumPostActivity, AnalyticsEvent.comm_vote_add)
                AppNavigator.startAddVote(this@CreateForumPostActivity, requestCodes.voteRequestCode)
            }

        }

        findViewById<LinearLayout>(ViewIds.layoutTerms).setOnThrottledClick {
            ForumDialogs.showRulesDialog(this@CreateForumPostActivity)
        }

        // Scrolling the content hides the keyboard.
        findViewById<CreatePostScrollView>(ViewIds.svContent).scrollCallback = {
            findViewById<EditText>(ViewIds.etForumPostContent).hideKeyboard()
        }
    }

    /**
     * Inflates both publish actions; onPrepareOptionsMenu then shows only one of them.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menuInflater.inflate(R.menu.menu_add_forum_post_multi, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        tipPopup?.dismiss()
    }

    /**
     * Both publish actions run the same validation. Home calls the overridden finish, so the
     * discard prompt applies.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_public_post -> {
                validateAndPublish()
                return true
            }
            R.id.action_public_next -> {
                validateAndPublish()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A single topic shows the direct publish action; a topic list shows the next action, which
     * leads to group selection.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.action_public_post)?.isVisible = (topic != null)
        menu?.findItem(R.id.action_public_next)?.isVisible = !(topic != null)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The keyboard is hidden 100 ms later via the text field's message queue rather than at once.
     */
    override fun onResume() {
        super.onResume()
        findViewById<EditText>(ViewIds.etForumPostContent).postDelayed(
                {
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(ViewIds.etForumPostContent))
                }, 100
        )
    }

    /**
     * Keeps the given path as originalPath and the result of PostImageManager.ensureInCache as
     * localPath. The photo list is created on the first add.
     */
    private fun addImage(uri: String) {
        val nashImage = NashImage().apply {
            originalPath = uri
            localPath = PostImageManager.ensureInCache(uri)
        }

        if (post.photos == null) {
            post.photos = RealmList()
        }

        post.photos?.add(nashImage)
    }

    /**
     * Runs ensureInCache again on every photo's local path and stamps the creation time and
     * current user. It only writes through RealmHelper when save is true. submitPost passes false
     * before group selection, and publishOffline passes true on an io thread.
     */
    private fun prepareForSubmit(save: Boolean) {
        post.photos?.forEach { nashImage ->
            nashImage.localPath = nashImage.localPath?.run { PostImageManager.ensureInCache(this) }
        }
        post.createAt = Date()
        post.user = UserHelper.getInstance().getMySelf()?.toUser()

        if (save) {
            RealmHelper.save(post)
        }
    }

    /**
     * Text is checked first, so a blank post gets the no-content dialog even when its video needs
     * trimming. Only a post that passes both checks gets its text copied into post.content.
     */
    private fun validateAndPublish() {
        val etContent = findViewById<EditText>(ViewIds.etForumPostContent)
        val content = etContent.text
        if (content.isNullOrBlank()) {
            val builder = createAlertBuilder()
            builder.setMessage(R.string.post_no_content_hint)
            builder.setNegativeButton(R.string.ok, NoContentDismissListener)
            builder.show()
        } else if (post.singleVideo?.isNeedTrim == true) {
            showToast(R.string.video_need_trim_tips)
        } else {

            val etContent = findViewById<EditText>(ViewIds.etForumPostContent)
            post.content = etContent.text.toString()

            publish()
        }
    }

    /**
     * While the first-post preference reads true (its default), submission waits for the rules
     * dialog's callback; nothing here writes that preference.
     */
    private fun publish() {
        if (publishing.compareAndSet(false, true)) {
            val sharedPref = App.api.prefStore
            if (sharedPref.getBoolean("is_first_public_forum_post", true)) {
                ForumDialogs.showRulesDialog(this) {
                    submitPost()
                }
            } else {
                submitPost()
            }

            publishing.set(false)
        }
    }

    /**
     * A single topic sets topicId and saves immediately. A topic list prepares the post without
     * saving and passes it to group selection; the OK result later closes this screen.
     */
    private fun submitPost() {
        if (topic != null) {
            // immediate create
            post.topicId = topic!!.id
            publishOffline()
        } else if (topics != null) {
            prepareForSubmit(false)
            // select group
            AppNavigator.startSelectGroup(this@CreateForumPostActivity, requestCodes.topicRequestCode, post, topics!!)
        }
    }

    /**
     * Each of the three dismiss listeners only dismisses its dialog and, being an object, holds no
     * reference to the activity.
     */
    private object NoContentDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object LengthDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object CancelDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Shows a non-cancelable dialog, then prepares and saves the post on an io thread. On the main
     * thread it announces the post on RxBus as new_offline_forum_post_added, starts sync and
     * closes without the discard prompt. doFinally dismisses the dialog on error paths as well,
     * after doOnError logs the error.
     */
    @SuppressLint("CheckResult")
    private fun publishOffline() {
        val dialog = NonCancelableDialog(this)
        dialog.show()
        Observable.create<ForumPost> {
            prepareForSubmit(true)
            it.onNext(post)
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(DebugLog::printStackTrace)
                .doFinally { dialog.dismissSafely() }
                .subscribe {
                    dialog.dismiss()
                    RxBus.get().post("new_offline_forum_post_added", it)
                    SyncService.startSync(this)
                    finishActivity()
                }
    }

    /**
     * Calls super.finish directly so the discard prompt in finish is skipped.
     */
    private fun finishActivity() {
        super.finish()
    }

    /**
     * Puts the adapter matching post.kind on the grid, assigning it only when it differs, then
     * gives it the post's videos or photos. A null list becomes an empty one. Any kind other than
     * video uses the image adapter.
     */
    private fun refreshMedia() {
        if (post.kind == ForumPost.KIND_VIDEO) {
            val videoGrid = findViewById<GridView>(ViewIds.forumPostGridImages)
            if (videoGrid.adapter != videoGridAdapter) {
                findViewById<GridView>(ViewIds.forumPostGridImages).adapter = videoGridAdapter
            }
            videoGridAdapter.items = post.videos ?: listOf()
        } else {
            val imageGrid = findViewById<GridView>(ViewIds.forumPostGridImages)
            if (imageGrid.adapter != imageGridAdapter) {
                findViewById<GridView>(ViewIds.forumPostGridImages).adapter = imageGridAdapter
            }
            imageGridAdapter.items = post.photos ?: listOf()
        }
    }

}
