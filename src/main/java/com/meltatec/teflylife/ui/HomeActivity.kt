package com.meltatec.teflylife.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.facebook.applinks.AppLinkData
import com.google.android.material.snackbar.Snackbar
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppBaseActivity
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.FundActivityHelper
import com.meltatec.teflylife.base.RealmHelper
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilderWithTitle
import com.meltatec.teflylife.base.dismissSafely
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.baby
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.article.ArticlesFragment
import com.meltatec.teflylife.ui.common.LoadingDialog
import com.meltatec.teflylife.ui.common.isAppUri
import com.meltatec.teflylife.ui.discovery.DiscoveryFragment
import com.meltatec.teflylife.ui.forum.ForumFragment
import com.meltatec.teflylife.ui.forum.wiget.UploadSucceedPopup
import com.meltatec.teflylife.ui.message.MessageFragment
import com.meltatec.teflylife.ui.splash.AppNavigator as UriNavigator
import com.meltatec.teflylife.ui.timeline.ShowBabyEvent
import com.meltatec.teflylife.ui.timeline.TimelineFragment
import com.meltatec.teflylife.ui.timeline.TimelineFragment2
import com.meltatec.teflylife.ui.webview.ArticleWebView
import com.meltatec.teflylife.ui.webview.MyWebView
import com.meltatec.teflylife.ui.widget.bottombar.Bottombar
import com.meltatec.teflylife.ui.widget.bottombar.TabView
import com.meltatec.teflylife.utils.AppUpdateHelper
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.CacheManager
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.NetworkUtils
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.getFormattedString
import com.meltatec.teflylife.utils.subscribeResult
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.realm.Realm
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_home.*
import unnamed.AliExpressFragment
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.BabyEventDialog
import io.reactivex.schedulers.Schedulers
import unnamed.BranchLinkChecker
import unnamed.BranchManager
import unnamed.DailyOpenTracker
import unnamed.FacebookAppLinkListener
import unnamed.InterstitialAdManager
import unnamed.InvitationRouter
import unnamed.MessageManager
import io.reactivex.Observable
import unnamed.OmAdManager
import com.hwangjr.rxbus.annotation.Subscribe
import me.yokeyword.fragmentation.SupportFragment
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle
import unnamed.queryFirst
import unnamed.save

class HomeActivity : AppBaseActivity(), BranchManager.SessionCallback {
    @Inject
    lateinit var sharedPreferencesUtils: PrefsHelper

    @Inject
    lateinit var omInterstitialAdHomeManager: InterstitialAdManager

    @Inject
    lateinit var prefs: SharedPreferences

    @Inject
    lateinit var api: Api

    private var aliExpressEnabled = false
    private var realm: Realm? = null
    private var articleTabShown = false
    private var moreTabShown = false
    private var messageTabShown = false
    private var needRefresh = false
    private var communityTabShown = false
    private var isResumed: Boolean = false
    private var loadingDialog: LoadingDialog? = null

    private var newPostPopup: UploadSucceedPopup? = null

    private var lastBackPressTime: Long = 0
    private var homeTabShown: Boolean = false

    /**
     * Indexed by bottom bar position: 0 articles, 1 forum, 2 timeline, 3 the aliExpressEnabled
     * page or messages, 4 discovery. The addTab calls below must keep this same order.
     */
    private val homeFragments = arrayOfNulls<SupportFragment>(5)

    companion object {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TimelineFragment.addPostRequestCode && resultCode == TimelineFragment.addPostResultCode) {
            if (bottomBar.currentItemPosition == 2) {
                (homeFragments[2] as? TimelineFragment2)
                    ?.takeIf { it.childFragmentManager.backStackEntryCount > 1 }
                    ?.popToRoot()
            }
            // Sync runs for every successful add-post result, whichever tab is selected.
            SyncService.sync(this)
        }

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("change_baby")])
    fun onBabyChange(event: ShowBabyEvent) {
        // Any "change_baby" event brings the timeline tab to the front.
        if (bottomBar.currentItemPosition != 2) {
            bottomBar.setCurrentItem(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 21 and 22 the status bar is made translucent. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // exists only from API 23, where the bar is made transparent and drawn by the window
        // instead.
        if (Build.VERSION.SDK_INT in 21..22) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        var option = window.decorView.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar on API 21 and above.
            option = option or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        option = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            option or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            option
        }
        window.decorView.systemUiVisibility = option
        setContentView(R.layout.activity_home)
        App.getAppComponent().inject(this)

        // The activity holds one Realm for its lifetime. If it cannot be opened, the activity
        // finishes before any fragment or tab setup, and onDestroy skips closing.
        realm = RealmHelper.openRealm()
        if (realm == null) {
            finish()
            return
        }
        aliExpressEnabled = AppUpdateConfig.isAliexpressEnabled()
        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up instead of created again. Creating them again would add duplicates.
        val timelineFragment = findFragment(TimelineFragment2::class.java)
        if (timelineFragment == null) {
            // refresh is false only when the intent has branch extras and its feature is
            // "invitation" or "forum_post". For example, feature "url" or no extras at all gives
            // true.
            val refresh = !intent.getBooleanExtra("has_branch_extras", false) ||
                    (intent.getStringExtra("branch_feature") != "invitation" &&
                            intent.getStringExtra("branch_feature") != "forum_post")
            homeFragments[2] = TimelineFragment2.newInstance(refresh)
            homeFragments[0] = ArticlesFragment()
            homeFragments[1] = ForumFragment()
            if (aliExpressEnabled) {
                homeFragments[3] = AliExpressFragment.newInstance()
            } else {
                homeFragments[3] = MessageFragment()
            }
            homeFragments[4] = DiscoveryFragment()
            // Position 2 is the first fragment shown. The !! requires all five slots to be filled,
            // which this branch guarantees.
            loadMultipleRootFragment(R.id.homeContent, 2, *homeFragments.map { it!! }.toTypedArray())
        } else {
            homeFragments[2] = timelineFragment
            homeFragments[0] = findFragment(ArticlesFragment::class.java)
            homeFragments[1] =
                findFragment(ForumFragment::class.java)
            if (aliExpressEnabled) {
                homeFragments[3] = findFragment(AliExpressFragment::class.java)
            } else {
                homeFragments[3] = findFragment(MessageFragment::class.java)
            }
            homeFragments[4] = findFragment(DiscoveryFragment::class.java)
        }

        // The tab order must match the homeFragments indices.
        bottomBar.addTab(
            TabView(
                this, iconRes = R.drawable.selector_tab_article,
                titleRes = R.string.tab_article
            )
        )
        bottomBar.addTab(
            TabView(
                this, iconRes = R.drawable.selector_tab_forum,
                titleRes = R.string.tab_forum
            )
        )
        bottomBar.addTab(
            TabView(
                this, iconRes = R.drawable.selector_tab_home,
                titleRes = R.string.home_page
            )
        )
        if (aliExpressEnabled) {
            bottomBar.addTab(
                TabView(
                    this, iconRes = R.drawable.selector_tab_aliexpress,
                    titleRes = R.string.tab_aliexpress
                )
            )
        } else {
            bottomBar.addTab(
                TabView(
                    this, iconRes = R.drawable.selector_tab_msg,
                    titleRes = R.string.tab_message
                )
            )
        }
        bottomBar.addTab(
            TabView(
                this, iconRes = R.drawable.selector_tab_more,
                titleRes = R.string.more
            )
        )

        bottomBar.listener = object : Bottombar.TabSelectionListener {
            override fun onTabSwitching(newPosition: Int, oldPosition: Int) {
                // With aliExpressEnabled, tab 3 never switches fragments: openAliExpressTab
                // reselects the old tab and opens a web page instead. The when below still runs
                // for position 3 in that case.
                if (aliExpressEnabled && newPosition == 3) {
                    AnalyticsTracker.logEvent(this@HomeActivity, AnalyticsEvent.tab_aliexpress_click)
                    openAliExpressTab(oldPosition)
                } else {
                    showHideFragment(homeFragments[newPosition]!!, homeFragments[oldPosition]!!)
                }
                when (newPosition) {
                    0 -> {
                        // true only on the first visit to this tab, which delays the ad by 2000
                        // ms. The flag is set afterwards, so every later visit shows the ad at
                        // once.
                        showInterstitialAd(!articleTabShown)
                        articleTabShown = true
                        bottomBar.getTabAt(newPosition)?.setShowRedPoint(false)
                        AnalyticsTracker.logEvent(
                            this@HomeActivity,
                            AnalyticsEvent.article_enter
                        )
                    }
                    1 -> {
                        showInterstitialAd(!communityTabShown)
                        communityTabShown = true
                        AnalyticsTracker.logEvent(
                            this@HomeActivity,
                            AnalyticsEvent.tab_comm_click
                        )
                    }
                    2 -> {
                        showInterstitialAd(!homeTabShown)
                        homeTabShown = true
                    }
                    3 -> {
                        showInterstitialAd(!messageTabShown)
                        messageTabShown = true
                        AnalyticsTracker.logEvent(
                            this@HomeActivity,
                            AnalyticsEvent.tab_msg_click
                        )
                    }
                    4 -> {
                        showInterstitialAd(!moreTabShown)
                        moreTabShown = true
                        AnalyticsTracker.logEvent(
                            this@HomeActivity,
                            AnalyticsEvent.more_click
                        )
                    }
                }
            }

            override fun onTabSelected(position: Int) {
            }

            override fun onTabReselected(position: Int) {
            }
        }
        handleNavigationExtras(intent)
        RxBus.get().register(this)
        SyncService.startAll(this)
        val mySelfProfile = UserHelper.getInstance().loadMySelf()
        if (mySelfProfile != null) {
            AnalyticsTracker.setUserProperties(this, mySelfProfile)
        }
        if (GuideConfig.shouldShowGuideKey("need_show_share_app_guide")) {
            bottomBar.getTabAt(4)?.setShowRedPoint(true)
        }

        bottomBar.selectTab(2)

        // Deferred work runs 1000 ms after creation on the main thread. It is bound to the
        // lifecycle, so it is dropped if the activity is destroyed first.
        Observable.just(1)
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                checkNewArticles()
                loadUnreadMessageCount()
                updateMessages("")
                // needRefresh is set to true only here, and both checks clear it. The update
                // dialog therefore appears at most once per activity instance: from the config
                // callback or from the next onStart, whichever comes first.
                needRefresh = true
                AppUpdateConfig
                    .fetchRemoteConfig(this) {
                        if (AppUpdateConfig.isUpdateRequired() && needRefresh) {
                            showUpdateDialog()
                            needRefresh = false
                        }
                    }
                com.facebook.AccessToken.getCurrentAccessToken()?.getUserId()?.let {
                    UserHelper.getInstance().uploadFacebookId(it)
                }
            }
        loadMySelfProfile()
        handleIntent(intent)
        preloadAliExpressWebView()
        preloadArticleWebView()
        // Marked after handleNavigationExtras and handleIntent have run, so a notification opened
        // through onCreate still counts as the day's first open.
        DailyOpenTracker.markOpenedToday()
        OmAdManager.getInstance().isShowAd = AppUpdateConfig.isShowAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        loadingDialog?.dismissSafely()
        if (realm != null) {
            // Realm counts references per thread, so close is called once to release only the
            // reference opened in onCreate.
            realm?.close()
            realm = null
        }
        // The branch state holder is app-wide. Detaching it and setting it to null lets the next
        // HomeActivity start a fresh session.
        App.getInstance().getLoader(true)?.release()
        App.getInstance().branchManager?.removeSubscriber(this)
        App.getInstance().branchManager = null
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("facebook_app_link")])
    fun onFbAppLink(appLinkData: AppLinkData) {
        DebugLog.verbose("AppLinkData", "Ref=" + appLinkData.ref)
        DebugLog.verbose("AppLinkData", "PromotionCode=" + appLinkData.promotionCode)
        DebugLog.verbose("AppLinkData", "TargetUr=" + appLinkData.targetUri)
        DebugLog.verbose("AppLinkData", "RefererData=" + appLinkData.refererData)
        DebugLog.verbose("AppLinkData", "ArgumentBundle=" + appLinkData.argumentBundle)
        val targetUri = appLinkData.targetUri
        if (targetUri != null) {
            UriNavigator.navigate(this, targetUri)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("chage_locale")])
    fun onLocaleChanged(str: String) {
        AppNavigator.restartActivity(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleNavigationExtras(it)
            handleIntent(it)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("new_forum_post_added")])
    fun onNewPostAdded(forumPost: ForumPost) {
        // isResumed is true only between onPostResume and onPause, so the popup never opens on a
        // paused activity. An existing popup is reused with the newer post.
        if (isResumed) {
            if (newPostPopup == null) {
                newPostPopup = UploadSucceedPopup(this, forumPost)
            } else {
                newPostPopup?.post = forumPost
            }
            newPostPopup?.show()
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        CacheManager.checkActivity(this)
    }

    override fun onPostResume() {
        super.onPostResume()
        isResumed = true
    }

    override fun onStart() {
        super.onStart()
        if (AppUpdateConfig.isUpdateRequired() && needRefresh) {
            showUpdateDialog()
            needRefresh = false
        }
        AppUpdateHelper.showUpdateDialog(this)
        FundActivityHelper.handlePendingInvitation(this)
    }

    override fun onStop() {
        super.onStop()
        // The popup is dropped on stop, so the next post after a restart builds a new one.
        newPostPopup?.let {
            it?.dismiss()
            newPostPopup = null
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("switch_tab_to")])
    fun switchTabTo(tab: String) {
        // tab must be a decimal position from 0 to 4; toInt throws NumberFormatException on
        // anything else.
        bottomBar.setCurrentItem(tab.toInt())
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("switch_tab_to_community_and_post")])
    fun switchTabToCommAndPost(tab: String) {
        bottomBar.setCurrentItem(1)
        // The post-creation event goes out 500 ms after the forum tab is selected, not in the same
        // call.
        Observable.just(1)
            .delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                RxBus.get().post("create_community_post", "")
            }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("need_refresh_message_count")])
    fun updateMessages(string: String) {
        // Chain: "need_refresh_message_count" fetches messages and stores them locally, then posts
        // "update_message_count". That event makes updateMessagesUnreadCount read the stored
        // count.
        api.getMessages2()
            .bindLifecycle(this)
            .doOnNext { result -> result.body()?.updateLocalData() }
            .subscribeResult({
                RxBus.get().post("update_message_count", "")
            })
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("update_message_count")])
    fun updateMessagesUnreadCount(string: String) {
        updateUnreadCount(MessageManager.getUnreadCount())
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("update_tab_status")])
    fun updateTabState(string: String) {
        val hasNewGuide = GuideConfig.shouldShowGuideKey("need_show_share_app_guide")
        bottomBar.getTabAt(4)?.setShowRedPoint(hasNewGuide)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("check_show_ad")])
    fun checkShowAd(string: String) {
    }

    private fun checkNewArticles() {
        val lastNewArticleDate = prefs.getString("last_new_article_date", "")
        // With no stored date, the red dot is shown without a request. A failed request leaves the
        // dot as it was.
        if (lastNewArticleDate.isNullOrEmpty()) {
            bottomBar.getTabAt(0)?.setShowRedPoint(true)
            return
        }
        api.checkNewArticles(lastNewArticleDate)
            .bindLifecycle(this)
            .subscribeResult({ result ->
                bottomBar.getTabAt(0)?.setShowRedPoint(result.newArticleCount > 0)
                DebugLog.verbose("HomeActivity", "new article count: ${result.newArticleCount}")
            }, { _, _ -> })
    }

    // 预加载速卖通界面
    private fun preloadAliExpressWebView() {
        runSafely {
            val webView = MyWebView(this)
            layoutPreLoadAeWebView.addView(webView)
            webView.setPageFinishedCallBack {
                layoutPreLoadAeWebView?.removeAllViews()
            }
            webView.loadUrl("https://activity.shopping-app.example/aliexpress/index.html")
        }
    }

    private fun loadMySelfProfile() {
        api.showMySelfProfile()
            .bindLifecycle(this)
            .subscribeResult({ result ->
                result.mySelf.baby?.let {
                    if (it.id != null) {
                        // If the profile's baby already exists locally, the local object replaces
                        // the server copy before saving.
                        val baby = Baby().queryFirst { query ->
                            query.equalTo("id", result.mySelf.baby?.id)
                        }
                        if (baby != null) {
                            result.mySelf.baby = baby
                        }
                    }
                }
                result.mySelf.save()
            }, { _, msg -> showSnackbar(msg) })
    }

    private fun clearBranchSession() {
        App.getInstance().branchManager = null
    }

    private fun preloadArticleWebView() {
        runSafely {
            val webView = ArticleWebView(this)
            layoutPreLoadWebView.addView(webView)
            webView.setPageFinishedCallBack {
                layoutPreLoadWebView?.removeAllViews()
            }
            webView.loadUrl("file:///android_asset/web/index.html")
        }
    }

    @SuppressLint("CheckResult")
    private fun loadUnreadMessageCount() {
        // The count is read on an io thread with its own Realm, because Realm instances are
        // confined to the thread that opened them. use closes it again. If the Realm cannot be
        // opened, nothing is emitted and the badge stays unchanged.
        Observable.create<Int> { emitter ->
            RealmHelper.openRealm()?.use { realm ->
                emitter.onNext(MessageManager.getUnreadCount())
            }
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifecycle(this)
            .subscribe {
                if (!aliExpressEnabled) {
                    bottomBar.getTabAt(3)?.setUnreadNum(it)
                }
            }
    }

    override fun onBackPressedSupport() {
        // With more than one back-stack entry, back pops a fragment. Otherwise two presses within
        // 3000 ms exit. For example, a press at 0 ms shows the hint, one at 2500 ms exits, and one
        // at 3500 ms shows the hint again.
        if (supportFragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            // lastBackPressTime starts at 0, so the first press always shows the hint.
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                Snackbar.make(homeContent, R.string.exit_app_hint, Snackbar.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                // The interstitial manager is released only on this exit path, before finish.
                omInterstitialAdHomeManager.release()
                finish()
            }
        }
    }

    private fun updateUnreadCount(unreadNum: Int) {
        DebugLog.verbose("HomeActivity", "total message count: $unreadNum")
        // The badge exists only while tab 3 is the message tab.
        if (!aliExpressEnabled) {
            bottomBar.getTabAt(3)?.setUnreadNum(unreadNum)
        }
    }

    private fun handleBranchData(data: HashMap<String, String>?) {
        if (data != null) {
            // Handlers are tried in order: invitation result, then feature, then the raw
            // invitation fields. The first one that handles the data clears the session. If none
            // of them does, the session is kept.
            val handledReference = InvitationRouter.handleInvitationResult(this, true, data)
            if (handledReference) {
                clearBranchSession()
                return
            }
            if (InvitationRouter.handleFeature(this, true, data)) {
                clearBranchSession()
                return
            }
            if (data["open_type"] == "invitation" || data["~feature"] == "invitation") {
                val invitationCode = data["invitation_code"]
                val inviteFrom = data["invitation_from"]
                if (invitationCode?.isNotBlank() == true) {
                    AppNavigator.startInvitation(this, invitationCode, inviteFrom)
                    clearBranchSession()
                    return
                }
            }
        } else {
            // With null data there is nothing to route, so the session is dropped.
            clearBranchSession()
        }
    }

    private fun handleIntent(intent: Intent) {
        // With a session already created, stored data is handled now. If the session is not yet
        // initialized, this activity subscribes and gets onSessionReady later. If it is
        // initialized but has no data, nothing happens.
        val session = App.getInstance().branchManager
        if (session != null) {
            val data = session.getFetchedData()
            if (data != null) {
                handleBranchData(data)
            } else if (!session.isInitialized()) {
                session.addSubscriber(this)

            }
        } else {
            // A new session is stored app-wide, and intent.data is cleared. A later pass over this
            // intent then finds no link and does not start a second session.
            val uri = intent.data
            if (uri != null && BranchLinkChecker.isBranchLink(uri)) {
                val branchManager = BranchManager()
                branchManager.addSubscriber(this)
                branchManager.initBranchSession(uri)
                App.getInstance().branchManager = branchManager
                intent.data = null
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun handleAppLink(intent: Intent) {
        // The deferred app link is fetched only when a network is connected; otherwise nothing is
        // fetched.
        if (NetworkUtils.isNetworkConnected(this)) {
            // fetch Facebook App Link data
            AppLinkData.fetchDeferredAppLinkData(
                App.getInstance(),
                FacebookAppLinkListener()
            )
        }
    }

    private fun handleNavigationExtras(intent: Intent) {
        if (intent.getBooleanExtra("need_show_timeline", false)) {
            if (!intent.getStringExtra("timeline_baby_uuid").isNullOrBlank()) {
                val uuid = intent.getStringExtra("timeline_baby_uuid")
                // The extras are removed once used, so handling the same intent again does not
                // repeat the navigation. The return skips every other extra in this intent.
                intent.removeExtra("need_show_timeline")
                intent.removeExtra("timeline_baby_uuid")
                bottomBar.setCurrentItem(2)
                if (uuid != null) {
                    showBabyTimeline(uuid, false)
                }
                DebugLog.verbose("AppNavigator", "show baby timeline: $uuid")
                if (intent.getBooleanExtra("is_from_invite", false)) {
                    val baby = Baby().queryFirst {
                        it.equalTo("uuid", uuid)
                    }
                    if (baby != null) {
                        // The baby is queried now, but its id is read only when the dialog fires
                        // 1500 ms later.
                        Observable.just(1).delay(1500, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindLifecycle(this)
                            .subscribe {
                                if (baby.id != null) {
                                    BabyEventDialog(this, null, baby.id!!).show()
                                }
                            }
                    }
                }
                return
            }
        }
        if (intent.getBooleanExtra("need_show_pregnant_page", false)) {
            if (!intent.getStringExtra("pregnant_baby_uuid").isNullOrBlank()) {
                val uuid = intent.getStringExtra("pregnant_baby_uuid")
                // Removed for the same reason as the timeline extras; the early return also skips
                // any branch or redirect handling.
                intent.removeExtra("need_show_pregnant_page")
                intent.removeExtra("pregnant_baby_uuid")
                bottomBar.setCurrentItem(2)
                if (uuid != null) {
                    showPregnancyPage(uuid)
                }
                return
            }
        }
        if (intent.getBooleanExtra("has_branch_extras", false)) {
            DebugLog.verbose("AppNavigator", "home process branch extras")
            when (intent.getStringExtra("branch_feature")) {
                "invitation" -> {
                    DebugLog.verbose("AppNavigator", "home process branch invitation")
                    val invitationCode = intent.getStringExtra("invitation_code")
                    val inviteFrom = intent.getStringExtra("invitation_from")
                    if (!invitationCode.isNullOrBlank()) {
                        api.getInvitationsInfo(invitationCode, inviteFrom)
                            .bindLifecycle(this)
                            .subscribeWithContext(this, { result ->
                                val alertBuilder = createAlertBuilderWithTitle(
                                    this, if (result.data.user != null) {
                                        getFormattedString(
                                            R.string.invitation_format,
                                            result.data.user!!.name,
                                            result.data.baby?.name
                                        )
                                    } else {
                                        getFormattedString(
                                            R.string.invitation_without_user_format,
                                            result.data.baby?.name
                                        )
                                    }
                                )
                                alertBuilder.setNegativeButton(R.string.cancel, null)
                                alertBuilder.setPositiveButton(R.string.ok) { _, _ ->
                                    if (result.data.baby != null) {
                                        verifyInvitation(invitationCode, result.data.baby!!)
                                    }
                                }
                                alertBuilder.show()
                            }, { _, _ -> })
                    }
                }
                "forum_post" -> {
                    DebugLog.verbose("AppNavigator", "home process branch invitation")
                    val postId = intent.getStringExtra("post_id")
                    Observable.just(1).delay(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindLifecycle(this)
                        .subscribe {
                            if (postId != null) {
                                api.getForumsPostDetail(postId)
                                    .bindLifecycle(this)
                                    .subscribeResult({ result ->
                                        AppNavigator.startPostLink(this, result.data)
                                    }, { _, _ -> })
                            }
                        }
                }
                "tool" -> {
                    DebugLog.verbose("AppNavigator", "home process branch invitation")
                    val toolId = intent.getStringExtra("tool_id")
                    val baby = BabyRepository.getLastVisitedBaby()
                    val babyId = baby?.id
                    if (babyId != null) {
                        Observable.just(1).delay(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindLifecycle(this)
                            .subscribe {
                                if (toolId != null) {
                                    // tool_id must be a decimal integer; toInt throws otherwise.
                                    AppNavigator.startPostLinkTool(
                                        this,
                                        toolId.toInt(),
                                        babyId
                                    )
                                }
                            }
                    }
                }
                "url" -> {
                    DebugLog.verbose("AppNavigator", "home process branch invitation")
                    val url = intent.getStringExtra("url")
                    if (!url.isNullOrEmpty()) {
                        AppNavigator.startWebView(this, url)
                    }
                }
                "article" -> {
                    DebugLog.verbose("AppNavigator", "home process branch invitation")
                    val articleId = intent.getStringExtra("article_id")
                    Observable.just(1).delay(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindLifecycle(this)
                        .subscribe {
                            if (articleId != null) {
                                api.getArticleDetail(articleId)
                                    .bindLifecycle(this)
                                    .subscribeResult({ result ->
                                        AppNavigator.startArticleLink(this, result.data)
                                    }, { _, _ -> })
                            }
                        }
                }
            }
        } else {
            if (intent.hasExtra("teflylife_redirect_url")) {
                val url = intent.getStringExtra("teflylife_redirect_url")
                DebugLog.verbose("AppNavigator", "home redirect uri: $url")
                // Uri.parse is guarded, and a null result skips all redirect handling, including
                // the notification logging below.
                val uri = runSafelyForResult<Uri> { Uri.parse(url) }
                if (uri != null) {
                    if (uri.isAppUri) {
                        // Indexing requires the app URI to have at least one path segment.
                        if (uri.pathSegments[0] == "home") {
                            val tab = uri.getQueryParameter("tab")
                            if (tab != null) {
                                // Tab names map to bottom bar positions; unknown names are
                                // ignored. "message" with type=forum also opens the forum message
                                // list.
                                when (tab) {
                                    "articles" -> bottomBar.setCurrentItem(0)
                                    "forum" -> bottomBar.setCurrentItem(1)
                                    "babies" -> bottomBar.setCurrentItem(2)
                                    "message" -> {
                                        bottomBar.setCurrentItem(3)
                                        val type = uri.getQueryParameter("type")
                                        if (type == "forum") {
                                            AppNavigator.startForumMessages(this)
                                        }
                                    }
                                    "more" -> bottomBar.setCurrentItem(4)
                                }
                            }
                        } else {
                            if (uri.pathSegments[0] == "baby_timeline") {
                                // baby_timeline looks the baby up by server id,
                                // baby_timeline_by_uuid by uuid. Either way the timeline opens
                                // only if the baby is stored locally.
                                val babyId = uri.getQueryParameter("baby_id")
                                val baby = Baby().queryFirst {
                                    it.equalTo("id", babyId)
                                }
                                if (baby != null) {
                                    showBabyTimeline(baby.uuid, false)
                                }
                            } else if (uri.pathSegments[0] == "baby_timeline_by_uuid") {
                                val babyUuid = uri.getQueryParameter("baby_uuid")
                                if (babyUuid != null) {
                                    val baby = Baby().queryFirst {
                                        it.equalTo("uuid", babyUuid)
                                    }
                                    if (baby != null) {
                                        showBabyTimeline(babyUuid, false)
                                    }
                                }
                            } else if (uri.pathSegments[0] == "pregnancy_weekly") {
                                val babyUuid = uri.getQueryParameter("baby_uuid")
                                if (babyUuid != null) {
                                    val baby = Baby().queryFirst {
                                        it.equalTo("uuid", babyUuid)
                                    }
                                    if (baby != null) {
                                        AppNavigator.startPregnancyWeekly(
                                            this,
                                            baby.uuid,
                                            baby.getPregnancyBabyDate()?.countWeek ?: 0
                                        )
                                    }
                                }
                            } else {
                                UriNavigator.navigate(this, uri)
                            }
                        }
                    } else {
                        UriNavigator.navigate(this, uri)
                    }
                    // Notification extras are read from the activity's own intent
                    val notificationType = this.intent.getStringExtra("notification_type")
                    if (!notificationType.isNullOrEmpty()) {
                        val notificationTag = this.intent.getStringExtra("notification_tag")
                        // not_log_open suppresses only the open event; the daily first-open event
                        // is still logged when due.
                        if (!this.intent.getBooleanExtra("not_log_open", false)) {
                            AnalyticsTracker.logNotificationOpen(
                                this,
                                notificationType,
                                notificationTag
                            )
                        }
                        // Logged only if the app has not yet been marked as opened today.
                        if (!DailyOpenTracker.isOpenedToday()) {
                            DailyOpenTracker.logEvent(this, notificationType, notificationTag)
                        }
                    }
                }
            } else {
                handleAppLink(intent)
            }
        }
    }

    private fun openAliExpressTab(oldPosition: Int) {
        // The previous tab is reselected right away, so the shopping tab never stays selected.
        bottomBar.setCurrentItem(oldPosition)

        AppNavigator.startWebView(
            this,
            "https://activity.shopping-app.example/aliexpress/index.html",
            true,
            AppUpdateConfig.isAeWebbackDisabled()
        )
    }

    private fun showInterstitialAd(firstClick: Boolean) {
        if (firstClick) {
            // The delayed call is posted to bottomBar and runs on the main thread after 2000 ms.
            bottomBar.postDelayed({
                omInterstitialAdHomeManager.show()
            }, 2000)
        } else {
            omInterstitialAdHomeManager.show()
        }
    }

    override fun onSessionReady(isReady: Boolean, data: HashMap<String, String>?) {
        DebugLog.warn("Branch_Info", "onSubscribe at Home data_feature:" + data?.get("feature"));
        handleBranchData(data)
    }

    private fun showBabyTimeline(uuid: String?, autoShowAddPopup: Boolean) {
        bottomBar.setCurrentItem(2)
        RxBus.get().post("event_show_timeline", ShowBabyEvent(uuid ?: return, autoShowAddPopup))
    }

    private fun verifyInvitation(code: String, baby: Baby) {
        api.verifyInvitation(code)
            .bindLifecycle(this)
            .subscribeWithContext(this, { result ->
                val params = Bundle()
                params.putString("v_method", "1")
                AnalyticsTracker.logEventWithBundle(
                    this@HomeActivity,
                    AnalyticsEvent.invite_verify,
                    params
                )
                // The server baby is saved only when no local copy exists. It is then read back so
                // the stored uuid is used for the timeline and the last-visit preference.
                val validBaby = Baby().queryFirst { it.equalTo("id", result.baby.id) }
                if (validBaby == null) {
                    result.baby.save()
                }
                val newBaby = Baby().queryFirst { it.equalTo("id", result.baby.id) }
                if (newBaby != null) {
                    val uuid = newBaby.uuid
                    if (uuid != null) {
                        sharedPreferencesUtils.putString2(
                            "timeline_last_visit_uuid",
                            uuid
                        )
                        showBabyTimeline(uuid, true)
                    }
                }
                AnalyticsTracker.logEvent(this, AnalyticsEvent.invite_deeplink_s)
                // The event dialog opens 1500 ms after the timeline, using the server's baby id.
                Observable.just(1).delay(1500, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifecycle(this@HomeActivity)
                    .subscribe {
                        val id = result.baby.id
                        if (id != null) {
                            BabyEventDialog(this@HomeActivity, null, id).show()
                        }
                    }
            }, { _, errorMsg -> showSnackbar(errorMsg) })
    }

    private fun showPregnancyPage(uuid: String) {
        bottomBar.setCurrentItem(2)
        RxBus.get().post("event_show_pregnancy_page", ShowBabyEvent(uuid, false))
    }
}
