/*
 * Shows a prompt screen for an article passed in through the intent. It unwraps the parcelled
 * article and fills in its title and optional cover. It also offers a button that opens the
 * article detail and a close icon. Showing, opening and closing the prompt are each logged to
 * analytics with type article. The screen finishes itself whenever no article can be read.
 */
package com.meltatec.teflylife.ui.deeplink

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Article
import com.meltatec.teflylife.data.model.ArticleType
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import org.parceler.Parcels

class ArticleLinkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_article_link)

        // A missing extra skips this block and falls through to the finish() below. The return at
        // the end keeps a successful setup from reaching it.
        intent.getParcelableExtra<Parcelable>("article")?.let {
            val article = Parcels.unwrap(it) as Article?
            if (article == null) { finish(); return }

            findViewById<TextView>(ViewIds.tvContent).text = article.title

            val thumb = article.thumb
            // Without a thumbnail the cover view keeps whatever visibility the layout gives it.
            if (thumb != null) {
                findViewById<SimpleDraweeView>(ViewIds.sdvCover).run {
                    visibility = View.VISIBLE
                    setImageURI(thumb)
                }
            }

            findViewById<Button>(ViewIds.btnCheck).setOnThrottledClick {
                AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert_open, Argument("type", "article"))
                AppNavigator.startArticleDetailByType(this, article, ArticleType.article)
                finish()
            }
            findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
                AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert_close, Argument("type", "article"))
                finish()
            }
            // The display event is logged only after the article was read and the views were
            // bound.
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert, Argument("type", "article"))
            return
        }
        finish()
    }
}
