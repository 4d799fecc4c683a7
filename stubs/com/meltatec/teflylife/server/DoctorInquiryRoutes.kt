// Stand-in backend server (see StubServer): doctor inquiries. A family asks with text and photos;
// doctors (users whose role_group is "doctor") see the open ones, and the first doctor who answers
// takes the inquiry. An inquiry is open for a day. Each chat message counts as unread in the other
// side's message inbox. Tests answer as a doctor through addInquiryMessage.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.imageio.ImageIO

private const val DAY_MS = 24 * 60 * 60 * 1000L

private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

private fun JsonObject.idNumber() = this["id"].asString.toLong()

private fun isDoctor(user: JsonObject) = user["role_group"]?.asString == "doctor"

/** The user as an inquiry shows its patient, doctor or message author. */
private fun person(user: JsonObject) = JsonObject().apply {
    for (key in listOf("id", "name", "avatar", "role_name", "role_group")) user[key]?.let { add(key, it) }
}

private fun StubState.status(inquiry: JsonObject) = when {
    dateFormat().parse(inquiry["end_at"].asString).time < System.currentTimeMillis() -> "over"
    inquiry.has("doctor") -> "is_answered"
    else -> "not_answered"
}

/** The inquiry as the app reads it: its status and last message instead of the whole chat. */
private fun StubState.inquiryView(inquiry: JsonObject) = inquiry.deepCopy().apply {
    val messages = remove("messages").asJsonArray
    addProperty("status", status(inquiry))
    if (messages.size() > 0) add("last_message", messages.last())
}

/** An uploaded image (its key is the URL that serves it) in Media's JSON shape. */
private fun StubState.media(key: String): JsonObject {
    val file = files[key.substringAfterLast('/')] ?: throw StubError(400, 1, "Unknown image")
    val image = runCatching { ImageIO.read(ByteArrayInputStream(file.bytes)) }.getOrNull()
    return JsonObject().apply {
        addProperty("id", newId())
        addProperty("kind", "image")
        addProperty("cover_origin_url", key)
        addProperty("cover_big_url", key)
        addProperty("width", image?.width ?: 0)
        addProperty("height", image?.height ?: 0)
    }
}

/**
 * Adds a chat message from [sender] to the inquiry: a doctor's first message takes the inquiry,
 * and the other side gets the message as unread in their inbox.
 */
fun StubState.addInquiryMessage(inquiryId: String, sender: JsonObject, kind: String, content: String?, imageKey: String? = null): JsonObject {
    val inquiry = inquiries[inquiryId] ?: throw StubError(404, 1, "No such inquiry")
    if (isDoctor(sender) && !inquiry.has("doctor")) inquiry.add("doctor", person(sender))
    val message = JsonObject().apply {
        addProperty("id", newId())
        addProperty("kind", kind)
        content?.let { addProperty("content", it) }
        imageKey?.let { add("media", media(it)) }
        add("user", person(sender))
        addProperty("created_at", now())
    }
    inquiry["messages"].asJsonArray.add(message)
    val patientId = inquiry["patient"].asJsonObject["id"].asString
    val receiver = if (sender["id"].asString == patientId) inquiry["doctor"]?.asJsonObject?.get("id")?.asString else patientId
    receiver?.let { postMessage(it, "patient_inquiry", JsonObject().apply { addProperty("patient_inquiry_id", inquiryId) }) }
    return message
}

internal fun doctorInquiryRoutes(server: StubServer) {
    val state = server.state

    fun upload(call: StubCall) = ok(JsonObject().apply {
        call.user()
        addProperty("file_key", state.saveFile(call.files["file"] ?: throw StubError(400, 1, "Missing file")))
    })
    server.route("POST", "v1/upload_files/upload_patient_inquiry_content_image.json", ::upload)
    server.route("POST", "v1/upload_files/upload_user_chat_message_image.json", ::upload)

    server.route("POST", "v1/patient_inquiries/add_patient_inquiry.json") { call ->
        val user = call.user()
        val body = call.json?.asJsonObject ?: JsonObject()
        val content = body["content"]?.takeUnless { it.isJsonNull }?.asString
        if (content.isNullOrBlank()) throw StubError(400, 1, "Missing content")
        val inquiry = JsonObject().apply {
            addProperty("id", state.newId())
            addProperty("content", content)
            addProperty("created_at", state.now())
            addProperty("end_at", dateFormat().format(System.currentTimeMillis() + DAY_MS))
            add("patient", person(user))
            add("medias", JsonArray().apply { body["image_keys"]?.asJsonArray?.forEach { add(state.media(it.asString)) } })
            add("messages", JsonArray())
        }
        state.inquiries[inquiry["id"].asString] = inquiry
        ok(state.inquiryView(inquiry))
    }

    /** The inquiry of the call, which its patient and the doctors who may answer it can see. */
    fun inquiryOf(call: StubCall, id: String): JsonObject {
        val user = call.user()
        val inquiry = state.inquiries[id] ?: throw StubError(404, 1, "No such inquiry")
        val doctorId = inquiry["doctor"]?.asJsonObject?.get("id")?.asString
        val patientId = inquiry["patient"].asJsonObject["id"].asString
        if (patientId != user["id"].asString && !(isDoctor(user) && (doctorId == null || doctorId == user["id"].asString))) {
            throw StubError(403, 1, "Not your inquiry")
        }
        return inquiry
    }

    server.route("GET", "v1/patient_inquiries/patient_inquiry_detail.json") { call ->
        ok(state.inquiryView(inquiryOf(call, call.require("patient_inquiry_id"))))
    }

    server.route("POST", "v1/patient_inquiries/add_message.json") { call ->
        val body = call.json?.asJsonObject ?: JsonObject()
        fun field(name: String) = body[name]?.takeUnless { it.isJsonNull }?.asString
        val inquiry = inquiryOf(call, field("patient_inquiry_id") ?: throw StubError(400, 1, "Missing patient_inquiry_id"))
        if (state.status(inquiry) == "over") throw StubError(400, 1, "This inquiry is over")
        val kind = field("kind") ?: "text"
        if (if (kind == "image") field("image_key") == null else field("content").isNullOrBlank()) {
            throw StubError(400, 1, "Empty message")
        }
        ok(state.addInquiryMessage(inquiry["id"].asString, call.user(), kind, field("content"), field("image_key")))
    }

    /** A page of the chat, with the id of its newest message as the next cursor. */
    fun messagePage(messages: List<JsonObject>, hasMore: Boolean) = JsonObject().apply {
        addProperty("status", 0)
        add("data", JsonArray().apply { messages.forEach { add(it) } })
        addProperty("has_more", hasMore)
        messages.lastOrNull()?.let { last ->
            add("extra", JsonObject().apply { addProperty("cached_sequence_id", last.idNumber()) })
        }
    }

    fun chat(call: StubCall) = inquiryOf(call, call.require("patient_inquiry_id"))["messages"].asJsonArray.map { it.asJsonObject }

    // The newest 50 messages after the cursor (all of them without one): more than 50 new ones
    // make the app start the chat over.
    server.route("GET", "v1/patient_inquiries/latest_message_list.json") { call ->
        val cursor = call.param("cached_sequence_id")?.toLongOrNull()
        val newer = chat(call).filter { cursor == null || it.idNumber() > cursor }
        messagePage(newer.takeLast(50), newer.size > 50)
    }

    // The 20 messages before the cursor.
    server.route("GET", "v1/patient_inquiries/old_message_list.json") { call ->
        val cursor = call.require("cached_sequence_id").toLong()
        val older = chat(call).filter { it.idNumber() < cursor }
        messagePage(older.takeLast(20), older.size > 20)
    }

    /** A page of inquiries, the one with the latest message first. */
    fun inquiryPage(call: StubCall, inquiries: List<JsonObject>): JsonObject {
        val page = call.param("page")?.toIntOrNull() ?: 1
        val per = call.param("per")?.toIntOrNull() ?: 20
        val sorted = inquiries.sortedByDescending { inquiry ->
            inquiry["messages"].asJsonArray.lastOrNull()?.asJsonObject?.idNumber() ?: inquiry.idNumber()
        }
        return ok(JsonArray().apply { sorted.drop((page - 1) * per).take(per).forEach { add(state.inquiryView(it)) } })
    }

    server.route("GET", "v1/patient_inquiries/user_list.json") { call ->
        val userId = call.user()["id"].asString
        inquiryPage(call, state.inquiries.values.filter { it["patient"].asJsonObject["id"].asString == userId })
    }

    server.route("GET", "v1/patient_inquiries/doctor_list.json") { call ->
        val user = call.user()
        if (!isDoctor(user)) throw StubError(403, 1, "Only doctors answer inquiries")
        inquiryPage(call, state.inquiries.values.filter {
            val doctorId = it["doctor"]?.asJsonObject?.get("id")?.asString
            doctorId == null || doctorId == user["id"].asString
        })
    }
}
