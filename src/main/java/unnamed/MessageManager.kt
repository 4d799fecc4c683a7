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
import java.util.Date
import java.util.UUID

/**
 * The local message centre: the reminders the app writes as system messages, and the unread count
 * of all stored messages plus the doctor-inquiry replies the server reported. Each change posts
 * "update_message_count", on which Home reads getUnreadCount again.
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
    fun markVaccineMessageRead(vaccineId: String) {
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

    /** The inquiry replies are being read: their count drops to 0 and the badge is read again. */
    fun refreshUnreadCount() {
        App.api.prefsHelper.putInt(KEY_INQUIRY_UNREAD, 0)
        RxBus.get().post("update_message_count", "")
    }

    fun getUnreadCount(): Int =
        RealmHelper.query(SystemMessage()) { it.equalTo("isReaded", false) }.size +
            RealmHelper.query(ArticleMessage()) { it.equalTo("isReaded", false) }.size +
            RealmHelper.query(ForumMessage()) { it.equalTo("isRead", false) }.size +
            RealmHelper.queryAll(BabyActivityMessage()).sumOf { it.notReadCount } +
            App.api.prefsHelper.getInt(KEY_INQUIRY_UNREAD, 0)
}
