/*
 * Shows a baby's family members in a RecyclerView: a header row at position 0 with the mother on
 * the left and the father on the right, followed by one row for each entry of the relations'
 * parents list. The baby and the record from UserHelper.loadMySelf are read once when the adapter
 * is built. Callers push later data in through updateParents, reloadBaby and updateInvitationCode,
 * and each of these ends with a full notifyDataSetChanged. Each slot either offers an invitation
 * for a missing member or shows that member's avatar, visit count and last visit, and tapping a
 * shown member opens the edit screen for a result. When a tapped member is flagged new, the flag
 * is cleared in the stored ParentState and a ParentStateEvent is posted on the RxBus tag
 * refresh_parent_state_in_group.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyRelations
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.ParentState
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.relationShipWithBaby
import com.meltatec.teflylife.ui.common.ParentType
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.common.defaultAvatarRes
import com.meltatec.teflylife.ui.common.displayText
import com.meltatec.teflylife.ui.invitation.ParentStateEvent
import com.meltatec.teflylife.ui.invitation.ParentsGroupActivity
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.UnitFormatter
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R

class ParentsAdapter(
    private val context: Context,
    private val babyId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looked up by id once at construction and replaced only by reloadBaby. It stays null if no
     * Baby matches, and then the header's edit taps do nothing.
     */
    private var baby: Baby? = RealmHelper.queryFirst(Baby()) { qb -> qb.equalTo("id", babyId) }
    /**
     * Loaded once. While it is null, onBindViewHolder binds no row at all, so inflated rows keep
     * their layout defaults.
     */
    private val mySelf: MySelf? = UserHelper.getInstance().loadMySelf()
    /**
     * Source of the header's father and mother and of the list rows. While its parents list is
     * null, getItemCount reports zero, which hides the header row as well.
     */
    private val relations = BabyRelations()

    /**
     * Set to the bind-time position of the last tapped invited list row.
     */
    private var selectedPosition = 0

    /**
     * The view type is the layout resource id itself (see getItemViewType), so it can pick the
     * layout directly. Any type other than the header layout gets a list row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_top_parents -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_top_parents, parent, false)
                TopParentsViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_list_parents, parent, false)
                ParentViewHolder(itemView)
            }
        }
    }

    /**
     * Re-reads the Baby by the same id so that values saved elsewhere show up, then rebinds every
     * row. The header's click handlers pick up the new instance on their next bind.
     */
    fun reloadBaby() {
        baby = RealmHelper.queryFirst(Baby()) { qb -> qb.equalTo("id", babyId) }
        notifyDataSetChanged()
    }

    /**
     * After the users go into BabyRelations, the item count and the header's father and mother are
     * all read from relations on the redraw.
     */
    fun updateParents(users: List<User>) {
        this.relations.refreshRelations(users)
        notifyDataSetChanged()
    }

    /**
     * Position 0 is the header, so list rows read parents[position - 1]; for example, position 3
     * shows parents[2]. Nothing is bound while mySelf is null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is ParentViewHolder && mySelf != null -> {
            // Returns without binding if the list is null, although getItemCount already reports
            // zero items in that case.
            val parents = relations.parents ?: return
            holder.bind(parents[position - 1], babyId, position, mySelf, context)
        }

        holder is TopParentsViewHolder && mySelf != null -> {
            // TopParentsViewHolder is a nested class, not an inner one, so the adapter passes its
            // own state to it explicitly.
            holder.bind(relations.father, relations.mother, baby, mySelf, context, this@ParentsAdapter)
        }
        }
    }

    /**
     * Writes the code onto the cached Baby and persists it with RealmHelper.save. When baby is
     * null, only the redraw happens.
     */
    fun updateInvitationCode(invitationCode: String) {
        baby?.invitationCode = invitationCode
        baby?.let { RealmHelper.save(it) }
        notifyDataSetChanged()
    }

    /**
     * One extra slot is added for the header, so three parents give four items.
     */
    override fun getItemCount(): Int {
        return if (relations.parents != null) {
            relations.parents!!.size + 1
        } else {
            0 // Handle the case where parents list is null
        }
    }

    // Determine the type of the item at the specified position
    override fun getItemViewType(position: Int): Int {
        // Use different layouts based on the position
        return if (position == 0) {
            // First item, use the top layout
            R.layout.item_top_parents
        } else {
            // Other items, use the list layout
            R.layout.item_list_parents
        }
    }

    /**
     * Rows are recycled, so each branch sets the check icon, the invite button, the me flag and
     * the row click again, overwriting what an earlier user left on the reused view.
     */
    inner class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(user: User?, babyId: String, position: Int, mySelf: MySelf, context: Context) {
            user?.let {
                // A user who is not invited shows as an open slot: relation name, invite text, the
                // relation's default avatar, and a button that logs invite_family_all and starts
                // the invitation with ParentType.other.
                if (!user.isInvited) {
                    itemView.findViewById<ImageView>(ViewIds.ivCheckItem).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tvNameRelation).text = user.relationShipWithBaby.displayName
                    itemView.findViewById<TextView>(ViewIds.tvVisitMsg).text =
                        ResourceUtils.getString(R.string.invite_parents_in_family)
                    // Replaces any edit click that an invited user left on this recycled view, so
                    // tapping the row itself does nothing.
                    itemView.setOnClickListener { }
                    itemView.findViewById<TextView>(ViewIds.tvInviteParent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvInviteParent).setOnClickListener {
                        AnalyticsTracker.logEventWithArguments(
                            context, AnalyticsEvent.invite_family_all,
                            Argument("type", "2")
                        )
                        AppNavigator.startSendInvitation(context, babyId, ParentType.other.value)
                    }
                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarRelation).setActualImageResource(
                        user.relationShipWithBaby.avatarRes
                    )
                    itemView.findViewById<TextView>(ViewIds.tvFlagMe).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(ViewIds.ivCheckItem).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvInviteParent).visibility = View.GONE
                    // Update UI elements based on user data
                    itemView.findViewById<TextView>(ViewIds.tvVisitMsg).text = ""
                    // A remote avatar takes priority; without one, the relation's default drawable
                    // is shown.
                    val avatar = user.avatar
                    if (avatar != null) {
                        loadUrl(itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarRelation), avatar)
                    } else {
                        itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarRelation).setActualImageResource(
                            user.relationShipWithBaby.avatarRes
                        )
                    }

                    itemView.findViewById<TextView>(ViewIds.tvNameRelation).text =
                        user.relationShipWithBaby.displayName
                    // The visit line is the visit_count string filled with
                    // formatTimes(visitCount), then a space, then lastVisitTimeStr.
                    val text =
                        ResourceUtils.getFormattedString(R.string.visit_count, UnitFormatter.formatTimes(context, user.visitCount))
                    itemView.findViewById<TextView>(ViewIds.tvVisitMsg).text = "$text " + user.lastVisitTimeStr

                    // position is captured at bind time, so both selectedPosition and the posted
                    // event use the position this row had when it was last bound.
                    itemView.setOnClickListener {
                        selectedPosition = position

                        // context must be an Activity, because the cast throws otherwise. The edit
                        // screen is started for a result under ParentsGroupActivity's request
                        // code.
                        AppNavigator.startEditParentInfo(
                            context as Activity,
                            user,
                            babyId,
                            ParentsGroupActivity.getRequestCode()
                        )

                        // The new flag is cleared both in the persisted ParentState row for this
                        // user id, if one exists, and on the in-memory user. Listeners on
                        // refresh_parent_state_in_group then receive this row's position.
                        if (user.isNew) {
                            val parentState =
                                RealmHelper.queryFirst(ParentState()) { qb -> qb.equalTo("userId", user.id) }
                            if (parentState != null) {
                                parentState.isNew = false
                                RealmHelper.save(parentState)
                            }
                            user.isNew = false

                            RxBus.get().post(
                                "refresh_parent_state_in_group", ParentStateEvent(position)
                            )
                        }
                    }

                    // The row whose user id equals mySelf's id shows the me flag; every other row
                    // hides it.
                    if (mySelf.id == user.id) {
                        itemView.findViewById<TextView>(ViewIds.tvFlagMe).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tvFlagMe).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The left half shows the mother and the right half the father. Each half shows either the
     * member with an avatar that opens the edit screen, or an invite prompt with an avatar that
     * starts an invitation.
     */
    class TopParentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            father: User?,
            mother: User?,
            baby: Baby?,
            mySelf: MySelf,
            context: Context,
            adapter: ParentsAdapter
        ) {
            // The run block after ?: handles only a null mother. When mother is present, the let
            // block ends with setOnClickListener, which returns Unit rather than null, so run is
            // skipped.
            mother?.let {
                if (mySelf.id == mother.id) {
                    itemView.findViewById<TextView>(ViewIds.tvMeLogoLeft).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvMeLogoLeft).visibility = View.GONE
                }
                val motherAvatar = mother.avatar
                if (motherAvatar != null) {
                    loadUrl(itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentLeft), motherAvatar)
                } else {
                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentLeft).setActualImageResource(
                        R.drawable.ic_avatar_mom
                    )
                }
                itemView.findViewById<TextView>(ViewIds.tvInviteMom).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.layoutParentMsgLeft).visibility = View.VISIBLE
                // The label is a string resource looked up by the name of the mother's relation.
                itemView.findViewById<TextView>(ViewIds.tvParentNameLeft).text =
                    ResourceUtils.getStringByName(context, mother.relationShipWithBaby?.name)
                itemView.findViewById<TextView>(ViewIds.tvVisitCountLeft).visibility = View.VISIBLE
                val text =
                    ResourceUtils.getFormattedString(R.string.visit_count, UnitFormatter.formatTimes(context, mother.visitCount))
                itemView.findViewById<TextView>(ViewIds.tvVisitCountLeft).text = text
                itemView.findViewById<TextView>(ViewIds.tvLastVisitTimeLeft).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvLastVisitTimeLeft).text = mother.lastVisitTimeStr
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentLeft).setOnClickListener {
                    // Tapping does nothing if baby or its id is null.
                    baby?.let { babyObj ->
                        babyObj.id?.let { babyId ->
                            AppNavigator.startEditParentInfo(
                                context as Activity,
                                mother,
                                babyId,
                                ParentsGroupActivity.getRequestCode()
                            )

                            if (mother.isNew) {
                                val parentState = RealmHelper.queryFirst(ParentState()) { qb ->
                                    qb.equalTo(
                                        "userId",
                                        mother.id
                                    )
                                }
                                if (parentState != null) {
                                    parentState.isNew = false
                                    RealmHelper.save(parentState)
                                }
                                mother.isNew = false

                                // A tapped mother is reported as -1 in ParentStateEvent. List rows
                                // use their adapter positions, which start at 1.
                                RxBus.get().post(
                                    "refresh_parent_state_in_group", ParentStateEvent(-1)
                                )
                            }


                        }
                    }
                }
            } ?: run {
                // With no mother, the left half is reset to the default avatar and the invite
                // label, her details and me flag are hidden, and the avatar starts an invitation
                // with ParentType.mother.
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentLeft).setActualImageResource(
                    R.drawable.ic_avatar_mom
                )
                itemView.findViewById<TextView>(ViewIds.tvMeLogoLeft).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvInviteMom).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.layoutParentMsgLeft).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvLastVisitTimeLeft).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvVisitCountLeft).visibility = View.GONE
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentLeft)
                    .setOnClickListener {
                        AnalyticsTracker.logEventWithArguments(
                            context, AnalyticsEvent.invite_family_all,
                            Argument("type", "2")
                        )
                        AppNavigator.startSendInvitation(
                            context,
                            baby?.id ?: "", ParentType.mother.value
                        )
                    }
            }

            // Same two-way choice as for the mother, on the right side, using the father's views
            // and drawables.
            father?.let {
                if (mySelf.id == father.id) {
                    itemView.findViewById<TextView>(ViewIds.tvMeLogoRight).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvMeLogoRight).visibility = View.GONE
                }
                val fatherAvatar = father.avatar
                if (fatherAvatar != null) {
                    loadUrl(itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentRight), fatherAvatar)
                } else {
                    itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentRight).setActualImageResource(
                        R.drawable.ic_avatar_dad
                    )
                }
                itemView.findViewById<TextView>(ViewIds.tvInviteDad).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.layoutParentMsgRight).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvParentNameRight).text =
                    ResourceUtils.getStringByName(context, father.relationShipWithBaby?.name)
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentRight).setOnClickListener { }
                itemView.findViewById<TextView>(ViewIds.tvLastVisitTimeRight).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvVisitCountRight).visibility = View.VISIBLE
                val text = ResourceUtils.getFormattedString(
                    R.string.visit_count, UnitFormatter.formatTimes(
                        context, father.visitCount
                    )
                )
                itemView.findViewById<TextView>(ViewIds.tvVisitCountRight).text = text
                itemView.findViewById<TextView>(ViewIds.tvLastVisitTimeRight).text = father.lastVisitTimeStr
                // This listener replaces the empty one set a few lines earlier.
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentRight).setOnClickListener {
                    baby?.let { babyObj ->
                        babyObj.id?.let { babyId ->
                            AppNavigator.startEditParentInfo(
                                context as Activity,
                                father,
                                babyId, ParentsGroupActivity.getRequestCode()
                            )

                            // Here only the stored ParentState flag is cleared and event 0 is
                            // posted; father.isNew on the in-memory user is left as it is.
                            if (father.isNew) {

                                val parentState = RealmHelper.queryFirst(ParentState()) { qb ->
                                    qb.equalTo(
                                        "userId",
                                        father.id
                                    )
                                }
                                if (parentState != null) {
                                    parentState.isNew = false
                                    RealmHelper.save(parentState)
                                }

                                RxBus.get().post(
                                    "refresh_parent_state_in_group", ParentStateEvent(0)

                                )
                            }

                        }
                    }
                }
            } ?: run {
                // With no father, the right half mirrors the empty-mother case and starts the
                // invitation with ParentType.father.
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentRight)
                    .setActualImageResource(R.drawable.ic_avatar_dad)
                itemView.findViewById<TextView>(ViewIds.tvMeLogoRight).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvInviteDad).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.layoutParentMsgRight).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvLastVisitTimeRight).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvVisitCountRight).visibility = View.GONE
                itemView.findViewById<SimpleDraweeView>(ViewIds.sdwAvatarParentRight)
                    .setOnClickListener {
                        AnalyticsTracker.logEventWithArguments(
                            context, AnalyticsEvent.invite_family_all,
                            Argument("type", "2")
                        )
                        AppNavigator.startSendInvitation(
                            context,
                            baby?.id ?: "", ParentType.father.value
                        )
                    }
            }

            // Bound on every header bind whether or not either parent is present. It logs
            // invite_reason and then opens AppConfig.reasonToInviteUrl in the web view.
            itemView.findViewById<LinearLayout>(ViewIds.layoutInviteParents).setOnThrottledClick {
                AnalyticsTracker.logEvent(context, AnalyticsEvent.invite_reason)
                AppNavigator.startWebView(context, AppConfig.reasonToInviteUrl)
            }
        }
    }


}

/**
 * Declared on a nullable receiver, so a nullable relationShipWithBaby can be passed straight
 * through to displayText.
 */
private val Relation?.displayName: String get() = displayText()

/**
 * Declared on a nullable receiver for the same reason, delegating to defaultAvatarRes for the
 * fallback avatar drawable.
 */
private val Relation?.avatarRes: Int get() = defaultAvatarRes()
