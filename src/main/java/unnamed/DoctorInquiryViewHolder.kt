/*
 * Fills one recycled list row with a doctor inquiry: the patient's avatar, name, relative creation
 * time, text and photos, then the answering doctor's block. Each bind looks its views up by id and
 * writes the inquiry's values into them. The doctor block is shown only when the inquiry has a
 * doctor. The doctor's avatar and name become links to that doctor's forum page only when the
 * doctor has an id.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.ui.common.timeAgoLegacy
import com.meltatec.teflylife.ui.forum.wiget.ForumPostPhotoView
import com.meltatec.teflylife.utils.loadUrl

class DoctorInquiryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(doctorInquiry: DoctorInquiry) {
        val userAvatar = itemView.findViewById<SimpleDraweeView>(ViewIds.ivInquiryUserAvatar)
        val patientAvatar = doctorInquiry.patient?.avatar
        if (patientAvatar != null) {
            userAvatar.loadUrl(patientAvatar)
        } else {
            // Clearing the image explicitly when there is no patient avatar keeps a recycled row
            // from showing the previous patient's picture.
            userAvatar.setImageURI(null as String?)
        }

        // Closed inquiries (status equal to the name of over) get 15 dp of top padding and every
        // other status gets 51 dp, converted to pixels for this row's context.
        val paddingTop = if (doctorInquiry.status == DoctorInquiry.InquiryStatus.over.name) 15f else 51f
        itemView.setPadding(
            itemView.paddingLeft,
            dpToPx(itemView.context, paddingTop).toInt(),
            itemView.paddingRight,
            itemView.paddingBottom,
        )

        itemView.findViewById<TextView>(ViewIds.tvUserName).text = doctorInquiry.patient?.name
        itemView.findViewById<TextView>(ViewIds.tvCreateAt).text =
            doctorInquiry.createAt?.let { timeAgoLegacy(it) }
        itemView.findViewById<TextView>(ViewIds.tvContent).text = doctorInquiry.content
        itemView.findViewById<ForumPostPhotoView>(ViewIds.inquiryPhotoView).bindInquiry(doctorInquiry)

        // The Group shows or hides all the doctor views together, depending on whether the inquiry
        // has a doctor.
        itemView.findViewById<Group>(ViewIds.doctorContainer)
            .setVisibleOrGone { doctorInquiry.doctor != null }

        doctorInquiry.doctor?.avatar?.let {
            val doctorAvatar = itemView.findViewById<SimpleDraweeView>(ViewIds.ivDoctorAvatar)
            doctorAvatar.loadUrl(it)
        }
        itemView.findViewById<TextView>(ViewIds.tvDoctorName).text = doctorInquiry.doctor?.name
        itemView.findViewById<TextView>(ViewIds.tvRoleName).text = doctorInquiry.doctor?.roleName
        // Listeners are attached only when the doctor has an id; both the avatar and the name open
        // the same forum user page, with throttled clicks.
        doctorInquiry.doctor?.id?.let { doctorId ->
            itemView.findViewById<SimpleDraweeView>(ViewIds.ivDoctorAvatar)
                .setOnThrottledClick { AppNavigator.startForumUserPage(itemView.context, doctorId) }
            itemView.findViewById<TextView>(ViewIds.tvDoctorName)
                .setOnThrottledClick { AppNavigator.startForumUserPage(itemView.context, doctorId) }
        }
    }

}
