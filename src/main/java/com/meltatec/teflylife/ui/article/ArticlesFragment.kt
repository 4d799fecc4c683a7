package com.meltatec.teflylife.ui.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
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
 * banners. Showing the tab records the time, from which Home counts the new articles.
 */
class ArticlesFragment : SimpleBaseDialogFragment() {
    @Inject
    lateinit var api: Api

    @Inject
    lateinit var sharedPreferencesUtils: PrefsHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_articles, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        App.api.inject(this)
        tabArticleChannels.setupWithViewPager(vpArticleChannels)
        api.getArticleChannels()
            .bindLifecycle(this)
            .subscribeResult({ result ->
                vpArticleChannels?.adapter = ChannelsAdapter(childFragmentManager, result.data)
            }, { _, message -> showSnackbar(message) })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            sharedPreferencesUtils.putString("last_new_article_date", DateTime.now().toString("yyyy-MM-dd HH:mm:ss Z"))
        }
    }

    private class ChannelsAdapter(fm: FragmentManager, private val channels: List<ArticleChannel>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = channels.size

        override fun getItem(position: Int): Fragment = ArticleListFragment.newInstance(channels[position], position == 0)

        override fun getPageTitle(position: Int): CharSequence? = channels[position].name
    }
}
