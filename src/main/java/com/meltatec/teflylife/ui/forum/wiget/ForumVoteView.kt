/*
 * Shows a forum post's poll as one row per vote item, inserted ahead of the last two children of
 * the inflated layout. While the poll is open to the viewer (not yet voted, not invalidated, not
 * their own post), the rows are selectable. The vote button then passes the post id and the chosen
 * item id to the callback. Otherwise the rows show each item's count as a bar against the post's
 * total ballots, under a status text. selectedId carries the choice from a row tap to the later
 * button tap.
 */
package com.meltatec.teflylife.ui.forum.wiget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.ForumPost
import com.meltatec.teflylife.data.model.MySelf
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.voteItems
import com.meltatec.teflylife.ui.common.formatMonthDayTime
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import org.joda.time.DateTime

class ForumVoteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Row labels by position; bind indexes this array with the item index, so it covers up to five
     * items.
     */
    private val optionLabels = arrayOf("A", "B", "C", "D", "E")

    /**
     * Id of the last tapped row; stays null until a row is tapped, and the vote button does
     * nothing while it is null.
     */
    private var selectedId:String? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.layout_forum_vote_detail, this)
        // Only horizontal padding of 20dp is set; top and bottom stay zero.
        val padding = context.dpToPx(20f).toInt()
        setPadding(padding,0,padding,0)

    }
    fun bind(forumPost:ForumPost,mySlef: MySelf, onVote: ((String,String) -> Unit)?) {
        // A null isVoted ends bind before any view is changed.
        val isVoted = forumPost.isVoted?:return
        val isMyPost = forumPost.user?.id == mySlef.id
        // All three must hold for the selectable form; any one of them switches to the results
        // form.
        if (!isVoted && !forumPost.isVoteInvalidate && !isMyPost){
            findViewById<Button>(ViewIds.btnVote).visibility = VISIBLE
            findViewById<TextView>(ViewIds.tvVoted).visibility = GONE
            findViewById<Button>(ViewIds.btnVote).apply {
                setOnThrottledClick {
                    // Both ids must be present, so tapping the button before choosing a row has no
                    // effect.
                    if (forumPost.id != null && selectedId != null) onVote?.invoke(forumPost.id!!, selectedId!!)
                }
            }

            val voteItems = forumPost.voteItems
            // With no items, the button stays visible but no rows are added.
            if (voteItems.isNullOrEmpty()) return
            voteItems.forEachIndexed { index, item ->
                LayoutInflater.from(context).inflate(R.layout.item_forum_vote_detail, this, false)
                    .apply {
                        this.findViewById<TextView>(ViewIds.tvItemOrder).text = optionLabels[index]
                        this.findViewById<TextView>(ViewIds.tvItemName).text = item.title
                        setOnThrottledClick {
                            selectedId = item.id
                            // The first row tap enables the vote button.
                            if (!this@ForumVoteView.findViewById<Button>(ViewIds.btnVote).isEnabled){
                                this@ForumVoteView.findViewById<Button>(ViewIds.btnVote).isEnabled = true
                            }
                            // The vote items occupy the first children of this view
                            for (i in 0 until voteItems.size) {
                                // Only the tapped row's check image ends up selected.
                                this@ForumVoteView.getChildAt(i).findViewById<ImageView>(ViewIds.ivChecked).isSelected = i == index
                            }
                        }
                    }.also {
                        // childCount - 2 places each new row just before the last two children, so
                        // rows keep item order ahead of them.
                        addView(it,childCount - 2)
                    }
            }
        }else{
            findViewById<Button>(ViewIds.btnVote).visibility = GONE
            findViewById<TextView>(ViewIds.tvVoted).visibility = VISIBLE
            if (forumPost.isVoteInvalidate){
                // An invalidated poll shows the over text even for the author.
                findViewById<TextView>(ViewIds.tvVoted).setText(R.string.over)
            }else if (isMyPost){
                // The author sees the creation time plus six days, formatted as month, day and
                // time.
                findViewById<TextView>(ViewIds.tvVoted).text = ResourceUtils.getFormattedString(R.string.vote_expired_date_format,
                    DateTime(forumPost.createAt).plusDays(6).formatMonthDayTime())
            }else{
                findViewById<TextView>(ViewIds.tvVoted).setText(R.string.voted)
            }

            // A null list skips the rows through the safe call, and an empty one returns.
            forumPost.voteItems?.ifEmpty { return }?.forEachIndexed { index, item ->
                LayoutInflater.from(context).inflate(R.layout.item_forum_vote_detail_done, this, false)
                    .apply {
                        findViewById<TextView>(ViewIds.tvItemOrderDone).text = optionLabels[index]
                        findViewById<TextView>(ViewIds.tvItemNameDone).text = item.title
                        findViewById<TextView>(ViewIds.tvVoteCount).text = ResourceUtils.getFormattedString(R.string.num_format,item.voteCount)

                        // With no votes, a default image replaces the progress bar.
                        if (item.voteCount==0){
                            findViewById<ProgressBar>(ViewIds.pbVote).visibility = GONE
                            findViewById<ImageView>(ViewIds.ivProgressDefault).visibility = VISIBLE
                        }else{
                            findViewById<ProgressBar>(ViewIds.pbVote).visibility = VISIBLE
                            findViewById<ImageView>(ViewIds.ivProgressDefault).visibility = GONE
                            // The bar is scaled to the post's total ballots, so 3 votes out of 12
                            // fill a quarter of it.
                            findViewById<ProgressBar>(ViewIds.pbVote).max = forumPost.allBallots
                            findViewById<ProgressBar>(ViewIds.pbVote).progress = item.voteCount

                        }
                    }.also {
                        addView(it,childCount - 2)
                    }
            }
        }
    }

}
