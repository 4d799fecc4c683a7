/*
 * Shows a prompt for a forum post passed in through the intent, filling in the post text and its
 * first photo. A button opens the post detail and a close icon dismisses the prompt, and both
 * finish the screen. The alert event is logged as soon as the layout is set, before the extra is
 * read. So it is recorded even when the screen finishes at once because the post is missing.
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
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.imageUrl
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import org.parceler.Parcels

class PostLinkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_post_link)
        AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert, Argument("type", "forum_post"))

        intent.getParcelableExtra<Parcelable>("post")?.let {
            val post = Parcels.unwrap(it) as ForumPost?

            if (post == null) { finish(); return }

            findViewById<TextView>(ViewIds.tvContent).text = post.content

            // takeIf turns an empty photo list into null, so first() is never called on an empty
            // list and no cover is shown. Only the first photo is used.
            val imageUrl = post.photos?.takeIf { it.isNotEmpty() }
                ?.first()?.imageUrl

            if (imageUrl != null) {
                findViewById<SimpleDraweeView>(ViewIds.sdvCover).run {
                    visibility = View.VISIBLE
                    setImageURI(imageUrl)
                }
            }


            findViewById<Button>(ViewIds.btnCheck).setOnThrottledClick {
                AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert_open, Argument("type", "forum_post"))
                AppNavigator.startForumPostDetailByPost(this, post)
                finish()
            }
            findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
                AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert_close, Argument("type", "forum_post"))
                finish()
            }
            return
        }
        finish()
    }
}
