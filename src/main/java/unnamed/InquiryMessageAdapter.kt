/*
 * Shows inquiry chat messages on top of BaseRecyclerAdapter, picking a left or right bubble by
 * comparing each sender's id with currentUserId. The messageIds list records every id added so
 * far, and both updateMessages and addMessage check it so an id is not inserted twice. Under the
 * lock, updateMessages either rebuilds the list from a fresh batch or adds a batch at the top or
 * the end. addMessage appends one message. While there are no messages and showEmptyPage is set, a
 * header bound to the DoctorInquiry is shown.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.ui.doctorinquiry.TimeLabelHelper
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R

class InquiryMessageAdapter(doctorInquiry: DoctorInquiry, currentUserId:String?) :
    BaseRecyclerAdapter<InquiryMessage, RecyclerView.ViewHolder>(20){
    private var doctorInquiry=doctorInquiry
    private var showEmptyPage=false
    private val currentUserId=currentUserId
    private var messageIds = ArrayList<String?>()
    private val timeLabelHelper by lazy {
        TimeLabelHelper()
    }

    /**
     * Drops each message whose id is already recorded and records the ids of the rest, claiming
     * ids in list order. It changes the given list and returns that same list.
     */
    private fun filterDuplicates(
        list: MutableList<InquiryMessage>
    ): MutableList<InquiryMessage>{
        val toRemove = ArrayList<InquiryMessage>()

        list.forEach {
            if (messageIds.contains(it.id))
                toRemove.add(it)
            else
                messageIds.add(it.id)
        }

        list.removeAll(toRemove)
        return list
    }

    fun clearMessageIds(){
        messageIds.clear()
    }

    fun setShowEmptyPage(isShow:Boolean){
        showEmptyPage=isShow
        this.refresh()
    }

    /**
     * Calls setShowEmptyPage only when the flag disagrees with whether the list is empty, so an
     * unchanged state causes no refresh.
     */
    fun updateEmptyPage(){
        if (showEmptyPage != (dataCount() == 0)){
            setShowEmptyPage(dataCount() == 0)
        }
    }

    override fun bindHeader(holder: RecyclerView.ViewHolder) {
        if (holder is DoctorInquiryViewHolder){
            holder.bind(doctorInquiry)
        }
    }

    /**
     * The one header row exists only while there are no messages and the empty page is enabled.
     * Once a message arrives, the count drops to 0.
     */
    override fun getHeaderCount(): Int {
        if (dataCount() == 0&&showEmptyPage)
            return 1
        return 0
    }

    /**
     * The view type is a layout id. When currentUserId is null, a message whose user or user id is
     * null also compares equal and gets the right-hand layout.
     */
    override fun getContentViewType(position: Int): Int {
        return if (currentUserId== this.getItem(position)?.user?.id){
            R.layout.item_inquiry_message_text_right
        }else{
            R.layout.item_inquiry_message_text_left
        }
    }

    override fun hasEmptyPage(): Boolean {
        return true
    }

    override fun getEmptyLayoutResId(type: Int): Int {
        return R.layout.item_inquiry_message_empty_page
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DoctorInquiryViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_doctor_inquiry_header,parent,false))
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than the two chat layouts is inflated as-is into an EmptyViewHolder,
        // so it must be a layout resource.
        return when(viewType){
            R.layout.item_inquiry_message_text_left -> LeftChatViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(viewType, parent, false)
            )
            R.layout.item_inquiry_message_text_right -> ChatRightViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(viewType, parent, false)
            )
            else -> EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindItemViewHolder(
        holder: RecyclerView.ViewHolder,
        message: InquiryMessage,
        position: Int
    ) {
        if (holder is InquiryMessageViewHolder) {
            holder.bind(message, holder is LeftChatViewHolder, items)
        }
    }

    fun updateMessages(
        messages: List<InquiryMessage>,
        locationInListView: Boolean,
        nextPage:String?
    ) {
        synchronized(lock) {
            // This branch treats a fresh batch as follows. Suppose [a, b] is shown and [b, c]
            // arrives: messageIds resets to {b, c}, and filtering keeps a and adds its id. The
            // result is [a] followed by b and c sorted by MessageTimeComparator.
            if (!locationInListView
                && nextPage != null) {
                try {
                    //replace
                    timeLabelHelper.decorateMessages(messages)
                    val newItems = messages.sortedWith(MessageTimeComparator())
                    clearMessageIds()
                    messages.forEach {
                        messageIds.add(it.id)
                    }
                    val joinedItems = ArrayList<InquiryMessage>()
                    joinedItems.addAll(newItems)

                    val existMessages = items.toMutableList()
                    filterDuplicates(existMessages)
                    joinedItems.addAll(0, existMessages)
                    items.clear()
                    items.addAll(joinedItems)
                    refresh()
                } catch (e: Exception) {
                    // The exception is logged and not rethrown, so items stay as far as the
                    // earlier steps got.
                    DebugLog.logException(e)
                }
            } else {
                // add
                val newMessages = messages.toMutableList()
                filterDuplicates(newMessages)
                timeLabelHelper.decorateMessages(newMessages)
                val newItems = newMessages.sortedWith(MessageTimeComparator())
                if (locationInListView) {
                    this.addItems(0, newItems)
                } else {
                    addItems(newItems)
                }
            }

        }
    }

    /** Older messages go in before the ones shown: [index] is a list position here, not a page. */
    override fun addItems(index: Int, data: List<InquiryMessage>) {
        items.addAll(index, data)
        // The header count is added because adapter positions include header rows, while index
        // counts messages only.
        notifyItemRangeInserted(index + headerCount, data.size)
    }

    fun addMessage(message: InquiryMessage) {
        if (dataCount() == 0){
            setShowEmptyPage(true)
        }

        // An id already added by either path causes this message to be ignored.
        if (messageIds.contains(message.id))
            return

        messageIds.add(message.id)
        val position = dataCount()
        timeLabelHelper.decorateMessage(message)
        insertItem(position, message)
    }
}
