/*
 * Supplies the single title row of a forum post list. The row shows the all-posts label and a post
 * count in parentheses. setCount stores the count and redraws position 0, and bindViewHolder
 * writes the stored count into the TitleViewHolder.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.onemenaapp.teflylife.R

class ForumPostTitleAdapter : ForumPostAdapter(false) {

    private var count = 0

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindCount(count: Int) {
            itemView.findViewById<TextView>(ViewIds.tvCommonTitle).setText(R.string.all_post)
            // With a count of 12, this shows "(12)".
            itemView.findViewById<TextView>(ViewIds.tvCommonNum).text = "($count)"
        }
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_forum_common_title, parent, false))
    }

    fun getCount(): Int {
        return count
    }

    override fun bindViewHolder(d: RecyclerView.ViewHolder) {
        if (d is TitleViewHolder) {
            d.bindCount(count)
        }
    }

    fun setCount(count: Int) {
        this.count = count
        // Only position 0 is refreshed, which is where this adapter's title row sits.
        notifyItemChanged(0)
    }

    /**
     * The title row spans the full width of the grid.
     */
    override fun isFullSpan(): Boolean {
        return true
    }
}
