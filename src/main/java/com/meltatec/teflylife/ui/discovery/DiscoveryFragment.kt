/*
 * Shows the signed-in user's profile header and a list of account shortcuts. The header is bound
 * from a MySelf record kept in Realm, and a change listener rebinds it whenever that record
 * changes. The server fetch therefore only has to save its result, and the views refresh through
 * that listener. The Realm instance is opened in onActivityCreated and closed in onDestroyView, so
 * the stored object, its listener and every bind happen between those two calls. The other taps
 * log analytics events and then navigate, share, rate or clear the cache.
 */
package com.meltatec.teflylife.ui.discovery

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.AppUpdateConfig
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setOnThrottledClickAll
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.base.startActivityOf
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.avatarLocalPath
import com.meltatec.teflylife.data.model.avatarUrl
import com.meltatec.teflylife.data.model.baby
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.followedCount
import com.meltatec.teflylife.data.model.forumPostCount
import com.meltatec.teflylife.data.model.name
import com.meltatec.teflylife.data.model.roleName
import com.meltatec.teflylife.data.model.avatarLocalPath
import com.meltatec.teflylife.data.model.avatarUrl
import com.meltatec.teflylife.data.model.baby
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.followedCount
import com.meltatec.teflylife.data.model.forumPostCount
import com.meltatec.teflylife.data.model.name
import com.meltatec.teflylife.data.model.roleName
import com.meltatec.teflylife.ui.common.babyAgeLabel
import com.meltatec.teflylife.ui.forum.ForumDialogs
import com.meltatec.teflylife.ui.personal.EditUserInfoActivity
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.CacheManager
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.UrlOpener
import com.meltatec.teflylife.utils.loadFile
import com.meltatec.teflylife.utils.loadResized
import com.meltatec.teflylife.utils.subscribeAutoToast
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import kotlinx.android.synthetic.main.fragment_discovery.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.bindLifecycle
import java.io.File
import javax.inject.Inject

/**
 * A dialog-capable fragment whose views come from the synthetic layout import, so they are usable
 * only after onCreateView has inflated fragment_discovery.
 */
@SuppressLint("ViewConstructor")
class DiscoveryFragment : SimpleBaseDialogFragment() {
    /**
     * Injected in onActivityCreated, so it must not be touched before that call.
     */
    @Inject
    lateinit var api: Api
    @Inject
    lateinit var accountHelper: UserHelper

    /**
     * The stored MySelf that the listener observes; it stays null while no profile has been saved
     * locally.
     */
    private var mySelf: MySelf? = null
    /**
     * Owned by this fragment from onActivityCreated until onDestroyView, which closes it and sets
     * it back to null.
     */
    private var realm: Realm? = null


    /**
     * Loads the server profile and stores it in Realm. The views update through the change listener
     * registered in onActivityCreated; with no profile stored then, the fetched one is bound and
     * listened to here.
     */
    private fun fetchMySelfProfile() {
        api.showMySelfProfile()
            .bindLifecycle(this)
            .subscribeAutoToast({ response ->
                // Reuse the locally stored baby record when the profile refers to one
                response.mySelf.baby?.let { bb ->
                    bb.id?.let { babyId ->
                        RealmHelper.queryFirst(Baby()) {
                            it.equalTo("id", response.mySelf.baby?.id)
                        }?.let {
                            // When no local baby matches the id, the baby object from the response
                            // is kept unchanged.
                            response.mySelf.baby = it
                        }
                    }
                }
                // Saving comes before the null check, so an already observed mySelf refreshes
                // through its listener and needs no bind here.
                RealmHelper.save(response.mySelf)
                if (mySelf == null) {
                    // A null realm means the view is already destroyed, so the saved profile is
                    // not bound.
                    realm?.let { r ->
                        mySelf = accountHelper.queryMySelf(r)
                        // The listener reloads through loadMySelf instead of using the object it
                        // is given.
                        mySelf?.addChangeListener(RealmObjectChangeListener<MySelf> { _, _ ->
                            bindMySelf(accountHelper.loadMySelf())
                        })
                        bindMySelf(mySelf)
                    }
                }
            }, { _, err ->
                showSnackbar(err)
            })
    }

    /**
     * The entry's visibility follows the AppUpdateConfig flag, but the click listener is attached
     * either way.
     */
    private fun updateMessageLayout() {
        (context ?: return).let { context ->
            if (AppUpdateConfig.isAliexpressEnabled()){
                layoutMessage.visibility = View.VISIBLE
            } else {
                layoutMessage.visibility = View.GONE
            }
            layoutMessage.setOnClickListener {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.person_message_click)
                AppNavigator.startMessages(context)
            }
        }
    }


    /**
     * Listeners are removed while the Realm is still open, before it is closed and its reference
     * cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mySelf?.removeAllChangeListeners()
        realm?.close()
        realm = null
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume so that cache changes made on other screens show up here.
        tvCache.text = CacheManager.getCacheSize() + "MB"
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (context ?: return).let { context ->
            App.component.inject(this)

            // This instance is created just before the !! on the next line, so that assertion
            // cannot fail.
            realm = Realm.getDefaultInstance()
            mySelf = accountHelper.queryMySelf(realm!!)
            bindMySelf(mySelf)
            mySelf?.addChangeListener(RealmObjectChangeListener<MySelf> { _, _ ->
                bindMySelf(accountHelper.loadMySelf())
            })

            // mySelf is read when the tap happens, so the editor opens only once a profile has
            // been stored or fetched.
            arrayOf(tvUserName, tvBabyInfo, ivUserAvatar).setOnThrottledClickAll {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.profile_click)
                mySelf.let {
                    if (it == null) {
                        return@let
                    }
                    context.startActivityOf(EditUserInfoActivity::class.java)
                }
            }

            updateMessageLayout()

            layoutAddMyBaby.setOnClickListener {
                val bundle = Bundle()
                // Tags the analytics event with position "1" for this entry point.
                bundle.putString("position","1")
                AnalyticsTracker.logEventWithBundle(context, AnalyticsEvent.addbaby, bundle)
                // The baby list opens with the uuid last saved by the timeline under this settings
                // key.
                val lastVisitUuid = App.component.settings.getString("timeline_last_visit_uuid")
                AppNavigator.startBabyList(context,lastVisitUuid)
            }

            layoutFeedback.setOnClickListener {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.more_feed_back)
                UrlOpener.openLink(context)
            }

            layoutCollect.setOnThrottledClick {
                AppNavigator.startCollection(context)
            }

            layoutShare.setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.more_recommend)
                activity?.let {
                    ShareDialog.create(it, "https://app.example/").show()
                }
                // The first share turns off the guide key, hides the red dot and posts
                // update_tab_status over RxBus so that the tab can refresh its own badge.
                if (GuideConfig.shouldShowGuideKey("need_show_share_app_guide")) {
                    GuideConfig.disableGuideKey("need_show_share_app_guide")
                    ivSharePoint.visibility = View.GONE
                    RxBus.get().post("update_tab_status", "")
                }
            }
            layoutAppraise.setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.more_like)
                AppUtils.openPlayStorePage(context)
            }


            // Both the count and its title open the list, built from the stored profile converted
            // by toUser, and a tap does nothing while no profile exists.
            arrayOf(tvFollowCount, tvFollowCountTitle).setOnThrottledClickAll {
                mySelf?.let { AppNavigator.startForumFollowersByType(context, it.toUser()) }
            }


            arrayOf(tvFollowersCount, tvFollowerCountTitle).setOnThrottledClickAll {
                mySelf?.let { AppNavigator.startForumFollowersOfUser(context, it.toUser()) }
            }
            arrayOf(tvForumPostCount, tvPostCountTitle).setOnThrottledClickAll {
                AppNavigator.startMyForumPosts(context)
            }


            // Clearing runs only after the user confirms, and the size label is recomputed right
            // after so it shows the new total.
            layoutCache.setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.more_clean_cache)
                val builder = context.createAlertBuilder()
                builder.setMessage(R.string.sure_to_clean_cache)
                builder.setPositiveButton(R.string.sure) { dialog, _ ->
                    dialog.dismiss()
                    CacheManager.clearCache()
                    tvCache.text = CacheManager.getCacheSize() + "MB"
                }
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                builder.show()
            }

            layoutSetting.setOnThrottledClick {
                AppNavigator.startSettings(context)
                AnalyticsTracker.logEvent(context, AnalyticsEvent.more_setting)
            }
            // The dot is made visible only while the guide key is still active; otherwise it keeps
            // its visibility from the layout.
            if (GuideConfig.shouldShowGuideKey("need_show_share_app_guide")) {
                ivSharePoint.visibility = View.VISIBLE
            }
            // Called last so that the Realm, the listener and the click handlers are all in place
            // before the response arrives.
            fetchMySelfProfile()
        }
    }

    /**
     * Inflated without attaching to the container; the fragment machinery adds the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }

    /**
     * Returns without changes when the fragment has no context or when the record is null or no
     * longer valid, for example after it is deleted or its Realm is closed.
     */
    private fun bindMySelf(me: MySelf?) {
        (context ?: return).let { context ->
            if (me?.isValid != true) {
                return
            }
            // An empty or null name falls back to the anonymous-user string.
            if (!TextUtils.isEmpty(me.name)) {
                tvUserName.text = me.name
            } else {
                tvUserName.text = ResourceUtils.getString3(R.string.anonymous_user)
            }

            // The role label is shown only for a non-null, non-empty role name.
            tvRoleName.setVisibleOrGone { me.roleName != null && me.roleName!!.isNotEmpty() }
            tvRoleName.text = me.roleName
            // Avatar precedence is the local file first, then the URL, then the default drawable.
            // For the URL, 50dp is converted to pixels, for example 100px on a screen with density
            // 2.0, and the image is loaded at that square size.
            if (!TextUtils.isEmpty(me.avatarLocalPath)) {
                ivUserAvatar.loadFile(File(me.avatarLocalPath))
            } else if (!TextUtils.isEmpty(me.avatarUrl)) {
                val sizeInPx = context.dpToPx(50f).toInt()
                this.ivUserAvatar.loadResized(Uri.parse(me.avatarUrl), sizeInPx, sizeInPx)
            } else {
                ivUserAvatar.setActualImageResource(R.drawable.ic_user_avatar_default)
            }
            // A null baby yields null here, which leaves the baby info text empty.
            tvBabyInfo.text = me.baby?.babyAgeLabel()
            // All three counters go through ForumDialogs.formatCount, so they share one display
            // format.
            tvForumPostCount.text = ForumDialogs.formatCount(me.forumPostCount)
            tvFollowCount.text = ForumDialogs.formatCount(me.followCount)
            tvFollowersCount.text = ForumDialogs.formatCount(me.followedCount)
        }
    }
}
