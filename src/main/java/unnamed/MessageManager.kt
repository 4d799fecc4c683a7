package unnamed

import android.net.Uri
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.ArticleMessage
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import io.realm.RealmObject
import java.util.Date
import java.util.UUID

/**
 * The local message centre: the reminders the app writes as system messages, and the unread counts
 * of the stored messages (system, article and forum messages until their list is opened, baby
 * activities by their own counts) plus the doctor-inquiry replies the server reported since the
 * inquiry list was last opened. Each change posts "update_message_count", on which Home and the
 * message tab read the counts again.
 */
object MessageManager {
    private const val KEY_INQUIRY_UNREAD = "doctor_inquiry_unread_count"

    fun addVaccineReminder(content: String, schemeUri: String) =
        addSystemMessage("vaccine", ResourceUtils.getString(R.string.vaccine_remind), content, schemeUri)

    fun addPregnancyCheckReminder(content: String, scheme: String) =
        addSystemMessage("pregnancy_check", ResourceUtils.getString(R.string.pregnancy_check_remind), content, scheme)

    private fun addSystemMessage(type: String, title: String, content: String, url: String) {
        val message = SystemMessage()
        message.id = UUID.randomUUID().toString()
        message.type = type
        message.title = title
        message.content = content
        message.url = url
        message.createdAt = Date()
        RealmHelper.save(message)
        RxBus.get().post("update_message_count", "")
    }

    /** Marks read the vaccine reminders whose link names [vaccineId]. */
    fun markVaccineMessageRead(vaccineId: String?) {
        RealmHelper.query(SystemMessage()) { it.equalTo("type", "vaccine").equalTo("isReaded", false) }
            .filter { Uri.parse(it.url ?: "").getQueryParameter("vaccine_id") == vaccineId }
            .forEach {
                it.isReaded = true
                RealmHelper.save(it)
            }
        RxBus.get().post("update_message_count", "")
    }

    fun addDoctorInquiryCount(count: Int) {
        if (count > 0) {
            val prefs = App.api.prefsHelper
            prefs.putInt(KEY_INQUIRY_UNREAD, prefs.getInt(KEY_INQUIRY_UNREAD, 0) + count)
        }
    }

    fun getDoctorInquiryCount(): Int = App.api.prefsHelper.getInt(KEY_INQUIRY_UNREAD, 0)

    /** The inquiry replies are being read: their count drops to 0 and the badges are read again. */
    fun refreshUnreadCount() {
        App.api.prefsHelper.putInt(KEY_INQUIRY_UNREAD, 0)
        RxBus.get().post("update_message_count", "")
    }

    fun getSystemUnreadCount(): Int = RealmHelper.query(SystemMessage()) { it.equalTo("isReaded", false) }.size

    fun getArticleUnreadCount(): Int = RealmHelper.query(ArticleMessage()) { it.equalTo("isReaded", false) }.size

    fun getForumUnreadCount(): Int = RealmHelper.query(ForumMessage()) { it.equalTo("isRead", false) }.size

    fun getBabyActivityUnreadCount(): Int = RealmHelper.queryAll(BabyActivityMessage()).sumOf { it.notReadCount }

    fun getUnreadCount(): Int = getSystemUnreadCount() + getArticleUnreadCount() + getForumUnreadCount() +
            getBabyActivityUnreadCount() + getDoctorInquiryCount()

    fun markSystemMessagesRead() = markRead(RealmHelper.query(SystemMessage()) { it.equalTo("isReaded", false) }) { it.isReaded = true }

    fun markArticleMessagesRead() = markRead(RealmHelper.query(ArticleMessage()) { it.equalTo("isReaded", false) }) { it.isReaded = true }

    fun markForumMessagesRead() = markRead(RealmHelper.query(ForumMessage()) { it.equalTo("isRead", false) }) { it.isRead = true }

    private fun <T : RealmObject> markRead(messages: List<T>, read: (T) -> Unit) {
        messages.forEach {
            read(it)
            RealmHelper.save(it)
        }
        RxBus.get().post("update_message_count", "")
    }
}
