/*
 * Shows a nullable, mutable list of article comments in a RecyclerView, each row drawn by a
 * ForumCommentItemView from one item layout. The current user is loaded once, when the adapter is
 * created. Each bind passes that user and selectedComment to the row, and a click on a row hands
 * its comment to the supplied listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ArticleComment
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.ui.forum.forumitemview.ForumCommentItemView
import com.onemenaapp.teflylife.R

class CommentAdapter(
    var comments: MutableList<ArticleComment>?,
    private val itemClickListener: (comment: ArticleComment?) -> Unit
) :
    RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {
    /**
     * Rows pick up a changed value only when they are rebound, so callers must notify the adapter
     * after setting it.
     */
    var selectedComment: ArticleComment? = null
    /**
     * Read once at construction; a user who signs in later is not seen by this adapter instance.
     */
    private val currentUser: MySelf? = UserHelper.instance.loadMySelf()
    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return comments?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_forum_reply_list_item, parent, false)
        return CommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        // getOrNull gives null for an out-of-range position, and that null is passed on to the row
        // and the click listener.
        val comment = comments?.getOrNull(position)
        // With no loaded user, the row's content is not rebound, but it still gets a click
        // listener.
        currentUser?.let { mySelf ->
            holder.bind(comment, selectedComment, mySelf)
        }
        holder.itemView?.setOnThrottledClick {
            itemClickListener(comment)
        }
    }

    class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(comment: ArticleComment?, selectComment: ArticleComment?, mySelf: MySelf) {
            itemView.findViewById<ForumCommentItemView>(ViewIds.forumCommentReplyItem).bind(
                comment,
                mySelf,
                selectComment
            )
        }
    }
}
