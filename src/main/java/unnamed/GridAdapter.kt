/*
 * Backs a grid that shows up to maxCount items and, while fewer than that are present, one extra
 * trailing slot for adding more. Assigning items notifies the grid. getView reuses cells through
 * an ItemViewHolder kept in each view's tag and leaves binding to subclasses, which receive null
 * for the add slot.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * 末尾带“添加”项的网格适配器
 *
 * @param T 泛型类
 * @param maxCount 最多显示的格子数
 */
abstract class GridAdapter<T>(
        private val maxCount: Int
) : BaseAdapter() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // 列表项点击事件
    var onItemClick: ((T, Int) -> Unit)? = null
    // 空项目点击事件（最后一项“添加”）
    var onEmptyClick: (() -> Unit)? = null

    override fun getCount(): Int {
        // With maxCount 9, four items give 5 cells, the fifth being the add slot; nine or more
        // give 9 cells with no add slot, and any items past the ninth are not shown.
        return if (items.size >= maxCount) maxCount else items.size + 1 // +1 for the empty item slot
    }

    override fun getItem(i: Int): T? {
        return if (i < items.size) items[i] else null
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ItemViewHolder

        if (view == null) {
            view = createItemView(parent)
            holder = ItemViewHolder(view)
        } else {
            // Reuse depends on the tag that ItemViewHolder's init sets on every view this adapter
            // creates.
            holder = view.tag as ItemViewHolder
        }

        val item = getItem(position)
        if (item == null) {
            // 最后一项作为“空/添加”按钮
            bindItemView(holder, item)
            view.setOnClickListener { onEmptyClick?.invoke() }
        } else {
            bindItemView(holder, item)
            view.setOnClickListener { onItemClick?.invoke(item, position) }
        }

        return view
    }

    // 子类实现：创建列表项布局
    abstract fun createItemView(parent: ViewGroup): View

    abstract fun bindItemView(holder: ItemViewHolder, item: T?)

    // ViewHolder，存储 view 引用
    class ItemViewHolder(val rootView: View) {
        init {
            rootView.tag = this
        }
    }

}
