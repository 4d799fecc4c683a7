/*
 * Lists the items of one category for a chosen stage, 20 per page. onCreate unwraps the category
 * and the stage from the intent, sets the title, wires the adapter's load-more callback to
 * loadItems and requests page 1. The menu opens StageSelectDialog, and picking a stage reloads
 * from page 1 and rewrites the title. The stage field is what every request and the adapter read.
 */
package com.meltatec.teflylife.ui.doeat

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.CanDoEatCategory
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_do_eat_list.*
import org.parceler.Parcels
import unnamed.bindLifecycle

class DoEatListActivity: ToolbarActivity() {

    @Inject lateinit var api: Api
    /**
     * Used when the intent has no baby_stage extra.
     */
    private var stage: BabyStage = BabyStage.baby

    private lateinit var category: CanDoEatCategory
    private lateinit var adapter: DoEatItemAdapter

    private fun updateTitle(name: String) {
        // Fills the title format with the category name and the current stage's label, so it must
        // run again after each stage change.
        title = StringUtils.getString(R.string.do_eat_title_format, name, stage.getLabel())
    }

    private fun loadItems(page: Int) {
        // The page size of 20 matches the value given to the adapter's constructor. The stage is
        // sent as its constant name.
        api.getCanDoEatList(category.id, page, 20, stage.name)
                .bindLifecycle(this)
                .subscribeInternal(page == 1, this, onNext = {
                    adapter.setStage(stage)
                    adapter.setItems(page, it.items)
                }, onError = {_, msg ->
                    showError(msg)
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_eat_list)

        val category = intent.getParcelableExtra<Parcelable>("category")
        if (category == null) {
            finish()
            return
        }
        intent.getStringExtra("baby_stage")?.let {
            // valueOf throws IllegalArgumentException unless the extra is an exact constant name.
            stage = BabyStage.valueOf(it)
        }
        this.category = Parcels.unwrap(category)
        this.category.name?.let { updateTitle(it) }

        // Must come before loadItems(1) below, because api is lateinit.
        App.api.inject(this)

        adapter = DoEatItemAdapter(20)
        adapter.setStage(stage)
        // The page number the adapter asks for goes straight to loadItems.
        adapter.setOnLoadMoreListener {
            loadItems(it)
        }
        rvItems.layoutManager = LinearLayoutManager(this)
        rvItems.adapter = adapter
        val divider = DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.horizontal_divider)?.let {
            divider.setDrawable(it)
        }
        rvItems.addItemDecoration(divider)
        loadItems(1)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) {
            return super.onCreateOptionsMenu(menu)
        }

        menuInflater.inflate(R.menu.menu_change_stage, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_change_stage -> {
                val dialog = StageSelectDialog(this, null, stage) {
                    setStage(it)
                    category.name?.let(this::updateTitle)
                }
                dialog.show()
            }
        }

        // Falls through to super even after handling the stage action.
        return super.onOptionsItemSelected(item)
    }

    private fun setStage(stage: BabyStage) {
        // The field is set before reloading, so the page-1 request uses the new stage.
        this.stage = stage
        loadItems(1)
    }
}
