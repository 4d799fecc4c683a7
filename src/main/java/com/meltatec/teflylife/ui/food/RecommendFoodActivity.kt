/*
 * Shows recommended pregnancy recipes as tabs for the pregnancy stages. loadTabs requests the tab
 * list. On success it hides the reload view, fills the pager with article collections through
 * RecommendPagerAdapter, and preselects the stage named by the optional tag extra. On failure the
 * reload view shows a retry button, whose refresh calls loadTabs again.
 */
package com.meltatec.teflylife.ui.food

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.FoodTab
import com.meltatec.teflylife.data.model.Tag
import com.meltatec.teflylife.ui.collection.ArticleCollectionFragment
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_recommend_food.*
import unnamed.bindLifecycle
import javax.inject.Inject

class RecommendFoodActivity : ToolbarActivity() {

    @Inject
    lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_food)
        setTitle(R.string.recommend_recipes)
        App.api.inject(this)

        // Retrying repeats the whole request, and each success installs a fresh adapter.
        forumReloadView.setOnRefresh {
            loadTabs()
        }
        loadTabs()
    }

    private fun loadTabs() {
        RequestUtils.subscribe(
                api.getFoodTab("pregnancy_food_tab").bindLifecycle(this),
                { result ->
                    forumReloadView.visibility = View.GONE
                    // With a limit of 3 and three tabs, the fragment for every page stays alive
                    // while the user swipes.
                    vpRecommendFood.offscreenPageLimit = 3
                    vpRecommendFood.adapter = RecommendPagerAdapter(result.tabs, supportFragmentManager)
                    tabLayoutRecommendFood.setupWithViewPager(vpRecommendFood)
                    val tag = intent.getParcelableExtra<Tag>("tag")
                    // The stages map to the fixed positions 0, 1 and 2, so this relies on the tabs
                    // arriving in early, middle, late order. A missing or unrecognised tag leaves
                    // the pager on its current page.
                    when (tag?.tag) {
                        "pregnancy_early" -> vpRecommendFood.currentItem = 0
                        "pregnancy_middle" -> vpRecommendFood.currentItem = 1
                        "pregnancy_late" -> vpRecommendFood.currentItem = 2
                        else -> {}
                    }
                },
                { _, errorMessage ->
                    forumReloadView.showRetryButton()
                    forumReloadView.visibility = View.VISIBLE
                    showSnackbar(errorMessage)
                })
    }

    class RecommendPagerAdapter(private val tabs: List<FoodTab>,
                                fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int = tabs.size
        /**
         * The title comes from the tab's tag, and any tag other than the three stage tags gets a
         * blank title.
         */
        override fun getPageTitle(position: Int): CharSequence =
                when (tabs[position].tag) {
                    "pregnancy_early" -> StringUtils.getString(R.string.pregnancy_early)
                    "pregnancy_middle" -> StringUtils.getString(R.string.pregnancy_middle)
                    "pregnancy_late" -> StringUtils.getString(R.string.pregnancy_late)
                    else -> ""
                }

        override fun getItem(position: Int): Fragment {
            // Each page is an article collection keyed by a fixed collection name and the tab's
            // id.
            return ArticleCollectionFragment.newInstance("recommend_pregnancy_food",
                    tabs[position].id)
        }
    }

}
