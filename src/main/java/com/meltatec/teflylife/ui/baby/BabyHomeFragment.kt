/*
 * Shows the home feed for one baby, picked by a UUID argument and read from Realm, as a
 * RecyclerView whose adapter holds typed page items: a pregnancy header, a daily series,
 * recommended forum posts with paging, hot topics, ad placeholders and a vaccine or check-up
 * reminder. onViewCreated resolves the baby and wires the views and adapter, onActivityCreated
 * starts the loads, and each load's result is merged into the adapter by item type. RxBus events
 * on the main thread switch, refresh or drop the baby and patch the like and follow state of
 * listed posts in place. A shared count of pending loads drives the pull-to-refresh spinner, and a
 * floating audio player hides and returns as the list scrolls.
 */
package com.meltatec.teflylife.ui.baby

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.FundActivityHelper
import com.meltatec.teflylife.base.GestureCalculator
import com.meltatec.teflylife.base.Navigator
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.StreakCounter
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.visibleWhen
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.VaccineGroup
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.jop.VaccinesRemindJob
import com.meltatec.teflylife.ui.audio.AudioPlayerView
import com.meltatec.teflylife.ui.baby.data.BabyPageBanner
import com.meltatec.teflylife.ui.baby.data.BabyPageBannerAd
import com.meltatec.teflylife.ui.baby.data.BabyPageFeedAd
import com.meltatec.teflylife.ui.baby.data.BabyPageFooter
import com.meltatec.teflylife.ui.baby.data.BabyPageHeader
import com.meltatec.teflylife.ui.baby.data.BabyPageItem
import com.meltatec.teflylife.ui.baby.data.BabyPageTopics
import com.meltatec.teflylife.ui.baby.data.type
import com.meltatec.teflylife.ui.common.formatIsoDate
import com.meltatec.teflylife.ui.common.unused
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryBottomPopup
import com.meltatec.teflylife.ui.doctorinquiry.DoctorInquiryGate
import com.meltatec.teflylife.ui.forum.bindPostMeta
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.pregnancy.PregnancyHelper
import com.meltatec.teflylife.ui.timeline.ChangeBabyEvent
import com.meltatec.teflylife.ui.timeline.VaccineStateChangeEvent
import com.meltatec.teflylife.ui.widget.ScrollFractionListener
import com.meltatec.teflylife.utils.AnimUtils
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.saveString
import com.meltatec.teflylife.utils.subscribeResult
import com.meltatec.teflylife.utils.subscribeWithError
import com.onemenaapp.teflylife.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.dialog_activity_fund.view.*
import kotlinx.android.synthetic.main.fragment_baby_page_layout.*
import org.joda.time.LocalDate
import unnamed.AnalyticsEvent
import unnamed.ResponseMapper
import unnamed.ExposureTracker
import me.yokeyword.fragmentation.anim.FragmentAnimator
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import unnamed.OmNativeAd
import unnamed.NativeAdsManager as OmNativeAdListManager
import unnamed.bindLifecycle
import unnamed.logEvent
import unnamed.logEventWithArguments
import unnamed.queryFirst

/**
 * Owns a Realm instance opened in onViewCreated and closed in onDestroyView, and registers with
 * RxBus only after the baby has been resolved. A page whose baby cannot be found removes itself
 * from its container and loads nothing.
 */
class BabyHomeFragment : SimpleBaseDialogFragment() {

    companion object {
        /**
         * The UUID is stored under "baby_uuid", the same key onViewCreated reads; a fragment built
         * without it closes itself as soon as its view exists.
         */
        fun newInstance(babyUUID: String) = BabyHomeFragment().apply {
            arguments = Bundle().apply {
                putString("baby_uuid", babyUUID)
            }
        }
    }

    /**
     * Set by the injection call at the top of onViewCreated, so these must not be read before that
     * line runs.
     */
    lateinit var api: Api
    lateinit var accountHelper: UserHelper
    lateinit var omNativeAdHomeListAdManager: OmNativeAdListManager
    private lateinit var adapter: BabyPageAdapter
    private lateinit var baby: Baby
    private var audioPlayerView: AudioPlayerView? = null
    private lateinit var realm: Realm
    /**
     * Counts refresh-driven loads still running. It goes up only when a load is started with
     * showLoading and down in hideRefreshIndicator on success or error. A pull starts two such
     * loads, posts and hot news, so it goes 0 to 2 and the spinner stops only when the second one
     * ends and it is back at 0.
     */
    private var pendingLoadCount = 0
    /**
     * Attached to the list in onViewCreated under the key "babyPageHotPost".
     */
    private val postExposureTracker = ExposureTracker()
    /**
     * Date picked in the adapter's date strip; it drives the daily series and the reminder item,
     * and starts as today.
     */
    private var selectedDate: LocalDate = LocalDate.now()
    private val gestureCalculator: GestureCalculator by lazy { StreakCounter() }
    private val vaccineManager = BabyRemindHelper()
    /**
     * Lazy so that the exact same listener object is added in showAudioPlayer and later removed in
     * the player's close callback; removeOnScrollListener only removes an identical instance.
     */
    private val onScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            /**
             * True from the start of a hide animation until a show animation ends, so continued
             * downward scrolling does not restart the fade-out on every scroll callback.
             */
            private var savedState = false
            /**
             * The threshold is 100 dp converted to pixels, or 0 when no context is attached yet at
             * first use.
             */
            private val scrollFractionListener = ScrollFractionListener(context?.dpToPx(100f) ?: 0f)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (audioPlayerView != null) {
                    // 2 hides the player, 1 brings it back
                    if (gestureCalculator.calculate(dx, dy) == 2) {
                        if (!savedState) {
                            AnimUtils.fadeSlideOut(audioPlayerView!!, 200L, object : Animation.AnimationListener {
                                override fun onAnimationRepeat(animation: Animation?) {
                                }

                                override fun onAnimationEnd(animation: Animation?) {
                                    // Hiding the container at the end of the fade-out is what lets
                                    // the show branch below detect that the player is currently
                                    // hidden.
                                    containerBabyPage?.visibility = View.GONE
                                }

                                override fun onAnimationStart(animation: Animation?) {
                                    savedState = true
                                }

                            })
                        }
                    } else if (gestureCalculator.calculate(dx, dy) == 1) {
                        // Only a hidden container is brought back, so repeated show results while
                        // the player is already visible do nothing.
                        if (containerBabyPage?.visibility == View.GONE) {
                            containerBabyPage?.visibility = View.VISIBLE
                            AnimUtils.fadeSlideIn(audioPlayerView!!, 200L, object : Animation.AnimationListener {
                                override fun onAnimationRepeat(animation: Animation?) {
                                }

                                override fun onAnimationEnd(animation: Animation?) {
                                    savedState = false
                                }

                                override fun onAnimationStart(animation: Animation?) {
                                }

                            })
                        }
                    }
                }
                // Runs on every scroll whether or not a player view exists.
                scrollFractionListener.onScrolled(recyclerView, dx, dy)
            }
        }
    }

    /**
     * Switching to this page uses no fragment transition animation.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_baby_page_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection must come first: the adapter, the fund status call and the doctor inquiry
        // click all read injected fields.
        App.getComponent().inject(this)
        val ctx = context ?: return
        // Realm is opened before the baby lookup so that onDestroyView can close it even when the
        // page closes itself below.
        realm = Realm.getDefaultInstance()
        val uuid = arguments?.getString("baby_uuid")
        if (uuid != null) {
            // A missing argument or a UUID with no stored baby closes the page and returns before
            // the adapter and RxBus are set up, leaving baby uninitialized; onActivityCreated
            // checks for that.
            val baby = Baby().queryFirst { it.equalTo("uuid", uuid) }
            if (baby != null) {
                this.baby = baby
            } else {
                closePage()
                return
            }
        } else {
            closePage()
            return
        }
        ivSwitchBaby.setOnThrottledClick {
            Navigator.startBabyList(ctx, baby.uuid)
        }
        tvSearch.setOnThrottledClick {
            ctx.logEvent(AnalyticsEvent.search_click)
            Navigator.startSearch(ctx)
        }
        // Invite is offered only for a born baby; refreshPage re-evaluates this after a baby
        // switch.
        tvInvite?.visibleWhen { baby.isBorn }
        tvInvite?.setOnThrottledClick {
            // Without a server id the click does nothing.
            baby.id?.let {
                Navigator.startSendInvitation(ctx, it)
                ctx.logEvent(AnalyticsEvent.invite_click_home)
            }
        }
        srlBabyPage.setColorSchemeResources(R.color.colorAccentPast)
        // Of the four reloads, only the posts and hot news calls pass showLoading, so the spinner
        // waits for those two and ignores the series and fund status calls.
        srlBabyPage.setOnRefreshListener {
            loadTodaySeries(selectedDate)
            loadRecommendedPosts(1, true)
            loadHotNews(true)
            loadFundStatus()
        }
        adapter = BabyPageAdapter(omNativeAdHomeListAdManager, baby, 20)
        // Picking the already selected date does nothing; a new date reloads the daily series and
        // the reminder for that date.
        adapter.setDateListener {
            if (selectedDate != it) {
                selectedDate = it
                loadTodaySeries(selectedDate)
                loadBabyAudio()
            }
        }
        // The adapter passes the page number it wants next, which loadRecommendedPosts appends
        // below page 1.
        adapter.setLoadMoreListener {
            DebugLog.d("ddd", "loadMoreCallback_page: $it")
            loadRecommendedPosts(it)
        }
        adapter.markComplete()
        adapter.setCurrentPage(1)
        rvBabyPage.layoutManager = LinearLayoutManager(ctx)
        rvBabyPage.adapter = adapter
        postExposureTracker.track(rvBabyPage, "babyPageHotPost")
        // The inquiry button appears only when the gate allows it. A click needs a BaseActivity
        // host and a bound account, and the popup is opened with the current user id only after
        // the bind step calls back.
        if (DoctorInquiryGate.canPostInquiry()) {
            ctx.logEvent(AnalyticsEvent.show_doc_inquiry_btn)
            sendDoctorInquiry.visibility = View.VISIBLE
            sendDoctorInquiry.attachToRecyclerView(rvBabyPage)
            sendDoctorInquiry.setOnThrottledClick {
                val activity = activity
                if (activity is BaseActivity) {
                    activity.logEvent(AnalyticsEvent.inquiry_btn_click)
                    val title = StringUtils.getString(R.string.bind_account_to_post_doctor_inquiry)
                    AccountBinder.bindInActivity(activity, title) {
                        val bundle = Bundle()
                        bundle.putString("id", accountHelper.getUserId())
                        DoctorInquiryBottomPopup(activity, bundle).show()
                    }
                }
            }
        }
        loadFundStatus()
        // Registration sits after the early returns, so a page closed for want of a baby never
        // receives bus events.
        RxBus.get().register(this)
        // Analytics argument: "1" for a born baby, "0" otherwise.
        val babyState = when (baby.isBorn) {
            true -> "1"
            else -> "0"
        }
        ctx.logEventWithArguments(AnalyticsEvent.baby_home_page,
            Argument("babystate", babyState)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A page closed in onViewCreated for want of its baby loads nothing.
        if (!::baby.isInitialized) return
        // The first loads pass no showLoading, so pendingLoadCount stays 0, and loadTodaySeries
        // with no date falls back to today.
        loadTodaySeries()
        loadRecommendedPosts(1)
        loadHotNews()
        loadBabyAudio()
        updateAdapterContent()
        // When the app player already reports status 1 at this point, the floating player is
        // attached at once rather than waiting for a start event.
        val player = App.getInstance().getPlayer(true)
        if (player != null && player.getStatus() == 1L) {
            showAudioPlayer()
        }
    }

    @Subscribe(tags = [Tag("AUDIO_PLAYER_START")], thread = EventThread.MAIN_THREAD)
    fun onAudioPlayerStart(str: String) {
       showAudioPlayer()
    }

    @Subscribe(tags = [Tag("AUDIO_PLAYER_STOP")], thread = EventThread.MAIN_THREAD)
    fun onAudioPlayerStopped(str: String) {
        // Stopping only unbinds the view; it stays on screen until its own close callback removes
        // it.
        audioPlayerView?.unbind()
    }

    @Subscribe(tags = [Tag("inoculation_status_change")], thread = EventThread.MAIN_THREAD)
    fun onVaccineStateChange(event: VaccineStateChangeEvent) {
        // Vaccine state feeds the reminder item, so for the current baby the record is read again
        // from Realm by id and the reminder is rebuilt.
        if (baby.id == event.babyId) {
            val newBaby = Baby().queryFirst { it.equalTo("id", baby.id) }
            if (newBaby != null) {
                baby = newBaby
                loadBabyAudio()
            }
        }
    }

    /**
     * Reloads everything tied to the current baby after a switch; recommended posts and hot news
     * are not reloaded because their requests do not use the baby.
     */
    private fun refreshPage() {
        loadTodaySeries(selectedDate)
        loadBabyAudio()
        updateAdapterContent()
        adapter.updateBaby(baby)
        tvInvite.visibleWhen { baby.isBorn }
    }

    @Subscribe(tags = [Tag("baby_delete")], thread = EventThread.MAIN_THREAD)
    fun notifyBabyDeleted(babyUUid: String) {
        // Only the deletion of the shown baby matters. Any other stored baby becomes the shown
        // one; with none left, after 300 ms the page closes and "has_no_baby" is posted.
        if (babyUUid == baby.uuid) {
            val baby = Baby().queryFirst { it.notEqualTo("uuid", babyUUid) }
            if (baby != null) {
                updateBabyData(baby)
            } else {
                // The delayed call is bound to this fragment's lifecycle, so it is dropped if the
                // page goes away first.
                Observable.just(1).delay(300L, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).bindLifecycle(this).subscribe {
                    post(Runnable {
                        closePage()
                        RxBus.get().post("has_no_baby", "")
                    })
                }
            }
        }
    }

    @Subscribe(tags = [Tag("event_show_pregnancy_page")], thread = EventThread.MAIN_THREAD)
    fun onShowPregnancyPage(event: ChangeBabyEvent) {
        // The switch runs 300 ms after the event, on the main thread and bound to the lifecycle;
        // the timeline and change_baby handlers below do the same.
        Observable.just(1).delay(300L, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).bindLifecycle(this).subscribe {
            selectBabyByUuid(event.babyUUID)
        }
    }

    @Subscribe(tags = [Tag("event_show_timeline")], thread = EventThread.MAIN_THREAD)
    fun onShowTimeLine(event: ChangeBabyEvent) {
        Observable.just(1).delay(300L, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).bindLifecycle(this).subscribe {
            selectBabyByUuid(event.babyUUID)
        }
    }

    @Subscribe(tags = [Tag("change_baby")], thread = EventThread.MAIN_THREAD)
    fun onBabyChange(event: ChangeBabyEvent) {
        // An event for the baby already shown is ignored, so no reload happens.
        if (baby.uuid != event.babyUUID) {
            Observable.just(1).delay(300L, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).bindLifecycle(this).subscribe {
                selectBabyByUuid(event.babyUUID)
            }
        }
    }

    @Subscribe(tags = [Tag("single_baby_update")], thread = EventThread.MAIN_THREAD)
    fun singleBabyUpdate(babyUUid: String) {
        // The UUID and context are checked again inside runSafely; the page is touched only when
        // the stored record differs from the one held, as judged by hasBabyChanged.
        if (babyUUid == baby.uuid) {
            runSafely {
                if (context == null) {
                    return@runSafely
                }
                if (babyUUid != baby.uuid) {
                    return@runSafely
                }
                val target = Baby().queryFirst { it.equalTo("uuid", baby.uuid) }
                if (target != null && BabyRepository.hasBabyChanged(baby, target)) {
                    applyBabyUpdate(target)
                    loadBabyAudio()
                    updateAdapterContent()
                    // Every adapter item is treated as a BabyPageItem; when no today-knowledge
                    // item is listed yet, the daily series is fetched for the selected date.
                    val items = adapter.items.firstOrNull { (it as BabyPageItem).type == BabyPageItem.typeTodayKnowledge }
                    if (items == null) {
                        loadTodaySeries(selectedDate)
                    }
                }
            }
        }
    }

    @Subscribe(tags = [Tag("follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onFollowUser(user: User) {
        // Every listed post by the followed user is marked as followed and newly followed, with a
        // full redraw for each match.
        if (user.id?.isNotEmpty() == true) {
            for ((_, item) in adapter.items.withIndex()) {
                val it = item as BabyPageItem
                if (it.type == BabyPageItem.typePost && it is ForumPost) {
                    if (it.user?.id == user.id) {
                        it.user?.setFollow(true)
                        it.user?.setNewFollow(true)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    @Subscribe(tags = [Tag("cancel_follow_forum_user")], thread = EventThread.MAIN_THREAD)
    fun onCancelFollowUser(user: User) {
        // Only the follow flag is cleared; the new-follow flag set by onFollowUser is left as it
        // is.
        if (user.id?.isNotEmpty() == true) {
            for ((_, item) in adapter.items.withIndex()) {
                val it = item as BabyPageItem
                if (it.type == BabyPageItem.typePost && it is ForumPost) {
                    if (it.user?.id == user.id) {
                        it.user?.setFollow(false)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    @Subscribe(tags = [Tag("like_forum_post")], thread = EventThread.MAIN_THREAD)
    fun onLikePost(post: ForumPost) {
        // For the matching post the liked flag is set, the count goes up by one and the current
        // user is put at the front of the likes list. A post with 4 likes shows 5 with the user
        // first; only that row is redrawn.
        if (post.id?.isNotEmpty() == true) {
            for ((index, item) in adapter.items.withIndex()) {
                val it = item as BabyPageItem
                if (it.type == BabyPageItem.typePost && it is ForumPost) {
                    if (it.id == post.id) {
                        it.setLiked(true)
                        it.setLikesCount(it.getLikesCount() + 1)
                        UserHelper.getInstance().getMySelf()?.let { mySelf ->
                            mySelf.toUser()?.let { user ->
                                it.getLikes()?.add(0, user)
                            }
                        }
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    @Subscribe(tags = [Tag("cancel_like_form_post")], thread = EventThread.MAIN_THREAD)
    fun onCancelLikePost(post: ForumPost) {
        // The count is lowered by one and clamped at zero: a count of 0 goes to -1 and back to 0.
        // The first like whose user id equals the current user's is removed.
        if (post.id?.isNotEmpty() == true) {
            for ((index, item) in adapter.items.withIndex()) {
                val it = item as BabyPageItem
                if (it.type == BabyPageItem.typePost && it is ForumPost) {
                    if (it.id == post.id) {
                        it.setLiked(false)
                        it.setLikesCount(it.getLikesCount() - 1)
                        if (it.getLikesCount() < 0) {
                            it.setLikesCount(0)
                        }
                        val self = UserHelper.getInstance().getMySelf()
                        if (self != null) {
                            val removeIndex = it.getLikes()?.indexOfFirst { user -> user.id == self.id } ?: -1
                            if (removeIndex >= 0) {
                                it.getLikes()?.removeAt(removeIndex)
                            }
                        }
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering, the pending action run as not visible and closing Realm are wrapped in
        // runSafely, so a failure in one step is caught rather than crashing teardown.
        runSafely {
            RxBus.get().unregister(this)
            runPendingAction(false)
            realm.close()
        }
    }

    override fun onPause() {
        super.onPause()
        audioPlayerView?.pause()
    }

    override fun onResume() {
        super.onResume()
        audioPlayerView?.resume()
        // Any app-level pending action is performed as visible and then cleared, so it runs once.
        runPendingAction(true)
    }

    /**
     * The public lateinit fields already generate getAccountHelper and getApi for the JVM; the
     * JvmName renames keep these explicit getters from clashing with them.
     */
    @JvmName("accountHelperOf")
    fun getAccountHelper(): UserHelper = accountHelper

    @JvmName("apiOf")
    fun getApi(): Api = api

    private fun selectBabyByUuid(uuid: String) {
        Baby().queryFirst { it.equalTo("uuid", uuid) }?.let {
            updateBabyData(it)
        }
    }

    /**
     * Switches the page to another baby, remembering its UUID under "timeline_last_visit_uuid",
     * then reloads everything tied to it.
     */
    private fun updateBabyData(baby: Baby) {
        this.baby = baby
        App.getComponent().preferences().saveString("timeline_last_visit_uuid", baby.uuid)
        refreshPage()
    }

    /**
     * The action is held app-wide; it receives the current context, may be null, and is cleared
     * after one run, whether from onResume or onDestroyView.
     */
    private fun runPendingAction(visible: Boolean) {
        val pendingAction = App.getInstance().pendingAction
        if (pendingAction != null) {
            pendingAction.perform(visible, context)
            App.getInstance().pendingAction = null
        }
    }

    /** Takes this page out of its container; with no baby left the container shows the add-baby page. */
    private fun closePage() {
        // commitAllowingStateLoss lets the removal go through even after state has been saved, as
        // can happen when this runs from a delayed bus event.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /**
     * The spinner stops only when the count reaches exactly zero, after every refresh load has
     * finished.
     */
    private fun hideRefreshIndicator() {
        pendingLoadCount--
        if (pendingLoadCount == 0) {
            srlBabyPage.isRefreshing = false
        }
    }

    /**
     * A born baby never shows the header; an unborn one shows it only when shouldPromptModeChange
     * says so, and addOrUpdateItem keeps a single header rather than adding a second.
     */
    private fun updateAdapterContent() {
        if (baby.isBorn) {
            adapter.removeItemsByType(BabyPageItem.typeHeader)
        } else {
            if (PregnancyHelper.shouldPromptModeChange(baby)) {
                adapter.addOrUpdateItem(BabyPageHeader())
            } else {
                adapter.removeItemsByType(BabyPageItem.typeHeader)
            }
        }
    }

    /**
     * Needs the baby's server id and returns quietly without one. The date is formatted as
     * yyyy-MM-dd with Locale.US so the digits do not follow the device locale. An empty result or
     * an error leaves the listed items as they are.
     */
    private fun loadTodaySeries(date: LocalDate? = null) {
        val id = baby.id ?: return
        val target = date ?: LocalDate.now()
        val targetDate = target.toString("yyyy-MM-dd", Locale.US)
        api.getTodaySeries2(id, targetDate).bindLifecycle(this).subscribeResult(
            {
                if (it.data.isNotEmpty()) {
                    // The series is handed over with its section marker and a banner ad item
                    // carrying an empty native ad placeholder.
                    adapter.addItems(BabyPageFooter(), it.data, BabyPageBannerAd().apply {
                        setOmNativeAdPlaceHolder(OmNativeAd.PlaceHolder())
                    })
                }
            },
            { _, _ -> }
        )
    }

    /**
     * Pages hold 10 posts. The request runs on the io scheduler and results come back on the main
     * thread, where each post gets its meta bound with FROM_HOT. Page 1 replaces the listed posts
     * and resets the adapter page; later pages are inserted. Fewer than 10 posts shows the error
     * footer, otherwise the loading footer: page 3 with 7 posts is inserted, then the error footer
     * is shown.
     */
    private fun loadRecommendedPosts(page: Int, showLoading: Boolean = false) {
        if (showLoading) {
            pendingLoadCount ++
        }
        api.getRecommendedPosts(page, 10).flatMap(ResponseMapper()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifecycle(this).map {
            val entries = it.data
            context?.let { entries.bindPostMeta(it, ForumPost.FROM_HOT) }
            it
        }.subscribeWithError({
            context?.logEvent(AnalyticsEvent.today_hot_list_s)
            if (page == 1) {
                if (it.data.isNotEmpty()) {
                    // Old posts are cleared only when page 1 returns something, so an empty first
                    // page keeps what is listed.
                    adapter.clearItemsOfType(BabyPageItem.typePost)
                    adapter.addItems(BabyPageBanner(), it.data)
                }
                adapter.setCurrentPage(1)
            } else {
                adapter.insertItems(page, it.data)
            }
            if (it.data.size < 10) {
                adapter.showErrorFooter()
            } else {
                adapter.showLoadingFooter()
            }
            if (showLoading) {
                hideRefreshIndicator()
            }
        }, {_, _ -> if (showLoading) { hideRefreshIndicator()} })
    }

    /**
     * With no id nothing is fetched. On success for a born baby, the stored record's vaccines are
     * replaced inside one Realm transaction and the callback gets the new groups; the reminder job
     * is scheduled for the id either way.
     */
    private fun loadVaccines(babyId: String?, callback: ((List<VaccineGroup>) -> Unit)?) {
        babyId?.let { bid ->
            api.getVaccines(bid).bindLifecycle(this).subscribeResult({ result ->
                if (baby.isBorn) {
                    val t = realm.where(Baby::class.java).equalTo("id", bid).findFirst()
                    t?.let { tBaby ->
                        realm.executeTransaction {
                            tBaby.clearAllVaccines()
                            tBaby.setBabyVaccines(result.vaccines)
                        }
                        // copyFromRealm gives a detached copy, so the held baby stays readable
                        // after this page closes its Realm instance.
                        baby = realm.copyFromRealm(tBaby)
                        callback?.invoke(result.vaccines)
                    }
                }
                VaccinesRemindJob.schedule(bid)
            })
        }
    }

    private fun updateVaccines(vaccines: List<VaccineGroup>) {
        // The reminder is built for the selected date; when none applies, any listed reminder is
        // removed.
        val vaccineRemind = vaccineManager.createVaccineRemind(selectedDate, vaccines)
        if (vaccineRemind != null) {
            adapter.addOrUpdateItem(vaccineRemind)
        } else {
            adapter.removeItemsByType(BabyPageItem.typeRemind)
        }
    }

    private fun loadBabyAudio() {
        // Only a baby with a server id whose user is admin gets a reminder. A born baby uses local
        // vaccine data and fetches from the server only when told to; an unborn one gets a
        // check-up reminder through the api. A null result removes the reminder item.
        if (baby.id != null && baby.isUserAdmin) {
            if (baby.isBorn) {
                vaccineManager.loadVaccineRemind(baby, selectedDate) { remind, shouldLoad ->
                    if (remind != null) {
                        adapter.addOrUpdateItem(remind)
                    } else if (shouldLoad) {
                        loadVaccines(baby.id) { updateVaccines(it) }
                    } else {
                        adapter.removeItemsByType(BabyPageItem.typeRemind)
                    }
                }
            } else {
                vaccineManager.loadCheckRemind(api, baby, selectedDate) {
                    if (it != null) {
                        adapter.addOrUpdateItem(it)
                    } else {
                        adapter.removeItemsByType(BabyPageItem.typeRemind)
                    }
                }
            }
        }
    }

    private fun loadHotNews(showLoading: Boolean = false) {
        if (showLoading) {
            pendingLoadCount ++
        }
        // Hot news is always fetched for today's date, not for the selected one; an empty list
        // leaves the listed topics as they are.
        api.getHotNewsToday(LocalDate.now().formatIsoDate()).bindLifecycle(this).subscribeResult({
            if (it.data.isNotEmpty()) {
                adapter.addItems(BabyPageTopics(), it.data, BabyPageFeedAd().apply {
                    setOmNativeAdPlaceHolder(OmNativeAd.PlaceHolder())
                })
            }
            if (showLoading) {
                hideRefreshIndicator()
            }
        }, { _, _ ->
            if (showLoading) {
                hideRefreshIndicator()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun showAudioPlayer() {
        // The player is built once, anchored to the bottom of its container with 10 dp side and
        // bottom margins. Its close callback removes the view, clears the field and takes the
        // scroll listener off, so the next start event builds a fresh one.
        if (audioPlayerView == null && context != null) {
            audioPlayerView = AudioPlayerView(context!!)
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val margin = context!!.dpToPx(10f).toInt()
            layoutParams.setMargins(margin, 0, margin, margin)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            containerBabyPage.addView(audioPlayerView, layoutParams)
            containerBabyPage.visibility = View.VISIBLE
            audioPlayerView?.setOnPlayerClose {
                containerBabyPage.removeView(audioPlayerView)
                audioPlayerView = null
                rvBabyPage.removeOnScrollListener(onScrollListener)
                containerBabyPage.visibility = View.GONE
            }
            // The player gets the audio service's current queue when there is one.
            App.getInstance().getAudioService()?.queueItems?.let {
                audioPlayerView?.loadQueue(it, false)
            }
            rvBabyPage.addOnScrollListener(onScrollListener)
        }
    }

    private fun loadFundStatus() {
        // The fund notice is raised only when both limit flags are true; other results and errors
        // change nothing.
        api.getFundActivityStatus().bindLifecycle(this).subscribeResult(
            {
                if (it.data.isLimitAmount && it.data.isLimitParticipate) {
                    adapter.setFundActivityLimited(true)
                    showFundDialog()
                }
            })
    }

    private fun showFundDialog() {
        val ctx = context ?: return
        if (FundActivityHelper.shouldShowFundDialog()) {
            // The dialog's background is made transparent below so only the inflated layout shows;
            // the enter button opens the fund web page and closes the dialog.
            val viewLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_activity_fund, null, false)
            val builder = ctx.createAlertBuilder()
            builder.setView(viewLayout)
            val dialog = builder.create()
            viewLayout.viewEnter.setOnThrottledClick {
                Navigator.startBabyFundWebView(ctx)
                dialog.dismiss()
            }
            viewLayout.viewClose.setOnThrottledClick {
                dialog.dismiss()
            }
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
            }
            dialog.show()
        }
    }

    /**
     * When the held baby has no server id, is born and the updated record links a related baby,
     * the update is taken and the user is asked whether to copy that baby's relations onto the new
     * id. Every other path simply takes the new record. Without a context the method returns
     * before replacing anything or updating the adapter.
     */
    private fun applyBabyUpdate(newBaby: Baby) {
        if (baby.id.isNullOrEmpty()) {
            if (baby.isBorn) {
                if (!newBaby.relativeBabyId.isNullOrEmpty()) {
                    val ctx = context ?: return
                    baby = newBaby
                    // By this point baby is the new record, so the id checked here is the one just
                    // assigned and the relations request goes to it.
                    if (baby.id != null && baby.relativeBabyId != null) {
                        // Offer to copy the relations of the linked baby
                        val builder = ctx.createAlertBuilder()
                        builder.setMessage(R.string.sync_relations_request)
                        builder.setPositiveButton(R.string.ok) { _, _ ->
                            api.duplicateBabyRelations(newBaby.relativeBabyId!!, baby.id!!).subscribeResult({ })
                        }
                        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        builder.show()
                    }
                } else {
                    baby = newBaby
                }
            } else {
                baby = newBaby
            }
        } else {
            baby = newBaby
        }
        adapter.updateBaby(baby)
    }
}
