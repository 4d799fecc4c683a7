/*
 * Hosts three tabbed search result pages, for articles, posts and users, which all search the same
 * keyword. onActivityCreated builds the pager adapter only when the arguments carry a non-empty
 * keyword, and then opens the tab given by "kind". The adapter remembers each page it instantiates
 * as a SearchResultChangeListener. This lets setKeyword pass a new keyword to live pages and lets
 * isCurrentResultEmpty ask the visible page about its results.
 */
package com.meltatec.teflylife.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.ui.forum.ForumListFragment
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

class SearchResultFragment : SimpleBaseDialogFragment() {

    private var keyword: String? = null
    private lateinit var pagerAdapter: SearchPagerAdapter

    /**
     * keyword is kept so that pages created after a keyword change start with the latest one.
     */
    class SearchPagerAdapter(private var keyword: String, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        /**
         * One slot per page, null until instantiateItem fills it. Its size of 3 is also the page
         * count.
         */
        private val fragments = mutableListOf<SearchResultChangeListener?>(null, null, null)

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    ArticleSearchFragment.newInstance(keyword)
                }
                1 -> {
                    ForumListFragment.newInstance(keyword)
                }
                else -> {
                    UserListFragment.newInstance(keyword)
                }
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> {
                    ResourceUtils.getString(R.string.article)
                }
                1 -> {
                    ResourceUtils.getString(R.string.posts)
                }
                else -> {
                    ResourceUtils.getString(R.string.user)
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The cast requires every page fragment to implement SearchResultChangeListener.
            // Caching here also catches fragments restored by the fragment manager, which getItem
            // never creates.
            val fragment = super.instantiateItem(container, position) as SearchResultChangeListener
            fragments[position] = fragment
            return fragment
        }

        fun getFragments(): List<SearchResultChangeListener?> {
            return fragments
        }

        /**
         * Pages that are not instantiated yet are skipped, and they get the new keyword from
         * getItem later.
         */
        fun setKeyword(keyword: String) {
            this.keyword = keyword
            for (i in 0 until count) {
                val fragment = fragments[i]
                fragment?.updateKeyword(keyword)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        keyword = arguments?.getString("keyword")
        // getInt returns 0 when the key is missing, so the default kind applies only when there
        // are no arguments at all.
        val kind = arguments?.getInt("kind") ?: SearchActivity.defaultKind()
        val keyword = keyword
        // With no keyword, pagerAdapter stays uninitialized, and isReady reports this.
        if (keyword.isNullOrEmpty()) {
            return
        }
        pagerAdapter = SearchPagerAdapter(
            keyword,
            childFragmentManager
        )
        requireView().findViewById<ViewPager>(ViewIds.vpSearchResult).apply {
            adapter = pagerAdapter
        }
        // With three pages, a limit of 3 keeps all of them created, so every slot in fragments
        // gets filled.
        requireView().findViewById<ViewPager>(ViewIds.vpSearchResult).offscreenPageLimit = 3
        requireView().findViewById<TabLayout>(ViewIds.tabSearchResult)
            .setupWithViewPager(requireView().findViewById(ViewIds.vpSearchResult))
        // kind is a tab index: 0 opens articles, 1 opens posts and 2 opens users, without a scroll
        // animation.
        requireView().findViewById<ViewPager>(ViewIds.vpSearchResult).setCurrentItem(kind, false)
    }

    /**
     * setKeyword needs this to be true, because it uses the lateinit pagerAdapter.
     */
    fun isReady(): Boolean = isAdded && ::pagerAdapter.isInitialized

    fun setKeyword(keyword: String) {
        this.keyword = keyword
        pagerAdapter.setKeyword(keyword)
    }

    companion object {
        fun newInstance(keyword: String, kind: Int): SearchResultFragment {
            val fragment = SearchResultFragment()
            val args = Bundle()
            args.putString("keyword", keyword)
            args.putInt("kind", kind)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns true only when the page at the current tab has been instantiated and reports no
     * results.
     */
    fun isCurrentResultEmpty(): Boolean {
        if (isAdded) {
            val current = pagerAdapter.getFragments()
                .get(requireView().findViewById<ViewPager>(ViewIds.vpSearchResult).currentItem)
            if (current?.isResultEmpty() == true) {
                return true
            }
        }
        return false
    }

}
