package unnamed

import android.content.Context
import android.net.Uri
import com.hwangjr.rxbus.RxBus
import com.meltatec.teflylife.App
import com.meltatec.teflylife.data.model.ArticleMessage
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.ForumMessage
import com.meltatec.teflylife.data.model.SystemMessage
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import io.realm.RealmObject
import java.util.Date
import java.util.UUID

/**
 * The message centre's unread counts, read from the stored messages: system, article and forum
 * messages count until their list is opened, baby activities by their own unread counts, doctor
 * inquiries by the counts the inbox reported since the inquiry list was last opened. Reminders the
 * app raises itself are kept as system messages.
 */
object MessageManager {
    private const val KEY_INQUIRY_COUNT = "doctor_inquiry_unread_count"
    private const val TYPE_VACCINE = "vaccine"

    private val prefs get() = App.instance.getSharedPreferences("message_center", Context.MODE_PRIVATE)

    fun addDoctorInquiryCount(count: Int) {
        if (count > 0) prefs.edit().putInt(KEY_INQUIRY_COUNT, getDoctorInquiryCount() + count).apply()
    }

    fun getDoctorInquiryCount(): Int = prefs.getInt(KEY_INQUIRY_COUNT, 0)

    /** The doctor-inquiry list opens next: its count is cleared and the badges read again. */
    fun refreshUnreadCount() {
        prefs.edit().putInt(KEY_INQUIRY_COUNT, 0).apply()
        RxBus.get().post("update_message_count", "")
    }

    fun addVaccineReminder(content: String, schemeUri: String) =
        addReminder(TYPE_VACCINE, StringUtils.getString(R.string.vaccine_remind), content, schemeUri)

    fun addPregnancyCheckReminder(content: String, scheme: String) =
        addReminder("pregnancy_check", StringUtils.getString(R.string.pregnancy_check_remind), content, scheme)

    private fun addReminder(type: String, title: String, content: String, url: String) {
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

    /** The vaccine's reminders (their link names it as vaccine_id) count as read. */
    fun markVaccineMessageRead(vaccineId: String?) {
        RealmHelper.query(SystemMessage()) { it.equalTo("type", TYPE_VACCINE).equalTo("isReaded", false) }
            .filter { Uri.parse(it.url ?: "").getQueryParameter("vaccine_id") == vaccineId }
            .forEach {
                it.isReaded = true
                RealmHelper.save(it)
            }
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
