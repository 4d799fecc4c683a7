/*
 * Supplies the right-side chat message layout to InquiryMessageViewHolder, with each accessor
 * override returning the matching right-side view by ID. Every call runs a fresh findViewById
 * lookup on itemView, so nothing is cached between calls.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.ui.doctorinquiry.ImageLayout

class ChatRightViewHolder(view: View) : InquiryMessageViewHolder(view) {
    override fun createAtView(): TextView {
        return itemView.findViewById(ViewIds.tvRightCreateAt)
    }

    override fun contentView(): TextView {
        return itemView.findViewById(ViewIds.tvRightContent)
    }

    override fun mediaLayout(): ImageLayout {
        return itemView.findViewById(ViewIds.ivRightPic)
    }

    /**
     * The container is looked up as a FrameLayout and returned as a ViewGroup.
     */
    override fun timeContainer(): ViewGroup {
        return itemView.findViewById<FrameLayout>(ViewIds.rightCreateAtLayout)
    }

    override fun avatarView(): SimpleDraweeView {
        return itemView.findViewById(ViewIds.ivRightUserAvatar)
    }
}
