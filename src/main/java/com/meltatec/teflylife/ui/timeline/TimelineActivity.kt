/*
 * Shows one baby's post timeline, picked by the uuid in the launching intent, and merges posts
 * cached in the local Realm store with pages fetched from the server. onCreate builds the adapter
 * and fills it from the cache, then requests page 1. Pull-to-refresh requests page 1 again, and
 * the adapter's load-more callback requests further pages. Page 1 replaces the adapter's data and
 * puts locally created and edited posts ahead of the server posts, while later pages are appended.
 * RxBus events for sync progress and for post creation, update, deletion and likes keep the
 * adapter current, and activity results, permission results and saved state are passed on to the
 * presenter.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ClickThrottle
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runWhenLaidOut
import com.meltatec.teflylife.base.setInvisibleWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.PostsResult
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.SyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.ui.timeline.widget.PostItemListener
import com.meltatec.teflylife.ui.timeline.widget.SelectPostDialog
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.getResourcesString
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_timeline2.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.PostRealmRepository
import unnamed.RealmHelper
import unnamed.ResponseMapper
import unnamed.TimelinePresenter
import unnamed.ToastHost
import unnamed.bindLifecycle
import com.meltatec.teflylife.data.model.pregnancy

class TimelineActivity : ToolbarActivity(), ToastHost, PostItemListener {

    @Inject
    lateinit var api: Api

    /**
     * Seeds the list on start and stores every page fetched from the server.
     */
    private val postStore = PostRealmRepository()

    /**
     * Built on first use; it handles the baby chosen in the post dialog and receives the lifecycle
     * callbacks this activity passes on.
     */
    private val presenter by lazy { TimelinePresenter(this, true) }
    private lateinit var adapter: TimelineAdapter

    /**
     * Assigned only inside onCreate's uuid branch, so the methods below rely on that branch having
     * completed.
     */
    private lateinit var baby: Baby

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_timeline2)
        App.api.inject(this@TimelineActivity)
        setTitle(R.string.baby_album)

        // With no extra, all setup below is skipped and only the layout and title are shown.
        val uuid = intent.getStringExtra(baby_uuid)
        uuid?.let {
            // If queryFirst finds no baby, the elvis returns out of onCreate, so no adapter,
            // listeners or bus registration are set up.
            baby = RealmHelper.queryFirst(Baby()) { query ->
                query.equalTo("uuid", it)
            }?:return
            adapter = TimelineAdapter(baby, limit, TimelineAdapter.defaultType)
            adapter.setPostListener(this)
            // The adapter passes the page number it wants loaded.
            adapter.setOnLoadMore { page ->
                loadPosts(page)
            }
            rvPregnancyDiary.layoutManager = LinearLayoutManager(this)
            rvPregnancyDiary.adapter = adapter
            // Cached posts are shown at once as page 0, before any network reply arrives.
            val list = ArrayList<Post>()
            list.addAll(postStore.getPosts(baby.uuid))
            adapter.appendData(0, list)
            // The result of the image selector comes back to onActivityResult under
            // REQ_CODE_SELECT_POSTS.
            adapter.reloadAction = {
                AppNavigator.startImageSelector(this, REQ_CODE_SELECT_POSTS, ImageSelectorConfig(99, true), false)
            }
            updateEmptyView()
            srlPregnancyDiary.setColorSchemeResources(R.color.colorAccentPast)
            srlPregnancyDiary.setOnRefreshListener { loadPosts(1) }
            loadPosts(1)
            observePendingUploads()
            // Registered only after baby and adapter exist, because every subscriber below reads
            // them.
            RxBus.get().register(this)
            AnalyticsTracker.logEvent(this, AnalyticsEvent.timeline_enter)
        }
    }

    private fun updateEmptyView() {
        // Hides the line when the adapter has no items; called again after each change that can
        // add or remove items.
        ivTimeLineItemLine.setInvisibleWhen { adapter.items.isEmpty() }
    }

    private fun loadPosts(page:Int) {
        val id: String? = baby.id
        // Without a server id there is nothing to fetch, so the adapter is marked complete and
        // only the cached posts remain.
        if (id.isNullOrBlank()) {
            adapter.markComplete()
            return
        }
        // The map step runs on the io scheduler, so the Realm store calls inside it stay off the
        // main thread; only the subscriber runs on the main thread.
        val request = api.getPosts(baby.id!!, page, TimelineFragment.pageSize, 0)
            .bindLifecycle(this)
            .compose(ResponseMapper())
            .map { result: PostsResult ->
                if (page == 1) {
                    // Clearing runs before the filtered page is saved, so the reply for page 1 is
                    // saved over the cleared posts.
                    postStore.clearSyncedPosts(baby.uuid)
                    // the first page also shows the posts created or edited locally
                    val list = ArrayList<Post>()
                    list.addAll(postStore.getAllLocalCreatedPost(baby.uuid))
                    list.addAll(postStore.getAllLocalEditPost(baby.uuid))
                    // Only the filtered server posts are saved and shown. For example, if 2 of 20
                    // server posts are filtered out, 18 are saved and placed after the local
                    // posts.
                    val resultFilteredList = postStore.filterNewPosts(baby.uuid, result.post)
                    list.addAll(resultFilteredList)
                    postStore.saveBabyPosts(baby.uuid, resultFilteredList)
                    // Every returned post, local or remote, is flagged pregnancy before it reaches
                    // the adapter, as newPostCreated also does.
                    list.forEach { post -> post.pregnancy = true }
                    list
                } else {
                    // Later pages skip the local posts and the clearing step, and only add the
                    // filtered server posts.
                    val filteredList = postStore.filterNewPosts(baby.uuid, result.post)
                    postStore.saveBabyPosts(baby.uuid, filteredList)
                    filteredList.forEach { post -> post.pregnancy = true }
                    filteredList
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        RequestUtils.subscribeSimple(request, {
            // success
            srlPregnancyDiary.isRefreshing = false
            if (page == 1) {
                adapter.setData(page, it)
                // The size includes the local created and edited posts. With a page size of 20, 3
                // local posts plus 17 server posts make 20, so the idle footer is shown and
                // loading can continue.
                if (it.size < TimelineFragment.pageSize) {
                    adapter.markComplete()
                } else {
                    adapter.showIdleFooter()
                }
                updateEmptyView()
            } else {
                // Later pages are appended without changing the footer or the empty view here.
                adapter.appendData(page, it)
            }
        }, { code, _ ->
            srlPregnancyDiary.isRefreshing = false
            // On any failure the refresh spinner stops and the footer shows the error state.
            adapter.showErrorFooter()
            // no access to this baby any more: drop its local data once the notice is dismissed
            if (code == 6) {
                runSafely {
                    val builder = createAlertBuilderWithTitle(
                        this,
                        R.string.no_authority_contact_admin.getResourcesString()
                    )
                    // The dialog can't be cancelled, so it closes only through OK. The no-op
                    // listener leaves the dialog's default dismiss in place, which then runs the
                    // cleanup below.
                    builder.setCancelable(false)
                    builder.setOnDismissListener {
                        // The baby is deleted by uuid and its activity messages by server id, then
                        // SyncService is started.
                        RealmHelper.delete(Baby()) {
                            it.equalTo("uuid", baby.uuid)
                        }
                        RealmHelper.delete(BabyActivityMessage()) {
                            it.equalTo("bid", baby.id)
                        }
                        SyncService.start(this)
                    }
                    builder.setPositiveButton(R.string.ok, NoOpClickListener)
                    builder.show()
                }
            }
        })
    }

    private fun observePendingUploads() {
        // Counts this baby's posts whose syncStatus isn't none. It emits one WaitToUpload status
        // only when the count is above zero and then completes, so a count of zero leaves the
        // adapter unchanged.
        val observable = Observable.create<SyncStatusInfo> {
            val size = RealmHelper.query(Post()) {
                it.notEqualTo("syncStatus", SyncStatus.none.name)
                    .equalTo("babyUUID", baby.uuid)
            }.size
            if (size > 0) {
                it.onNext(SyncStatusInfo(UploadStatus.WaitToUpload, baby.uuid, 100, size));
            }
            it.onComplete()
        }
        // Bound to this activity's lifecycle, and the Realm count runs on the io scheduler.
        observable.bindLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                adapter.setSyncStatus(it)
            }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_post_pregnancy, menu)
        // Adds the create-post action to the menu before the superclass handles it.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_add_post -> {
                  showSelectPopup()
            }
            // Home finishes the activity but still falls through to the superclass call below.
            android.R.id.home -> { finish() }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showSelectPopup() {
        ClickThrottle.throttle({
            var param = Bundle()
            // The bundle carries REQ_CODE_SELECT_POSTS, the same code that onActivityResult
            // checks.
            param.putInt("select_photos_request_code", REQ_CODE_SELECT_POSTS)
            val selectDialog = SelectPostDialog(
                this@TimelineActivity,
                param,
                baby.uuid, { presenter.onBabySelected(baby) },
                true
            )
            selectDialog.show()
        }, "select_pop")

    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onSyncProgressUpdate(syncStatusInfo: SyncStatusInfo) {
        // Sync events for other babies are ignored.
        if (syncStatusInfo.babyUUID == baby.uuid)
            adapter.setSyncStatus(syncStatusInfo)
    }

    @Subscribe(tags = [Tag("post_delete")], thread = EventThread.MAIN_THREAD)
    fun postDelete(post: Post) {
        // Matched with isSameOne rather than by position. A post that isn't shown is ignored, but
        // the empty view is refreshed anyway.
        val index = adapter.items.indexOfFirst { it.isSameOne(post) }
        if (index >= 0) {
            adapter.removeItemAt(index)
        }
        updateEmptyView()
    }

    @Subscribe(tags = [Tag("post_update")], thread = EventThread.MAIN_THREAD)
    fun postUpdate(post: Post) {
        val index = adapter.items.indexOfFirst { it.isSameOne(post) }
        if (index >= 0) {
            // The matching row is replaced in place; an unknown post is ignored.
            adapter.setPost(index, post)
        }
    }

    @Subscribe(tags = [Tag("post_created")], thread = EventThread.MAIN_THREAD)
    fun newPostCreated(post: Post) {
        // Posts created for other babies are skipped.
        if (post.babyUUID != baby.uuid) {
            return
        }
        post.pregnancy = true
        adapter.addPost(post)
        updateEmptyView()
    }

    @Subscribe(tags = [Tag("multi_post_created")], thread = EventThread.MAIN_THREAD)
    fun multiPostCreated(event: MultiPostCreateEvent) {
        // Posts for other babies aren't added, though the empty view is refreshed in either case.
        if (event.babyUUID == baby.uuid) {
            adapter.appendPosts(event.posts)
        }
        updateEmptyView()
    }


    @Subscribe(tags = [Tag("timeline_user_like")], thread = EventThread.MAIN_THREAD)
    fun onPostLikeClick(post: Post) {
        // A post matches by server id when the event post has one, or else by uuid. Only the first
        // match is toggled, and its callback redraws the whole list.
        adapter.items.find { (post.id != null && it.id == post.id) || it.uuid == post.uuid }?.let {
            GrowthRecordManager.toggleLike(it, { adapter.notifyDataSetChanged() })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter sees every result first; this activity then handles only its own
        // select-posts code.
        presenter.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_SELECT_POSTS && data != null){
            val selectImages = data.getStringArrayExtra("images")
            // An empty selection opens nothing; otherwise the chosen images go to the add-post
            // screen for this baby.
            if (selectImages.isNotEmpty()) {
                AppNavigator.startAddImagePost(this, baby.uuid, selectImages, null, false)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go to the presenter after the superclass has handled them.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter adds its own state to the same bundle.
        presenter.onSaveInstanceState(outState)
    }

    /**
     * Toast and warning requests from ToastHost are ignored on this screen.
     */
    override fun showToast(url: String) {

    }

    override fun showWarning(url: String) {

    }

    override fun getContext(): Context {
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from RxBus so that bus events stop reaching this activity after it is
        // destroyed.
        RxBus.get().unregister(this)
    }

    override fun onCommentClick(itemView: View, position: Int) {
      // Waits for layout so the heights are current, then places the item so its bottom sits above
      // the list bottom by the comment view's input hint height plus its bottom padding. For
      // example, with a list of 1000, an item of 400, a hint of 60 and padding of 20, the item's
      // top lands at 680.
      rvPregnancyDiary.runWhenLaidOut {
          val offset = itemView.findViewById<PostCommentView>(ViewIds.layoutCommentAndLike).inputHintHeight + itemView.findViewById<PostCommentView>(ViewIds.layoutCommentAndLike).paddingBottom
          var layoutManager: LinearLayoutManager =
              rvPregnancyDiary.layoutManager as LinearLayoutManager
          layoutManager.scrollToPositionWithOffset(
              position,
              rvPregnancyDiary.height - itemView.height + offset
          )
      }
    }

    override fun onLikeChanged(itemView: View, position: Int, isAddLike: Boolean) {
        // only scroll the item back into place when a like was removed
        if (!isAddLike) {
            // Uses the same placement without the comment offset, so the item's bottom meets the
            // list bottom; with a list of 1000 and an item of 400, its top lands at 600.
            rvPregnancyDiary.runWhenLaidOut {
                val layoutManager: LinearLayoutManager =
                    rvPregnancyDiary.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(
                    position,
                    rvPregnancyDiary.height - itemView.height
                )
            }
        }
    }

    companion object {
        /**
         * Shared by the reload action, the post dialog's bundle and onActivityResult.
         */
        const val REQ_CODE_SELECT_POSTS = 17
        /**
         * Passed to the adapter as its limit.
         */
        const val limit = 20

        /**
         * Intent extra key that holds the uuid of the baby to show.
         */
        const val baby_uuid = "baby_uuid"
    }
}
