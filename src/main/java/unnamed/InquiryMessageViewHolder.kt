/*
 * Binds one inquiry message into views supplied by a subclass through five abstract accessors,
 * which bind calls again each time it uses a view. The creation time shows only when the message
 * asks for it and the formatted text is non-empty. The avatar loads from its URL or falls back to
 * a default image. The message kind chooses between the text view and the image layout.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.base.Navigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.ui.doctorinquiry.ImageLayout
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

abstract class InquiryMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(message: InquiryMessage?, isMine: Boolean, list: List<InquiryMessage>) {
        val atView = createAtView()
        // Text is set even when the time container ends up hidden; a null message sets null.
        atView.text = message?.formatCreateAt
        timeContainer().setVisibleOrGone {
            message != null && message.isShowCreateAt && !message.formatCreateAt.isNullOrEmpty()
        }

        message?.user?.avatar?.let {
            avatarView().loadUrl(it)
        } ?: run {
            avatarView().setActualImageResource(R.drawable.ic_user_avatar_default)
        }
        // Tapping the avatar opens the user's page when the message has a user id
        message?.user?.id?.let { userId ->
            avatarView().setOnThrottledClick {
                Navigator.startForumUserPage(itemView.context, userId)
            }
        }

        // A null message leaves contentView visible and mediaLayout gone, since null never equals
        // the image kind name.
        contentView().setVisibleOrGone {
            message?.kind != InquiryMessage.MessageKind.image.name
        }
        mediaLayout().setVisibleOrGone {
            message?.kind == InquiryMessage.MessageKind.image.name
        }

        if (message?.kind == InquiryMessage.MessageKind.text.name) {
            contentView().text = message?.content
        } else if (message?.kind == InquiryMessage.MessageKind.image.name) {
            // An image message with no media returns here, after the visibility toggles above have
            // already run.
            val media = message?.media ?: return
            mediaLayout().bindMedia(media, isMine, list)
        } else {
            // Any other kind, including a null message, shows the unknown-kind string.
            contentView().setText(R.string.not_know_doctor_inquiry_message_kind)
        }

    }

    abstract fun createAtView(): TextView

    abstract fun contentView(): TextView

    abstract fun mediaLayout(): ImageLayout

    abstract fun timeContainer(): ViewGroup

    abstract fun avatarView(): SimpleDraweeView
}
