/*
 * Shows a post's usable images in a swipeable pager titled with the current position, and lets the
 * user delete images or download the current one. How deletion works depends on the launch.
 * Started for a result (canEdit), it hands the changed post back to the caller. Started plainly,
 * it sends deletions to the server through api.updatePostSync, saves the post to Realm, posts it
 * on RxBus and starts SyncService, and only then really closes. pagerImages feeds the adapter and
 * removedImages collects what was taken out; the overridden finish() reads both, so every close
 * passes through it unless interceptFinish is false.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.crashlytics.android.Crashlytics
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createConfirmDialog
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.usableImages
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.toPostParams
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.widget.CachedPagerAdapter
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ImageSaver
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.PermissionsHelper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_photo_view.*
import org.parceler.Parcels
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper

class PhotoViewActivity : BaseActivity() {

    @Inject
    lateinit var api: Api
    /**
     * Unwrapped from the intent in onCreate, then changed in place by finish() and
     * syncDeletedImages() before it is returned or saved.
     */
    private lateinit var post: Post

    /**
     * True only when launched through startForResult; read once in onCreate.
     */
    private var canEdit: Boolean = false
    /**
     * Images removed during this session, in removal order; consumed only when the activity closes
     * or a last-image delete is confirmed.
     */
    private val removedImages: MutableList<NashImage> = mutableListOf()
    /**
     * The adapter reads this exact list, so each removal here must be followed by
     * notifyDataSetChanged for the pager to match.
     */
    private val pagerImages: MutableList<NashImage> = mutableListOf()
    /**
     * Handles the storage permission request for downloads; needs onRequestPermissionsResult
     * forwarded to it.
     */
    private val imageFileSelector: PermissionsHelper = PermissionsHelper()

    /**
     * While true, finish() runs the deletion handling; set to false only when the whole post is
     * being deleted.
     */
    private var interceptFinish = true

    /**
     * Lets only one download run at a time; each exit path of downloadImage resets it.
     */
    private val saving = AtomicBoolean(false)

    companion object {

        // Public getter because callers read the returned post from the result intent under this
        // same key.
        var intentKeyPost: String = "intent_key_post"
            private set
        private var intentKeyDefaultIndex: String = "intent_key_default_index"
        private var intentKeyCanEdit: String = "intent_key_can_edit"

        // Wraps the post with Parceler; each public entry point adds the canEdit extra itself.
        private fun createIntent(context: Context, post: Post, index: Int): Intent {
            return Intent(context, PhotoViewActivity::class.java)
                .putExtra(intentKeyPost, Parcels.wrap(Post::class.java, post))
                .putExtra(intentKeyDefaultIndex, index)
        }

        // Non-edit mode: deletions are synced to the server by this activity.
        fun start(context: Context, post: Post, index: Int) {
            val intent = createIntent(context, post, index)
            intent.putExtra(PhotoViewActivity.intentKeyCanEdit, false)
            context.startActivity(intent)
        }

        // Edit mode: nothing is sent to the server, and the caller receives the changed post in
        // onActivityResult.
        fun startForResult(activity: Activity, post: Post, index: Int, requestCode: Int) {
            val intent = createIntent(activity, post, index)
            intent.putExtra(PhotoViewActivity.intentKeyCanEdit, true)
            activity.startActivityForResult(intent, requestCode)
        }

        // Passing a request code always selects edit mode.
        fun start(activity: Activity, post: Post, index: Int, requestCode: Int) = startForResult(activity, post, index, requestCode)

        // A preview always opens in non-edit mode.
        fun startPreview(context: Context, post: Post, index: Int) = start(context, post, index)
    }

    /**
     * Folds removedImages into post.images, then sends the whole post. Images with a server id
     * stay in the list flagged deleted so the update carries the deletion. Images with only a uuid
     * are dropped from Realm and from the list. The activity closes only in the success callback.
     */
    private fun syncDeletedImages() {
        removedImages.forEach {
            val imageId = it.id

            if (imageId != null) {
                // -1 also covers a null images list, which sends the image down the append branch.
                val index = post.images?.indexOfFirst {
                    it.id == imageId
                } ?: -1
                if (index >= 0) {
                    post.images?.get(index)?.setDeleted(true)
                } else {
                    // A removed server image missing from post.images is appended flagged deleted
                    // and logged as an unexpected state.
                    it.setDeleted(true)
                    post.images?.add(it)
                    DebugLog.debugTagged("PhotoViewActivity", "add deleted image when delete image from gallery")
                    Crashlytics.logException(IllegalStateException("add deleted image when delete image from gallery"))
                }
            } else {
                // No server id: the image exists only locally.
                val uuid = it.uuid

                if (uuid != null) {
                    RealmHelper.delete(NashImage()) {
                        it.equalTo("uuid", uuid)
                    }
                }

                val index = post.images?.indexOfFirst {
                    it.uuid == uuid
                } ?: -1
                if (index >= 0) {
                    post.images?.removeAt(index)
                }
            }
        }
        // The request is built from the post after the merge above, so it includes the deleted
        // flags.
        val actionParams = post.toPostParams()
        val request = actionParams.build()
        // The success lambda's it is the server response, and its post is the server's copy.
        subscribeWithContext(api.updatePostSync(request), this, {
            post.setSyncStatus(SyncStatus.needUpdate)

            post.images?.forEach { image ->
                val uuid = image.uuid
                // Server ids are copied onto local images by matching uuid; an image with no match
                // gets a null id.
                val id = it.post.usableImages?.firstOrNull {
                    it.uuid == uuid
                }?.id
                image.setId(id)
            }
            post.setId(it.post.id)
            // count images that have an id but no url
            val count = post.images?.count {
                it.id.isNullOrBlank().not() && it.imageUrl.isNullOrBlank()
            }
            // Elvis binds tighter than >, so this reads (count ?: 0) > 0. Example: two images with
            // ids, one still lacking a URL, gives count 1, which leaves the post needUpdate; if
            // every image has a URL it becomes none.
            if (count ?: 0 > 0) {
                post.setSyncStatus(SyncStatus.needUpdate)
            } else {
                post.setSyncStatus(SyncStatus.none)
            }
            post.setKind(it.post.kind)

            // The stored post is updated, other screens get it on the "post_update" tag, and
            // SyncService is started.
            RealmHelper.save(post)
            RxBus.get().post("post_update", post)

            SyncService.start(this)
            // super.finish skips the override; calling finish() here would run this deletion sync
            // again.
            super@PhotoViewActivity.finish()
        }, { _, msg ->
            showSnackbar(msg)
        })
    }

    /**
     * For example, the second of five pages shows "2/5"; the count follows pagerImages after
     * removals.
     */
    private fun updateTitle() {
        title = "${viewpager.currentItem + 1}/${viewpager.adapter?.count ?: 0}"
    }

    override fun finish() {
        if (!interceptFinish) {
            super.finish()
            return
        }

        // Edit mode: each removed image goes back into post.images flagged deleted, replacing any
        // entry with the same uuid, so the caller sees the deletion.
        if (canEdit) {
            val intent = Intent()

            removedImages.forEach { image ->
                image.setDeleted(true)
                post.images?.removeAll {
                    it.uuid == image.uuid
                }
                post.images?.add(image)
            }

            intent.putExtra(intentKeyPost, Parcels.wrap(Post::class.java, post))
            setResult(Activity.RESULT_OK, intent)

            super.finish()
        } else {
            // A post already pending deletion makes finish return without closing.
            if (post.syncStatus == SyncStatus.needDelete) {
                return
            }

            // With removals, closing waits for the sync to succeed; on failure a snackbar shows
            // and the activity stays open, so a later close tries again.
            if (removedImages.isNotEmpty()) {
                syncDeletedImages()
            } else {
                super.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)

        // Injection must come before any use of api.
        App.appComponent.inject(this)

        canEdit = intent.getBooleanExtra(intentKeyCanEdit, false)

        setSupportActionBar(photoViewToolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val pager = findViewById<ViewPager>(R.id.viewpager)

        post = Parcels.unwrap<Post>(intent.getParcelableExtra(intentKeyPost))

        var index = intent.getIntExtra(intentKeyDefaultIndex, 0)

        val usableImages = post.usableImages
        // An out-of-range start index falls back to the first page: index 5 with 3 usable images
        // becomes 0.
        if (usableImages != null && index > usableImages.size - 1) {
            index = 0
        }

        // If usableImages is null the pager stays empty and the title reads "1/0".
        post.usableImages?.let {
            pagerImages.addAll(it)
        }

        // The adapter keeps a reference to pagerImages, not a copy, so later removals show after a
        // notify.
        val pageAdapter = PhotoViewActivity.PhotoPagerAdapter(pagerImages)
        pager.adapter = pageAdapter

        pager.setCurrentItem(index)

        // Keeps the title in step with swipes.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                updateTitle()
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }

        })

        // The listener was added after setCurrentItem, so the first title is set here.
        updateTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menuInflater.inflate(R.menu.menu_photo_view, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null) {
            // The home button goes through the overridden finish so that pending deletions are
            // handled.
            if (item.itemId == android.R.id.home) {
                finish()
                return true
            } else if (item.itemId == R.id.action_delete_image) {
                // Edit mode allows removing every image; removing the last one closes the screen
                // and returns the post.
                if (canEdit) {
                    val dialog = createConfirmDialog {
                        with(pagerImages) {
                            if (size > 1) {
                                val removed = removeAt(viewpager.currentItem)
                                removedImages.add(removed)
                                if (pagerImages.isNotEmpty()) {
                                    viewpager.adapter?.notifyDataSetChanged()
                                }

                                updateTitle()
                            } else {
                                val removed = removeAt(viewpager.currentItem)
                                removedImages.add(removed)
                                finish()
                            }
                        }

                        // Runs onPrepareOptionsMenu again so that the delete and download items
                        // match the remaining images.
                        invalidateOptionsMenu()
                    }
                    dialog.setMessage(R.string.confirm_delete_photo)
                    dialog.show()
                } else {

                    // Non-edit mode with several images: removals are only collected here and are
                    // sent when the screen closes.
                    if (pagerImages.size > 1) {
                        val dialog = createConfirmDialog {
                            with(pagerImages) {
                                val removed = removeAt(viewpager.currentItem)
                                removedImages.add(removed)
                                if (pagerImages.isNotEmpty()) {
                                    viewpager.adapter?.notifyDataSetChanged()
                                }

                                updateTitle()
                            }

                            invalidateOptionsMenu()
                        }
                        dialog.setMessage(R.string.confirm_delete_photo)
                        dialog.show()
                    } else {
                        // removing the last image: without text or a big event tag, offer to delete the whole post
                        val shouldShowDeletePostDialog =
                                (post.isFirstTime && post.bigEventTag.isNullOrEmpty().not())
                                        || post.content.isNullOrEmpty().not()

                        // Example: no content and not a first-time post gives false, so the user
                        // is asked to delete the whole post.
                        if (shouldShowDeletePostDialog.not()) {
                            GrowthRecordManager.confirmDeletePost(this, post) {
                                // The post itself is being deleted, so closing must skip the
                                // image sync in finish().
                                interceptFinish = false
                                finish()
                            }
                            // Returning here keeps the single-image dialog below from also
                            // showing.
                            return true
                        }

                        // The post keeps its text or tag, so only the image goes; it is synced at
                        // once and the screen closes on success.
                        val dialog = createConfirmDialog {
                            if (pagerImages.isNotEmpty()) {
                                with(pagerImages) {
                                    val removed = removeAt(viewpager.currentItem)
                                    removedImages.add(removed)
                                    syncDeletedImages()
                                }

                            }
                        }
                        dialog.setMessage(R.string.confirm_delete_photo)
                        dialog.show()
                    }
                }
                return true
            } else if (item.itemId == R.id.action_download_image) {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.pic_download_c)
                // The callback gets the grant result; without the grant nothing is downloaded.
                imageFileSelector.checkAndRequestPermission(this, 21, {
                    if (it) {
                        // Uses the page showing when the callback runs; an image without a URL is
                        // skipped.
                        pagerImages[viewpager.currentItem].imageUrl?.apply {
                            downloadImage(this)
                        }
                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE")
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Edit mode allows deletion whenever images remain. Otherwise the user must be the post's
        // author or an admin of its baby, the post must already have a server id, and images must
        // remain.
        val canDelete = if (canEdit) {
            pagerImages.size > 0
        } else {
            (post.user?.id == UserHelper.getInstance().loadMySelf()?.id ||
                    (post.babyUUID?.let { puuid ->
                        RealmHelper.queryFirst(Baby()) {
                            it.equalTo("uuid", puuid)
                        }?.let { baby ->
                            baby.isUserAdmin
                        } ?: false
                    } ?: false))
                    && !post.id.isNullOrEmpty()
                    && pagerImages.size > 0
        }

        menu?.findItem(R.id.action_delete_image)?.isVisible = canDelete

        // Download is always hidden in edit mode.
        val hasImageUrl = if (canEdit) {
            false
        } else {
            // The page lookup goes through runSafelyForResult, and a null result hides the
            // download item.
            val imageUrl = runSafelyForResult {
                pagerImages[viewpager.currentItem]
            }?.imageUrl

            imageUrl.isNullOrBlank().not()
        }
        menu?.findItem(R.id.action_download_image)?.isVisible = hasImageUrl

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required for the permission callback in onOptionsItemSelected to run.
        imageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Reads the list it was given on every call, so the count and pages change with the caller's
     * list.
     */
    class PhotoPagerAdapter(private val images: List<NashImage>?) : CachedPagerAdapter() {
        override fun getCount(): Int {
            return images?.count() ?: 0
        }

        /**
         * A local file path takes priority over the remote URL; with neither, the view is not
         * given an image.
         */
        override fun bindView(view: View, position: Int) {
            if (view is PhotoView) {
                val image = images?.get(position) ?: return

                image.let {
                    val uri = if (it.localPath.isNullOrEmpty().not()) {
                        val dir = File(it.localPath)
                        Uri.fromFile(dir)
                    } else if (it.imageUrl.isNullOrBlank().not()) {
                        Uri.parse(it.imageUrl)
                    } else {
                        null
                    }

                    uri?.let {
                        view.setImage(it)
                    }
                }
            }
        }

        override fun createView(container: ViewGroup): View {
            return PhotoView(container.context)
        }

    }

    private fun downloadImage(url: String) {
        // A second tap while a save is in progress returns here without doing anything.
        val shouldStart = saving.compareAndSet(false, true)
        if (shouldStart.not()) {
            return
        }

        // The name is whatever follows the last slash: "images/abc.jpg" gives "abc.jpg".
        val filename = url.substring(url.lastIndexOf("/") + 1)

        val publicPicturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Files go to the public Pictures folder with a fixed prefix; an existing file is never
        // overwritten.
        val fileDestination = File(publicPicturesDirectory, "TeflyLife_" + filename)
        if (fileDestination.exists()) {
            showSnackbar(getString(R.string.image_already_exsits))

            // The flag is reset on this early return so that later downloads still work.
            saving.set(false)

            return
        }

        DebugLog.verbose("PhotoViewActivity", "dest file: ${fileDestination.absolutePath}")

        if (fileDestination.parentFile.exists().not()) {
            fileDestination.parentFile.mkdirs()
        }

        // The callback receives true on success and false on failure.
        ImageSaver.saveImage(Uri.parse(url), fileDestination, {
            if (it) {
                val content = StringUtils.getString(R.string.image_save_to, fileDestination.path)
                showSnackbar(content)

                // Asks the media scanner to index the new file so that it shows up in gallery
                // apps.
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(fileDestination)
                mediaScanIntent.data = contentUri
                sendBroadcast(mediaScanIntent)
            } else {
                showSnackbar(R.string.save_image_failed)
            }

            // The flag is reset after either outcome.
            saving.set(false)
        }, this)

    }
}
