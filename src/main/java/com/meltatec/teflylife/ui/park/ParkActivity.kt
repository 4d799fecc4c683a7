/*
 * Shows the knowledge park. After the category list loads from the injected Api, a tab list in
 * rvNavi and a view pager in vpPark are built from that same list, with one GardenFragment page
 * per category holding its sub-categories. Tapping a tab moves the pager to the tab adapter's
 * selected position without animation and logs the switch. When the launching intent carries a
 * category_id, the matching sub-categories are looked up after loading, and the flowers screen is
 * opened for each match. Load errors are ignored, so the screen stays empty on failure.
 */
package com.meltatec.teflylife.ui.park

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.ParkCategory
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_park.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.bindLifecycle
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class ParkActivity : ToolbarActivity() {

    @Inject lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_park)

        App.api.inject(this)

        setTitle(R.string.knowledge_park)

        rvNavi.layoutManager = LinearLayoutManager(this)


        // Read before the request so the success callback can use it; a null id skips the lookup.
        val categoryId = intent.getStringExtra("category_id")

        api.getKnowledgeParkCategories()
                .bindLifecycle(this)
                .subscribeWithContext(this, {
                    setupCategoryViews(it.data.categories)

                    if (categoryId != null) {
                        openCategoryById(it.data.categories, categoryId)
                    }
                }, { _, _ -> })

        AnalyticsTracker.logEvent(this, AnalyticsEvent.repository_enter_new)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return if (menu != null) {
            menuInflater.inflate(R.menu.menu_search_icon, menu)
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.action_search) {
            AppNavigator.startSearchDefault(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupCategoryViews(categories: List<ParkCategory>) {
        val navigatorAdapter = ParkTabAdapter()
        navigatorAdapter.categories = categories
        // Tab positions map to pager pages only because both adapters receive the same categories
        // list in the same order.
        navigatorAdapter.onItemClick = {
            vpPark.setCurrentItem(navigatorAdapter.selectedPosition, false)
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.repository_switch, Argument("switchto", it.name ?: ""))
        }
        rvNavi.adapter = navigatorAdapter


        vpPark.adapter = CategoryPagerAdapter(categories, supportFragmentManager)
    }

    /**
     * Only sub-category ids are compared, never top-level ids. If the same id sits under several
     * top-level categories, startFlowers runs once per match; with no match nothing opens. The
     * search runs on a computation thread, and its results are delivered on the main thread.
     */
    private fun openCategoryById(categories: List<ParkCategory>, id: String) {
        // Emits the first matching sub-category of each top-level category, then completes
        Observable.create(ObservableOnSubscribe<ParkCategory> {
            for (i in categories) {
                val subCategories = i.subCategories ?: continue
                for (sub in subCategories) {
                    if (id == sub.id) {
                        it.onNext(sub)
                        break
                    }
                }
            }
            it.onComplete()
        })
                .bindLifecycle(this)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ParkCategory> {
                    AppNavigator.startFlowers(this, it)
                })
    }

    class CategoryPagerAdapter(private val cates: List<ParkCategory>, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return cates.size
        }

        /**
         * A new fragment is created from the category's subCategories, which may be null.
         */
        override fun getItem(position: Int): Fragment {
            return GardenFragment.factory.newInstance(cates[position].subCategories)
        }
    }
}
