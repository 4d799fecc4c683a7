/*
 * Binds forum notification messages from a Realm ordered collection into rows built from one
 * layout, with each row's look and tap target chosen by the message's type string. The adapter
 * resolves the item for a position and hands it to the holder's bind, which resets the shared
 * event views and the click listener and then runs one branch per type. Several branches share
 * bindPostMedia, which picks an image or a text preview of the related post. Taps go through
 * setOnThrottledClick to AppNavigator screens, keyed by the message's postId, commentId or user
 * id.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds.ivAvatar
import com.meltatec.teflylife.ViewIds.ivEvent
import com.meltatec.teflylife.ViewIds.sdvPostContent
import com.meltatec.teflylife.ViewIds.tvCommentAction
import com.meltatec.teflylife.ViewIds.tvContent
import com.meltatec.teflylife.ViewIds.tvDate
import com.meltatec.teflylife.ViewIds.tvEvent
import com.meltatec.teflylife.ViewIds.tvEventSuffix
import com.meltatec.teflylife.ViewIds.tvPostContent
import com.meltatec.teflylife.ViewIds.tvUserName
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.ui.common.BaseRealmAdapter
import com.meltatec.teflylife.ui.common.formatWithPattern
import com.meltatec.teflylife.utils.loadUrl
import com.meltatec.teflylife.utils.setTextIfNotNull
import com.meltatec.teflylife.utils.setTextRes
import com.onemenaapp.teflylife.R
import io.realm.OrderedRealmCollection

/**
 * The collection and the flag go straight to BaseRealmAdapter. The adapter keeps no state of its
 * own, and every row uses item_message_forum, so it has no viewType handling.
 */
class ForumMessageAdapter(
    data: OrderedRealmCollection<ForumMessage>
) : BaseRealmAdapter<ForumMessage, ForumMessageAdapter.MessageViewHolder>(data, true) {
    /**
     * If getData() returns null or the element at the position is null, bind is skipped, so the
     * recycled row keeps whatever the previous item drew into it.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        getData()?.get(position)?.let { message ->
            holder.bind(message)
        }
    }

    /**
     * The parent is passed so the layout's params are resolved against the RecyclerView, and
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_forum, parent, false)
        )
    }

    /**
     * Child views are looked up with findViewById on every bind rather than cached. All rows share
     * the same layout, so every id used below exists in every row.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Labels shown for the vote option index stored in the message content
        private val voteLabels = arrayOf("A", "B", "C", "D", "E")

        // Shows the post's video thumbnail or first photo, falling back to its text
        private fun bindPostMedia(message: ForumMessage) {
            // A video needs both KIND_VIDEO and a non-empty thumbnail. For example, a video
            // message whose postVideoThumb is "" fails this test, fails the photo test because its
            // kind differs, and ends up as the text preview.
            if (message.kind == ForumPost.KIND_VIDEO && !message.postVideoThumb.isNullOrEmpty()) {
                with(itemView) {
                    // Both visibilities are set in each branch because a recycled row may have
                    // shown the other preview for its previous item.
                    findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.VISIBLE
                    findViewById<TextView>(tvPostContent).visibility = View.GONE

                    // The shadow overlay marks the thumbnail as a video. The photo branch clears
                    // it to null, so a row reused from a video message does not keep the overlay
                    // on a plain photo.
                    findViewById<SimpleDraweeView>(sdvPostContent).hierarchy.setOverlayImage(
                        ContextCompat.getDrawable(context, R.drawable.ic_video_shadow)
                    )
                    // The String overload of setImageURI parses the thumbnail address into a Uri
                    // before Fresco loads it.
                    findViewById<SimpleDraweeView>(sdvPostContent).setImageURI(message.postVideoThumb)
                }
            } else if (message.kind == ForumPost.KIND_PHOTO && !message.postFirstPhotoUrl.isNullOrEmpty()) {
                with(itemView) {
                    findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.VISIBLE
                    findViewById<TextView>(tvPostContent).visibility = View.GONE

                    // Clearing the overlay is what keeps photo rows free of the video shadow after
                    // recycling.
                    findViewById<SimpleDraweeView>(sdvPostContent).hierarchy.setOverlayImage(
                        null
                    )
                    findViewById<SimpleDraweeView>(sdvPostContent).setImageURI(message.postFirstPhotoUrl)
                }
            } else {
                // Reached when the kind is neither video nor photo, or when the matching image
                // address is null or empty.
                with(itemView) {
                    findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                    findViewById<TextView>(tvPostContent).setTextIfNotNull(message.postContent)
                }
            }
        }

        /**
         * Rows are recycled, so each type branch sets the visibility of the views it uses. Only
         * tvEvent, ivEvent, tvEventSuffix and the row's click are reset for every type before the
         * branch runs.
         */
        fun bind(forumMessage: ForumMessage) {
            with(itemView) {
                // For "recommend", the user avatar and name are skipped because that branch sets
                // the official avatar and app name. The "remove", "move", "set_on_top" and
                // "user_banned" branches still load the user here and then overwrite both views.
                if (forumMessage.type != "recommend") {
                    // If the user or the avatar is null, the safe-call chain yields null and the
                    // elvis sets the placeholder image instead.
                    forumMessage.user?.avatar?.let {
                        findViewById<SimpleDraweeView>(ivAvatar).loadUrl(it)
                    } ?: findViewById<SimpleDraweeView>(ivAvatar).setActualImageResource(R.drawable.ic_placeholder_user)
                    // A null user or name sets null text, which TextView shows as empty, so a
                    // recycled row's old name is cleared.
                    findViewById<TextView>(tvUserName).text = forumMessage.user?.name
                }
                // A null createdAt likewise clears the date rather than keeping the previous row's
                // date.
                findViewById<TextView>(tvDate).text = forumMessage.createdAt?.formatWithPattern()
                findViewById<TextView>(tvEvent).visibility = View.GONE
                findViewById<ImageView>(ivEvent).visibility = View.GONE
                findViewById<TextView>(tvEventSuffix).visibility = View.GONE
                // The branches for "recommend", "remove", "user_banned" and unknown types install
                // no listener, so after this reset a tap on those rows does nothing.
                setOnClickListener(null)
                // The match is on exact strings. A null or unrecognised type falls to the else
                // branch.
                when (forumMessage.type) {
                    "recommend" -> {
                        with(itemView) {
                            // The official avatar and the app name replace the author, whose data
                            // was skipped above for this type.
                            findViewById<SimpleDraweeView>(ivAvatar)
                                .setActualImageResource(R.drawable.ic_offcial_avatar)
                            findViewById<TextView>(tvUserName).setText(
                                R.string.app_name
                            )

                            findViewById<TextView>(tvCommentAction).visibility = View.GONE

                            // tvContent is made visible explicitly because other types, such as
                            // the like branches, hide it on the same recycled view.
                            findViewById<TextView>(tvContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvContent).setText(R.string.post_recommended_message)

                            // The post preview follows the fixed recommendation text, so the row
                            // shows which post was recommended.
                            bindPostMedia(forumMessage)
                        }
                    }
                    "like_post" -> {
                        with(itemView) {
                            // Like rows replace the comment line and content with the liked icon.
                            // The row's text comes only from the post preview that follows.
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.GONE
                            findViewById<ImageView>(ivEvent).visibility = View.VISIBLE
                            findViewById<TextView>(tvEvent).setTextRes(R.string.like_it)
                            findViewById<ImageView>(ivEvent).setImageResource(R.drawable.ic_liked)
                            bindPostMedia(forumMessage)

                            // A null postId makes the tap a no-op. Otherwise the post opens
                            // through openForumPost with the flag true, unlike the other types,
                            // which use startForumPostDetail.
                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    AppNavigator.openForumPost(
                                        context,
                                        it,
                                        true
                                    )
                                }
                            }
                        }
                    }
                    "like_comment" -> {
                        with(itemView) {
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.GONE
                            findViewById<ImageView>(ivEvent).visibility = View.VISIBLE
                            findViewById<TextView>(tvEvent).setTextRes(R.string.like_it)
                            findViewById<ImageView>(ivEvent).setImageResource(R.drawable.ic_liked)
                            // A liked comment shows the comment text as the preview instead of
                            // post media, so the image view is hidden and tvPostContent is forced
                            // visible.
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvPostContent).visibility = View.VISIBLE
                            // Direct assignment means a null content empties the view, unlike
                            // setTextIfNotNull used elsewhere.
                            findViewById<TextView>(tvPostContent).text = forumMessage.content

                            // Opens the post detail with hot comments shown, keyed by postId.
                            // Nothing happens when postId is null.
                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    AppNavigator.startForumPostDetail(
                                        context,
                                        it,
                                        showHotComments = true
                                    )
                                }
                            }
                        }
                    }
                    "comment" -> {
                        with(itemView) {
                            // The comment text goes in tvContent, and bindPostMedia then shows the
                            // commented post beneath it.
                            findViewById<TextView>(tvCommentAction).setTextRes(R.string.commented)
                            findViewById<TextView>(tvContent).setTextIfNotNull(forumMessage.content)
                            bindPostMedia(forumMessage)

                            // Same navigation as a liked comment: post detail with hot comments,
                            // skipped when postId is null.
                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    AppNavigator.startForumPostDetail(
                                        context,
                                        it,
                                        showHotComments = true
                                    )
                                }
                            }
                        }
                    }
                    "reply_reply" -> {
                        with(itemView) {
                            // Reply rows never show post media. The reply goes in tvContent and
                            // the message content in tvPostContent.
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvCommentAction).setTextRes(R.string.replied)
                            findViewById<TextView>(tvContent).setTextIfNotNull(forumMessage.reply)
                            findViewById<TextView>(tvPostContent).setTextIfNotNull(forumMessage.content)

                            setOnThrottledClick {
                                // The tap needs a commentId. A ForumPost carrying only the postId,
                                // which may be null, is built so the reply screen gets its post
                                // alongside the comment id.
                                forumMessage.commentId?.let {
                                    val post = ForumPost().apply {
                                        id = forumMessage.postId
                                    }
                                    forumMessage.commentId?.let {
                                        AppNavigator.startForumCommentReplyWithPost(
                                            context,
                                            it,
                                            post,
                                            showHotComments = true
                                        )
                                    }
                                }
                            }
                        }
                    }
                    "comment_reply" -> {
                        // Same layout as "reply_reply": no image, the reply as the main text and
                        // the content as the preview.
                        with(itemView) {
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvCommentAction).setTextRes(R.string.replied)
                            findViewById<TextView>(tvContent).setTextIfNotNull(forumMessage.reply)
                            findViewById<TextView>(tvPostContent).setTextIfNotNull(forumMessage.content)

                            setOnThrottledClick {
                                // Without a commentId the tap does nothing. The post passed on
                                // holds only the id copied from postId.
                                forumMessage.commentId?.let {
                                    val post = ForumPost().apply {
                                        id = forumMessage.postId
                                    }
                                    AppNavigator.startForumCommentReplyWithPost(
                                        context,
                                        it,
                                        post,
                                        showHotComments = true
                                    )
                                }
                            }
                        }
                    }
                    "like_reply" -> {
                        // Like the liked-comment row, but the preview shows the reply text rather
                        // than the content.
                        with(itemView) {
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.GONE
                            findViewById<ImageView>(ivEvent).visibility = View.VISIBLE
                            findViewById<TextView>(tvEvent).setTextRes(R.string.like_it)
                            findViewById<ImageView>(ivEvent).setImageResource(R.drawable.ic_liked)
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvPostContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvPostContent).text = forumMessage.reply

                            // Navigation runs only when both postId and commentId are non-null.
                            // The inner it is the commentId passed as the reply screen's comment
                            // argument.
                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    val post = ForumPost().apply {
                                        id = forumMessage.postId
                                    }
                                    forumMessage.commentId?.let {
                                        AppNavigator.startForumCommentReplyWithPost(
                                            context,
                                            it,
                                            post,
                                            showHotComments = true
                                        )
                                    }
                                }
                            }
                        }
                    }
                    "favorite" -> {
                        with(itemView) {
                            // Favorite rows hide both post previews, leaving only the event icon
                            // and the favorite text.
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.GONE
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvPostContent).visibility = View.GONE
                            findViewById<ImageView>(ivEvent).visibility = View.VISIBLE
                            findViewById<TextView>(tvEvent).setTextRes(R.string.favorite_your_post)
                            findViewById<ImageView>(ivEvent).setImageResource(R.drawable.ic_favorited)

                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    // Called without showHotComments, so the detail screen uses
                                    // whatever default AppNavigator declares.
                                    AppNavigator.startForumPostDetail(context, it)
                                }
                            }
                        }
                    }
                    "vote" -> {
                        with(itemView) {
                            // Vote is the only type that shows tvEvent and tvEventSuffix, and it
                            // hides ivEvent.
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.GONE
                            findViewById<ImageView>(ivEvent).visibility = View.GONE
                            findViewById<TextView>(tvEvent).visibility = View.VISIBLE
                            findViewById<TextView>(tvEventSuffix).visibility = View.VISIBLE

                            findViewById<TextView>(tvEvent).setTextRes(R.string.voted)
                            // content must be a decimal option index from 0 to 4. For example, "2"
                            // becomes 2 and shows "C". toInt throws NumberFormatException on other
                            // text, and an index above 4 falls outside voteLabels.
                            forumMessage.content?.toInt()?.let {
                                findViewById<TextView>(tvEventSuffix).text = voteLabels[it]
                            }

                            // The voted post's preview sits under the "voted C" line.
                            bindPostMedia(forumMessage)

                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    AppNavigator.startForumPostDetail(
                                        context,
                                        it,
                                        showHotComments = true
                                    )
                                }
                            }
                        }
                    }
                    "follow" -> {
                        with(itemView) {
                            // Follow rows carry no post, so both previews are hidden and only the
                            // icon and text remain.
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.GONE
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvPostContent).visibility = View.GONE
                            findViewById<ImageView>(ivEvent).visibility = View.VISIBLE
                            findViewById<TextView>(tvEvent).setTextRes(R.string.followed_you)
                            findViewById<ImageView>(ivEvent).setImageResource(R.drawable.ic_followed)

                            // The tap opens the profile of the message's user, and does nothing
                            // when the user or its id is null.
                            setOnThrottledClick {
                                forumMessage.user?.id?.let {
                                    AppNavigator.startForumUserPage(context, it)
                                }
                            }
                        }
                    }
                    "remove" -> {
                        with(itemView) {
                            // The moderator notice for a removed item shows as the app itself,
                            // with the server-supplied content as the text.
                            findViewById<SimpleDraweeView>(ivAvatar)
                                .setActualImageResource(R.drawable.ic_offcial_avatar)
                            findViewById<TextView>(tvUserName).setText(R.string.app_name)

                            findViewById<TextView>(tvCommentAction).visibility = View.GONE

                            findViewById<TextView>(tvContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvContent).text =
                                forumMessage.content

                            // Both previews are hidden and no listener is set, so the row shows
                            // the notice only and cannot be tapped.
                            findViewById<TextView>(tvPostContent).visibility = View.GONE
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                        }
                    }
                    "move" -> {
                        // Like "remove", but the moved post is still previewed and a tap opens its
                        // detail.
                        with(itemView) {
                            findViewById<SimpleDraweeView>(ivAvatar)
                                .setActualImageResource(R.drawable.ic_offcial_avatar)
                            findViewById<TextView>(tvUserName).setText(R.string.app_name)

                            findViewById<TextView>(tvCommentAction).visibility = View.GONE

                            findViewById<TextView>(tvContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvContent).text =
                                forumMessage.content

                            bindPostMedia(forumMessage)

                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    AppNavigator.startForumPostDetail(context, it)
                                }
                            }
                        }
                    }
                    "set_on_top" -> {
                        // Same as "move": an official notice with the post preview, and a tap
                        // opens the post.
                        with(itemView) {
                            findViewById<SimpleDraweeView>(ivAvatar)
                                .setActualImageResource(R.drawable.ic_offcial_avatar)
                            findViewById<TextView>(tvUserName).setText(R.string.app_name)

                            findViewById<TextView>(tvCommentAction).visibility = View.GONE

                            findViewById<TextView>(tvContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvContent).text = forumMessage.content

                            bindPostMedia(forumMessage)

                            setOnThrottledClick {
                                forumMessage.postId?.let {
                                    AppNavigator.startForumPostDetail(context, it)
                                }
                            }
                        }
                    }
                    "user_banned" -> {
                        // Same as "remove": an official notice with no preview and no tap action.
                        with(itemView) {
                            findViewById<SimpleDraweeView>(ivAvatar)
                                .setActualImageResource(R.drawable.ic_offcial_avatar)
                            findViewById<TextView>(tvUserName).setText(R.string.app_name)

                            findViewById<TextView>(tvCommentAction).visibility = View.GONE

                            findViewById<TextView>(tvContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvContent).text =
                                forumMessage.content

                            findViewById<TextView>(tvPostContent).visibility = View.GONE
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                        }
                    }
                    else -> {
                        // Unknown types get a fixed notice, with every optional section hidden so
                        // no stale content from a recycled row stays visible.
                        with(itemView) {
                            findViewById<TextView>(tvCommentAction).visibility = View.GONE
                            findViewById<SimpleDraweeView>(sdvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvPostContent).visibility = View.GONE
                            findViewById<TextView>(tvContent).visibility = View.VISIBLE
                            findViewById<TextView>(tvContent).setText(R.string.unknown_message_type)
                        }
                    }
                }
            }
        }
    }
}
