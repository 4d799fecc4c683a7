/*
 * Shows one baby's first-time event posts in a two-column staggered grid. The grid merges posts
 * from the local store, pages fetched from the API, and placeholder guide posts for four
 * milestones the list lacks. onCreate resolves the baby's uuid from the id extra, fills the
 * adapter from local storage and then requests page 1; pull-to-refresh requests page 1 again, and
 * the adapter's item click passes a page number to loadPosts. Every way of adding an event stores
 * it in pendingEvent and opens the image selector, and onActivityResult forwards the chosen images
 * with that event to the add-post screen. RxBus handlers keep the grid in step with first-time
 * posts created, updated or deleted elsewhere.
 */
package com.meltatec.teflylife.ui.bigevent

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.ui.widget.PullZoomHelper
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_baby_event.*
import org.joda.time.DateTime
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.BabyEventAdapter
import unnamed.PostRealmRepository
import unnamed.RealmHelper
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle
import com.meltatec.teflylife.ui.common.unregisterSafely

/**
 * 孩子重要事件时间表页面
 */
class BabyEventActivity: BaseActivity() {

    /**
     * Filled by App.api.inject(this) in onCreate and used only by loadPosts.
     */
    lateinit var api : Api
    private lateinit var adapter: BabyEventAdapter
    private val eventStore = PostRealmRepository()
    /**
     * Read from the "baby_id" extra; it keys the Realm lookup, the API request and the adapter.
     */
    private var babyId: String? = null
    /**
     * The uuid of the Baby row whose id equals babyId; it filters bus events and scopes every
     * local store query.
     */
    private var babyUuid: String? = null
    /**
     * Holds the event picked before the image selector opens, for onActivityResult to use; it is
     * overwritten on each pick and never cleared.
     */
    private var pendingEvent: BabyEvent? = null

    @Subscribe(tags = [Tag("post_update")], thread = EventThread.MAIN_THREAD)
    fun eventPostUpdate(post: Post)
    {
        // Only first-time posts are shown here, so other updates are ignored; a post matched by
        // isSameOne is replaced in place, and a post not in the list is dropped.
        if(post.isFirstTime) {
            val idx = adapter.items.indexOfFirst { it.isSameOne(post) }
            if(idx >= 0)
            {
                adapter.replaceEvent(idx, post)
            }
        }
    }

    @Subscribe(tags = [Tag("post_created")], thread = EventThread.MAIN_THREAD)
    fun newEventPostCreated(post: Post)
    {
        // A new post is added only if it belongs to this baby and is a first-time post.
        if(post.babyUUID == babyUuid && post.isFirstTime) {
            adapter.updateEvent(post)
        }
    }

    @Subscribe(tags = [Tag("post_delete")], thread = EventThread.MAIN_THREAD)
    fun postDelete(post: Post) {
        if(post.isFirstTime) {
            // Removes the matching item if one is present; otherwise nothing changes.
            val idx = adapter.items.indexOfFirst { it.isSameOne(post) }
            if(idx >= 0) {
                adapter.removeItemAt(idx)
            }
        }
    }

    companion object {
        /**
         * Request code that onActivityResult checks for before reading the selected images.
         */
        const val ADD_IMAGE_POST_REQUEST = 17
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_event)
        setSupportActionBar(toolBarBabyEvent)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolBarBabyEvent.setTitleTextColor(Color.WHITE)
        toolBarBabyEvent.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        App.api.inject(this)
        supportActionBar?.setTitle(R.string.baby_events)
        babyId = intent.getStringExtra("baby_id")
        // Looks up the first Baby whose id equals babyId; if none exists, babyUuid stays null and
        // the check below closes the screen.
        val realm = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", babyId)
        }
        babyUuid = realm?.uuid
        val bid = babyId
        // Returning here happens before the adapter is built and before RxBus registration, so
        // none of the code below runs without both ids.
        if(bid.isNullOrEmpty() || babyUuid.isNullOrEmpty()) {
            finish()
            return
        }
        adapter = BabyEventAdapter(20, bid, this).apply {
            setRecyclerView(rvBabyEvent)
            onItemClick = { loadPosts(it) }
            setOnEventClick { event ->
                AnalyticsTracker.logEvent(this@BabyEventActivity, AnalyticsEvent.bms_direct_add)
                pendingEvent = event
                AppNavigator.startImageSelector(this@BabyEventActivity, ADD_IMAGE_POST_REQUEST,
                        ImageSelectorConfig(20, true), false)
            }
        }
        rvBabyEvent.recyclerView.adapter = adapter
        rvBabyEvent.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Zero add duration and disabled change animations make inserted and replaced cards appear
        // without animation.
        rvBabyEvent.recyclerView.itemAnimator?.addDuration = 0
        (rvBabyEvent.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvBabyEvent.recyclerView.addItemDecoration(object:RecyclerView.ItemDecoration()
        {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
            {
                // Offsets depend on adapter position, checked in order: 0 gets the default, 1 gets
                // 20 px on the sides and bottom, 2 gets those plus a 70 px top, the last item gets
                // only a 10 px top, and the rest get 20 px on all sides. With 10 items, position 9
                // gets (0, 10, 0, 0).
                val position = parent.getChildAdapterPosition(view)
                if(position == 1)
                {
                    val spaceVer = 20
                    val spaceHor = 20
                    outRect.set(spaceHor, 0, spaceHor, spaceVer)
                }
                else if(position == 2)
                {
                    val spaceVer = 20
                    val spaceHor = 20
                    outRect.set(spaceHor, 70, spaceHor, spaceVer)
                }
                else if(position == adapter.itemCount - 1 )
                {
                    val space = 10
                    outRect.set(0, space, 0, 0)
                }
                else if(position > 0)
                {
                    val spaceVer = 20
                    val spaceHor = 20
                    outRect.set(spaceHor, spaceVer, spaceHor, spaceVer)
                }
                else {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }
        })
        rvBabyEvent.setOnPullZoomListener(object : PullZoomHelper.PullZoomListener {
            override fun onPull(value: Float) {
                // isLoading is set true through a post and cleared by postStopRefresh on both
                // success and error.
                if(!adapter.isLoading)
                {
                    rvBabyEvent.post { adapter.isLoading = true }
                    loadPosts(1)
                }
            }

            override fun onRelease() {
            }

            override fun onZoom(value: Float) {
            }
        })
        babyUuid?.let {
            // Local posts are sorted before the guide placeholders are appended, so the
            // placeholders come after them.
            val savedPosts =  eventStore.getFirstTimePosts(it).sortedWith(PostComparator()).toMutableList()
            addGuideEvents(savedPosts)
            adapter.addItem(0, savedPosts)
        }
        // Requests page 1 after the local posts are shown.
        loadPosts(1)
        // babyUuid is non-null here because of the check above. The guide flag is cleared below,
        // so the overlay shows only on the first visit for this baby.
        if(GuideConfig.shouldShowBabyAddEventsGuide(babyUuid!!)) {
            layoutEventGuide.visibility = View.VISIBLE
            layoutEventGuide.setOnThrottledClick {
                it.visibility = View.GONE
            }
            layoutGuideContainer.setOnThrottledClick {
                if(babyUuid != null)
                {
                    layoutEventGuide.visibility = View.GONE
                    // The guide overlay always preselects the first-creep event.
                    pendingEvent = BabyEvent.createBabyEvent(BabyEvent.FIRST_CREEP)
                    AppNavigator.startImageSelector(this, ADD_IMAGE_POST_REQUEST,
                            ImageSelectorConfig(20, true), false)
                }
            }
            ivRingGuide.postDelayed({
                // The ring grows from 1x to 3x around its centre while fading from opaque to
                // clear. The animation starts 300 ms after onCreate, lasts 1200 ms and repeats
                // forever.
                val scaleAnimation = ScaleAnimation(1.0f, 3.0f, 1.0f, 3.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                scaleAnimation.repeatCount = Animation.INFINITE
                val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                alphaAnimation.repeatCount = Animation.INFINITE
                val set = AnimationSet(true)
                set.addAnimation(scaleAnimation)
                set.addAnimation(alphaAnimation)
                set.duration = 1200
                set.repeatMode = Animation.RESTART
                set.repeatCount = Animation.INFINITE
                set.interpolator = DecelerateInterpolator()
                ivRingGuide.startAnimation(set)
            }, 300)
            GuideConfig.setBabyAddEventsGuide(babyUuid!!, false)
        }
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen that closed before registering is not registered; unregisterSafely allows that.
        RxBus.get().unregisterSafely(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated only when Android passes a menu; otherwise no menu is shown.
        if(menu != null )
        {
            menuInflater.inflate(R.menu.menu_add_baby_event, menu)
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // The toolbar add button uses a blank event with an empty tag instead of a preset
            // milestone.
            R.id.action_add_event -> {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.bms_add)
                if(babyUuid != null) {
                    pendingEvent = BabyEvent(BabyEvent.BLANK, "")
                    AppNavigator.startImageSelector(this, ADD_IMAGE_POST_REQUEST,
                            ImageSelectorConfig(20, true), false)
                }
                return true
            }
        }

        // Item ids not handled above also finish the screen before delegating to super.
        finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on an OK result for this request that carries data. The "images" array must be
        // non-empty and pendingEvent must be set, or nothing happens.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_IMAGE_POST_REQUEST && data != null) {
            val result = data.getStringArrayExtra("images")
            val bid = babyUuid
            if (result != null && bid != null && result.isNotEmpty()) {
                val event = pendingEvent
                if(event != null) {
                    AppNavigator.startAddImagePost(this, bid, result, event)
                }
            }
        }
    }

    /**
     * Appends one placeholder post, in place, for each of the four milestones that no post in the
     * list carries. The flag indexes 0–3 map to creep, smile, cry and seven days. For example, a
     * list holding only a FIRST_SMILE post gets three placeholders: creep, cry and seven days.
     */
    private fun addGuideEvents(posts: MutableList<Post>)
    {
        val guidePosts = mutableListOf<Post>()
        val guideFlags = booleanArrayOf(true, true, true, true)
        posts.forEach {
            // A null result means the post's tag is not one of the guide milestones, so it clears
            // no flag.
            val guideId = BabyEvent.isGuideEventTag(it.bigEventTagId)
            guideId?.let { guideTag ->
                when(guideTag) {
                    BabyEvent.FIRST_CREEP -> {
                        guideFlags[0] = false
                    }
                    BabyEvent.FIRST_SMILE -> {
                        guideFlags[1] = false
                    }
                    BabyEvent.FIRST_CRY -> {
                        guideFlags[2] = false
                    }
                    BabyEvent.FIRST_SEVEN -> {
                        guideFlags[3] = false
                    }
                }
            }
        }
        guideFlags.forEachIndexed{ index, flag ->
            if(flag) {
                // A placeholder is marked KIND_ADD_EVENT_GUIDE with sync status none and
                // timestamped now. It is only added to the list and never saved to eventStore
                // here.
                val p = Post()
                p.babyUUID = babyUuid
                p.kind = Post.KIND_ADD_EVENT_GUIDE
                p.setSyncStatus(SyncStatus.none)
                p.isFirstTime = true
                p.timeLineDate = DateTime.now()
                p.createAt = DateTime.now()
                when(index) {
                    0 -> {
                        p.bigEventTagId = BabyEvent.FIRST_CREEP
                        p.bigEventTag = ResourceUtils.getString3(R.string.creep)
                    }
                    1 -> {
                        p.bigEventTagId = BabyEvent.FIRST_SMILE
                        p.bigEventTag = ResourceUtils.getString3(R.string.smile)
                    }
                    2 -> {
                        p.bigEventTagId = BabyEvent.FIRST_CRY
                        p.bigEventTag = ResourceUtils.getString3(R.string.cry)
                    }
                    3 -> {
                        p.bigEventTagId = BabyEvent.FIRST_SEVEN
                        p.bigEventTag = ResourceUtils.getString3(R.string.seven_days)
                    }
                }
                guidePosts.add(p)
            }
        }
        // Placeholders are added after the loop, so the list is not changed while forEach iterates
        // over it.
        posts.addAll(guidePosts)
    }


    /**
     * Fetches 20 posts per page. Page 1 rebuilds the list from locally created posts, locally
     * edited posts, new server posts and guide placeholders. Later pages add only new server posts
     * and no placeholders. Success and failure both reset the loading flag, and a failure also
     * shows the message in a snackbar.
     */
    private fun loadPosts(page: Int) {
        babyId?.let {id ->
            api.getBabyEventPosts(id, 20, page)
                    .bindLifecycle(this)
                    .subscribeInternal(false,this, { result ->
                if(page == 1) {
                    babyUuid?.let { uuid ->
                        eventStore.clearSyncedFirstTimePosts(uuid)
                        val newPosts = mutableListOf<Post>()
                        newPosts.addAll(eventStore.getAllLocalCreatedPost(uuid, true))
                        newPosts.addAll(eventStore.getAllLocalEditPost(uuid, true))
                        // Only posts that filterNewPosts returns are saved and shown, so server
                        // posts it filters out are not added again.
                        val add = eventStore.filterNewPosts(uuid, result.post)
                        newPosts.addAll(add)
                        eventStore.saveBabyPosts(uuid, add)
                        addGuideEvents(newPosts)
                        adapter.addItem(page, newPosts)
                    }
                    postStopRefresh()
                } else {
                    babyUuid?.let {
                        val newPosts = mutableListOf<Post>()
                        val add = eventStore.filterNewPosts(it, result.post)
                        newPosts.addAll(add)
                        eventStore.saveBabyPosts(it, add)
                        adapter.addItem(page, newPosts)
                    }
                    postStopRefresh()
                }
            }, {_, messageContent ->
                postStopRefresh()
                showSnackbar(messageContent)
            })
        }
    }

    private fun postStopRefresh()
    {
        // Cleared through post, the same way onPull sets it, so the flag changes in posted order
        // on the view's thread.
        rvBabyEvent.post{ adapter.isLoading = false }
    }
}
