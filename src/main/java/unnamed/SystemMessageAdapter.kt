/*
 * Shows system messages from a Realm ordered collection in a RecyclerView. The BaseRealmAdapter is
 * set up to update on modification and to use change detection. Every position inflates the same
 * item layout into a SystemMessageViewHolder. onBindViewHolder looks up the item and binds its
 * title, formatted date and content. A checkout row and a tap that opens the message URL appear
 * only when the URL is non-empty.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.ui.common.BaseRealmAdapter
import com.meltatec.teflylife.ui.common.formatPostDateLegacy
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.onemenaapp.teflylife.R
import io.realm.OrderedRealmCollection

class SystemMessageAdapter(
    data: OrderedRealmCollection<SystemMessage>,
    private val context: Context
) : BaseRealmAdapter<SystemMessage, RecyclerView.ViewHolder>(
    data = data,
    updateOnModification = true,
    enableChangeDetector = true,
    0
) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only SystemMessageViewHolder is bound; a null item from getItem leaves the row as it
        // was.
        if (holder is SystemMessageViewHolder) {
            getItem(position)?.let {
                holder.bind(it, context)
            }
        }
    }

    /**
     * viewType is ignored; attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SystemMessageViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_system_message, parent, false)
        )

    class SystemMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(systemMessage: SystemMessage, context: Context) {
            // Views are looked up by id on every bind, not cached in the holder.
            itemView.findViewById<TextView>(ViewIds.tvTitleSystemMessage).text = systemMessage.title
            itemView.findViewById<TextView>(ViewIds.tvDateSystemMessage).text =
                systemMessage.createdAt?.formatPostDateLegacy()
            itemView.findViewById<TextView>(ViewIds.tvContentSystemMessage).text =
                systemMessage.content

            val url = systemMessage.url
            // A null or empty url hides the checkout row and clears the click listener.
            if (url.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(ViewIds.layoutCheckoutMessage).visibility = View.GONE
                itemView.setOnClickListener(null)
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.layoutCheckoutMessage).visibility = View.VISIBLE
                // A tap does nothing unless the adapter's context is an Activity.
                itemView.setOnThrottledClick {
                    if (context is Activity) {
                        // The URL is read from the message again at tap time, not taken from the
                        // local checked above.
                        AppNavigator.openUrl(context, systemMessage.url!!)
                    }
                }
            }
        }
    }
}
