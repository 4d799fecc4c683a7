/*
 * A BaseContextView built from a Context that offers no default item.
 */
package unnamed

import android.content.Context

class ContextHolderView : BaseContextView {
    constructor(context: Context) : super(context)
    override fun createDefaultItem(): DataSource<DataItem>? {
        return null
    }
}
