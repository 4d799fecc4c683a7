/*
 * Supplies InquiryMessageViewHolder with the views of an incoming (left-side) chat row, and each
 * accessor runs a fresh findViewById on itemView every time it is called, with no caching.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.ui.doctorinquiry.ImageLayout

class LeftChatViewHolder(itemView: View):InquiryMessageViewHolder(itemView) {
    override fun createAtView(): TextView = itemView.findViewById<TextView>(ViewIds.tvLeftCreateAt)
    override fun contentView(): TextView = itemView.findViewById<TextView>(ViewIds.tvLeftContent)
    override fun mediaLayout(): ImageLayout = itemView.findViewById<ImageLayout>(ViewIds.ivLeftPic)
    override fun timeContainer(): ViewGroup = itemView.findViewById<FrameLayout>(ViewIds.leftCreateAtLayout)
    override fun avatarView(): SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(ViewIds.ivLeftUserAvatar)
}
