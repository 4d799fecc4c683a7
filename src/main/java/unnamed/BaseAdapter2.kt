/*
 * Adds a header flag and a tag to the base recycler adapter; each item click reports the tag, when
 * set, before passing the item to the selection listener.
 */
package unnamed

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter2<T, VH : RecyclerView.ViewHolder>(
    @LayoutRes res: Int
) : BaseRecyclerAdapter<T, VH>(res){

    var tag: String? = null

    /** Whether the adapter shows its header row. */
    open val isHeaderView: Boolean get() = false

    override fun hasHeader(): Boolean = isHeaderView || super.hasHeader()

    fun setOnItemSelected(listener: ((T)->Unit)?){
        setItemClickListener {
            tag?.let {
                UserLogReporter.reportUpLoad(it)
            }
            listener?.invoke(it)
        }
    }
}
