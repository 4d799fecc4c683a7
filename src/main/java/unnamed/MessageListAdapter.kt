/*
 * Each bind fills the row from the message and from the baby looked up in Realm by the message's
 * bid. The activity type picks a string resource that is formatted with the name of the relation
 * that acted. The unread badge shows only when notReadCount is above zero, and a throttled tap
 * opens the baby's activities.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.ui.common.BaseRealmAdapter
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import io.realm.OrderedRealmCollection

/**
 * One row per baby with new activities: the baby, what was done last and by whom, and how many are
 * unread. A tap opens the baby's activities, which count as read when that screen closes.
 */
class MessageListAdapter(
    data: OrderedRealmCollection<BabyActivityMessage>,
    private val context: Context
) : BaseRealmAdapter<BabyActivityMessage, MessageListAdapter.ViewHolder>(data, true) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_baby_activity_message, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position with no item leaves the row as it was.
        getItem(position)?.let { holder.bind(it) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(message: BabyActivityMessage) {
            // Queried on every bind; null when no baby has that id, and the row then shows the
            // placeholder and an empty name.
            val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("id", message.bid) }
            val avatar = itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarMsgListItem)
            // The placeholder is used when there is no baby or the baby has no avatar.
            baby?.avatar?.let { avatar.loadUrl(it) } ?: avatar.setActualImageResource(R.drawable.ic_placeholder_baby)
            itemView.findViewById<TextView>(ViewIds.tvNameTitleMsgListItem).text = baby?.name
            itemView.findViewById<TextView>(ViewIds.tvDescMsgListItem).text =
                ResourceUtils.getString(describe(message.activityType), message.relationShipWithBabyRelation?.getName())
            itemView.findViewById<TextView>(ViewIds.tvDateMsgListItem).text = message.getFormatDate()
            val count = itemView.findViewById<TextView>(ViewIds.tvCountMsgListItem)
            count.visibility = if (message.notReadCount > 0) View.VISIBLE else View.GONE
            // Set even when the badge is hidden, so it is correct when shown again.
            count.text = message.notReadCount.toString()
            itemView.setOnThrottledClick {
                // Nothing opens without a bid; the baby may be null here.
                message.bid?.let { AppNavigator.startBabyActivities(itemView.context, it, baby) }
            }
        }

        /**
         * Matched by value in this order, and the first equal constant wins; a null or unknown
         * type falls back to the photo string, as do types that no branch names.
         */
        private fun describe(activityType: String?): Int = when (activityType) {
            BabyActivityMessage.TYPE_COMMENT -> R.string.baby_message_comment
            BabyActivityMessage.TYPE_LIKE -> R.string.baby_message_like
            BabyActivityMessage.TYPE_RELATION -> R.string.baby_message_relation
            BabyActivityMessage.TYPE_GROWTH_RECORD -> R.string.baby_message_growth_record
            BabyActivityMessage.KIND_DAIRY -> R.string.baby_message_daily_note
            Post.KIND_VIDEO -> R.string.baby_message_video
            Post.KIND_BIG_EVENT -> R.string.baby_message_big_event
            else -> R.string.baby_message_photo
        }
    }
}
