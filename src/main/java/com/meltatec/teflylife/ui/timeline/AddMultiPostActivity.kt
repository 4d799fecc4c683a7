/*
 * Turns media picked elsewhere into draft timeline posts for one baby, lets the user review, trim,
 * edit or drop them, and then saves them all together. onCreate reads the intent extras. Photos
 * are grouped by the day their files were last modified, and each video clip becomes its own post.
 * The list is sorted newest first and shown through a photo or video adapter. Results from the
 * edit and trim screens replace matching posts by uuid, and updateTrimTips keeps the trim banner
 * in step. Saving is allowed only once no video still needs trimming; it caches image files on an
 * IO thread, then writes the posts to Realm and finishes.
 */
package com.meltatec.teflylife.ui.timeline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.showWithOkAction
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.originalPath
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.isNeedTrim
import com.meltatec.teflylife.service.PostImageManager
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.video.bean.VideoClip
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.formatString
import com.meltatec.teflylife.utils.getResString
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_add_multi_post.*
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.MultiVideoAdapter
import com.meltatec.teflylife.data.model.pregnancy

class AddMultiPostActivity : BaseActivity() {

    /**
     * Assigned in onCreate and closed in onDestroy; reading it before onCreate throws, because of
     * the notNull delegate.
     */
    private var realm: Realm by Delegates.notNull()

    @Inject
    lateinit var userHelper: UserHelper

    /**
     * Draft posts in display order; list indices here are the positions passed to the adapter's
     * notify calls.
     */
    private lateinit var posts: MutableList<Post>
    private lateinit var babyUUID: String
    private lateinit var photoAdapter: MultiPostAdapter
    private lateinit var videoAdapter: MultiVideoAdapter
    /**
     * Copied onto every post by createPost and used to pick the screen title.
     */
    private var isPregnancy: Boolean = false
    /**
     * Chooses the video flow (videoAdapter, trim handling) or the photo flow (photoAdapter); only
     * the chosen adapter is initialised.
     */
    private var isVideo: Boolean = false

    /**
     * Gate against double submission; it is set on the first save and cleared only when saving
     * fails.
     */
    private val isSubmitting = AtomicBoolean(false)

    /**
     * Held so onDestroy can dispose an unfinished save before the Realm is closed.
     */
    private var saveDisposable: Disposable? = null

    private class TimelineDateComparator : Comparator<Post> {

        override fun compare(p0: Post, p1: Post): Int {
            // Arguments are swapped, so the sort is descending: the newest timeLineDate comes
            // first. compareValues orders null below any date, so undated posts go last.
            return compareValues(p1.timeLineDate, p0.timeLineDate)
        }
    }

    companion object {
        /**
         * Request codes that route results in onActivityResult; the trim codes are also handed to
         * AppNavigator.startTrimVideo.
         */
        private val REQUEST_EDIT_POST = 101
        private val REQUEST_TRIM_MULTI = 104
        private val REQUEST_TRIM_SINGLE = 105


        /**
         * The extra keys written here are the ones onCreate reads; "is_video" is left unset, so
         * onCreate falls back to the photo flow.
         */
        fun startWithImages(context: Context, babyUUID: String, selectedImages: Array<String>, isPregnancy: Boolean) {
            val intent = Intent(context, AddMultiPostActivity::class.java)
            intent.putExtra("images", selectedImages)
            intent.putExtra("baby_uuid", babyUUID)
            intent.putExtra("is_pregnancy", isPregnancy)
            context.startActivity(intent)
        }

        /**
         * Sets "is_video" to true so onCreate reads the "videos" list instead of "images".
         */
        fun startWithVideos(context: Context, babyUUID: String, selectedVideos: ArrayList<VideoClip>, isPregnancy: Boolean) {
            val intent = Intent(context, AddMultiPostActivity::class.java)
            intent.putParcelableArrayListExtra("videos", selectedVideos)
            intent.putExtra("baby_uuid", babyUUID)
            intent.putExtra("is_pregnancy", isPregnancy)
            intent.putExtra("is_video", true)
            context.startActivity(intent)
        }

        /**
         * Overloads that pick the image or video launcher by argument type.
         */
        fun start(context: Context, babyUUID: String, selectedImages: Array<String>, isPregnancy: Boolean) =
            startWithImages(context, babyUUID, selectedImages, isPregnancy)

        fun start(context: Context, babyUUID: String, selectedVideos: ArrayList<VideoClip>, isPregnancy: Boolean) =
            startWithVideos(context, babyUUID, selectedVideos, isPregnancy)

        /**
         * Trim screen launched with this code returns one post under "model"; the multi code
         * returns a list under "models".
         */
        fun singleTrimCode(): Int{
            return REQUEST_TRIM_SINGLE
        }

        fun multiTrimCode(): Int{
            return REQUEST_TRIM_MULTI
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_multi_post)
        App.api.inject(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Opened for the life of the activity and used by the save transaction.
        realm = Realm.getDefaultInstance()
        babyUUID = intent.getStringExtra("baby_uuid")
        posts = mutableListOf()

        isVideo = intent.getBooleanExtra("is_video", false)
        isPregnancy = intent.getBooleanExtra("is_pregnancy", false)

        setTitle(if (isPregnancy) R.string.pregnancy_new_changes else R.string.activity_title_add_post)

        if(isVideo){
            // Each clip becomes one video post dated by its file's last-modified time; a clip with
            // no path passes null to DateTime, which Joda treats as the current time.
            val videos = intent.getParcelableArrayListExtra<VideoClip>("videos")
            videos.forEach {
                val lastModified = it.path?.let { it1 -> FileUtils.getLastModified(it1) }
                val post = createPost(DateTime(lastModified))
                post.kind = Post.KIND_VIDEO
                val nashVideo = NashVideo()
                nashVideo.localPath = it.path
                nashVideo.duration = it.duration
                post.singleVideo = nashVideo
                posts.add(post)
            }
            AnalyticsTracker.logEvent(this, AnalyticsEvent.upload_list_v)
        }else {
            val dateImageMap = hashMapOf<LocalDate, MutableList<NashImage>>()
            val selectedImages = intent.getStringArrayExtra("images")
            // Logs the number of paths received, including any whose file is later skipped as
            // missing.
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.upload_pre_edit, Bundle().apply { putString("count", selectedImages.size.toString()) })
            for (i in selectedImages.indices) {
                val imagePath = selectedImages[i]
                val file = File(imagePath)
                if (file.exists()) {
                    // Images are grouped by the calendar day, in the default time zone, of the
                    // file's last-modified time.
                    val dateTime = LocalDate(file.lastModified())
                    val image = NashImage()
                    image.localPath = imagePath
                    image.originalPath = imagePath
                    val imageList = dateImageMap[dateTime]
                    if (imageList == null) {
                        dateImageMap[dateTime] = mutableListOf(image)
                    } else {
                        imageList!!.add(image)
                    }
                }
            }

            // Each post gets the group's day combined with the current local time of day, read
            // when that post is created.
            dateImageMap.forEach { (onDate, imageList) ->
                // a day with more than 20 images is split into posts of at most 20 images
                if (imageList.size > 20) {
                    // Example: 45 images on one day fill 20, the 21st closes a post of 20 and
                    // starts a new list, the 41st does the same, and the 5 left over become a
                    // third post.
                    var list = RealmList<NashImage>()
                    imageList.forEach {
                        if (list.size < 20) {
                            list.add(it)
                        } else {
                            val post = createPost(onDate.toDateTime(LocalTime.now()))
                            post.images = list
                            posts.add(post)
                            list = RealmList()
                            list.add(it)
                        }
                    }
                    if (list.size > 0) {
                        val post = createPost(onDate.toDateTime(LocalTime.now()))
                        post.images = list
                        posts.add(post)
                    }
                } else {
                    val post = createPost(onDate.toDateTime(LocalTime.now()))
                    val realmList = RealmList<NashImage>()
                    realmList.addAll(imageList)
                    post.images = realmList
                    posts.add(post)
                }
            }
        }
        // Sorting happens after all posts are built, so posts split from one day stay adjacent
        // because their timeLineDates differ only by the moment they were created.
        if (posts.size > 1) {
            posts.sortWith(TimelineDateComparator())
        }

        if(isVideo){
            videoAdapter = MultiVideoAdapter()
            videoAdapter.posts = posts
            videoAdapter.deleteCallback = {
            }
            videoAdapter.trimCallback = { post ->
                post.singleVideo?.let {
                    // Clips longer than NashVideo.maxDuration open the trimmer with the
                    // single-trim code; shorter clips are played and a snackbar explains they
                    // cannot be trimmed.
                    if(it.duration > NashVideo.maxDuration){
                        AppNavigator.startTrimVideo(this, singleTrimCode(), arrayListOf(post))
                    }else{
                        it.localPath?.let { path ->
                            VideoPlayerActivity.startPlayer(this, path)
                        }
                        showSnackbar(R.string.video_can_not_trim_tips)
                    }
                }
            }
            // The editor's result comes back under REQUEST_EDIT_POST and replaces the post with
            // the same uuid.
            videoAdapter.editCallback = {
                AppNavigator.startAddPostForResult(this, it, REQUEST_EDIT_POST)
            }
            videoAdapter.deleteCallback = { nashVideo ->
                val builder = createAlertBuilder(this)
                builder.setMessage(R.string.sure_to_delete_post)
                builder.setPositiveButton(R.string.sure, { dialog, _ ->
                    val index = posts.indexOfFirst {
                        it.uuid == nashVideo.uuid
                    }
                    posts.removeAt(index)
                    if (posts.isEmpty()) {
                        // Calls super.finish so the exit confirmation in the overridden finish is
                        // skipped once nothing is left.
                        super.finish()
                    } else {
                        videoAdapter.notifyItemRemoved(index)
                    }
                    // Deleting a clip that still needed trimming lowers the banner's count or
                    // hides it.
                    updateTrimTips()
                    dialog.dismiss()
                })
                builder.setNegativeButton(R.string.cancel, { dialog, _ ->
                    dialog.dismiss()

                })
                builder.show()
            }
            rvAddMultiPost.layoutManager = LinearLayoutManager(this)
            rvAddMultiPost.adapter = videoAdapter

            // Opens the trimmer right away when clips need trimming; the request code depends on
            // the count so the result goes to the matching branch, single or multi.
            val trimVideos = posts.filter { nashVideoModel ->
                nashVideoModel.singleVideo?.isNeedTrim == true
            }
            if(trimVideos.size == 1){
                AppNavigator.startTrimVideo(this, singleTrimCode(), ArrayList(trimVideos))
            }else if(trimVideos.size > 1){
                AppNavigator.startTrimVideo(this, multiTrimCode(), ArrayList(trimVideos))
            }
        }else{
            photoAdapter = MultiPostAdapter()
            photoAdapter.posts = posts
            photoAdapter.deleteCallback = { post ->
                val builder = createAlertBuilder(this)
                builder.setMessage(R.string.sure_to_delete_post)
                builder.setPositiveButton(R.string.sure, { dialog, _ ->
                    val index = posts.indexOfFirst {
                        it.uuid == post.uuid
                    }
                    posts.removeAt(index)
                    if (posts.isEmpty()) {
                        // With no posts left, the activity closes without the exit confirmation.
                        super.finish()
                    } else {
                        photoAdapter.notifyItemRemoved(index)
                    }

                    dialog.dismiss()
                })
                builder.setNegativeButton(R.string.cancel, { dialog, _ ->
                    dialog.dismiss()

                })
                builder.show()
            }
            photoAdapter.editCallback = {
                AppNavigator.startAddPostForResult(this, it, REQUEST_EDIT_POST)
            }
            rvAddMultiPost.layoutManager = LinearLayoutManager(this)
            rvAddMultiPost.adapter = photoAdapter
        }
        // In the photo flow no post has singleVideo, so this hides the banner.
        updateTrimTips()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let { menuInflater.inflate(R.menu.menu_add_multi_post, it) }
        // The inflated menu provides action_save_multi_post, which onOptionsItemSelected handles.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing first stops the subscriber from running its Realm transaction after
        // realm.close below.
        saveDisposable?.dispose()
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        when (id) {
            android.R.id.home -> {
                // Goes through the overridden finish, so leaving via the up button asks for
                // confirmation.
                finish()
                return true
            }
            R.id.action_save_multi_post -> {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.new_edit_save)


                if(isVideo){
                    val trimVideos = posts.filter { nashVideoModel ->
                        nashVideoModel.singleVideo?.isNeedTrim == true
                    }

                    // Saving is blocked while any clip still needs trimming; the dialog only
                    // reports how many, and the user then trims them from the banner.
                    if(trimVideos.isNotEmpty()){
                        createAlertBuilderWithTitle(this, formatString(R.string.need_trim_tips, trimVideos.size))
                                .setPositiveButton(R.string.known, { dialog, _ ->
                                    dialog.dismiss()
                                }).show()
                        return true
                    }
                }

                saveMultiPost()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // Every plain finish() asks the user before the drafts are dropped; code paths that must
        // close silently call super.finish directly.
        createAlertBuilderWithTitle(this, getResString(R.string.post_modify_exit_query))
                .showWithOkAction {
                    super.finish()
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from the editor and trimmers leave the drafts unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_POST) {
                data?.apply {
                    // Replacement matches on uuid, so the edited post takes the place of the draft
                    // it came from and its row is redrawn.
                    val post = Parcels.unwrap<Post>(getParcelableExtra("post"))
                    posts.forEachIndexed { index, item ->
                        if (item.uuid == post.uuid) {
                            posts[index] = post
                            if(isVideo){
                                videoAdapter.notifyItemChanged(index)
                            }else{
                                photoAdapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
                // An edit may change a video, so the trim banner is recomputed.
                updateTrimTips()
            }else if(requestCode == REQUEST_TRIM_SINGLE){
                data?.apply {
                    val video = Parcels.unwrap<Post>(getParcelableExtra("model"))
                    posts.forEachIndexed { index, item ->
                        if(item.uuid == video.uuid){
                            posts[index] = video
                            videoAdapter.notifyItemChanged(index)
                        }
                    }
                    updateTrimTips()
                }
            }else if(requestCode == REQUEST_TRIM_MULTI){
                data?.apply {
                    // Several rows may change, so the whole list is redrawn once after all
                    // replacements.
                    val videos =  Parcels.unwrap<List<Post>>(getParcelableExtra("models"))
                    videos.forEach { video ->
                        posts.forEachIndexed { index, item ->
                            if(item.uuid == video.uuid){
                                posts[index] = video
                            }
                        }
                    }
                    videoAdapter.notifyDataSetChanged()
                    updateTrimTips()
                }
            }
        }
    }

    /**
     * New drafts default to KIND_PHOTO; the video flow overrides kind afterwards. The user is null
     * when loadMySelf returns nothing.
     */
    private fun createPost(time: DateTime): Post {
        val post = Post()
        post.babyUUID = babyUUID
        post.kind = Post.KIND_PHOTO
        val mySelf = UserHelper.getInstance().loadMySelf()
        post.user = mySelf?.toUser()
        post.pregnancy = isPregnancy
        post.timeLineDate = time
        return post
    }

    /**
     * Recomputed after every change that can alter which clips need trimming; the count decides
     * whether the banner is shown and what it says.
     */
    private fun updateTrimTips(){
        val trimVideos = posts.filter { nashVideoModel ->
            nashVideoModel.singleVideo?.isNeedTrim == true
        }
        val trimVideoCount = trimVideos.size
        if(trimVideoCount > 0){
            val tvTrimTips = findViewById<TextView>(R.id.tvTrimTips)
            tvTrimTips.visibility = View.VISIBLE
            tvTrimTips.text = formatString(R.string.need_trim_tips, trimVideoCount)
            tvTrimTips.setOnThrottledClick {
                // The request code uses the count from when this listener was set, but the clips
                // passed are read again at click time.
                val type = if(trimVideoCount > 1) multiTrimCode() else singleTrimCode()
                val trimVids = posts.filter { nashVideoModel ->
                    nashVideoModel.singleVideo?.isNeedTrim == true
                }
                AppNavigator.startTrimVideo(this, type, ArrayList(trimVids))
            }
        }else{
            val tvTrimTips = findViewById<TextView>(R.id.tvTrimTips)
            tvTrimTips.visibility = View.GONE
        }

    }

    /**
     * compareAndSet lets only one save run at a time; repeated taps while saving do nothing.
     */
    private fun saveMultiPost() {
        if (isSubmitting.compareAndSet(false, true)) {

            if(isVideo){
                val funnelArgument = arrayOf<Argument>(Argument("count",posts.size.toString()))
                AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.upload_list_vs, *funnelArgument)
            }

            // The blocking dialog covers the whole save and is dismissed in doFinally on success,
            // error or disposal.
            val dialog = NonCancelableDialog(this)
            dialog.show()
            // Runs on an IO thread: every image path is replaced by the value
            // PostImageManager.ensureInCache returns, and the list is then emitted once.
            saveDisposable = Observable.create<List<Post>> { emitter ->

                posts.forEach {
                    it.images?.forEach {
                        val path = it.localPath
                        if (path != null) {
                            it.localPath = PostImageManager.ensureInCache(path)
                        } else {
                            DebugLog.show("image local path is null when add multi post")
                        }
                    }
                }
                emitter.onNext(posts)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(DebugLog::printStackTrace)
                    .doFinally { dialog.dismissSafely() }
                    .subscribe({
                        // The Realm write runs on the main thread, where the activity's Realm was
                        // opened.
                        realm.executeTransaction { realm ->
                            posts.forEach {
                                // All posts are stamped with creation times taken as they are
                                // written, upserted, and counted once each in GuideConfig.
                                it.createAt = DateTime.now()
                                realm.copyToRealmOrUpdate(it)
                                GuideConfig.incrementPostCount()
                            }
                            // The baby's postsCount grows by the number of saved posts; if no baby
                            // has this uuid, the count update is skipped.
                            realm.where(Baby::class.java)
                                    .equalTo("uuid", babyUUID)
                                    .findFirst()?.run {
                                postsCount += posts.size
                            }
                        }

                        GuideConfig.setBabyAddPhotoGuide(babyUUID, false)
                        // Other screens get the new posts through this RxBus event; the sync
                        // started next sends them on.
                        RxBus.get().
                                post("multi_post_created",
                                        MultiPostCreateEvent(babyUUID, posts))
                        SyncService.startSync(this)
                        AppNavigator.promptBindAccount(this)
                        // super.finish skips the exit confirmation, because the drafts are already
                        // saved.
                        super.finish()
                    }, {
                        // After a failure only the gate is reopened, so the user can press save
                        // again.
                        isSubmitting.set(false)
                    })
        }
    }
}
