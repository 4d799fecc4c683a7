// Stand-in backend server (see StubServer): a baby's timeline. Relatives of a baby add posts (the
// photo and video slots of a new post are filled by later uploads), edit, remove, like and comment
// on them; a post is seen by whom its privilege names (public: every relative, only_me: its author,
// relations: its author and the users listed). Growth records are timeline posts too. Each post,
// like and comment goes to the baby's activity feed and, as an activity message, to the other
// relatives.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

internal fun timelineRoutes(server: StubServer) {
    val state = server.state
    val posts = LinkedHashMap<String, JsonObject>()
    /** File id -> the post whose photo or video slot it is. */
    val slots = HashMap<String, JsonObject>()
    val activities = ArrayList<JsonObject>()
    val records = LinkedHashMap<String, JsonObject>()

    /** The caller's relation to the baby; 403 with status 6 ("no authority") when there is none. */
    fun relationOf(call: StubCall, babyId: String): JsonObject {
        val userId = call.user()["id"].asString
        if (!state.babies.containsKey(babyId)) throw StubError(404, 4, "No such baby")
        return state.relations.firstOrNull { it["baby_id"].asString == babyId && it["user_id"].asString == userId }
            ?: throw StubError(403, 6, "No authority")
    }

    /** The user as the baby's relative: the record with its relation to the baby. */
    fun relative(babyId: String, userId: String): JsonObject {
        val user = state.users[userId]?.deepCopy() ?: JsonObject().apply { addProperty("id", userId) }
        state.relations.firstOrNull { it["baby_id"].asString == babyId && it["user_id"].asString == userId }?.let {
            for (key in listOf("person_relation", "nickname", "privilege")) it[key]?.let { value -> user.add(key, value) }
        }
        return user
    }

    fun relatives(babyId: String): List<JsonObject> =
        state.relations.filter { it["baby_id"].asString == babyId }.map { relative(babyId, it["user_id"].asString) }

    fun canSee(post: JsonObject, userId: String): Boolean = when (post["privilege"].asString) {
        "only_me" -> post["user_id"].asString == userId
        "relations" -> post["user_id"].asString == userId || post["privilege_users"].asJsonArray.any { it.asJsonObject["id"].asString == userId }
        else -> true
    }

    /** The post the caller may see, by "post_id". */
    fun postOf(call: StubCall): JsonObject {
        val post = posts[call.require("post_id")] ?: throw StubError(404, 4, "No such post")
        relationOf(call, post["baby_id"].asString)
        if (!canSee(post, call.user()["id"].asString)) throw StubError(403, 6, "No authority")
        return post
    }

    /** The post as the app reads it: its author, comments, likes and the users it is shown to. */
    fun view(post: JsonObject): JsonObject = post.deepCopy().apply {
        val babyId = post["baby_id"].asString
        add("user", relative(babyId, post["user_id"].asString))
        remove("user_id")
        add("tags", JsonObject().apply {
            add("likes", JsonArray().apply { post["like_ids"].asJsonArray.forEach { add(relative(babyId, it.asString)) } })
        })
        remove("like_ids")
        add("comments", JsonArray().apply {
            post["comments"].asJsonArray.forEach { comment ->
                add(comment.asJsonObject.deepCopy().apply {
                    add("user", relative(babyId, comment.asJsonObject["user_id"].asString))
                    remove("user_id")
                    comment.asJsonObject["target_user_id"]?.let { add("target_user", relative(babyId, it.asString)) }
                    remove("target_user_id")
                })
            }
        })
        addProperty("comments_count", post["comments"].asJsonArray.size())
    }

    /** Records [type] on the baby's feed and tells the baby's other relatives about it. */
    fun addActivity(type: String, userId: String, post: JsonObject, comment: JsonObject? = null) {
        val babyId = post["baby_id"].asString
        val activity = JsonObject().apply {
            addProperty("id", state.newId())
            addProperty("type", type)
            addProperty("created_at", state.now())
            addProperty("baby_id", babyId)
            addProperty("user_id", userId)
            addProperty("post_id", post["id"].asString)
            comment?.let { addProperty("comment_id", it["id"].asString) }
        }
        activities.add(0, activity)
        val shown = JsonObject().apply {
            addProperty("type", type)
            add("user", relative(babyId, userId))
            add("post", view(post))
            comment?.let { c -> add("comment", c.deepCopy().apply { add("user", relative(babyId, userId)) }) }
        }
        for (relation in state.relations.filter { it["baby_id"].asString == babyId && it["user_id"].asString != userId }) {
            if (!canSee(post, relation["user_id"].asString)) continue
            state.postMessage(relation["user_id"].asString, "activity", JsonObject().apply {
                addProperty("id", activity["id"].asString)
                addProperty("created_at", activity["created_at"].asString)
                addProperty("unread_count", 1)
                add("baby", state.babies.getValue(babyId).deepCopy())
                add("activity", shown)
            })
        }
    }

    /** Opens a photo or video slot for each app_uuids[] of the form, to be filled by an upload. */
    fun addSlots(call: StubCall, post: JsonObject) {
        val video = post["kind"].asString == "video"
        val list = post[if (video) "videos" else "photos"].asJsonArray
        for (uuid in call.params("app_uuids[]")) {
            val slot = JsonObject().apply {
                addProperty("id", state.newId())
                addProperty("app_uuid", uuid)
            }
            list.add(slot)
            slots[slot["id"].asString] = post
        }
    }

    /** The form's fields that a new or an edited post takes. */
    fun applyForm(call: StubCall, post: JsonObject) {
        for ((field, key) in listOf("content" to "content", "target_date" to "target_date", "kind" to "kind",
                "app_created_at" to "app_created_at", "big_event_tag" to "big_event_tag")) {
            call.param(field)?.let { post.addProperty(key, it) }
        }
        call.param("is_first_time")?.let { post.addProperty("is_first_time", it == "true") }
        call.param("big_event_tag_id")?.let { post.addProperty("big_event_tag_id", it.toIntOrNull() ?: -1) }
        call.param("privilege")?.let { privilege ->
            if (privilege !in listOf("public", "only_me", "relations")) throw StubError(400, 1, "Bad privilege $privilege")
            post.addProperty("privilege", privilege)
            val babyId = post["baby_id"].asString
            post.add("privilege_users", JsonArray().apply {
                if (privilege == "relations") call.params("privilege_users[]").forEach { add(relative(babyId, it)) }
            })
        }
        val removed = call.params("remove_file_ids[]").toSet()
        for (list in listOf(post["photos"].asJsonArray, post["videos"].asJsonArray)) {
            list.removeAll { it.asJsonObject["id"].asString in removed }
        }
        removed.forEach { slots.remove(it) }
    }

    fun newPost(babyId: String, userId: String, kind: String): JsonObject = JsonObject().apply {
        addProperty("id", state.newId())
        addProperty("uuid", UUID.randomUUID().toString())
        addProperty("baby_id", babyId)
        addProperty("user_id", userId)
        addProperty("kind", kind)
        addProperty("privilege", "public")
        add("privilege_users", JsonArray())
        addProperty("is_first_time", false)
        addProperty("big_event_tag_id", -1)
        addProperty("app_created_at", state.now())
        addProperty("target_date", state.now().take(10))
        add("photos", JsonArray())
        add("videos", JsonArray())
        add("comments", JsonArray())
        add("like_ids", JsonArray())
    }

    /** The baby's posts that the caller sees, newest day first, as a page of [per] from [page]. */
    fun page(call: StubCall, filter: (JsonObject) -> Boolean): JsonObject {
        val babyId = call.require("baby_id")
        val userId = relationOf(call, babyId)["user_id"].asString
        val per = call.require("per").toInt()
        val page = call.require("page").toInt()
        val seen = posts.values.filter { it["baby_id"].asString == babyId && canSee(it, userId) && filter(it) }
            .sortedWith(compareByDescending<JsonObject> { it["target_date"].asString.take(10) }.thenByDescending { it["app_created_at"].asString })
        return ok(JsonArray().apply { seen.drop((page - 1).coerceAtLeast(0) * per).take(per).forEach { add(view(it)) } })
            .apply { addProperty("posts_count", seen.size) }
    }

    server.route("GET", "v1/posts.json") { call -> page(call) { true } }

    server.route("GET", "v1/posts/index_big_events.json") { call -> page(call) { it["is_first_time"].asBoolean } }

    server.route("GET", "v1/posts/detail.json") { call -> ok(view(postOf(call))) }

    server.route("POST", "v1/posts/add_post.json") { call ->
        val babyId = call.require("baby_id")
        val userId = relationOf(call, babyId)["user_id"].asString
        val post = newPost(babyId, userId, call.require("kind"))
        applyForm(call, post)
        addSlots(call, post)
        posts[post["id"].asString] = post
        addActivity("post", userId, post)
        ok(view(post))
    }

    server.route("POST", "v1/posts/modify_post.json") { call ->
        val post = postOf(call)
        if (post["user_id"].asString != call.user()["id"].asString &&
                relationOf(call, post["baby_id"].asString)["privilege"].asString != "admin") {
            throw StubError(403, 5, "No privilege")
        }
        applyForm(call, post)
        addSlots(call, post)
        ok(view(post))
    }

    server.route("POST", "v1/posts/remove.json") { call ->
        val post = postOf(call)
        if (post["user_id"].asString != call.user()["id"].asString &&
                relationOf(call, post["baby_id"].asString)["privilege"].asString != "admin") {
            throw StubError(403, 5, "No privilege")
        }
        posts.remove(post["id"].asString)
        activities.removeAll { it["post_id"].asString == post["id"].asString }
        records.values.removeAll { it["post_id"]?.asString == post["id"].asString }
        ok()
    }

    server.route("POST", "v1/posts/upload_file.json") { call ->
        val fileId = call.require("file_id")
        val post = slots[fileId] ?: throw StubError(404, 4, "No such file")
        relationOf(call, post["baby_id"].asString)
        val file = call.files["file"] ?: throw StubError(400, 1, "Missing file")
        val slot = (post["photos"].asJsonArray + post["videos"].asJsonArray).first { it.asJsonObject["id"].asString == fileId }.asJsonObject
        slot.addProperty("url", state.saveFile(file))
        if (post["kind"].asString == "video") slot.addProperty("preview", slot["url"].asString)
        ok(slot.deepCopy())
    }

    server.route("POST", "v1/posts/like.json") { call ->
        val post = postOf(call)
        val userId = call.user()["id"].asString
        val likes = post["like_ids"].asJsonArray
        // a second like of the same user takes the first back
        if (!likes.remove(JsonPrimitive(userId))) {
            likes.add(userId)
            addActivity("like", userId, post)
        }
        ok(JsonObject().apply { add("likes", view(post)["tags"].asJsonObject["likes"]) })
    }

    server.route("POST", "v1/comments/add.json") { call ->
        val post = postOf(call)
        val userId = call.user()["id"].asString
        val comment = JsonObject().apply {
            addProperty("id", state.newId())
            addProperty("user_id", userId)
            call.param("target_user_id")?.takeIf { it.isNotEmpty() }?.let { addProperty("target_user_id", it) }
            addProperty("content", call.require("content"))
            addProperty("createAt", state.now())
        }
        post["comments"].asJsonArray.add(comment)
        addActivity("comment", userId, post, comment)
        ok(view(post)["comments"].asJsonArray.last())
    }

    server.route("POST", "v1/comments/remove.json") { call ->
        val commentId = call.require("comment_id")
        val userId = call.user()["id"].asString
        val post = posts.values.firstOrNull { p -> p["comments"].asJsonArray.any { it.asJsonObject["id"].asString == commentId } }
            ?: throw StubError(404, 4, "No such comment")
        val comments = post["comments"].asJsonArray
        val comment = comments.first { it.asJsonObject["id"].asString == commentId }.asJsonObject
        // its author, the post's author or an admin of the baby may take a comment off
        if (comment["user_id"].asString != userId && post["user_id"].asString != userId &&
                relationOf(call, post["baby_id"].asString)["privilege"].asString != "admin") {
            throw StubError(403, 5, "No privilege")
        }
        comments.remove(comment)
        activities.removeAll { it["comment_id"]?.asString == commentId }
        ok()
    }

    server.route("GET", "v1/babies/show_relation_list.json") { call ->
        val babyId = call.require("baby_id")
        relationOf(call, babyId)
        val users = relatives(babyId)
        ok(JsonArray().apply { users.forEach { add(it) } }).apply { addProperty("total_count", users.size) }
    }

    server.route("GET", "v1/babies.json") { call ->
        ok(babyOf(state, relationOf(call, call.require("baby_id"))))
    }

    server.route("GET", "v1/babies/activity.json") { call ->
        val babyId = call.require("baby_id")
        val userId = relationOf(call, babyId)["user_id"].asString
        val per = call.require("per").toInt()
        val page = call.require("page").toInt()
        val seen = activities.filter { it["baby_id"].asString == babyId && posts[it["post_id"].asString]?.let { p -> canSee(p, userId) } == true }
        ok(JsonArray().apply {
            seen.drop((page - 1).coerceAtLeast(0) * per).take(per).forEach { activity ->
                val post = view(posts.getValue(activity["post_id"].asString))
                add(JsonObject().apply {
                    for (key in listOf("id", "type", "created_at")) add(key, activity[key])
                    add("user", relative(babyId, activity["user_id"].asString))
                    add("post", post)
                    activity["comment_id"]?.let { id -> add("comment", post["comments"].asJsonArray.first { it.asJsonObject["id"].asString == id.asString }) }
                })
            }
        })
    }

    /** The baby's records, oldest first, each with its days since birth. */
    fun recordsOf(babyId: String): List<JsonObject> {
        val birthday = state.babies[babyId]?.get("birthday")?.asString
        return records.values.filter { it["baby_id"].asString == babyId }.sortedBy { it["target_date"].asString }.map { record ->
            record.deepCopy().apply {
                remove("post_id")
                addProperty("days", if (birthday == null) 0 else ((day(record["target_date"].asString) - day(birthday)) / DAY_MS).toInt())
            }
        }
    }

    /** Brings the record's timeline post up to date: its values and the change since the record before. */
    fun refreshRecordPosts(babyId: String) {
        var previous: JsonObject? = null
        for (record in recordsOf(babyId)) {
            val post = posts[records.getValue(record["growth_record_id"].asString)["post_id"].asString] ?: continue
            post.addProperty("target_date", record["target_date"].asString)
            post.add("growth_record", JsonObject().apply {
                addProperty("growth_record_id", record["growth_record_id"].asString)
                addProperty("height", record["height"].asFloat)
                addProperty("weight", record["weight"].asFloat)
                addProperty("is_first_growth_record", previous == null)
                val before = previous
                addProperty("delta_date", if (before == null) 0 else record["days"].asInt - before["days"].asInt)
                addProperty("delta_height", if (before == null) 0f else record["height"].asFloat - before["height"].asFloat)
                addProperty("delta_weight", if (before == null) 0f else record["weight"].asFloat - before["weight"].asFloat)
            })
            previous = record
        }
    }

    /** Height, weight and date of a record body; a date before birth or after today is status 5. */
    fun checkRecord(body: JsonObject, babyId: String) {
        val date = body["target_date"]?.asString ?: throw StubError(400, 1, "Missing target_date")
        val birthday = state.babies.getValue(babyId)["birthday"]?.asString
        if ((birthday != null && day(date) < day(birthday)) || day(date) > System.currentTimeMillis()) {
            throw StubError(400, 5, "The date must be between the birthday and today")
        }
        if ((body["height"]?.asFloat ?: 0f) <= 0f || (body["weight"]?.asFloat ?: 0f) <= 0f) {
            throw StubError(400, 1, "Height and weight must be above 0")
        }
    }

    server.route("GET", "v1/growths.json") { call ->
        val babyId = call.require("baby_id")
        relationOf(call, babyId)
        ok(JsonArray().apply { recordsOf(babyId).forEach { add(it) } })
    }

    server.route("POST", "v1/growths/add.json") { call ->
        val body = call.json?.asJsonObject ?: throw StubError(400, 1, "Missing record")
        val babyId = body["baby_id"]?.asString ?: throw StubError(400, 1, "Missing baby_id")
        val relation = relationOf(call, babyId)
        if (relation["privilege"].asString != "admin") throw StubError(403, 5, "No privilege")
        checkRecord(body, babyId)
        val post = newPost(babyId, relation["user_id"].asString, "growth_record")
        posts[post["id"].asString] = post
        val record = JsonObject().apply {
            addProperty("growth_record_id", state.newId())
            addProperty("baby_id", babyId)
            for (key in listOf("height", "weight", "target_date", "app_created_at")) body[key]?.let { add(key, it) }
            addProperty("post_id", post["id"].asString)
        }
        records[record["growth_record_id"].asString] = record
        refreshRecordPosts(babyId)
        addActivity("post", relation["user_id"].asString, post)
        ok(recordsOf(babyId).first { it["growth_record_id"] == record["growth_record_id"] })
    }

    server.route("POST", "v1/growths/modify.json") { call ->
        val body = call.json?.asJsonObject ?: throw StubError(400, 1, "Missing record")
        val record = records[body["growth_record_id"]?.asString] ?: throw StubError(404, 4, "No such record")
        val babyId = record["baby_id"].asString
        if (relationOf(call, babyId)["privilege"].asString != "admin") throw StubError(403, 5, "No privilege")
        checkRecord(body, babyId)
        for (key in listOf("height", "weight", "target_date")) body[key]?.let { record.add(key, it) }
        refreshRecordPosts(babyId)
        ok()
    }

    server.route("POST", "v1/growths/remove.json") { call ->
        val record = records[call.require("growth_record_id")] ?: throw StubError(404, 4, "No such record")
        val babyId = record["baby_id"].asString
        if (relationOf(call, babyId)["privilege"].asString != "admin") throw StubError(403, 5, "No privilege")
        records.remove(record["growth_record_id"].asString)
        posts.remove(record["post_id"].asString)
        activities.removeAll { it["post_id"].asString == record["post_id"].asString }
        refreshRecordPosts(babyId)
        ok()
    }
}

private const val DAY_MS = 24 * 3600 * 1000L

private fun day(date: String): Long = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(date.take(10))!!.time

private operator fun JsonArray.plus(other: JsonArray): List<JsonElement> = toList() + other.toList()
