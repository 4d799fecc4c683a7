/*
 * Feeds a RecyclerView on a forum post's detail screen: one header row shows the post with its
 * native ad, and comment rows or an empty placeholder row follow it. Assigning post or nativeAd
 * stores the value and then calls refresh(). Comment rows are filled by bindCommentViewHolder.
 * Both the header and the comments need the user loaded at construction and a non-null post, or
 * the rows stay blank. Click callbacks are nullable lambdas that the caller sets.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.adlibrary.view.OmNativeAdView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.ui.forum.ForumPostDetailHolder
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemView
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R

/**
 * 论坛帖子的评论列表适配器。
 */
class ForumCommentAdapter : BaseRecyclerAdapter<ArticleComment, RecyclerView.ViewHolder>(20) {

    /**
     * Read once when the adapter is created, so a later login or logout is not seen here; while it
     * is null, neither the header nor any comment row is bound.
     */
    private val currentUser: MySelf? = UserHelper.getInstance().loadMySelf()

    /**
     * 回调：点击某条评论
     */
    var onCommentClick: ((ArticleComment) -> Unit)? = null
    var onUrlClick: ((String, String) -> Unit)? = null

    // 帖子数据，头部 Header 和评论绑定都会用到
    var post: ForumPost? = null
        set(value) {
            field = value
            // The field is stored before refresh() so that any rebinding it starts already sees
            // the new post.
            refresh()
        }

    // 广告对象
    var nativeAd: NativeAdData? = null
        set(value) {
            field = value
            refresh()
        }

    // 传给评论项的位置，用于计算楼层
    var basePosition: Int = 0

    // The properties above in the setter form the detail screen calls.
    @JvmName("postOf") fun setPost(post: ForumPost?) { this.post = post }
    @JvmName("nativeAdOf") fun setNativeAd(ad: NativeAdData?) { nativeAd = ad }
    @JvmName("onCommentClickOf") fun setOnCommentClick(listener: (ArticleComment) -> Unit) { onCommentClick = listener }
    @JvmName("onUrlClickOf") fun setOnUrlClick(listener: (String, String) -> Unit) { onUrlClick = listener }

    /** A loaded page of comments: page 1 (or 0) replaces the list, a later one is appended. */
    fun addItem(page: Int, comments: List<ArticleComment>) = insertItems(page, comments)

    /**
     * Unlike addItem, this appends whatever page is being loaded, passing the list straight to
     * addItems.
     */
    fun appendItems(comments: List<ArticleComment>) = addItems(comments)

    /** Before a reload: the list is emptied and load-more starts again from page 1. */
    fun resetPaging() = clearItems()

    /**
     * Returning true asks the base adapter for a header row, which onBindHeader only fills when it
     * is the ForumPostDetailHolder from createPostViewHolder.
     */
    override fun hasHeader(): Boolean = true

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout resource id serves as the view type, so the id that getContentViewType
        // returns is the layout inflated here.
        return if (viewType == R.layout.item_forum_comment_empty) {
            val ad = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_forum_comment_empty, parent, false)
            val tvHeader = ad.findViewById<TextView>(ViewIds.tvEmptyCommentHeader)
            // 显示空评论的标题文字
            tvHeader.text = ResourceUtils.getFormattedString(R.string.newest_comment_area, 0)
            EmptyViewHolder(ad)
        } else {
            CommentViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_forum_comment_list_item, parent, false))
        }
    }

    override fun getContentViewType(position: Int): Int {
        val item = getItem(position)
        // A null item falls through to the normal comment layout, the same as any comment whose
        // extraType is not TYPE_EMPTY.
        if (item != null && item.extraType == ArticleComment.TYPE_EMPTY) {
            return R.layout.item_forum_comment_empty
        } else {
            return R.layout.item_forum_comment_list_item
        }

    }

    // 自定义创建文章视图，复用已有的 item_forum_post 布局
    override fun createPostViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_forum_post, parent, false)
        return ForumPostDetailHolder(view)
    }

    // 绑定帖子头部及广告
    override fun onBindHeader(holder: RecyclerView.ViewHolder) {
        val user = currentUser

        val currentPost = post

        // The header is bound on every bind: a new post or ad refreshes the list, and a vote
        // re-binds row 0 in place (notifyItemChanged(0); change animations are off). It stays
        // unbound while the user or the post is null.
        if (holder is ForumPostDetailHolder && user != null && currentPost != null) {
            val nativeAd = this.nativeAd
            // The listener is attached before bindPostWithAd, so it is already set during that
            // bind; onUrlClick may still be null at this point.
            holder.setVoteListener(onUrlClick);
            holder.bindPostWithAd(currentPost, user, true, nativeAd)
            
        }
    }

    override fun bindCommentViewHolder(holder: RecyclerView.ViewHolder, comment: ArticleComment, position: Int) {
        // 正常的评论绑定
        if (holder is CommentViewHolder && currentUser != null && post != null) {
            // Every comment receives the hot comment count (the detail screen's dataStartPosition),
            // not its adapter position.
            holder.bindComment(comment, currentUser, post!!, dataStartPosition)

            // The click handler is replaced on every bind, so a recycled row reports the comment
            // it now shows and not the one it held before.
            holder.itemView.setOnThrottledClick {
                onCommentClick?.invoke(comment)
            }
        }
    }

    override fun hasMoreItems(): Boolean {
        return true
    }

    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindComment(comment: ArticleComment?, mySelf: MySelf, post: ForumPost, position: Int) {
            val newestCommentItem = itemView.findViewById<ForumCommentItemView>(ViewIds.forumCommentItem)

            val commentPos = position

            // The last argument counts down from the post's total: with commentCount 50 and
            // position 3, the view receives 3 and 47.
            newestCommentItem.bind(comment, mySelf, null, commentPos, post.commentCount - position)

            val ivReplyBg = itemView.findViewById<ImageView>(ViewIds.ivReplyBg)
            // A null comment still gets this handler, but a tap on the reply background then does
            // nothing.
            ivReplyBg.setOnThrottledClick {
                if (comment != null) {
                    AppNavigator.startForumCommentReplyWithComment(this.itemView.context, comment, post)
                }
            }


        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * 广告的 ViewHolder
     */
    class NativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindNativeAd(nativeAd: NativeAdData) {
            val adView = itemView.findViewById<OmNativeAdView>(ViewIds.adView)
            if (adView != null) {
                // The ad's key becomes the row tag before the ad is passed to OmNativeAdView; if
                // the layout has no adView, the row is left untouched.
                itemView.tag = nativeAd.adKey()
                itemView.findViewById<OmNativeAdView>(ViewIds.adView).setOmNativeAdBean(nativeAd)
            }
        }
    }
}
