/*
 * Binds a list of doctor inquiries to RecyclerView rows. Each row shows a preview of the last
 * message, how long ago it was sent, the inquiry status with matching colors, and the avatar and
 * name of the other party. The adapter inflates one layout and passes each item to
 * InquiryViewHolder.bind together with the currentUserId given at construction, then wires row
 * taps to onItemClickListener. Taps on the avatar or the name open that user's forum page through
 * AppNavigator.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.ui.common.timeAgoLegacy
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

/**
 * Doctor Inquiry List adapter
 */
class DoctorInquiryAdapter(private val currentUserId: String?) :
    BaseRecyclerAdapter<DoctorInquiry, ViewHolder>(20) {

    /**
     * Java callers set this through setInquiryClickListener. While it is null, row taps do
     * nothing.
     */
    @set:JvmName("setInquiryClickListener")
    var onItemClickListener: ((inquiry: DoctorInquiry) -> Unit)? = null

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself. Every holder is an
     * InquiryViewHolder, which bindItem relies on.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_doctor_inquiry_list, parent, false)
        return InquiryViewHolder(v)
    }

    /**
     * Other holder types are left untouched. The click handler is set again on each bind so it
     * captures the current item, and it reads onItemClickListener at tap time, so a listener
     * assigned after binding still takes effect.
     */
    override fun bindItem(holder: ViewHolder, item: DoctorInquiry, position: Int) {
        if (holder is InquiryViewHolder) {
            holder.bind(item, currentUserId)
            holder.itemView.setOnThrottledClick {
                onItemClickListener?.invoke(item)
            }
        }
    }

    /**
     * Must stay the same layout that onCreateItemViewHolder inflates.
     */
    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_doctor_inquiry_list

    /**
     * Views are looked up with findViewById on every bind; no references are cached in the holder.
     */
    class InquiryViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Holders are recycled, so each branch sets the drawable, the text and the color again to
         * overwrite whatever the previous item left.
         */
        fun bind(inquiry: DoctorInquiry?, currentUserId: String?) {
            // Plain let, not ?.let, so the block also runs when kind is null. A missing inquiry,
            // last message or kind falls to the else branch and shows the unknown-kind text. Kinds
            // are compared against enum names as strings.
            inquiry?.lastMessage?.kind.let { kind ->
                if (kind == InquiryMessage.MessageKind.image.name) {
                    // The text, color and icon updates below run only when this drawable resolves
                    // to a non-null value.
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.ic_doctor_inquiry_message_pic
                    )?.apply {
                        // setCompoundDrawables draws using the drawable's own bounds, unlike the
                        // WithIntrinsicBounds variant. Without this line the icon would have zero
                        // size.
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        // The picture icon goes in the left slot when App.isLtr() is true and
                        // in the right slot otherwise; the other slot is cleared.
                        itemView.findViewById<TextView>(ViewIds.tvContent).setCompoundDrawables(
                            if (App.isLtr()) this else null, null,
                            if (App.isLtr()) null else this, null
                        )
                        itemView.findViewById<TextView>(ViewIds.tvContent)
                            .setText(R.string.message_pic)
                        itemView.findViewById<TextView>(ViewIds.tvContent).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.color_ac
                            )
                        )
                    }
                } else if (kind == InquiryMessage.MessageKind.text.name) {
                    // Removes a picture icon that a recycled row may still carry from an image
                    // message.
                    itemView.findViewById<TextView>(ViewIds.tvContent)
                        .setCompoundDrawables(null, null, null, null)
                    // A null content leaves the preview empty.
                    itemView.findViewById<TextView>(ViewIds.tvContent).text =
                        inquiry?.lastMessage?.content
                    itemView.findViewById<TextView>(ViewIds.tvContent).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_33
                        )
                    )
                } else {
                    // Any kind other than image or text, including null, ends up here.
                    itemView.findViewById<TextView>(ViewIds.tvContent)
                        .setCompoundDrawables(null, null, null, null)
                    itemView.findViewById<TextView>(ViewIds.tvContent)
                        .setText(R.string.not_know_doctor_inquiry_message_kind)
                    itemView.findViewById<TextView>(ViewIds.tvContent).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_33
                        )
                    )
                }
            }

            // Falls back to an empty string so a recycled row does not keep the previous time.
            itemView.findViewById<TextView>(ViewIds.tvCreateAt).text =
                inquiry?.lastMessage?.createAt?.let { timeAgoLegacy(it) } ?: ""

            // Any status other than the two named ones, null included, shows the "over" text.
            itemView.findViewById<TextView>(ViewIds.tvStatus).text = when {
                inquiry?.status == DoctorInquiry.InquiryStatus.is_answered.name -> ResourceUtils.getString(
                    R.string.doctor_inquiry_is_answered
                )
                inquiry?.status == DoctorInquiry.InquiryStatus.not_answered.name -> ResourceUtils.getString(
                    R.string.doctor_inquiry_not_answered
                )
                else -> ResourceUtils.getString(R.string.doctor_inquiry_over)
            }

            // Uses the same three-way split as the status text, so colors always match the label.
            // For example, not_answered gives accent-colored time and status with a white avatar
            // border.
            inquiry?.status.let {
                if (it == DoctorInquiry.InquiryStatus.is_answered.name) {
                    itemView.findViewById<TextView>(ViewIds.tvCreateAt).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorPrimaryPast
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorPrimaryPast
                        )
                    )
                    // If the avatar hierarchy has no rounding params, the border color is left
                    // unchanged.
                    itemView.findViewById<SimpleDraweeView>(ViewIds.ivInquiryUserAvatar).hierarchy.roundingParams?.setBorderColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorPrimaryPast
                        )
                    )
                } else if (it == DoctorInquiry.InquiryStatus.not_answered.name) {
                    itemView.findViewById<TextView>(ViewIds.tvCreateAt).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorAccent
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorAccent
                        )
                    )
                    itemView.findViewById<SimpleDraweeView>(ViewIds.ivInquiryUserAvatar).hierarchy.roundingParams?.setBorderColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvCreateAt).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_ac
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.tvStatus).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_64
                        )
                    )
                    // Ended or unknown statuses use muted grays for the time, the status and the
                    // border.
                    itemView.findViewById<SimpleDraweeView>(ViewIds.ivInquiryUserAvatar).hierarchy.roundingParams?.setBorderColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_64
                        )
                    )
                }
            }

            // Show the other party of the inquiry: the doctor when the current user is the patient
            val user =
                if (inquiry?.patient?.id == currentUserId)
                    // If the doctor is missing, the patient is shown instead. With patient id "7"
                    // and currentUserId "7" the doctor appears. When both the patient id and
                    // currentUserId are null they compare equal and this branch is taken too.
                    inquiry?.doctor ?: inquiry?.patient
                else inquiry?.patient ?: inquiry?.doctor
            // With a null avatar url, loadUrl is not called and the view keeps its current image.
            user?.let {
                it.avatar?.let { url ->
                    itemView.findViewById<SimpleDraweeView>(ViewIds.ivInquiryUserAvatar)
                        .loadUrl(url)
                }
            }
            // A null user or name clears the label.
            itemView.findViewById<TextView>(ViewIds.tvUserName).text = user?.name
            // Captures the user chosen in this bind. A user without an id makes the tap do
            // nothing.
            itemView.findViewById<SimpleDraweeView>(ViewIds.ivInquiryUserAvatar)
                .setOnThrottledClick {
                    user?.id?.let { userId ->
                        AppNavigator.startForumUserPage(
                            itemView.context,
                            userId
                        )
                    }
                }
            // Opens the same page as an avatar tap, under the same id check.
            itemView.findViewById<TextView>(ViewIds.tvUserName).setOnThrottledClick {
                user?.id?.let { userId ->
                    AppNavigator.startForumUserPage(
                        itemView.context,
                        userId
                    )
                }
            }
        }
    }
}
