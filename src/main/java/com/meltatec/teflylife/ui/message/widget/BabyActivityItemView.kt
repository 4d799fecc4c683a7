/*
 * Renders one entry of a baby's activity feed. The view inflates item_baby_activities_normal into
 * itself once, at construction. The caller passes each entry to bindActivity, which branches on
 * the entry's type string ("relation", "like", "comment", or anything else). Each branch fills the
 * shared header views (avatar, title, time), decides which of the content, growth record, photo,
 * video, big-event and diary views are visible, and installs click handlers. Every handler
 * navigates through AppNavigator with the Context passed to bindActivity. The "like" and "comment"
 * branches repeat the same post-preview, big-event and diary logic.
 */
package com.meltatec.teflylife.ui.message.widget

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setOnThrottledClickAll
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityBean
import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.content
import com.meltatec.teflylife.data.model.growthRecord
import com.meltatec.teflylife.data.model.imageUrl
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.isFirstTime
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.user
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.loadResized
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.item_baby_activities_normal.view.*

class BabyActivityItemView(
    context: Context,
    attributeSet: AttributeSet?=null,
    defStyleAttr:Int=0
):RelativeLayout(context,attributeSet,defStyleAttr){

    // Attaching the layout to this view (third argument) is what lets the synthetic view
    // properties used in bindActivity resolve to this item's own children.
    init {
        inflate(context, R.layout.item_baby_activities_normal,this)
    }
    // Fills the child views for one activity entry. baby supplies the uuid used when opening a
    // post or the home timeline. context is the one navigation starts from, and in the fallback
    // branch it is also the Activity that gets finished.
    fun bindActivity(babyActivityBean: BabyActivityBean, baby:Baby, context: Context){
        // Matching is on exact strings, and any type other than the three listed falls to the else
        // branch, which shows the entry as a baby-info update.
        when(babyActivityBean.type){
            "relation" -> {
                // The avatar URL is loaded only when both user and avatar are present; a missing
                // user or a null avatar both end in the user placeholder drawable.
                babyActivityBean.user?.avatar?.let {
                    sdwAvatarBaPost.loadUrl(it)
                } ?: run {
                    sdwAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_user)
                }
                // The nickname is substituted into the attention_baby_msg resource through
                // String.format, so the resource's format specifier decides where the name
                // appears.
                tvTitleBaPost.text = String.format(StringUtils.getString(R.string.attention_baby_msg),babyActivityBean.user?.nickname)
                tvTimeBaPost.text = babyActivityBean.formatDate
                // A relation entry has only a header, so content text, growth record, photo,
                // video, big-event row and diary are all hidden here and below.
                tvContentBaNormal.isVisible = false
                layoutRecord.isVisible = false
                // Both the avatar and the whole item open the user's profile in read-only mode,
                // and with no user attached the taps do nothing.
                sdwAvatarBaPost.setOnClickListener {
                    babyActivityBean.user?.let {
                        AppNavigator.startParentInfoReadOnly(context, it)
                    }
                }
                setOnClickListener {
                    babyActivityBean.user?.let {
                        AppNavigator.startParentInfoReadOnly(context, it)
                    }
                }
                sdwBabyAvatarBaPost.isVisible = false
                sdwBabyVideoBaPost.isVisible = false
                layoutBabyEventBabyActivity.isGone = true
                tvDiary.isGone = true
            }
            "like" ->{
                // Like entries show the liker in the header and repeat the nickname in the
                // like_once line underneath.
                babyActivityBean.user?.avatar?.let {
                    sdwAvatarBaPost.loadUrl(it)
                } ?: run {
                    sdwAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_user)
                }
                tvTimeBaPost.text = babyActivityBean.formatDate
                tvTitleBaPost.text = babyActivityBean.user?.nickname
                tvContentBaNormal.isVisible = true
                tvContentBaNormal.text = StringUtils.getFormattedString(R.string.like_once,babyActivityBean.user?.nickname)
                layoutRecord.isVisible =false
                // The preview depends on the liked post's kind. For any other kind, or a null
                // post, the photo and video views are left as they are here.
                when (babyActivityBean.post?.kind) {
                    Post.KIND_PHOTO -> {
                        sdwBabyAvatarBaPost.isVisible = true
                        sdwBabyVideoBaPost.isVisible = false
                        // The photo preview uses the URL of the image returned by
                        // images.first(null), and a null image or URL shows the baby placeholder.
                        // When the post has no image list at all, nothing is loaded.
                        babyActivityBean.post?.images?.let { images ->
                            images.first(null)?.imageUrl?.let { imageUrl ->
                                val uri = Uri.parse(imageUrl)
                                // Width and height are both the dpToPx result for 73 truncated to
                                // Int, so the request is for a square image.
                                sdwBabyAvatarBaPost.loadResized(
                                    uri,
                                    dpToPx(context,73f).toInt(),
                                    dpToPx(context,73f).toInt()
                                )
                            } ?: run {
                                sdwBabyAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_baby)
                            }
                        }
                    }
                    Post.KIND_GROWTH_RECORD -> {
                        sdwBabyAvatarBaPost.isVisible = false
                        sdwBabyVideoBaPost.isVisible = false
                        layoutRecord.isVisible = true
                        babyActivityBean.post?.growthRecord?.let {
                            // Each text joins label, value and unit with spaces. For example, a
                            // height of 70.5 gives "<height label> 70.5 <cm label>", and the
                            // weight line follows the same pattern with the kg label.
                            layoutRecord.tvHeightRecordBa.text =
                                "${StringUtils.getString(R.string.height) } ${it.height} ${StringUtils.getString(R.string.cm)}"
                            layoutRecord.tvWeightRecordBa.text =
                                "${StringUtils.getString(R.string.weight) }"+" ${it.weight} ${StringUtils.getString(R.string.kg)}"
                        }
                    }
                    Post.KIND_VIDEO -> {
                        sdwBabyAvatarBaPost.isVisible = false
                        sdwBabyVideoBaPost.isVisible = true
                        // A video preview loads the post's singleVideo preview URL at the same
                        // square size, and a missing video or preview URL shows the baby
                        // placeholder.
                        babyActivityBean.post?.singleVideo?.preview?.let {
                            val uri = Uri.parse(it)
                            sdwBabyVideoBaPost.loadResized(uri, dpToPx(context,73f).toInt(),   dpToPx(context,73f).toInt())
                        } ?: run {
                            sdwBabyVideoBaPost.setActualImageResource(R.drawable.ic_placeholder_baby)
                        }

                    }
                }
                // Taps on the video thumbnail or the avatar open the liker's read-only profile.
                setOnThrottledClickAll(sdwBabyVideoBaPost,sdwAvatarBaPost){
                    babyActivityBean.user?.let {
                        AppNavigator.startParentInfoReadOnly(context, it)
                    }
                }
                // A tap elsewhere on the item opens the post detail for this baby. For
                // growth-record posts the tap does nothing.
                setOnThrottledClick(this@BabyActivityItemView){
                    babyActivityBean.post?.let {
                        if (it.kind != Post.KIND_GROWTH_RECORD){
                            AppNavigator.startPostDetailWithBaby(context, it, baby.uuid)
                        }
                    }
                }

                //add baby event status on post
                babyActivityBean.post?.apply {
                    // The big-event row needs both the first-time flag and a non-empty
                    // bigEventTag; otherwise it is hidden.
                    if (this.isFirstTime){
                        if (!this.bigEventTag.isNullOrEmpty()){
                            layoutBabyEventBabyActivity.isVisible = true
                            // If BabyEvent returns no icon for the tag id, the icon view keeps
                            // whatever image it already had, and only the text is updated.
                            BabyEvent.getIconResId(this.bigEventTagId)?.let {
                                sdwBabyEventBabyActivity.setActualImageResource(it)
                            }
                            tvBabyEventBabyActivity.text =
                                StringUtils.addFirstTimePrefix(this.bigEventTag)
                        }else{
                            layoutBabyEventBabyActivity.isGone = true
                        }
                    }else{
                        layoutBabyEventBabyActivity.isGone = true
                    }

                    //diary
                    if (this.kind == Post.KIND_DAIRY){
                        // Diary posts show text instead of a media thumbnail, so both thumbnail
                        // views are hidden here; the kind branch above does not touch them for
                        // diaries.
                        sdwBabyAvatarBaPost.isVisible = false
                        sdwBabyVideoBaPost.isVisible = false
                        tvDiary.isVisible = true
                        // An empty diary falls back to the first-time event text when the post
                        // qualifies for the big-event row. With neither text nor event, the diary
                        // view is hidden again right after being shown.
                        if (this.content.isNullOrEmpty()){
                            if (this.isFirstTime && !this.bigEventTag.isNullOrEmpty()){
                                tvDiary.text =
                                    StringUtils.addFirstTimePrefix(this.bigEventTag)
                            }else{
                                tvDiary.isGone = true
                            }
                        }else{
                            tvDiary.text = this.content
                        }
                    }else{
                        tvDiary.isGone = true
                    }
                }
            }

            "comment" -> {
                // Comment entries take the header from the comment's author, not from the
                // activity's own user.
                babyActivityBean.comment?.user?.avatar?.let {
                    sdwAvatarBaPost.loadUrl(it)
                } ?: run {
                    sdwAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_user)
                }
                tvTimeBaPost.text = babyActivityBean.formatDate
                tvTitleBaPost.text = babyActivityBean.comment?.user?.nickname
                tvContentBaNormal.isVisible = true
                layoutRecord.isVisible = false
                // A plain comment shows its text as is. A reply fills comment_replay_format with
                // the author nickname, target nickname and content, in that order.
                if (babyActivityBean.comment?.targetUser == null) {
                    tvContentBaNormal.text = babyActivityBean.comment?.content
                } else {
                    // The not-null assertion relies on the check just above, which read the same
                    // targetUser property.
                    tvContentBaNormal.text = StringUtils.getFormattedString(
                      R.string.comment_replay_format,
                        babyActivityBean.comment?.user?.nickname,
                        babyActivityBean.comment?.targetUser!!.nickname,
                        babyActivityBean.comment?.content
                    )
                }
                // Kind selection mirrors the like branch. Only the growth-record case turns
                // layoutRecord on; for every other kind it stays hidden from a few lines up.
                if (babyActivityBean.post?.kind == Post.KIND_GROWTH_RECORD){
                    sdwBabyAvatarBaPost.isVisible = false
                    sdwBabyVideoBaPost.isVisible = false
                    layoutRecord.isVisible = true
                    babyActivityBean.post?.growthRecord?.let {
                        layoutRecord.tvHeightRecordBa.text =
                            "${StringUtils.getString(R.string.height) } ${it.height} ${StringUtils.getString(R.string.cm)}"
                        layoutRecord.tvWeightRecordBa.text =
                            "${StringUtils.getString(R.string.weight) }"+" ${it.weight} ${StringUtils.getString(R.string.kg)}"
                    }
                }else if (babyActivityBean.post?.kind == Post.KIND_PHOTO){
                    sdwBabyAvatarBaPost.isVisible = true
                    sdwBabyVideoBaPost.isVisible = false
                    babyActivityBean.post?.images?.let { images ->
                        images.first(null)?.imageUrl?.let { imageUrl ->
                            val uri = Uri.parse(imageUrl)
                            sdwBabyAvatarBaPost.loadResized(uri, dpToPx(context,73f).toInt(),
                                dpToPx(context,73f).toInt())
                        } ?: run {
                            sdwBabyAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_baby)
                        }
                    }
                }else if(babyActivityBean.post?.kind == Post.KIND_VIDEO){
                    sdwBabyAvatarBaPost.isVisible = false
                    sdwBabyVideoBaPost.isVisible = true
                    babyActivityBean.post?.singleVideo?.preview?.let {
                        val uri = Uri.parse(it)
                        sdwBabyVideoBaPost.loadResized(uri, dpToPx(context,73f).toInt(), dpToPx(context,73f).toInt())
                    } ?: run {
                        sdwBabyVideoBaPost.setActualImageResource(R.drawable.ic_placeholder_baby)
                    }
                }
                // These two views open the profile read from babyActivityBean.user, not from the
                // comment author shown in the header.
                setOnThrottledClickAll(sdwBabyVideoBaPost,sdwAvatarBaPost){
                    babyActivityBean.user?.let {
                        AppNavigator.startParentInfoReadOnly(context, it)
                    }
                }
                // Here the whole-item tap uses a plain click listener rather than the throttled
                // helper. It opens the post detail for every kind except growth records.
                setOnClickListener {
                    babyActivityBean.post?.let {
                        if (it.kind != Post.KIND_GROWTH_RECORD){
                            AppNavigator.startPostDetailWithBaby(context, it, baby.uuid)
                        }
                    }
                }


                //add baby event status on post
                babyActivityBean.post?.apply {
                    if (this.isFirstTime){
                        if (!this.bigEventTag.isNullOrEmpty()){
                            layoutBabyEventBabyActivity.isVisible = true
                            BabyEvent.getIconResId(this.bigEventTagId)?.let {
                                sdwBabyEventBabyActivity.setActualImageResource(it)
                            }
                            tvBabyEventBabyActivity.text =
                                StringUtils.addFirstTimePrefix(this.bigEventTag)
                        }else{
                            layoutBabyEventBabyActivity.isGone = true
                        }
                    }else{
                        layoutBabyEventBabyActivity.isGone = true
                    }

                    //diary
                    if (this.kind == Post.KIND_DAIRY){
                        // Same diary rules as in the like branch: media hidden and content shown,
                        // with the event text as fallback, and the view hidden when both are
                        // empty.
                        sdwBabyAvatarBaPost.isVisible = false
                        sdwBabyVideoBaPost.isVisible = false
                        tvDiary.isVisible = true
                        if (this.content.isNullOrEmpty()){
                            if (this.isFirstTime && !this.bigEventTag.isNullOrEmpty()){
                                tvDiary.text =
                                    StringUtils.addFirstTimePrefix(this.bigEventTag)
                            }else{
                                tvDiary.isGone = true
                            }
                        }else{
                            tvDiary.text = this.content
                        }
                    }else{
                        tvDiary.isGone = true
                    }
                }
            }
            else -> {
                // Any other type is shown as a baby-info update, with a header only and every
                // content view hidden.
                tvTimeBaPost.text = babyActivityBean.formatDate
                tvContentBaNormal.isVisible = false
                layoutRecord.isVisible = false
                sdwBabyAvatarBaPost.isVisible = false
                sdwBabyVideoBaPost.isVisible = false
                layoutBabyEventBabyActivity.isGone = true
                tvDiary.isGone = true
                // setOnClickListener makes a view clickable even when given null, so clickable is
                // reset afterwards. This leaves a tap on the avatar to the item itself.
                sdwAvatarBaPost.setOnClickListener(null)
                sdwAvatarBaPost.isClickable = false
                // The title names the post's user in both cases; only the avatar source changes,
                // preferring the activity's user and falling back to the post's user.
                if (babyActivityBean.user != null) {
                    tvTitleBaPost.text = String.format(StringUtils.getString(R.string.update_baby_info),babyActivityBean.post?.user?.nickname)
                    // The assertion relies on the null check on user in the enclosing if.
                    babyActivityBean.user!!.avatar?.let {
                        sdwAvatarBaPost.loadUrl(it)
                    } ?: run {
                        sdwAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_user)
                    }

                }else{
                    tvTitleBaPost.text = String.format(StringUtils.getString(R.string.update_baby_info),babyActivityBean.post?.user?.nickname)
                    babyActivityBean.post?.user?.avatar?.let {
                        sdwAvatarBaPost.loadUrl(it)
                    } ?: run {
                        sdwAvatarBaPost.setActualImageResource(R.drawable.ic_placeholder_user)
                    }

                }
                // Tapping opens the home timeline for this baby. When the context is an Activity,
                // it is then finished, so the current screen closes after the new one is started.
                setOnThrottledClick(this@BabyActivityItemView){
                    AppNavigator.startHomeWithTimeline(context,baby.uuid,
                        isFirstStartApp = false)
                    // A non-Activity context only starts the timeline, and nothing is closed.
                    if (context is Activity) {
                        context.finish()
                    }
                }

            }

        }

    }

}
