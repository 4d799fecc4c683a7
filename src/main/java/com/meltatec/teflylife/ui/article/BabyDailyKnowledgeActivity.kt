/*
 * Shows a paged list of knowledge articles for the baby given in the "baby_id" extra, and closes
 * when that id is missing or empty. Page 1 is loaded in onCreate. After that the adapter asks for
 * more pages through its callback, and each result is inserted at the page it was requested for.
 */
package com.meltatec.teflylife.ui.article

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.subscribe2
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_baby_daily_knowledge.*
import unnamed.ArticleAdapter
import unnamed.bindLifecycle

class BabyDailyKnowledgeActivity : ToolbarActivity() {

    @Inject
    lateinit var api: Api

    private lateinit var adapter: ArticleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_baby_daily_knowledge)
        setTitle(R.string.today_knowledge)

        val babyId = intent.getStringExtra("baby_id")
        if (babyId.isNullOrEmpty()) {
            finish()
            return
        }

        // Injection comes after the id check, so an activity that finishes early never touches
        // api.
        App.api.inject(this)

        // The page size matches the count of 20 requested in fetchKnowledge, so both must be
        // changed together.
        adapter = ArticleAdapter(pageSize = 20)
        // the adapter passes the page number it wants loaded
        adapter.setOnItemClickListener { page ->
            fetchKnowledge(babyId, page)
        }
        rvDailyKnowledge.layoutManager = LinearLayoutManager(this)
        rvDailyKnowledge.adapter = adapter

        fetchKnowledge(babyId, 1)
    }

    private fun fetchKnowledge(babyId: String, page: Int) {
        // Requests 20 items for the given page. On success the items go to the adapter under that
        // page number; on error only the message is shown, and the list is left as it was.
        api.getTodayKnowledge(20, page, babyId)
                .bindLifecycle(this)
                .subscribe2(this, onSuccess = { result ->
                    adapter.insertItems(page, result.data)
                }, onError = { code, msg ->
                    showSnackbar(msg)
                })
    }
}
