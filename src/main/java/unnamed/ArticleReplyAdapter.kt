/*
 * Binds a RecyclerView list of replies under one article comment, each row drawn by a
 * ForumCommentItemView found in the row layout. The hosting screen sets the parent comment and the
 * user and like callbacks before binding. onBindViewHolder hands them, with the signed-in user, to
 * ArticleReplyViewHolder.bind, which wires the row's clicks. addComment appends one reply and
 * redraws the whole list.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds.articleCommentReplyItem
import com.meltatec.teflylife.ViewIds.layoutLike
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemView
import com.onemenaapp.teflylife.R

class ArticleReplyAdapter(layoutId:Int): BaseRecyclerAdapter<ArticleComment, ArticleReplyAdapter.ArticleReplyViewHolder>(
    layoutId) {
    /**
     * Loaded once when the adapter is built; while it is null, onBindViewHolder returns early and
     * no row is bound.
     */
    private val mySelf: MySelf?  = UserHelper.getInstance().loadMySelf()
    private var parentComment: ArticleComment? = null
    private var onUserClickListener: ((User) -> Unit)? = null
    private var onLikeClickListener: ((Int, String) -> Unit)? = null
    override fun getItemLayout(position: Int): Int {
        return R.layout.item_article_reply_list_item
    }

    fun setParentComment(comment: ArticleComment?) {
        parentComment = comment
    }

    fun setOnUserClickListener(rx: ((User) -> Unit)?) {
        onUserClickListener = rx
    }
    fun setOnLikeClickListener(sx: ((Int, String) -> Unit)?) {
        onLikeClickListener = sx
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ArticleReplyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return ArticleReplyViewHolder(itemView)
    }

    /**
     * Redraws every row rather than only the new last position, so all rows re-bind with the
     * current listeners.
     */
    fun addComment(comment: ArticleComment){
        items.add(comment)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        vh: ArticleReplyViewHolder?,
        item: ArticleComment?,
        index: Int
    ) {
        val mySelf = mySelf ?: return
        vh?.bind(list[index],parentComment,mySelf,index,onLikeClickListener, onUserClickListener)


    }

    class ArticleReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(comment: ArticleComment, parentComment: ArticleComment?, mySelf:MySelf, position: Int, onLikeClickListener: ((Int, String) -> Unit)?,
                 onUserClickListener: ((User) -> Unit)?) = with(itemView) {
            findViewById<ForumCommentItemView>(articleCommentReplyItem).run {
                bind(comment,mySelf,parentComment)
                bind(comment, mySelf)
                // A tap on the row body reports the reply's author, and nothing happens when the
                // reply has no user.
                setOnThrottledClick {
                    comment.user?.let { onUserClickListener?.invoke(it) }
                }
                with(findViewById<LinearLayout>(layoutLike)) {
                    setOnThrottledClick {
                        // Likes fire only for replies not yet liked and with an id; the callback
                        // gets the adapter position and the reply id, so the third row reports
                        // position 2.
                        if (!comment.liked) {
                            comment.id?.let { id -> onLikeClickListener?.invoke(position, id) }
                        }
                    }
                }
            }
        }
    }


}
