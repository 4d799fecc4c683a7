/*
 * Shows one baby's timeline of posts in a list with a pull-to-zoom header. It fills the list first
 * from posts stored on the device and then from the server, one page at a time. onViewCreated
 * finds the baby by the uuid in the arguments, builds the TimelineAdapter, wires the scroll, pull
 * and load-more callbacks, and only then registers on RxBus. After that, the @Subscribe handlers
 * keep the adapter in step with posts that are created, updated, deleted, synced or uploaded
 * elsewhere. The baby and adapter fields are shared by every one of these paths. Activity results,
 * permission results and saved state are passed on to an ActivityEventListenerImpl.
 */
package com.meltatec.teflylife.ui.timeline

import android.animation.ArgbEvaluator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.ClickThrottle
import com.meltatec.teflylife.base.MathUtils
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.catchError
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.base.runWhenLaidOut
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.JsonAssetManager
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.growthRecord
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.data.model.uuid
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.SyncStatusInfo
import com.meltatec.teflylife.service.UploadStatus
import com.meltatec.teflylife.ui.common.GrowthRecordManager
import com.meltatec.teflylife.ui.timeline.widget.BabySharePopup
import com.meltatec.teflylife.ui.timeline.widget.PostCommentView
import com.meltatec.teflylife.ui.timeline.widget.PostItemListener
import com.meltatec.teflylife.ui.timeline.widget.SelectPostDialog
import com.meltatec.teflylife.ui.timeline.widget.TimelinePostItem
import com.meltatec.teflylife.ui.widget.PullZoomBase
import com.meltatec.teflylife.ui.widget.PushPermissionDialog
import com.meltatec.teflylife.utils.Config
import com.meltatec.teflylife.utils.GuideType
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.ResUtils
import com.meltatec.teflylife.utils.subscribeApi
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_timeline.*
import org.joda.time.Days
import org.joda.time.LocalDate
import unnamed.ActivityEventListener
import unnamed.ActivityEventListenerImpl
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.AppBarHelper
import unnamed.BasePresenter
import unnamed.EmptyPresenter
import unnamed.InviteDialog
import unnamed.PostRealmRepository
import unnamed.RealmHelper
import unnamed.ResponseMapper
import unnamed.ToastHost
import unnamed.bindLifecycle
import androidx.annotation.StringRes
import android.widget.Toast
import com.meltatec.teflylife.utils.subscribeSimple
import com.meltatec.teflylife.ui.common.unregisterSafely

/**
 * As PostItemListener and TimelinePostItem, it receives callbacks from post rows and from the
 * header. The ToastHost callbacks showToast(url) and showWarning(url) store a new background or
 * avatar URL on the baby and redraw row 0.
 */
class TimelineFragment : SimpleBaseDialogFragment(), PostItemListener, TimelinePostItem, ToastHost {


    companion object {
        // The add-post request and its result code, as HomeActivity reads them.
        val addPostRequestCode = 50

        val addPostResultCode = 51

        /** The result of the parents group when the user left the baby's family. */
        val resultCodeDeleted = addPostResultCode

        /**
         * Number of posts asked for per server page. If the first page comes back shorter than
         * this, loadPosts marks the list complete.
         */
        val pageSize = 20
    }

    /** The request code the timeline header opens the parents group with. */
    object parentsGroupRequest {
        const val code = 52
    }

    /**
     * Filled by App.component.inject in onViewCreated. It is used to page posts and to copy baby
     * relations.
     */
    @Inject
    lateinit var api: Api


    /**
     * Created in onViewCreated. Until then it is null, so forwarded activity results, permissions,
     * saved state and baby selections are dropped.
     */
    private var presenter: ActivityEventListener? = null

    private lateinit var adapter: TimelineAdapter

    /**
     * Read from the "is_from_invite" argument. It only decides whether the first-invite guide is
     * switched off instead of the other guides.
     */
    private var isFromInvite = false
    /**
     * Lateinit. It is set only when the uuid argument matches a stored Baby, and reloadBaby and
     * showWarning replace it with a fresh copy.
     */
    private lateinit var baby: Baby
    /**
     * Scroll distance in pixels, 100dp, over which the app bar blends from transparent to white.
     */
    private var headerHeight = 0f
    private var dialog: Dialog? = null
    /**
     * Share popup built after an upload. It is kept so onResume2 can show it again and onStop and
     * onDetach can close it.
     */
    private var inviteWindow: BabySharePopup? = null
    /**
     * Passed as the last argument of api.getPosts. Every loadPosts call sets it to 0, so only the
     * first request made sends 1.
     */
    private var page = 1


    /**
     * Device-side post store. onViewCreated reads it for the first paint, and loadPosts writes new
     * server posts into it.
     */
    private val postRepository: PostRealmRepository = PostRealmRepository()
    private val argbEvaluator = ArgbEvaluator()

    /**
     * Guards against showing the invite dialog more than once at a time.
     * Uses compareAndSet so that only one of multiPostCreated / newPostCreated
     * opens it.
     */
    private val isInviteShowing = AtomicBoolean(false)

    /**
     * The event handling this screen needs goes through the separate presenter field, not through
     * this presenter.
     */
    override fun createPresenter(): BasePresenter {
        return EmptyPresenter()
    }

    /** Whether the list shows its first row, where the share popup may open over the header. */
    private val isAtTopRes: Boolean
        get() = (rvTimeline.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0

    /**
     * Does nothing once the fragment is detached, because no context is left.
     */
    private fun showToast(@StringRes messageId: Int) {
        val ct = context ?: return
        Toast.makeText(ct, messageId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns null once the fragment is detached from its host.
     */
    override fun getHostContext(): Context? {
        return this.context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns before injection when there is no context, so api stays uninitialised.
        val context: Context = this.context ?: return
        App.component.inject(this)
        val act: FragmentActivity = activity ?: return
        this.headerHeight = act.dpToPx(100f)
        setupToolbar()
        this.presenter = ActivityEventListenerImpl(this)
        // If no Baby matches this uuid, the method returns here. In that case the adapter is never
        // built and RxBus is never registered, so no bus handler runs against the unset baby.
        val babyUuid: String? = arguments?.getString("baby_uuid")
        val baby: Baby? = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", babyUuid ?: "") }
        if (baby == null) return
        this.baby = baby
        val isFromInvite2: Boolean = arguments?.getBoolean("is_from_invite") ?: false
        this.isFromInvite = isFromInvite2
        this.adapter = TimelineAdapter(
            this.baby,
            pageSize
        )
        // Both listeners are this fragment. Row clicks arrive in onCommentClick and onLikeChanged,
        // and header callbacks arrive in showToast(url) and showWarning(url).
        this.adapter.setPostListener(this)
        this.adapter.setHeaderListener(this)
        this.adapter.setHasStableIds(false)
        // The adapter calls back with the next page number when its footer asks for more.
        this.adapter.setLoadMoreListener { page -> this@TimelineFragment.loadPosts(page) }
        this.adapter.setRecyclerView(rvTimeline)
        // Turning off change animations lets notifyItemChanged on a row redraw it in place, with
        // no cross-fade flicker.
        rvTimeline.recyclerView.itemAnimator?.changeDuration = 0
        (rvTimeline.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvTimeline.recyclerView.layoutManager = LinearLayoutManager(context)
        rvTimeline.recyclerView.adapter = this.adapter
        // Blends the app bar with the header row's scroll position, and only while row 0 is on
        // screen.
        rvTimeline.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                catchError {
                    if ((rvTimeline.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() != 0) return@catchError
                    val position = (rvTimeline.recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(0) ?: return@catchError
                    // The fraction is clamped to 0..1. For example, with headerHeight 300px, a
                    // header top at y=-150 gives 0.5, so the colour is halfway to white and the
                    // title stays white. At y=-450 the value 1.5 is clamped to 1.
                    var fraction = -position.y / (this@TimelineFragment.headerHeight * 1.0f)
                    fraction = if (fraction > 1.0f) 1.0f else fraction
                    fraction = if (fraction < 0) 0f else fraction
                    val color = this@TimelineFragment.argbEvaluator.evaluate(fraction,
                        ContextCompat.getColor(act, R.color.transparent),
                        ContextCompat.getColor(act, R.color.white)) as Int
                    timeLineAppbarLayout.setBackgroundColor(color)
                    // Past half, the bar is light enough that the title and back arrow switch to
                    // black to stay readable.
                    if (fraction > 0.5) {
                        timeLineToolbar.setTitleTextColor(ContextCompat.getColor(act, R.color.black))
                        timeLineToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
                    } else {
                        timeLineToolbar.setTitleTextColor(ContextCompat.getColor(act, R.color.white))
                        timeLineToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
                    }
                    // Elevation rises from 0 to 4dp as the fraction goes from 0 to 1.
                    AppBarHelper.setElevation(timeLineAppbarLayout, fraction * act.dpToPx(4f))
                }
            }
        })
        rvTimeline.setOnPullZoomListener(object : PullZoomBase.PullZoomListener {
            override fun onPullStart(f: Float) {}
            override fun onRelease() {}
            // isRefreshing blocks repeated pulls during one refresh. The flag is set on the next
            // frame through post, but loadPosts(1) starts at once.
            override fun onPull(f: Float) {
                if (!this@TimelineFragment.adapter.isRefreshing) {
                    rvTimeline.post { this@TimelineFragment.adapter.isRefreshing = true }
                    this@TimelineFragment.loadPosts(1)
                }
            }
        })
        // After 300ms, at most one guide is shown per entry, checked in this order: invite entry,
        // add-photo guide, parents group, then the push permission prompt. bindLifecycle ties the
        // delay to this fragment.
        Observable.just(1)
            .delay(300, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                // When the screen is entered from an invite and that guide is still pending, the
                // guide is only switched off, and no other guide is shown this time.
                val skipGuides = isFromInvite && Config.shouldShowGuide(GuideType.firstEnterInviteTimeLine)
                if (skipGuides) {
                    Config.disableGuideKey(GuideType.firstEnterInviteTimeLine)
                } else if (Config.shouldShowGuide(GuideType.addPhoto)) {
                    Config.disableGuideKey(GuideType.addPhoto)
                    // The add-photo guide is switched off for everyone, but only creators get the
                    // analytics event.
                    if (this.baby.isCreator == 1) {
                        AnalyticsTracker.logEvent(context as Activity, AnalyticsEvent.new_upload_guide)
                        onAddPhotoGuideShown()
                    }
                } else if (Config.shouldShowParentsGroupGuide()) {
                    // Opening the parents group needs the server id, so a baby without an id gets
                    // nothing.
                    this.baby.id?.let { AppNavigator.startParentsGroup(act, it) }
                } else {
                    PushPermissionDialog.show(act)
                }
            }
        // Stored posts are drawn at once, before the network reply arrives. The page-1 reply later
        // replaces them through setData.
        val parsedLocalPosts = ArrayList<Post>()
        val mutableLocalPosts = postRepository.getPosts(baby.uuid)
        parsedLocalPosts.addAll(mutableLocalPosts)
        this.adapter.appendData(0, parsedLocalPosts)
        updateTimelineLine()
        val bundle: Bundle = Bundle()
        // record_count here counts the posts stored on the device. The later new_time_story event
        // sends the baby's postsCount as a string instead.
        bundle.putInt("record_count", parsedLocalPosts.size)
        AnalyticsTracker.logEventWithBundle(context, AnalyticsEvent.timeline_enter, bundle)
        if (parsedLocalPosts.size > 0) AnalyticsTracker.logEventWithBundle(context, AnalyticsEvent.timeline_enter_c, bundle)
        // Puts the footer into its loading state before the first page request.
        this.adapter.markLoading()
        loadPosts(1)
        val bundle2: Bundle = Bundle()
        bundle2.putString("record_count", this.baby.postsCount.toString())
        AnalyticsTracker.logEventWithBundle(context, AnalyticsEvent.new_time_story, bundle2)
        // Registration comes after baby and adapter are set, because every handler reads them.
        RxBus.get().register(this)
        updateUploadGuide()
        checkNetworkConnection()
        syncPendingPosts()
        loadDailyTips()
    }

    /**
     * Restores the presenter's state. The presenter already exists because onViewCreated runs
     * before this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val listener = this.presenter
        listener?.onRestoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val listener = this.presenter
        listener?.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val listener = this.presenter
        listener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val listener = this.presenter
        listener?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }








    /**
     * Scrolls so the tapped row sits low enough to leave room for the comment input. For example,
     * with a 1800px list, a 600px row, a 120px input hint and 30px bottom padding, the row's top
     * lands 1350px below the list's top. runWhenLaidOut waits until the list has sizes to measure.
     */
    override fun onCommentClick(itemView: View, position: Int) {

        rvTimeline.runWhenLaidOut {
            val commentInputHeight = itemView.findViewById<PostCommentView>(R.id.layoutCommentAndLike).inputHintHeight
            val paddings = commentInputHeight + itemView.findViewById<PostCommentView>(R.id.layoutCommentAndLike).paddingBottom
            val manager = rvTimeline.recyclerView.layoutManager as LinearLayoutManager
            manager.scrollToPositionWithOffset(position, rvTimeline.height - itemView.height + paddings)
        }
    }

    /**
     * Only an unlike scrolls. It aligns the row's bottom with the list's bottom, so a 1800px list
     * and a 600px row give an offset of 1200.
     */
    override fun onLikeChanged(itemView: View, position: Int, isLiked: Boolean) {
        if (!isLiked) {
            rvTimeline.runWhenLaidOut {
                val manager = rvTimeline.recyclerView.layoutManager as LinearLayoutManager
                manager.scrollToPositionWithOffset(position, rvTimeline.height - itemView.height)
            }
        }
    }

    /**
     * Runs pop() through ClickThrottle under the "timeline_pop" key, so rapid back taps and the
     * delayed baby-delete path share one throttle.
     */
    private fun showTimelinePopup() {
        ClickThrottle.throttle({ this@TimelineFragment.pop() }, "timeline_pop")
    }

    /**
     * Menu clicks go to ToolbarMenuClickListener, and the back arrow pops through the throttled
     * showTimelinePopup.
     */
    private fun setupToolbar() {
        val act = activity ?: return
        timeLineToolbar.inflateMenu(R.menu.menu_timeline)
        timeLineToolbar.setOnMenuItemClickListener(
            ToolbarMenuClickListener(this, act)
        )

        //设置导航图标
        timeLineToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        timeLineToolbar.setNavigationOnClickListener { showTimelinePopup() }
    }




    /**
     * Ends a load, whether it succeeded or failed. It clears the refresh flag on the next frame
     * and redraws the empty-timeline line.
     */
    private fun refreshPosts() {
        if (context == null) {
            return
        }

        catchError {
            rvTimeline.post {
                adapter.isRefreshing = false
            }

            updateTimelineLine()
        }
    }

    /**
     * Stores the URL as the baby's background and redraws only the header row.
     */
    override fun showToast(url: String) {
        baby.background = url
        RealmHelper.save(baby)
        adapter.notifyItemChanged(0)
    }

    /**
     * Re-reads the baby first so fields changed elsewhere are kept, then sets the avatar, saves
     * it, and hands the new object to the adapter.
     */
    override fun showWarning(url: String) {
        RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", baby.uuid) }?.let { baby = it }
        baby.avatar = url

        RealmHelper.save(baby)

        adapter.setBaby(baby)
        adapter.notifyItemChanged(0)
    }

    /**
     * Offers the invite dialog at most once. The guide key is switched off before the flag check,
     * so a second trigger neither shows it nor keeps the guide pending.
     */
    private fun showInviteDialogIfNeeded() {
        val act = activity ?: return
        // Guard block — return early if not needed
        if (!Config.shouldShowGuide(GuideType.invitePeople)) return
        // InviteDialog needs the server id, so babies that have not been uploaded yet are skipped
        // without using up the guide.
        if (baby.id.isNullOrEmpty()) return

        Config.disableGuideKey(GuideType.invitePeople)
        // Only the caller that flips the flag from false to true goes on. The dialog's close
        // callback resets it.
        if (!isInviteShowing.compareAndSet(false, true)) {
            return  // another trigger already got here
        }
        // Scrolls to the top and waits 200ms before showing the dialog.
        rvTimeline.recyclerView.smoothScrollToPosition(0)
        Observable.just(1)
            .delay(200, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                InviteDialog(act, null, baby.id!!) {
                    isInviteShowing.set(false)
                }.show()
            }
    }

    /**
     * Only shows a short warning; loading goes ahead anyway.
     */
    private fun checkNetworkConnection() {
        val ct = context ?: return
        if (!NetworkUtils.isNetworkConnected(ct)) {
            showToast(R.string.timeline_no_connection_tips)
        }
    }



    /**
     * Has three outcomes: hidden for non-creators or when the guide is off, hidden and switched
     * off for good once there are posts, and otherwise shown with a click that opens
     * SelectPostDialog.
     */
    private fun updateUploadGuide() {
        val act = activity ?: return

        val shouldShowGuide = baby.isCreator == 1 && Config.shouldShowUserUploadGuide()
        if (!shouldShowGuide) {
            tvUploadGuide.visibility = View.GONE
            return
        }

        if (adapter.hasPosts()) {
            tvUploadGuide.visibility = View.GONE
            Config.setUserUploadGuide(false)
            return
        }

        tvUploadGuide.visibility = View.VISIBLE
        tvUploadGuide.setOnThrottledClick {
            SelectPostDialog(act, null, baby.uuid, {
                val listener = presenter
                listener?.onBabySelected(baby)
            }).show()
        }
    }

    /**
     * Re-reads the baby by uuid and returns if it is gone. If both the current id and the new
     * relativeBabyId are set, it asks the user whether to copy relations to this baby. Without a
     * context in that branch, it returns before replacing baby.
     */
    private fun reloadBaby() {
        val updated: Baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", baby.uuid) } ?: return

        val currentId: String? = baby.id
        if (currentId == null || currentId.isEmpty()) {
            baby = updated
        } else {
            val relativeId: String? = updated.relativeBabyId
            if (relativeId == null || relativeId.isEmpty()) {
                baby = updated
            } else {
                val ct = context ?: return
                baby = updated
                if (baby.id != null && baby.relativeBabyId != null) {
                    ct.createAlertBuilder().apply {
                        setMessage(R.string.sync_relations_request)
                        setPositiveButton(R.string.ok) { dialog, which ->
                            api.duplicateBabyRelations(updated.relativeBabyId!!, baby.id!!)
                                .subscribeApi({ })
                        }
                        setNegativeButton(R.string.cancel, DismissDialogClickListener)
                    }.show()
                }
            }
        }
        // Age-based tips and the header are refreshed with the new baby data.
        loadDailyTips()
        adapter.updateBaby(baby)
    }

    /**
     * Picks the tips file by whole years of age, computed as floorDiv(days, 365). For example, 400
     * days gives 1 and loads daily_tips_1_2.json. Ages of three years or more, and birthdays in
     * the future (a negative value), load no tips.
     */
    private fun loadDailyTips() {
        val ct = context ?: return
        val birthday = baby.birthDayAsLocalDate ?: return
        val diff = Days.daysBetween(birthday, LocalDate.now())
        val years = MathUtils.floorDiv(diff.days, 365)
        if (years == 0) {
            JsonAssetManager.loadJsonAssets(ct, "daily_tips_0_1.json") { assetMap ->
                adapter.setDailyTips(assetMap["daily_tips_0_1.json"])
            }
        } else if (years == 1) {
            JsonAssetManager.loadJsonAssets(ct, "daily_tips_1_2.json") { assetMap ->
                adapter.setDailyTips(assetMap["daily_tips_1_2.json"])
            }
        } else if (years == 2) {
            JsonAssetManager.loadJsonAssets(ct, "daily_tips_2_3.json") { assetMap ->
                adapter.setDailyTips(assetMap["daily_tips_2_3.json"])
            }
        }
    }



    /**
     * The empty-state line shows only while the adapter has no posts.
     */
    private fun updateTimelineLine() {
        ivTimeLineItemLine.setVisibleWhen { !adapter.hasPosts() }
    }

    private fun onAddPhotoGuideShown() {}

    /**
     * On posts uploaded, offers the invite popup for other family members.
     */
    @Subscribe(tags = [Tag("post_uploaded")], thread = EventThread.MAIN_THREAD)
    fun onPostUploaded(event: MultiPostCreateEvent) {
        // Nothing is built while the invite dialog is showing, so the popup and the dialog never
        // overlap.
        if (event.babyUUID != this.baby.uuid || isInviteShowing.get()) {
            return
        }
        val act: FragmentActivity = activity ?: return
        // The popup is built whenever the posts list is not empty, but shown only when the list is
        // at the top. onResume2 can show it later.
        if (act is BaseActivity && event.posts.isNotEmpty()) {
            this.inviteWindow = BabySharePopup(act, this.baby, event.posts)
            if (isAtTopRes) {
                this.inviteWindow?.show()
            }
            val ct = context ?: return
            AnalyticsTracker.logEvent(ct, AnalyticsEvent.invite_window)
        }
    }

    /**
     * Reloads only when this baby changed. On API 18 and above, isInLayout is available, and an
     * update that arrives during a RecyclerView layout pass is dropped rather than changing data
     * mid-layout.
     */
    @Subscribe(tags = [Tag("single_baby_update")], thread = EventThread.MAIN_THREAD)
    fun singleBabyUpdate(babyUUid: String) {

        if (context != null && babyUUid == baby.uuid) {

            if (Build.VERSION.SDK_INT >= 18) {

                if (!rvTimeline.recyclerView.isInLayout) {
                    reloadBaby()
                }

            } else {
                reloadBaby()
            }


        }
    }

    /**
     * Adds new post to timeline.
     */
    @Subscribe(tags = [Tag("post_created")], thread = EventThread.MAIN_THREAD)
    fun newPostCreated(post: Post) {
        // Runs in this order: add to the adapter, update the empty line, offer the invite, then
        // switch off the upload guide once the first post exists.
        if (post.babyUUID != baby.uuid) {
            return
        }
        adapter.addPost(post)
        updateTimelineLine()
        showInviteDialogIfNeeded()

        // The first post ends the upload guide for good, and updateUploadGuide then hides it.
        if (Config.shouldShowUserUploadGuide()) {
            Config.setUserUploadGuide(false)
            updateUploadGuide()
        }
    }

    @Subscribe(tags = [Tag("multi_post_created")], thread = EventThread.MAIN_THREAD)
    fun multiPostCreated(event: MultiPostCreateEvent) {
        if (event.babyUUID != baby.uuid) {
            return
        }
        // Same order as newPostCreated, but it appends a whole batch.
        adapter.appendPosts(event.posts)
        updateTimelineLine()
        showInviteDialogIfNeeded()

        if (Config.shouldShowUserUploadGuide()) {
            Config.setUserUploadGuide(false)
            updateUploadGuide()
        }
    }

    @Subscribe(tags = [Tag("post_update")], thread = EventThread.MAIN_THREAD)
    fun postUpdate(post: Post) {
        // any stops at the first post for which isSameOne is true. If nothing matches, the index
        // stays -1 and the update is ignored.
        var index = -1
        val posts = adapter.items
        posts.withIndex().any {
            if (it.value.isSameOne(post)) {
                index = it.index
                true
            } else false
        }
        if ( index >= 0) {
            adapter.updatePost(index, post)
        }
    }

    @Subscribe(tags = [Tag("post_delete")], thread = EventThread.MAIN_THREAD)
    fun postDelete(post: Post) {
        // Finds the post the same way as postUpdate. The empty-state line is refreshed even when
        // the post was not found.
        var index = -1
        val posts = adapter.items
        posts.withIndex().any {
            if (it.value.isSameOne(post)) {
                index = it.index
                true
            } else false
        }
        if (index >= 0) {
            adapter.removeItemAt(index)
        }
        updateTimelineLine()
    }

    /**
     * Has no tag, so it receives SyncStatusInfo posted under the bus's default tag. Other babies'
     * progress is ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onSyncProgressUpdate(syncStatus: SyncStatusInfo) {
        if (syncStatus.babyUUID != baby.uuid) {
            return
        }

        adapter.setSyncStatus(syncStatus)
    }

    /**
     * A post whose video is too large to upload is removed from the timeline.
     *
     * @param postUUID
     */
    @Subscribe(tags = [Tag("post_video_too_large")], thread = EventThread.MAIN_THREAD)
    fun onPostVideoTooLarge(postUUID: String) {
        // Removes the post straight from the adapter's list and then redraws everything. The toast
        // shows only if the post was present.
        val post = adapter.items.firstOrNull { it.uuid == postUUID }
        if (post != null) {
            adapter.items.remove(post)
            adapter.notifyDataSetChanged()
            showToast(R.string.upload_video_too_large)
        }
    }

    @Subscribe(tags = [Tag("timeline_user_like")], thread = EventThread.MAIN_THREAD)
    fun onPostLikeClick(post: Post) {
        // Matches on the server id when one exists, otherwise on the uuid, so posts that have not
        // been uploaded can still be found.
        val post2 = adapter.items.firstOrNull { (it.id != null && it.id == post.id) || it.uuid == post.uuid }
        if (post2 == null) return
        // The whole list is redrawn once the like has been toggled.
        GrowthRecordManager.toggleLike(post2) { adapter.notifyDataSetChanged() }
    }


    /**
     * Counts this baby's posts whose syncStatus is not none on the io thread, then shows that
     * count on the main thread. For example, 3 such posts emit SyncStatusInfo(WaitToUpload, uuid,
     * 100, 3). With 0 posts, it only completes.
     */
    private fun syncPendingPosts() {
        // Update timeline immediately if pending post sync task exists
        Observable.create<SyncStatusInfo> {
            val pendingCount = RealmHelper.query(Post()) { query ->
                query.notEqualTo("syncStatus", SyncStatus.none.name)
                    .equalTo("babyUUID", baby.uuid)
            }.size
            if (pendingCount > 0) {
                it.onNext(SyncStatusInfo(UploadStatus.WaitToUpload, baby.uuid, 100, pendingCount))
            }
            it.onComplete()
        }.bindLifecycle( this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { syncStatus -> this@TimelineFragment.adapter.setSyncStatus(syncStatus) }
    }


    @Subscribe(tags = [Tag("growth_record_added_or_update ")], thread = EventThread.MAIN_THREAD)
    fun growthRecordAddedOrUpdate(post: Post) {
        // Replaces the growth-record post that has the same recordId, or adds the post if none
        // matches.
        if (post.babyUUID == baby.uuid) {
            adapter.addOrReplacePost(post) {
                it.kind == Post.KIND_GROWTH_RECORD &&
                    it.growthRecord?.recordId == post.growthRecord?.recordId
            }
        }
    }


    @Subscribe(tags = [Tag("growth_record_deleted ")], thread = EventThread.MAIN_THREAD)
    fun growthRecordDeleted(growthRecordDeleteEvent: GrowthRecordManager.GrowthRecordDeleteEvent) {
        // Deletes are matched by date, not by record id. Every growth-record post whose timeline
        // date equals the deleted record's targetDate is removed; for example, two records on the
        // same day both go.
        if (growthRecordDeleteEvent.babyUUID == baby.uuid && growthRecordDeleteEvent.record.targetDate != null) {

            // Parsing is guarded; a malformed date skips the removal.
            val deletedDate =
                runSafelyForResult { LocalDate.parse(growthRecordDeleteEvent.record.targetDate) } ?: return

            adapter.removePost { post ->
                if (post.kind == Post.KIND_GROWTH_RECORD && post.timeLineDate != null) {
                    val postDate = post.timeLineDate!!.toLocalDate()
                    postDate == deletedDate
                } else {
                    false
                }
            }

        }
    }

    @Subscribe(tags = [Tag("new_parent_come")], thread = EventThread.MAIN_THREAD)
    fun notifyNewParentCome(babyId: String) {

        // Redraws the header row, which shows the baby's family.
        if (baby.id == babyId) {
            adapter.notifyItemChanged(0)
        }
    }

    /**
     * Waits 300ms, then leaves the screen through the throttled pop.
     */
    @Subscribe(tags = [Tag("baby_delete")], thread = EventThread.MAIN_THREAD)
    fun notifyBabyDeleted(babyUUid: String) {

        if (babyUUid == baby.uuid) {
            Observable.just(1)
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe {
                    showTimelinePopup()
                }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // A screen that closed before registering is not registered; unregisterSafely allows that.
        RxBus.get().unregisterSafely(this)
    }

    /**
     * Closes the dialog and the share popup and drops the popup reference, so onResume2 cannot
     * show it again.
     */
    override fun onDetach() {
        super.onDetach()
        this.dialog?.dismissSafely()
        inviteWindow?.hide()
        inviteWindow = null
    }

    /**
     * The isInitialized check is needed because the adapter is never built when the baby lookup
     * fails.
     */
    override fun onStop() {
        super.onStop()
        if (this::adapter.isInitialized) this.adapter.isRefreshing = false
        inviteWindow?.dismiss()
    }

    /**
     * Shows the popup again only if it still reports itself as visible.
     */
    override fun onResume2() {
        super.onResume2()
        val inviteWindow2: BabySharePopup? = this.inviteWindow
        if (inviteWindow2 != null && inviteWindow2.isVisible()) {
            this.inviteWindow?.show()
        }
    }

    /**
     * Without a server id, the list is marked complete. Otherwise the requested page is fetched,
     * mapped on the io thread, and applied on the main thread.
     */
    private fun loadPosts(page: Int) {
        val babyId = this.baby.id
        if (babyId == null || babyId.isBlank()) {
            this.adapter.markComplete()
            refreshPosts()
        } else {
            val post =
                api.getPosts(this.baby.id!!, page, pageSize, this.page)
                    .bindLifecycle(this)
                    .compose(ResponseMapper())
                    .map<List<Post>> {
                        // Page 1 resets the list. It clears the synced first-time posts, then puts
                        // device-created posts, then device-edited posts, then server posts that
                        // are new on this device. Only those new server posts are saved.
                        if (page == 1) {
                            postRepository.clearSyncedFirstTimePosts(this.baby.uuid)
                            val posts: MutableList<Post> = ArrayList()
                            posts.addAll(postRepository.getAllLocalCreatedPost(this.baby.uuid))
                            posts.addAll(postRepository.getAllLocalEditPost(this.baby.uuid))
                            val filterNewPosts = postRepository.filterNewPosts(baby.uuid, it.post)
                            posts.addAll(filterNewPosts)
                            postRepository.saveBabyPosts(baby.uuid, filterNewPosts)
                            return@map posts
                        } else {
                            // Later pages carry only the server posts that are new on this device,
                            // after saving them.
                            val filterNewPosts2 = postRepository.filterNewPosts(baby.uuid, it.post)
                            postRepository.saveBabyPosts(baby.uuid, filterNewPosts2)
                            return@map filterNewPosts2
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())


            post.subscribeSimple({ posts ->
                if (page == 1) {
                    adapter.setData(page, posts)
                    // Example: with pageSize 20, a first page of 12 posts marks the list complete,
                    // and 20 posts leave an idle footer for more.
                    if (posts.size < pageSize) {
                        adapter.markComplete()
                    } else {
                        adapter.showIdleFooter()
                    }
                    updateUploadGuide()
                } else {
                    adapter.appendData(page, posts)
                }
                refreshPosts()
            }, { code, _ ->
                adapter.markLoadFailed()
                // Error code 6 shows a non-cancelable alert. When the alert closes, the screen
                // pops, this baby and its activity messages are deleted locally, and SyncService
                // restarts.
                if (code == 6) {
                    catchError {
                        context?.createAlertBuilder(ResUtils.getString(R.string.no_authority_contact_admin))?.apply {
                            setCancelable(false)
                            setOnDismissListener {
                                showTimelinePopup()
                                RealmHelper.delete(Baby()) { query -> query.equalTo("uuid", baby.uuid) }
                                RealmHelper.delete(BabyActivityMessage()) { query -> query.equalTo("bid", baby.id) }
                                context?.let { SyncService.startAll(it) }
                            }
                            setPositiveButton(R.string.ok, EmptyDialogClickListener)
                        }?.show()
                    }
                }
                refreshPosts()
            })
        }
        this.page = 0
    }

    /**
     * Shared stateless handler for buttons that need no action of their own.
     */
    object EmptyDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    object DismissDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Reads fragment.baby each time it is clicked, so it uses whatever baby the fragment holds at
     * that moment.
     */
    class ToolbarMenuClickListener(
        private val fragment: TimelineFragment,
        private val act: FragmentActivity
    ) : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            if (item.itemId == R.id.action_add_photo) {
                AnalyticsTracker.logEvent(act, AnalyticsEvent.upload)
                // Throttled under "select_pop", so repeated taps open one SelectPostDialog. A
                // chosen baby goes to the fragment's presenter.
                ClickThrottle.throttle({
                    SelectPostDialog(act, null, fragment.baby.uuid, {
                        fragment.presenter?.onBabySelected(fragment.baby)
                    }).show()
                }, "select_pop")
                return true
            }
            return false
        }
    }
}
