/*
 * Shows the article list for the type given in the "article_type" extra, and closes when that
 * extra is missing or empty. The title is chosen from the type, and the list itself is handled by
 * ArticleListFragment2.
 */
package com.meltatec.teflylife.ui.article

import android.os.Bundle
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.ArticleType
import com.onemenaapp.teflylife.R

class ArticlesActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_daily_news)

        val articleType = intent.getStringExtra("article_type")
        if (articleType.isNullOrEmpty()) {
            finish()
            return
        }

        // Other type names keep the default title, but their list still loads.
        when(articleType) {
            ArticleType.today_series.name -> {
                setTitle(R.string.today_knowledge)
            }
            ArticleType.hotspot.name -> {
                setTitle(R.string.hot_articles)
            }
        }

        // The raw type string is passed on unchanged.
        replaceFragment(R.id.containerDailyNews, ArticleListFragment2.newInstance(articleType))
    }
}
