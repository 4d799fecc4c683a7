/*
 * Renders the photo-post variant of a timeline row. It supplies the photo content layout to the
 * base row. On each bind it fills the image grid, the post text and an optional event line, then
 * makes the whole row open the post detail. Child views are looked up through its own id-keyed
 * cache rather than the base class cache.
 */
package com.meltatec.teflylife.ui.timeline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setTextOrHide
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.ui.timeline.TimeImageGridView
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

class PhotoTimelineItemView
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TimelineItemView(context, attrs, defStyleAttr) {

    // Created lazily in findChildView because the base class constructor already calls that method
    // before this property is initialized.
    private var viewCache32: HashMap<Int, View>? = null

    override fun createContentView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_post_photo_content, parent, false)
        return view
    }

    override fun bindContent(baby: Baby, post: Post, position: Int) {
        //图片
        val imageGridView: TimeImageGridView = findChildView(ViewIds.timeImageGrid) as TimeImageGridView
        imageGridView.setData(post)

        //文字内容
        val tvContent: TextView = findChildView(ViewIds.tvTimelineContent) as TextView
        tvContent.setTextOrHide(post.content)

        // Rows are reused for other posts, so the event line is explicitly shown or hidden in both
        // branches rather than only when it applies.
        if (post.isFirstTime) {
            val eventLayout: LinearLayout = findChildView(ViewIds.layoutBabyEventTimeline) as LinearLayout
            eventLayout.visibility = View.VISIBLE
            //大事件icon
            val firstTimeIconID = BabyEvent.getIconResId(post.bigEventTagId)
            // When no icon resource is known for the tag id, the icon view is left as it is.
            firstTimeIconID?.also {
                val eventIconView: SimpleDraweeView = findChildView(ViewIds.sdwBabyEventTimeline) as SimpleDraweeView
                eventIconView.setActualImageResource(firstTimeIconID)
            }


            //大事件名称
            val tvEvent: TextView = findChildView(ViewIds.tvBabyEventTimeline) as TextView
            tvEvent.text = StringUtils.addFirstTimePrefix(post.bigEventTag)
        } else {
            val eventLayout: LinearLayout = findChildView(ViewIds.layoutBabyEventTimeline) as LinearLayout
            eventLayout.visibility = View.GONE
        }

        //三级页面跳转
        this.setOnClickListener {
            AppNavigator.startPostDetailWithBaby(context, post, baby.uuid)
        }

    }

    override fun findChildView(id: Int): View? {
        if (viewCache32 == null) {
            viewCache32 = HashMap()
        }
        var view = viewCache32?.get(id)
        // A cached null counts as a miss, so an id absent from the layout is searched again on
        // each call.
        if (view == null) {
            view = findViewById(id)
            viewCache32?.put(id, view)
        }
        return view
    }
}
