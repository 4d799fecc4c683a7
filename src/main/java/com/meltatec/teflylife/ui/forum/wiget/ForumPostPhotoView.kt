/*
 * Shows the pictures of a forum post or a doctor inquiry as thumbnails in a three-column grid
 * whose cells come from an inflated layout. bindPost and bindInquiry get a media count and a URI
 * list through PostImageUris. bindPhotos then decides which cells show, stay empty or collapse,
 * and bindImage loads each cell and sets its click. Four pictures form a two-by-two block, other
 * counts fill rows in order, and more than nine show nine with a number over the last cell.
 */
package com.meltatec.teflylife.ui.forum.wiget

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setAllGone
import com.meltatec.teflylife.base.setAllInvisible
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.widget.CountDrawable
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

class ForumPostPhotoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_forum_post_image, this)
        orientation = HORIZONTAL
        useDefaultMargins = true
        columnCount = 3
    }

    /**
     * Cells below picCount are shown, the rest of the rows in use stay invisible so they keep
     * their space, and cells from maxPicPerLine on collapse. For five pictures with a maximum of
     * 6, children 0-4 show, 5 is invisible and 6 onward are gone.
     */
    private fun updateChildVisibility(maxPicPerLine: Int, picCount: Int) {
        for (i in 0 until childCount) {
            if (i < maxPicPerLine) {
                if (i < picCount) {
                    getChildAt(i).visibility = View.VISIBLE
                    if (i == 8) {
                        findViewById<SimpleDraweeView>(ViewIds.ivPostContent9).visibility = View.VISIBLE
                    }
                } else {
                    getChildAt(i).visibility = View.INVISIBLE
                }
            } else {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    fun bindInquiry(inquiry: DoctorInquiry?) {
        val count = inquiry?.medias?.size ?: 0
        val uris = PostImageUris.getInquiryUris(inquiry)
        bindPhotos(count, uris, false, null)
    }

    fun bindPost(post: ForumPost?) {
        // The count comes from the raw media list, while the URIs skip blank entries, so the count
        // can be larger and the extra cells get the placeholder.
        val count = if (post?.kind == Post.KIND_VIDEO) {
            post?.videos?.size ?: 0
        } else {
            post?.photos?.size ?: 0
        }
        val uris = PostImageUris.getPostUris(post)
        val isVideoPost = post?.kind == ForumPost.KIND_VIDEO
        val videoUrl = post?.singleVideo?.videoUrl
        bindPhotos(count, uris, isVideoPost, videoUrl)
    }

    private fun bindPhotos(
        count: Int,
        uris: ArrayList<Uri>?,
        isVideoPost: Boolean,
        videoUrl: String?
    ) {
        if (count > 0) {
            visibility = View.VISIBLE
            // Four pictures use cells 1, 2, 4 and 5 so they form two rows of two, with cells 3 and
            // 6 passed to setAllInvisible and the last row to setAllGone.
            if (count == 4) {
                val views = arrayOf(
                    findViewById<SimpleDraweeView>(ViewIds.ivPostContent1),
                    findViewById(ViewIds.ivPostContent2),
                    findViewById(ViewIds.ivPostContent4),
                    findViewById(ViewIds.ivPostContent5)
                )
                views.setAllGone { false }
                arrayOf<View>(
                    findViewById<SimpleDraweeView>(ViewIds.ivPostContent7),
                    findViewById(ViewIds.ivPostContent8),
                    findViewById(ViewIds.ivPostContent9)
                ).setAllGone { true }

                arrayOf<View>(
                    findViewById<SimpleDraweeView>(ViewIds.ivPostContent3),
                    findViewById(ViewIds.ivPostContent6)
                ).setAllInvisible { true }

                views.forEachIndexed { index, view ->
                    bindImage(uris, view, index, isVideoPost, videoUrl)
                }
            } else {
                // Rows in use are rounded up to whole rows of three, the 7..9 range passes 10 so
                // every child through index 9 stays in play, and counts above nine show nine
                // cells.
                when (count) {
                    in 1..3 -> updateChildVisibility(3, count)
                    in 4..6 -> updateChildVisibility(6, count)
                    in 7..9 -> updateChildVisibility(10, count)
                    else -> updateChildVisibility(10, 9)
                }

                (0 until childCount).forEach { i ->
                    if (i < count) {
                        val view = getChildAt(i)
                        if (view is SimpleDraweeView) {
                            bindImage(uris, view, i, isVideoPost, videoUrl)
                            // the ninth image shows how many images are not displayed
                            if (i == 8 && count > 9) {
                                val more = findViewById<SimpleDraweeView>(ViewIds.ivPostContent9)
                                // bindImage has just cleared the overlay for photo posts, so the
                                // count overlay must be set after it; twelve pictures give a count
                                // of 3.
                                val drawable = CountDrawable(count - 9)
                                more.hierarchy.setOverlayImage(drawable)
                            }
                        }
                    }
                }
            }
        } else {
            visibility = View.GONE
        }
    }

    private fun bindImage(
        uris: ArrayList<Uri>?,
        view: SimpleDraweeView,
        index: Int,
        isVideoPost: Boolean,
        videoUrl: String?
    ) {
        // Video posts show the first thumbnail in every bound cell and every cell opens the same
        // video, and a click does nothing without a video URL.
        if (isVideoPost) {
            view.hierarchy.setOverlayImage(ContextCompat.getDrawable(context, R.drawable.vc_video_shadow))
            val uri = uris?.firstOrNull()
            uri?.let {
                view.loadUrl(uri.toString())
            } ?: view.setActualImageResource(R.drawable.drawable_e5)
            view.setOnThrottledClick {
                if (videoUrl != null) {
                    VideoPlayerActivity.startUrlPlayback(context, videoUrl)
                }
            }
        } else {
            // Clears any overlay left from an earlier bind, such as the video shadow or the
            // hidden-picture count.
            view.hierarchy.setOverlayImage(null as Drawable?)
            val uri = uris?.getOrNull(index)
            uri?.let {
                view.loadUrl(uri.toString())
            } ?: view.setActualImageResource(R.drawable.drawable_e5)
            // The viewer gets the whole URI list and this cell's index, and nothing opens when the
            // list is null.
            view.setOnThrottledClick {
                if (uris != null) {
                    AppNavigator.startPhotoViewUris(context, uris, index)
                }
            }
        }
    }
}
