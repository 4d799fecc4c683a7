/*
 * Sets the api field of a ForumCommentReplyActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.forum

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ForumTopic
import com.meltatec.teflylife.ui.common.BannerImageLoader
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.utils.subscribeResult
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_forum.*
import org.parceler.Parcels
import unnamed.bindLifecycle

/**
 * Home's forum tab: the forum banners over one feed per tab, hot posts, the followed authors'
 * posts and each group the user joined; the post button starts a post for one of the groups.
 */
class ForumFragment : SimpleBaseDialogFragment() {
    @Inject
    lateinit var api: Api

    private var groups: List<ForumTopic> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_forum, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // api is a lateinit, so this call has to come before the two requests below read it.
        App.api.inject(this)
        tabForum.setupWithViewPager(vpForum)
        // Fills the pager with the hot and following tabs at once, so it is not empty while the
        // topics load.
        showTopics(emptyList())
        api.getForumsTopics()
            .bindLifecycle(this)
            .subscribeResult({ result ->
                groups = result.data
                // groups keeps all topics for posting, but only joined ones get a tab; e.g. 5
                // topics with 2 joined give 4 tabs.
                showTopics(groups.filter { it.isJoin })
            }, { _, message -> showSnackbar(message) })
        api.getForumBanners()
            .bindLifecycle(this)
            .subscribeResult({ result ->
                val banners = result.data?.filter { it.isAvailable() } ?: emptyList()
                // With no available banner, bannerForum keeps whatever visibility the layout gave
                // it.
                if (banners.isNotEmpty()) {
                    bannerForum.visibility = View.VISIBLE
                    bannerForum.setImageLoader(BannerImageLoader())
                        .setImages(banners.map { it.image })
                        .setOnBannerListener { position ->
                            banners[position].url?.let { AppNavigator.openUrl(requireActivity(), it) }
                        }
                        .start()
                }
            })
        // createPost ignores its argument, so any string serves here.
        btnForumPost.setOnThrottledClick { createPost("") }
        RxBus.get().register(this)
    }

    override fun onDestroyView() {
        RxBus.get().unregister(this)
        super.onDestroyView()
    }

    private fun showTopics(joined: List<ForumTopic>) {
        // A fresh adapter replaces every page, and the two fixed topics always come first.
        vpForum?.adapter = TopicsAdapter(childFragmentManager,
            listOf(ForumTopic.createHotPostsTopic(), ForumTopic.createMyFollowTopic()) + joined)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("create_community_post")])
    fun createPost(event: String) {
        // Both guards return silently: when detached, and while groups is empty because topics
        // have not loaded or came back empty.
        val activity = activity ?: return
        if (groups.isEmpty()) return
        // Every topic goes to the post screen, joined or not, wrapped by Parceler under "topics".
        AccountBinder.bindAccount(activity) {
            activity.startActivity(Intent(activity, CreateForumPostActivity::class.java).putExtra("topics", Parcels.wrap(groups)))
        }
    }

    private class TopicsAdapter(fm: FragmentManager, private val topics: List<ForumTopic>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = topics.size

        /**
         * The topic id picks the fragment: the two fixed ids get their dedicated lists, and any
         * other id gets a topic_post_list for that id.
         */
        override fun getItem(position: Int): Fragment = when (val id = topics[position].id) {
            ForumTopic.HOT_POSTS_ID -> ForumListFragment.newHotInstance()
            ForumTopic.MY_FOLLOW_ID -> ForumListFragment.newFollowingInstance()
            else -> ForumListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", "topic_post_list")
                    putString("topic_id", id)
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? = topics[position].title

        /**
         * POSITION_NONE makes the pager recreate every page whenever a data set change is
         * reported.
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }
}
