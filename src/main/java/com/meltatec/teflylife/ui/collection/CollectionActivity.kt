/*
 * Shows the user's collected content as swipeable tabs. Each tab is either a list of saved
 * articles of one type or a forum topic list. The companion holds integer tab ids, which are
 * exposed through read-only getters. onCreate puts those ids in display order and hands them to
 * TabFragmentAdapter. The adapter turns each id into a page title and a fragment, and TabLayout
 * shows the titles in sync with the pager.
 */
package com.meltatec.teflylife.ui.collection

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.booking.rtlviewpager.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.ArticleType
import com.meltatec.teflylife.ui.forum.ForumListFragment
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

class CollectionActivity : ToolbarActivity() {
    companion object {
        /**
         * Distinct ids; each branch in the adapter's `when` blocks matches exactly one of them.
         */
        private var babyTabloidTab = 17
        private var babyFoodTab = 18
        private var pregnancyKnowledgeTab = 19
        private var topicTab = 20
        private var pregnancyRecipeTab = 21
        private var dailyNewsTab = 22

        val BABY_TABLOID_TAB: Int
            get() = babyTabloidTab
        val BABY_FOOD_TAB: Int
            get() = babyFoodTab
        val PREGNANCY_KNOWLEDGE_TAB: Int
            get() = pregnancyKnowledgeTab
        val PREGNANCY_COOK_TAB: Int
            get() = pregnancyRecipeTab
        val TOPIC: Int
            get() = topicTab
        val DAILY_NEWS: Int
            get() = dailyNewsTab
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_articles)
        setTitle(R.string.collect)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val vpFavoriteArticles = findViewById<RtlViewPager>(ViewIds.vpFavoriteArticles)
        // This array sets the tab order, so recipes come before knowledge even though their ids
        // are in the reverse order.
        val tabs = arrayOf(babyTabloidTab, babyFoodTab, pregnancyRecipeTab,
            pregnancyKnowledgeTab, topicTab,dailyNewsTab)
        vpFavoriteArticles.adapter =
            TabFragmentAdapter(
                tabs,
                supportFragmentManager
            )
        // The TabLayout builds its tabs from the pager's adapter, taking each tab's text from
        // getPageTitle. The pager is looked up again by the same id as vpFavoriteArticles.
        findViewById<TabLayout>(ViewIds.tabFavoriteArticles).setupWithViewPager(
            findViewById(
                ViewIds.vpFavoriteArticles
            )
        )
    }

    /**
     * Maps a position to a tab id, then the id to a title and a fragment. The count always equals
     * the number of ids passed in.
     */
    class TabFragmentAdapter(
        private val tabs: Array<Int>,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // An id outside the known set gets an empty title.
            val tab = tabs[position]
            return when (tab) {
                BABY_TABLOID_TAB -> StringUtils.getString(R.string.baby_tabloid)
                BABY_FOOD_TAB -> StringUtils.getString(R.string.baby_food)
                PREGNANCY_KNOWLEDGE_TAB -> StringUtils.getString(R.string.pregnancy_knowledge)
                PREGNANCY_COOK_TAB -> StringUtils.getString(R.string.pregnancy_recipe)
                TOPIC -> StringUtils.getString(R.string.topic)
                DAILY_NEWS -> StringUtils.getString(R.string.daily_news)
                else -> ""
            }
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for a position yet, so each
         * tab's fragment is normally built once.
         */
        override fun getItem(position: Int): Fragment {
            val tab = tabs[position]
            return when (tab) {
                // Article tabs differ only in the ArticleType name they pass to
                // ArticleCollectionFragment.
                BABY_TABLOID_TAB -> ArticleCollectionFragment.newInstance(ArticleType.article.name)
                BABY_FOOD_TAB -> ArticleCollectionFragment.newInstance(ArticleType.food.name)
                PREGNANCY_KNOWLEDGE_TAB -> ArticleCollectionFragment.newInstance(ArticleType.pregnancy.name)
                PREGNANCY_COOK_TAB -> ArticleCollectionFragment.newInstance(ArticleType.pregnancy_food.name)
                // An unknown id falls back to the same forum list as the TOPIC tab.
                TOPIC -> ForumListFragment.newInstance()
                DAILY_NEWS -> ArticleCollectionFragment.newInstance(ArticleType.hotspot.name)
                else -> ForumListFragment.newInstance()

            }
        }

    }

}
