/*
 * Shows one do/eat item fetched by id: a banner, a title, a description and one section for each
 * stage the item has data for. onCreate finishes at once when the id is missing; otherwise it
 * injects and loads. The response goes to bindItem, and a failure is shown as an error.
 */
package com.meltatec.teflylife.ui.doeat

import android.os.Bundle
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.CanDoEatItem
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_do_eat_detail.*
import unnamed.bindLifecycle

class DoEatDetailActivity: ToolbarActivity() {

    @Inject lateinit var api: Api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_eat_detail)

        val id = intent.getStringExtra("id")
        val title = intent.getStringExtra("title")

        // Returning here skips injection and loading, so api is never read in a finished activity.
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        setTitle(title)
        App.api.inject(this)
        loadDetail(id)
    }

    /**
     * Each stage section is appended to itemContainer only when both its content and its status
     * are non-null. The order is postpartum, lactation, baby, pregnancy, so an item with only baby
     * and postpartum data gets two sections, postpartum first.
     */
    private fun bindItem(item: CanDoEatItem) {
        // Without a logo, the banner keeps whatever image its layout gives it.
        item.logo?.let {
            banner.setImageURI(it)
        }
        tvTitle.text = item.title
        tvContent.text = item.desc

        if (item.postpartumContent != null && item.postpartumStatus != null) {
            val view = DoEatDetailView(this)
            view.setDetail(StringUtils.getString(R.string.postpartum),
                    item.postpartumContent!!,
                    item.postpartumStatus!!)
            itemContainer.addView(view)
        }

        if (item.lactationStatus != null && item.lactationContent != null) {
            val view = DoEatDetailView(this)
            view.setDetail(StringUtils.getString(R.string.lactation),
                    item.lactationContent!!,
                    item.lactationStatus!!)
            itemContainer.addView(view)
        }

        if (item.babyStatus != null && item.babyContent != null) {
            val view = DoEatDetailView(this)
            view.setDetail(StringUtils.getString(R.string.baby),
                    item.babyContent!!,
                    item.babyStatus!!)
            itemContainer.addView(view)
        }

        if (item.pregnancyContent != null && item.pregnancyStatus != null) {
            val view = DoEatDetailView(this)
            view.setDetail(StringUtils.getString(R.string.pregnancy),
                    item.pregnancyContent!!,
                    item.pregnancyStatus!!)
            itemContainer.addView(view)
        }
    }

    /**
     * Runs only after injection in onCreate. Each successful response goes to bindItem, which
     * appends views rather than replacing them.
     */
    private fun loadDetail(id: String) {
        api.getCanDoEatDetail(id).bindLifecycle(this).subscribeWithContext(this,
                onNext = {
                    bindItem(it.item)
                }, onError = {_, msg ->
            showError(msg)
        })
    }
}
