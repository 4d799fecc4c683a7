/*
 * Feeds a RecyclerView with one flat list: an add-baby tile, then a header and rows for the user's
 * own babies, then a header and rows for followed babies. getItemCount, getItemViewType and
 * getBabyAt each work out this layout from the same two lists, so their offsets must agree.
 * setBabies swaps both lists and redraws everything. Rows bind differently for born and unborn
 * babies, and the row whose uuid equals selectedUuid gets a selection mark. Taps go to
 * itemClickListener, deleteListener or an edit/delete popup.
 */
package com.meltatec.teflylife.ui.baby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.gender
import com.meltatec.teflylife.data.model.isBorn
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.common.ageSinceToday
import com.meltatec.teflylife.ui.pregnancy.PregnancyFormatter
import com.meltatec.teflylife.ui.widget.MenuPopup
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.getFormattedString
import com.meltatec.teflylife.utils.getString3
import com.meltatec.teflylife.utils.loadUrl
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class BabiesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setBabies is first called; until then the count holds only the add tile.
     */
    private var myBabies: List<Baby>? = null
    private var myFollowedBabies: List<Baby>? = null
    /**
     * Compared with each row's uuid during binding. Assigning it does not redraw rows, so the
     * caller must trigger a notify for the selection overlay to move.
     */
    var selectedUuid: String? = null
    var itemClickListener: ((Baby) -> Unit)? = null
    var deleteListener: ((Baby) -> Unit)? = null

    /**
     * The property setter already compiles to setItemClickListener on the JVM, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("itemClickListenerTo")
    fun setItemClickListener(listener: (Baby) -> Unit) { itemClickListener = listener }

    /**
     * Renamed on the JVM for the same clash with the deleteListener property setter.
     */
    @JvmName("deleteListenerTo")
    fun setDeleteListener(listener: (Baby) -> Unit) { deleteListener = listener }

    /**
     * Maps an adapter position to a baby, or returns null. For example, with 3 own and 2 followed
     * babies, myBabiesSize is 2 and the followed block begins at 5. Positions 2-4 give
     * myBabies[0..2] and positions 6-7 give myFollowedBabies[0..1]. Position 5 is the followed
     * header; it is bound as a title and never reaches this lookup.
     */
    private fun getBabyAt(position: Int): Baby? {
        // Copied to locals so the smart casts after the null checks hold for these mutable
        // properties.
        val myBabies = myBabies
        val myFollowedBabies = myFollowedBabies
        // Despite the name, this is the position of the first own-baby row: 2 when a my-babies
        // header exists, 1 otherwise.
        val myBabiesSize = if (myBabies.isNullOrEmpty()) 1 else 2
        val myFollowedBabiesBeginPosition = myBabiesSize + (myBabies?.size ?: 0)
        return when {
            myBabies != null && myBabiesSize <= position && myFollowedBabiesBeginPosition >= position -> {
                myBabies[position - 2]
            }
            // With no own babies the begin position is 1, which is the followed header, so
            // followed rows start at position 2.
            !myFollowedBabies.isNullOrEmpty() && position >= myFollowedBabiesBeginPosition + 1 -> {
                myFollowedBabies[position - myFollowedBabiesBeginPosition - 1]
            }
            else -> null
        }
    }

    /**
     * Position 0 is always the add tile. The followed header sits right after the last own baby
     * (size + 2), or at 1 when there are no own babies. Every other position is a baby row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            // 第一个
            position == 0 -> {
                ViewType.ADD
            }
            // 起始位置
            !myBabies.isNullOrEmpty() && position == 1 -> {
                ViewType.MY_BABY_HEADER
            }
            (if (!myBabies.isNullOrEmpty()) myBabies!!.size + 2 else 1) == position -> {
                ViewType.FOLLOWED_BABY_HEADER
            }
            else -> {
                ViewType.CONTENT
            }
        }
    }

    /**
     * Replaces both lists together and redraws the whole list, because any size change shifts the
     * offsets of the followed section.
     */
    fun setBabies(myBabies: List<Baby>, myFollowedBabies: List<Baby>) {
        this.myBabies = myBabies
        this.myFollowedBabies = myFollowedBabies
        notifyDataSetChanged()
    }

    /**
     * Both header types share one layout; onBindViewHolder picks the title text later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.ADD) {
            return AddBabyViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_babies_list_header2,
                    parent,
                    false
                )
            )
        }
        return if (viewType == ViewType.MY_BABY_HEADER || viewType == ViewType.FOLLOWED_BABY_HEADER) {
            TitleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_babies_header,
                    parent,
                    false
                )
            )
        } else BabyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_my_baby2,
                parent,
                false
            )
        )
    }

    /**
     * Counts the add tile plus, for each non-empty list, one header and its rows. For example, 3
     * own and 2 followed babies give 1 + 4 + 3 = 8. An empty followed list adds no header, so the
     * header position that getItemViewType would report is never reached.
     */
    override fun getItemCount(): Int {
        // ： 标题+ baby1+baby2 + 标题 + baby3
        var initSize = 1

        // 我的宝宝
        if (!myBabies.isNullOrEmpty()) {
            initSize += myBabies!!.size + 1
        }
        // 我的关注宝宝
        if (!myFollowedBabies.isNullOrEmpty()) {
            initSize += myFollowedBabies!!.size + 1
        }
        return initSize
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is AddBabyViewHolder) {
            viewHolder.itemView.findViewById<ImageView>(ViewIds.ivAddBaby)
                .setOnThrottledClick {
                    // Logs the add-baby analytics event with a position parameter of "0" before
                    // opening the creation screen.
                    val bundle = Bundle()
                    bundle.putString("position", "0")
                    AnalyticsTracker.logEventWithBundle(
                        viewHolder.itemView.context, AnalyticsEvent.addbaby, bundle
                    )
                    AppNavigator.startCreatePregnantBaby(it.context, false, 2)
                }
        } else if (viewHolder is BabyViewHolder) {
            // Rows are recycled, so each branch below sets every view it touches, which keeps a
            // previous baby's values from showing.
            val baby = getBabyAt(position) ?: return
            with(viewHolder.itemView) {
                if (baby.isBorn()) {
                    findViewById<TextView>(ViewIds.tvBabyName).text = baby.name
                    // Set back to visible because the unborn branch hides this icon on the same
                    // recycled view.
                    findViewById<AppCompatImageView>(ViewIds.ivBabyGender).visibility = View.VISIBLE
                    if (baby.avatar != null) {
                        findViewById<SimpleDraweeView>(ViewIds.ivAvatar).setImageURI(baby.avatar)
                    } else {
                        findViewById<SimpleDraweeView>(ViewIds.ivAvatar).setActualImageResource(R.drawable.ic_placeholder_baby)
                    }
                    // Any gender other than Sex.boy, including a missing one, gets the female
                    // icon.
                    if (baby.gender == Sex.boy) {
                        findViewById<AppCompatImageView>(ViewIds.ivBabyGender).setImageDrawable(
                            AppUtils.getTintedDrawable(
                                this.context, R.drawable.gender_male, R.color.color_male
                            )
                        )
                    } else {
                        findViewById<AppCompatImageView>(ViewIds.ivBabyGender).setImageDrawable(
                            AppUtils.getTintedDrawable(
                                this.context, R.drawable.gender_female, R.color.color_female
                            )
                        )
                    }

                    val birthday = baby.getBirthDayAsLocalDate()
                    // With no birthday the description is cleared rather than left over from a
                    // recycled row.
                    if (birthday == null) {
                        findViewById<TextView>(ViewIds.tvBabyDescription).text = ""
                    } else {
                        findViewById<TextView>(ViewIds.tvBabyDescription).text =
                            getFormattedString(
                                R.string.baby_desc_format, birthday.ageSinceToday()
                            )
                    }

                } else {
                    // An unborn baby may have no name yet, so a generic label is shown instead.
                    if (baby.name.isNullOrEmpty()) {
                        findViewById<TextView>(ViewIds.tvBabyName).setText(R.string.baby)
                    } else {
                        findViewById<TextView>(ViewIds.tvBabyName).text = baby.name
                    }

                    // The avatar is the pregnancy image for the current week count. Without a
                    // pregnancy date the placeholder is shown.
                    baby.getPregnancyBabyDate()?.also { pregnancyDate ->

                        findViewById<SimpleDraweeView>(ViewIds.ivAvatar).apply {
                            loadUrl(this, PregnancyFormatter.getBabyImageUrl(pregnancyDate.weeks))
                        }
                    } ?: findViewById<SimpleDraweeView>(ViewIds.ivAvatar)
                        .setActualImageResource(R.drawable.ic_placeholder_baby)


                    // Without a pregnancy date the description is cleared rather than left over
                    // from a recycled row.
                    baby.getPregnancyBabyDate()?.also { pregnancyDate ->
                        findViewById<TextView>(
                            ViewIds.tvBabyDescription
                        ).text = getFormattedString(
                            R.string.pregnant_baby_desc_format,
                            PregnancyFormatter.formatPregnancyDate(pregnancyDate, false)
                        )
                    } ?: run {
                        findViewById<TextView>(ViewIds.tvBabyDescription).text = ""
                    }
                    findViewById<AppCompatImageView>(ViewIds.ivBabyGender).visibility = View.GONE
                }

                // 选中状态
                if (baby.uuid == selectedUuid) {
                    // Setting the overlay to null in the else branch clears a selection mark left
                    // over from a recycled row.
                    this.findViewById<SimpleDraweeView>(ViewIds.ivAvatar).hierarchy.setOverlayImage(
                        ContextCompat.getDrawable(this.context, R.drawable.ic_avatar_selected)
                    )
                } else {
                    this.findViewById<SimpleDraweeView>(ViewIds.ivAvatar).hierarchy.setOverlayImage(
                        null
                    )
                }
                // The whole row reports its bound baby to itemClickListener; nothing happens when
                // no listener is set.
                this.setOnThrottledClick {
                    itemClickListener?.invoke(baby)
                }

                // Admins see a More button that opens the edit/delete popup. Other users get a
                // Delete button that calls deleteListener directly.
                val isEditUi = baby.isUserAdmin()
                findViewById<TextView>(ViewIds.tvMore)
                    .setText(if (isEditUi) R.string.more else R.string.delete)


                findViewById<TextView>(ViewIds.tvMore).setOnThrottledClick {
                    if (isEditUi) {
                        showBabyMenu(it, baby)
                    } else {
                        deleteListener?.invoke(baby)
                    }
                }
            }
        } else if (viewHolder is TitleViewHolder) {
            // The view type is looked up again from the position because both headers use the same
            // holder class.
            val type = getItemViewType(position)
            if (type == ViewType.MY_BABY_HEADER) {
                viewHolder.itemView.findViewById<TextView>(ViewIds.tvBabyTitle)
                    .setText(R.string.my_babies)
            } else if (type == ViewType.FOLLOWED_BABY_HEADER) {
                viewHolder.itemView.findViewById<TextView>(ViewIds.tvBabyTitle)
                    .setText(R.string.my_followed_babies)
            }
        }
    }


    /**
     * Shows a two-entry popup whose indices match menuItems. Index 0 opens the detail screen: born
     * babies by id, unborn babies by uuid. Index 1 forwards to deleteListener. Edit does nothing
     * when the baby has no id, and the popup is dismissed after any choice.
     */
    private fun showBabyMenu(view: View, baby: Baby) {
        val context = view.context
        val menu = MenuPopup(context ?: return)
        val menuItems = listOf<String>(
            getString3(R.string.edit),
            getString3(R.string.delete)
        )
        menu.setTitles(menuItems)
        menu.onItemClickListener = { index ->
            when (index) {
                0 -> {
                    if (baby.id != null) {
                        if (baby.isBorn()) {
                            AppNavigator.startBabyDetail(context, baby.id!!)
                        } else {
                            AppNavigator.startPregnantBabyDetail(context, baby.uuid)
                        }
                    }
                }
                1 -> {
                    deleteListener?.invoke(baby)
                }

            }
            menu.dismiss()
        }
        menu.show(view)
    }

    class BabyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class AddBabyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A named companion, so the constants read as ViewType.ADD. getItemViewType returns these
     * values and onCreateViewHolder branches on them.
     */
    companion object ViewType {
        const val ADD = 1
        const val MY_BABY_HEADER = 2
        const val FOLLOWED_BABY_HEADER = 3
        const val CONTENT = 4
    }
}
