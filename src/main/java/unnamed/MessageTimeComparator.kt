package unnamed

import com.meltatec.teflylife.data.model.InquiryMessage

/** Orders inquiry messages oldest first, as the chat shows them; one without a time goes first. */
class MessageTimeComparator : Comparator<InquiryMessage> {
    override fun compare(first: InquiryMessage, second: InquiryMessage): Int =
        compareValues(first.createAt, second.createAt)
}
