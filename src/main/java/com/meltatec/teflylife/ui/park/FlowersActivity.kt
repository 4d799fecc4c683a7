/*
 * Shows the articles of one ParkCategory, which arrives as a Parceler-wrapped extra named
 * category; without it the activity finishes at once. The adapter asks for pages through
 * setOnPageRequest. loadArticles fetches that page of 20 from the injected Api and passes the
 * result back via addItem, and the first page is requested at the end of onCreate. A search icon
 * in the toolbar opens the default search screen.
 */
package com.meltatec.teflylife.ui.park

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.ParkCategory
import com.meltatec.teflylife.utils.subscribeData
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_flowers.*
import unnamed.bindLifecycle
import org.parceler.Parcels

class FlowersActivity : ToolbarActivity() {

    private lateinit var category: ParkCategory
    private lateinit var adapter: ArticleAdapter

    @Inject lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_flowers)

        // The return inside run leaves onCreate, so injection and list setup are skipped when the
        // extra is missing.
        val parcelable = intent.getParcelableExtra<Parcelable>("category") ?: run {
            finish()
            return
        }

        App.api.inject(this)

        adapter = ArticleAdapter()
        adapter.setOnPageRequest { loadArticles(it) }
        adapter.showLoadingFooter()

        rvFlowers.layoutManager = LinearLayoutManager(this)
        rvFlowers.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Each row gets a 4dp gap below it; nothing is added above it or at its sides.
            private val spacing = this@FlowersActivity.dpToPx(4f).toInt()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(0, 0, 0, spacing)
            }
        })
        rvFlowers.adapter = adapter

        // The category arrives wrapped as a Parcelable and must be unwrapped
        category = Parcels.unwrap<ParkCategory>(parcelable)
        title = category.name ?: ""

        // category is lateinit and read by loadArticles, so it has to be assigned before any page
        // request, including those the adapter makes.
        loadArticles(1)
    }

    private fun loadArticles(page: Int) {
        // With a null category id no request is made and no articles are added.
        category.id?.also {
            api.getArticlesByCate(it, page, 20)
                    .bindLifecycle(this)
                    .subscribeData({
                        adapter.addItem(page, it.data)
                    })
        }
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
}
