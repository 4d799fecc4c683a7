package unnamed

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter2<T, VH : RecyclerView.ViewHolder>(
    @LayoutRes res: Int
) : BaseRecyclerAdapter<T, VH>(res){

    var tag: String? = null
    fun setOnItemSelected(listener: ((Int)->Unit)?){
        setItemClickListener {
            // The tag is reported before the listener runs; a null tag skips reporting.
            tag?.let {
                UserLogReporter.reportUpLoad(it)
            }
            listener?.invoke(it)
        }
    }
}
