/*
 * Lists users in a RecyclerView with an optional title header, showing avatar, name, baby or
 * pregnancy info, follower count and a follow button per row. The header row shows selectedUserId
 * as its title and headerCount in parentheses, and binds only after both are set; setHeaderCount
 * pushes a redraw of position 0. Each FollowerViewHolder routes a follow-button tap to one of the
 * two listeners held by the adapter, chosen from the user's follow flag. It hides the button on
 * the current user's own row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds.sdvFollowerAvatar
import com.meltatec.teflylife.ViewIds.tvBabyInfo
import com.meltatec.teflylife.ViewIds.tvCommonNum
import com.meltatec.teflylife.ViewIds.tvCommonTitle
import com.meltatec.teflylife.ViewIds.tvFollowState
import com.meltatec.teflylife.ViewIds.tvFollowedCount
import com.meltatec.teflylife.ViewIds.tvFollowerName
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.common.ageSinceToday
import com.meltatec.teflylife.ui.forum.bindFollowButton
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.UnitFormatter
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

class FollowerAdapter (
    layoutId:Int,
    private val currentUserId: String? = null,
    private val headerEnabled: Boolean = true
) : BaseRecyclerAdapter<User, RecyclerView.ViewHolder>(layoutId) {
    companion object {
        /**
         * Kept in the companion, so the values are shared by every FollowerAdapter instance.
         */
        private var headerLayoutId = R.layout.item_forum_common_title
        private var itemLayoutId = R.layout.item_follower
    }

    private var selectedUserId:String?=null
    private var headerCount:Int? = null
    override fun getItemLayout(position: Int): Int {
        return itemLayoutId
    }
    override fun hasHeader() = headerEnabled

    private var onUnfollowClickListener: ((String) -> Unit)? = null
    private var onFollowClickListener: ((String) -> Unit)? = null
    fun setOnUnfollowClickListener(rx: ((String) -> Unit)?) {
        onUnfollowClickListener = rx
    }
    fun setOnFollowClickListener(rx: ((String) -> Unit)?) {
        onFollowClickListener = rx
    }

    override fun updateHeaderView(holder: RecyclerView.ViewHolder?) {
        if (holder is TitleViewHolder){
            // Leaves the header as it was while either value is still null.
            holder.bind(selectedUserId ?: return, headerCount ?: return)
        }
    }

    /**
     * Does not notify the adapter, so a new id shows only when the header next binds, for instance
     * after setHeaderCount.
     */
    fun setSelectedUserId(id: String?){
        selectedUserId = id
    }

    /**
     * Delegates to the base insertItems with the page number and users unchanged.
     */
    fun addItem(page: Int, users: List<User>) = insertItems(page, users)

    fun setHeaderCount(headerCount:Int?) {
        this.headerCount = headerCount
        notifyItemChanged(0)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, item: User?, index: Int) {
        when (viewHolder) {
            is FollowerViewHolder -> {
                // Only follower rows bind here, and a null item leaves the row as recycled.
                viewHolder.bind(item ?: return,currentUserId, onUnfollowClickListener, onFollowClickListener)
            }
        }
    }

    /**
     * viewType is ignored; every non-header row uses itemLayoutId.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(itemLayoutId, parent, false)
        return FollowerViewHolder(itemView)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(headerLayoutId, parent, false)

        return TitleViewHolder(itemView)
    }


        class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(title: String, topicCount:Int) = with(itemView) {
            findViewById<TextView>(tvCommonTitle).apply {
               text =  title
            }
            findViewById<TextView>(tvCommonNum).apply {
                // The count is wrapped in parentheses, so 12 shows as (12).
                text =  "($topicCount)"
            }

        }
    }


    class FollowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(user: User, currentUserId:String?,
                 onUnfollowClickListener: ((String) -> Unit)?,
                 onFollowClickListener: ((String) -> Unit)?)=with(itemView) {
            // Falls back to the placeholder when avatar is null, so a recycled row does not keep
            // the previous user's picture.
            user.avatar?.let { avatar ->
                findViewById<SimpleDraweeView>(sdvFollowerAvatar).loadUrl(avatar)
            } ?: findViewById<SimpleDraweeView>(sdvFollowerAvatar).setActualImageResource(R.drawable.ic_placeholder_user)

            // Opens the forum user page only when the user has an id.
            findViewById<SimpleDraweeView>(sdvFollowerAvatar).setOnThrottledClick {
                user.id?.let { AppNavigator.startForumUserPage(context, it) }
            }

            findViewById<TextView>(tvFollowerName).apply {
                text =  user.name
            }
            //宝宝：宝宝/孕妈 出生/孕期
            findViewById<TextView>(tvBabyInfo).text = ""
            // tvBabyInfo was just cleared so that rows with no baby, or no usable date, show
            // nothing instead of a recycled value.
            user.baby?.let { baby ->
                if (baby.isBorn()) {
                    // For a born baby, the row shows the "baby" label and the age since today.
                    // With no parsable birthday, tvBabyInfo stays empty.
                    baby.birthDayAsLocalDate?.let { bday ->
                        findViewById<TextView>(tvBabyInfo).apply {
                            text = "${ResourceUtils.getString(R.string.baby)} ${bday.ageSinceToday()}"
                        }
                    }
                } else {
                    // Past 42 weeks only the generic pregnancy label shows, so 43 weeks gives the
                    // label while 42 weeks gets the formatted date.
                    baby.getPregnancyBabyDate()?.let { pregnancyDate ->
                        if (pregnancyDate.weeks > 42) {
                            findViewById<TextView>(tvBabyInfo).apply {
                                setText(R.string.pregnancy)
                            }


                        } else {
                            findViewById<TextView>(tvBabyInfo).apply {
                                text = PregnancyFormatter.formatPregnancyDate(pregnancyDate, false)
                            }


                        }
                    }
                }
            }

            // followedCount is passed through UnitFormatter.formatFollowers rather than shown raw.
            findViewById<TextView>(tvFollowedCount).apply {
                text =  UnitFormatter.formatFollowers(user.followedCount)
            }

            //暂时无法关注我
            if (user.id == currentUserId) {
                // A row whose id equals currentUserId hides the follow button; with currentUserId
                // null, only users with a null id hide it.
                findViewById<TextView>(tvFollowState).visibility = View.GONE
            } else {
                findViewById<TextView>(tvFollowState).visibility = View.VISIBLE
                findViewById<TextView>(tvFollowState).bindFollowButton(user)
                // A follow value of true calls onFollowClickListener and false calls
                // onUnfollowClickListener, each with the user's id; users without an id ignore the
                // tap.
                findViewById<TextView>(tvFollowState).setOnThrottledClick {
                    user.id?.let {
                        when (user.follow) {
                            true -> onFollowClickListener?.invoke(it)
                            false -> onUnfollowClickListener?.invoke(it)
                        }
                    }
                }

            }

        }
    }

}
