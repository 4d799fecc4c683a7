/*
 * The channel list is requested once each time the view is created, and each channel becomes one
 * ArticleListFragment page in a pager linked to the tabs. Channel switches arrive as bus events
 * carrying a path. switchChannel and the load share pendingPath, so a switch asked for before the
 * list arrives is applied when it does.
 */
package com.meltatec.teflylife.ui.article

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
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ArticleChannel
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.subscribeResult
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_articles.*
import org.joda.time.DateTime
import unnamed.bindLifecycle

/**
 * Home's articles tab: one page of articles per channel the server lists, the first with the
 * banners. Showing the tab records the time, from which Home counts the new articles. The baby page's
 * "More" of its popular articles selects the channel of a path.
 */
class ArticlesFragment : SimpleBaseDialogFragment() {
    @Inject
    lateinit var api: Api

    @Inject
    lateinit var sharedPreferencesUtils: PrefsHelper

    private var channels: List<ArticleChannel> = emptyList()

    /** A channel asked for before the channels arrived. */
    private var pendingPath: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        App.api.inject(this)
        tabArticleChannels.setupWithViewPager(vpArticleChannels)
        api.getArticleChannels()
            .bindLifecycle(this)
            .subscribeResult({ result ->
                channels = result.data
                // The safe call skips the pager when the view was destroyed before the response
                // arrived.
                vpArticleChannels?.adapter = ChannelsAdapter(childFragmentManager, result.data)
                // Example: for channels with paths a, b and c, path b gives position 1 and clears
                // pendingPath. Path d, or any path sent before loading, gives -1 and is kept.
                pendingPath?.let { switchChannel(it) }
            }, { _, message -> showSnackbar(message) })
        // Unregistered in onDestroyView, so switches are heard only while the view exists.
        RxBus.get().register(this)
    }

    override fun onDestroyView() {
        RxBus.get().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("switch_article_channel_by_path")])
    fun switchChannel(path: String) {
        val position = channels.indexOfFirst { it.path == path }
        pendingPath = if (position < 0) path else null
        if (position >= 0) vpArticleChannels?.currentItem = position
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // onHiddenChanged runs on show and hide transactions, not when the fragment is first
            // added, so a first display writes nothing. The pattern keeps the zone offset.
            sharedPreferencesUtils.putString("last_new_article_date", DateTime.now().toString("yyyy-MM-dd HH:mm:ss Z"))
        }
    }

    /**
     * With this behaviour, only the visible channel's page is resumed, and pages out of range may
     * be destroyed and later restored.
     */
    private class ChannelsAdapter(fm: FragmentManager, private val channels: List<ArticleChannel>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = channels.size

        override fun getItem(position: Int): Fragment = ArticleListFragment.newInstance(channels[position], position == 0)

        override fun getPageTitle(position: Int): CharSequence? = channels[position].name
    }
}
