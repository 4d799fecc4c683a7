/*
 * Displays a list of ArticleMessage records as message rows, and fills each row according to the
 * message type. onCreateViewHolder inflates one row layout and wraps it in a ViewHolder.
 * onBindViewHolder takes the item at the position and passes it to bind. For the types "comment",
 * "like" and "reply_like", bind sets which action, event and content views are visible and fills
 * in the date. It also sets a throttled click that opens either the comment reply screen or the
 * article comments screen, but only when the needed ids are present.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ArticleMessage
import com.meltatec.teflylife.ui.common.BaseRealmAdapter
import com.meltatec.teflylife.ui.common.formatWithPattern
import com.meltatec.teflylife.utils.setTextRes
import com.onemenaapp.teflylife.R
import io.realm.OrderedRealmCollection

class MessageAdapter(
    data: OrderedRealmCollection<ArticleMessage>,
    private val context: Context
) : BaseRealmAdapter<ArticleMessage, RecyclerView.ViewHolder>(data, true, true, 0) {

    /**
     * Holders of any other type, and positions for which getItem returns null, are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            getItem(position)?.let { holder.bind(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing attachToRoot as false lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_message_forum, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(articleMessage: ArticleMessage) {
            // When user is null, this call writes neither the avatar nor the name views.
            articleMessage.user?.let { user ->
                val avatar = user.avatar
                // A null avatar uses the bundled default picture instead of loading a URI.
                if (avatar != null) {
                    itemView.findViewById<SimpleDraweeView>(ViewIds.ivAvatar)
                        .setImageURI(avatar)
                } else {
                    itemView.findViewById<SimpleDraweeView>(ViewIds.ivAvatar)
                        .setActualImageResource(R.drawable.ic_user_avatar_default)
                }
                itemView.findViewById<TextView>(ViewIds.tvUserName).text = user.name
            }

            // The post image is hidden for every message type, and only the text content is set.
            itemView.findViewById<SimpleDraweeView>(ViewIds.sdvPostContent).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.tvPostContent).text = articleMessage.content

            // Each branch sets the visibility of all the action, event and content views because
            // holders are reused across positions. A type outside these three strings sets none of
            // them, and sets no date or click either.
            when (articleMessage.type) {
                "comment" -> {
                    itemView.findViewById<TextView>(ViewIds.tvCommentAction).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.ivEvent).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvEvent).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvContent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvContent).text = articleMessage.reply
                    itemView.findViewById<TextView>(ViewIds.tvDate).text =
                        articleMessage.createdAt?.formatWithPattern()
                    // The ids are read when the row is tapped. The tap only navigates if both the
                    // article id and the comment id are non-null and non-empty.
                    itemView.setOnThrottledClick {
                        val articleId = articleMessage.articleId
                        val commentId = articleMessage.commentId
                        if (!articleId.isNullOrEmpty() && !commentId.isNullOrEmpty()) {
                            AppNavigator.startCommentReply(itemView.context, articleId, commentId)
                        }
                    }
                }

                "like" -> {
                    // A like shows the liked icon and its text, and hides both the comment action
                    // and the reply content.
                    itemView.findViewById<TextView>(ViewIds.tvCommentAction).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivEvent).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.ivEvent)
                        .setImageResource(R.drawable.ic_liked)
                    itemView.findViewById<TextView>(ViewIds.tvEvent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvEvent).setTextRes(R.string.like_it)
                    itemView.findViewById<TextView>(ViewIds.tvContent).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvDate).text =
                        articleMessage.createdAt?.formatWithPattern()
                    // Only a null article id stops navigation here. An empty string is still
                    // passed to startArticleComments, unlike in the comment branches.
                    itemView.setOnThrottledClick {
                        val articleId = articleMessage.articleId
                        if (articleId != null) {
                            AppNavigator.startArticleComments(itemView.context, articleId)
                        }
                    }
                }
                "reply_like" -> {
                    // A reply like looks the same as a like, but its click opens the reply screen
                    // for the comment, as a comment's click does.
                    itemView.findViewById<TextView>(ViewIds.tvCommentAction).visibility = View.GONE
                    itemView.findViewById<ImageView>(ViewIds.ivEvent).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.ivEvent)
                        .setImageResource(R.drawable.ic_liked)
                    itemView.findViewById<TextView>(ViewIds.tvEvent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvEvent).setTextRes(R.string.like_it)
                    itemView.findViewById<TextView>(ViewIds.tvContent).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvDate).text =
                        articleMessage.createdAt?.formatWithPattern()
                    itemView.setOnThrottledClick {
                        val articleId = articleMessage.articleId
                        val commentId = articleMessage.commentId
                        if (!articleId.isNullOrEmpty() && !commentId.isNullOrEmpty()) {
                            AppNavigator.startCommentReply(itemView.context, articleId, commentId)
                        }
                    }
                }
            }
        }
    }
}
