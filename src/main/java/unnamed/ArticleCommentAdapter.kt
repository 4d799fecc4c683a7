/*
 * Shows an article's comments in a RecyclerView and turns taps on each row into reply, like or
 * open-replies actions. The base adapter asks getLayoutResId for a layout id, and
 * onCreateItemViewHolder inflates that id, which arrives as viewType. onBindViewHolder passes the
 * row's comment, the current user, the position and the article id into CommentViewHolder.bind,
 * which binds the comment view and attaches throttled click handlers. Callers set the reply and
 * like callbacks through the setters, and while a callback is null its tap does nothing.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemView
import com.onemenaapp.teflylife.R

class ArticleCommentAdapter(defaultLayoutRes: Int, private val articleId: String) : BaseRecyclerAdapter<ArticleComment, ArticleCommentAdapter.CommentViewHolder>(defaultLayoutRes) {

    private var onReplyClick: ((comment: ArticleComment, replyTo: User) -> Unit)? = null
    private var onLikeClick: ((position: Int, commentId: String) -> Unit)? = null
    /**
     * Loaded once, when the adapter is built; if it is null, onBindViewHolder binds nothing, so
     * every row stays unbound.
     */
    private val mySelf = UserHelper.instance.loadMySelf()

    fun setOnReplyClick(callback: ((comment: ArticleComment, replyTo: User) -> Unit)?) {
        onReplyClick = callback
    }

    fun setOnLikeClick(callback: ((position: Int, commentId: String) -> Unit)?) {
        onLikeClick = callback
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        // viewType carries the layout id from getLayoutResId; attachToRoot is false because the
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return CommentViewHolder(view)
    }

    fun addComment(comment: ArticleComment) {
        // Index 0 puts a newly posted comment first, and a full rebind refreshes the positions
        // that the like handlers have captured.
        dataList.add(0, comment)
        notifyDataSetChanged()
    }

    override fun getLayoutResId(position: Int) = R.layout.item_article_comment_list_item

    override fun onBindViewHolder(holder: CommentViewHolder?, aboutItem: ArticleComment?, position: Int) {
        if (mySelf != null && holder != null) {
            // Reads items[position] and not the aboutItem argument.
            holder.bind(items[position], mySelf, position, articleId, onLikeClick, onReplyClick)
        }
    }

    class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bindPosition is captured in the like handler, so it is only correct until the list
         * shifts without a rebind.
         */
        fun bind(bean: ArticleComment, myselfUser: MySelf, bindPosition: Int, articleId: String, onLikeClick: ((position: Int, commentId: String) -> Unit)?, onReplyClick: ((comment: ArticleComment, replyTo: User) -> Unit)?) {
            itemView.run {
                val itemCommentView = findViewById<ForumCommentItemView>(ViewIds.articleCommentItem).apply {
                    bind(bean, myselfUser)
                    setOnThrottledClick {
                        // Tapping the comment body replies to its author, and the tap is dropped
                        // when the comment has no user.
                        bean.user?.let { onReplyClick?.invoke(bean, it) }
                    }
                }
                itemCommentView.findViewById<ImageView>(ViewIds.ivReplyBg).setOnThrottledClick {
                    // Opens the reply list only when the comment has an id, although the id itself
                    // is not passed on.
                    bean.id?.apply {
                        AppNavigator.startCommentReplyList(context, articleId, bean, bean.comments)
                    }
                }
                itemCommentView.findViewById<LinearLayout>(ViewIds.layoutLike).setOnThrottledClick {
                    // A like is sent only for a comment that is not yet liked and has an id, and
                    // the caller gets the position so it can update that row.
                    if (!bean.liked) {
                        bean.id?.apply {
                            onLikeClick?.invoke(bindPosition, this)
                        }
                    }
                }
            }
        }
    }
}
