// Stand-in backend server's in-memory state (see StubServer): records are Gson JsonObjects in the
// JSON shapes that the app's models parse. Routes run one at a time under this object's lock.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class StubState(private val baseUrl: String) {
    /** User id -> the user in MySelf's JSON shape (without its token). */
    val users = LinkedHashMap<String, JsonObject>()
    private val tokens = HashMap<String, String>()
    /** "facebook:<code>" or "google:<code>" -> the id of the user that the account logs in to. */
    val logins = HashMap<String, String>()
    /** What a user's devices registered: fb_id, fb_madid, onesignal_id. */
    val userSettings = HashMap<String, JsonObject>()
    /** device_unique_id -> device_token and time_zone, registered without a login. */
    val devices = HashMap<String, JsonObject>()
    /** Baby id -> the baby in Baby's JSON shape, without the per-user relation fields. */
    val babies = LinkedHashMap<String, JsonObject>()
    /** One per baby and related user: baby_id, user_id, person_relation, nickname, privilege, is_creator. */
    val relations = ArrayList<JsonObject>()
    /** User id -> the messages not yet fetched, in the sections of AppMessageAdapter. */
    private val inboxes = HashMap<String, JsonObject>()
    val files = HashMap<String, StubFile>()
    /** Article id -> the article in Article's JSON shape (its created_at dates the new-article count). */
    val articles = LinkedHashMap<String, JsonObject>()
    /** Forum group id -> the group in ForumTopic's JSON shape, with "members", the ids of the users who joined. */
    val topics = LinkedHashMap<String, JsonObject>()
    /** Banners in BannerBean's JSON shape; "page" names the screen that shows them. */
    val banners = ArrayList<JsonObject>()
    /** Forum post id -> the post as ForumRoutes keeps it (user_id, topic_id, like_ids, ...). */
    val forumPosts = LinkedHashMap<String, JsonObject>()
    /** Comment id -> the comment (post_id, user_id, content, like_ids; a reply: parent_id, target_user_id). */
    val forumComments = LinkedHashMap<String, JsonObject>()
    /** User id -> the ids of the users that user follows. */
    val follows = HashMap<String, LinkedHashSet<String>>()
    /** What users reported: a post_id, comment_id or user_id, the kind, the content and reporter_id. */
    val reports = ArrayList<JsonObject>()
    /** Inquiry id -> the doctor inquiry in DoctorInquiry's JSON shape, with its chat under "messages". */
    val inquiries = LinkedHashMap<String, JsonObject>()
    private var lastId = 0

    fun newId(): String = (++lastId).toString()

    /** A baby's invitation code: 10 characters, as the app's code screen accepts. */
    fun newInvitationCode(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 10).uppercase()

    /** In the zoned form that the app's date adapters read (they take a "+" for it). */
    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    fun newUser(anonymous: Boolean): JsonObject {
        val user = JsonObject()
        user.addProperty("id", newId())
        user.addProperty("is_anonymous", anonymous)
        user.addProperty("gender", 0)
        user.addProperty("forum_post_count", 0)
        user.addProperty("follow_count", 0)
        user.addProperty("followed_count", 0)
        user.addProperty("push_enabled", true)
        user.addProperty("created_at", now())
        user.add("login_bindings", JsonObject().apply {
            addProperty("facebook", false)
            addProperty("google", false)
        })
        users[user["id"].asString] = user
        return user
    }

    fun newToken(user: JsonObject): String =
        UUID.randomUUID().toString().also { tokens[it] = user["id"].asString }

    fun userOfToken(token: String): JsonObject? = tokens[token]?.let { users[it] }

    fun settingsOf(user: JsonObject): JsonObject = userSettings.getOrPut(user["id"].asString) { JsonObject() }

    /** Keeps an upload and returns the URL that serves it. */
    fun saveFile(file: StubFile): String {
        val name = newId() + "-" + file.name.substringAfterLast('/').replace(Regex("[^\\w.-]"), "_")
        files[name] = StubFile(name, file.contentType, file.bytes)
        return baseUrl + "files/" + name
    }

    /** The user's unfetched messages: {"status": 0, "system": {"unread_count", "messages"}, ...}. */
    fun inboxOf(userId: String): JsonObject = inboxes.getOrPut(userId) {
        JsonObject().apply {
            addProperty("status", 0)
            for (section in listOf("system", "article", "activity", "forum", "patient_inquiry")) {
                add(section, JsonObject().apply {
                    addProperty("unread_count", 0)
                    add("messages", JsonArray())
                })
            }
        }
    }

    /** Queues [message] for the user in [section] (system, article, activity or forum). */
    fun postMessage(userId: String, section: String, message: JsonObject) {
        val box = inboxOf(userId)[section].asJsonObject
        box["messages"].asJsonArray.add(message)
        box.addProperty("unread_count", box["unread_count"].asInt + 1)
    }

    fun takeInbox(userId: String): JsonObject = inboxOf(userId).also { inboxes.remove(userId) }
}
