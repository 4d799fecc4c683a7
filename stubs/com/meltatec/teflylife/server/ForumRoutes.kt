// Stand-in backend server (see StubServer): the forum. Users join and quit the groups (the topics
// that HomeRoutes seeds), write posts in them (photos, a video or a vote; the media slots of a new
// post are filled by later uploads), like, favourite, vote on, report and delete posts, comment and
// reply, like and remove comments, follow each other, report users and search posts. A group's
// hot list is its posts with the most likes and comments first, its new list the newest first; a
// comment with two likes or more is hot. A user starts at most 10 posts a day.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

private const val DAILY_POSTS = 10
private const val HOT_COMMENT_LIKES = 2
private val REPORT_KINDS = listOf("advert", "porn", "abuse", "religion", "other")

internal fun forumRoutes(server: StubServer) {
    val state = server.state
    val posts = state.forumPosts
    val comments = state.forumComments
    /** Media file id -> the post whose photo or video slot it is. */
    val slots = HashMap<String, JsonObject>()

    fun viewerOf(call: StubCall): String? = call.token?.let { state.userOfToken(it) }?.get("id")?.asString
    fun followsOf(userId: String) = state.follows.getOrPut(userId) { LinkedHashSet() }
    fun ids(record: JsonObject, key: String) = record[key].asJsonArray.map { it.asString }

    fun userOut(userId: String, viewer: String?): JsonObject {
        val user = state.users[userId]
        return JsonObject().apply {
            addProperty("id", userId)
            for (key in listOf("name", "avatar", "gender", "role_name", "role_group", "birthday",
                    "forum_post_count", "follow_count", "followed_count")) {
                user?.get(key)?.let { add(key, it) }
            }
            addProperty("follow", viewer != null && userId in followsOf(viewer))
            addProperty("followed", viewer != null && viewer in followsOf(userId))
        }
    }

    fun topicOf(id: String?): JsonObject = state.topics[id] ?: throw StubError(404, 4, "No such group")
    fun topicOut(topic: JsonObject, viewer: String?): JsonObject = topic.deepCopy().apply {
        val members = remove("members").asJsonArray
        addProperty("user_count", members.size())
        addProperty("is_join", viewer != null && members.any { it.asString == viewer })
        addProperty("post_count", posts.values.count { it["topic_id"] == topic["id"] })
    }

    fun commentsOf(post: JsonObject) = comments.values.filter { it["post_id"] == post["id"] }
    fun repliesOf(comment: JsonObject) = comments.values.filter { it["parent_id"] == comment["id"] }
    fun score(post: JsonObject) = post["like_ids"].asJsonArray.size() + commentsOf(post).size

    fun postOf(id: String?): JsonObject = posts[id] ?: throw StubError(404, 15, "This post has been deleted")
    fun postOut(post: JsonObject, viewer: String?): JsonObject = JsonObject().apply {
        for (key in listOf("id", "content", "kind", "created_at", "is_vote", "photos", "videos", "view_count")) {
            add(key, post[key].deepCopy())
        }
        addProperty("topicId", post["topic_id"].asString)
        state.topics[post["topic_id"].asString]?.let { add("topic", topicOut(it, viewer)) }
        add("user", userOut(post["user_id"].asString, viewer))
        val likes = ids(post, "like_ids")
        addProperty("likes_count", likes.size)
        addProperty("liked", viewer in likes)
        add("likes", JsonArray().apply { likes.forEach { add(userOut(it, viewer)) } })
        val favorites = ids(post, "favorite_ids")
        addProperty("favorite_count", favorites.size)
        addProperty("favorited", viewer in favorites)
        addProperty("comment_count", commentsOf(post).size)
        val items = post["vote_items"].asJsonArray.map { it.asJsonObject }
        add("vote_items", JsonArray().apply {
            for (item in items) add(JsonObject().apply {
                add("id", item["id"])
                add("title", item["title"])
                addProperty("vote_count", item["voter_ids"].asJsonArray.size())
                addProperty("is_vote", viewer in ids(item, "voter_ids"))
            })
        })
        items.firstOrNull { viewer in ids(it, "voter_ids") }?.let { add("voted_item", it["id"]) }
    }

    fun commentOf(id: String?): JsonObject = comments[id] ?: throw StubError(404, 15, "This comment has been deleted")
    fun commentOut(comment: JsonObject, viewer: String?): JsonObject = JsonObject().apply {
        for (key in listOf("id", "content", "created_at")) add(key, comment[key])
        add("user", userOut(comment["user_id"].asString, viewer))
        comment["target_user_id"]?.let { add("target_user", userOut(it.asString, viewer)) }
        val likes = ids(comment, "like_ids")
        addProperty("like_count", likes.size)
        addProperty("liked", viewer in likes)
        addProperty("isHot", likes.size >= HOT_COMMENT_LIKES)
        if (!comment.has("parent_id")) {
            add("comments", JsonArray().apply { repliesOf(comment).forEach { add(commentOut(it, viewer)) } })
        }
    }

    fun <T> pageOf(list: List<T>, call: StubCall): List<T> {
        val per = call.param("per")?.toIntOrNull() ?: 20
        val page = call.param("page")?.toIntOrNull() ?: 1
        return list.drop((page - 1).coerceAtLeast(0) * per).take(per)
    }
    fun postList(list: List<JsonObject>, call: StubCall) =
        ok(JsonArray().apply { pageOf(list, call).forEach { add(postOut(it, viewerOf(call))) } })
            .apply { addProperty("total_count", list.size) }
    fun userList(userIds: List<String>, call: StubCall) =
        ok(JsonArray().apply { pageOf(userIds, call).forEach { add(userOut(it, viewerOf(call))) } })
            .apply { addProperty("total_count", userIds.size) }
    fun newest() = posts.values.reversed()
    fun hottest(list: List<JsonObject>) = list.sortedByDescending { score(it) }

    fun report(call: StubCall, what: String, id: String): JsonObject {
        val kind = call.require("kind")
        if (kind !in REPORT_KINDS) throw StubError(400, 1, "Unknown report kind $kind")
        state.reports += JsonObject().apply {
            addProperty(what, id)
            addProperty("kind", kind)
            call.param("content")?.let { addProperty("content", it) }
            addProperty("reporter_id", call.user()["id"].asString)
        }
        return ok()
    }

    // Groups
    server.route("GET", "v1/circles/detail.json") { call ->
        ok(topicOut(topicOf(call.require("topic_id")), viewerOf(call)))
    }
    for ((path, join) in listOf("v1/circles.json" to true, "v1/circles/logout.json" to false)) {
        server.route("POST", path) { call ->
            val userId = call.user()["id"].asString
            val members = topicOf(call.require("topic_id"))["members"].asJsonArray
            val member = members.firstOrNull { it.asString == userId }
            if (join && member == null) members.add(userId)
            if (!join && member != null) members.remove(member)
            ok()
        }
    }

    // Post lists
    server.route("GET", "v1/forums/posts.json") { call ->
        val topicId = topicOf(call.require("topic_id"))["id"].asString
        postList(newest().filter { it["topic_id"].asString == topicId }, call)
    }
    server.route("GET", "v1/forums/topic_hot_posts.json") { call ->
        val topicId = topicOf(call.require("topic_id"))["id"].asString
        postList(hottest(newest().filter { it["topic_id"].asString == topicId }), call)
    }
    for (path in listOf("v1/forums/hot_posts.json", "v1/forums/recommended_posts.json")) {
        server.route("GET", path) { call -> postList(hottest(newest()), call) }
    }
    server.route("GET", "v1/forums/follow_posts.json") { call ->
        val followed = followsOf(call.user()["id"].asString)
        postList(newest().filter { it["user_id"].asString in followed }, call)
    }
    server.route("GET", "v1/forums/user_posts.json") { call ->
        val userId = call.param("user_id") ?: call.user()["id"].asString
        postList(newest().filter { it["user_id"].asString == userId }, call)
    }
    server.route("GET", "v1/forums/favorite.json") { call ->
        val userId = call.user()["id"].asString
        postList(newest().filter { userId in ids(it, "favorite_ids") }, call)
    }

    server.route("GET", "v1/searches.json?kind=forum") { call ->
        val query = call.param("query").orEmpty().trim()
        postList(newest().filter { query.isNotEmpty() && it["content"].asString.contains(query, ignoreCase = true) }, call)
    }

    // Writing a post
    server.route("GET", "v1/forums/posts/check_send_post.json") { call ->
        val userId = call.user()["id"].asString
        val today = state.now().take(10)
        if (posts.values.count { it["user_id"].asString == userId && it["created_at"].asString.startsWith(today) } >= DAILY_POSTS) {
            throw StubError(400, 10, "You have reached today's limit of $DAILY_POSTS posts")
        }
        ok()
    }
    server.route("POST", "v1/forums/posts/add.json") { call ->
        val me = call.user()
        val topicId = topicOf(call.require("topic_id"))["id"].asString
        val post = JsonObject().apply {
            addProperty("id", state.newId())
            addProperty("user_id", me["id"].asString)
            addProperty("topic_id", topicId)
            addProperty("content", call.require("content"))
            addProperty("kind", if (call.param("kind") == "video") "video" else "photo")
            addProperty("created_at", state.now())
            addProperty("view_count", 0)
            add("photos", JsonArray())
            add("videos", JsonArray())
            add("like_ids", JsonArray())
            add("favorite_ids", JsonArray())
            add("vote_items", JsonArray())
        }
        val media = post[if (post["kind"].asString == "video") "videos" else "photos"].asJsonArray
        for (uuid in call.params("app_uuids[]")) {
            val slot = JsonObject().apply {
                addProperty("id", state.newId())
                addProperty("app_uuid", uuid)
            }
            media.add(slot)
            slots[slot["id"].asString] = post
        }
        // {"0": {"title": "A"}, "1": {"title": "B"}}: the options of a vote, in the order of their keys
        val votes = call.param("vote_items")?.let { JsonParser.parseString(it).asJsonObject }
        votes?.entrySet()?.sortedBy { it.key.toIntOrNull() ?: 0 }?.forEach { (_, item) ->
            post["vote_items"].asJsonArray.add(JsonObject().apply {
                addProperty("id", state.newId())
                add("title", item.asJsonObject["title"])
                add("voter_ids", JsonArray())
            })
        }
        if (post["vote_items"].asJsonArray.size() == 1) throw StubError(400, 1, "A vote needs two options or more")
        post.addProperty("is_vote", post["vote_items"].asJsonArray.size() > 0)
        posts[post["id"].asString] = post
        me.addProperty("forum_post_count", me["forum_post_count"].asInt + 1)
        ok(postOut(post, me["id"].asString))
    }
    server.route("POST", "v1/forums/posts/upload_file.json") { call ->
        val fileId = call.require("file_id")
        val post = slots[fileId] ?: throw StubError(404, 4, "No such file")
        if (post["user_id"].asString != call.user()["id"].asString) throw StubError(403, 6, "No authority")
        val file = call.files["file"] ?: throw StubError(400, 1, "Missing file")
        val slot = (post["photos"].asJsonArray + post["videos"].asJsonArray).first { it.asJsonObject["id"].asString == fileId }.asJsonObject
        slot.addProperty("url", state.saveFile(file))
        if (post["kind"].asString == "video") slot.addProperty("preview", slot["url"].asString)
        ok(slot.deepCopy())
    }
    server.route("POST", "v1/forums/posts/remove.json") { call ->
        val post = postOf(call.require("post_id"))
        val author = state.users[post["user_id"].asString]
        if (post["user_id"].asString != call.user()["id"].asString) throw StubError(403, 6, "No authority")
        posts.remove(post["id"].asString)
        comments.values.removeAll { it["post_id"] == post["id"] }
        author?.addProperty("forum_post_count", (author["forum_post_count"].asInt - 1).coerceAtLeast(0))
        ok()
    }

    // A post and what is done to it
    server.route("GET", "v1/forums/posts/detail.json") { call ->
        val post = postOf(call.require("post_id"))
        post.addProperty("view_count", post["view_count"].asInt + 1)
        ok(postOut(post, viewerOf(call)))
    }
    for ((path, key, add) in listOf(Triple("v1/forums/posts/like.json", "like_ids", true),
            Triple("v1/forums/posts/unlike.json", "like_ids", false),
            Triple("v1/forums/favorite/add.json", "favorite_ids", true),
            Triple("v1/forums/favorite/remove.json", "favorite_ids", false))) {
        server.route("POST", path) { call ->
            val userId = call.user()["id"].asString
            val post = postOf(call.require("post_id"))
            val list = post[key].asJsonArray
            val present = list.firstOrNull { it.asString == userId }
            if (add && present == null) list.add(userId)
            if (!add && present != null) list.remove(present)
            ok(postOut(post, userId))
        }
    }
    server.route("GET", "v1/forums/posts/likes.json") { call ->
        userList(ids(postOf(call.require("post_id")), "like_ids").reversed(), call)
    }
    server.route("POST", "v1/forums/posts/vote.json") { call ->
        val userId = call.user()["id"].asString
        val items = postOf(call.require("post_id"))["vote_items"].asJsonArray.map { it.asJsonObject }
        val item = items.firstOrNull { it["id"].asString == call.require("vote_item_id") }
            ?: throw StubError(404, 4, "No such vote option")
        if (items.any { userId in ids(it, "voter_ids") }) throw StubError(400, 1, "You have voted already")
        item["voter_ids"].asJsonArray.add(userId)
        ok()
    }
    server.route("POST", "v1/forums/posts/report.json") { call ->
        report(call, "post_id", postOf(call.require("post_id"))["id"].asString)
    }

    // Comments
    server.route("GET", "v1/forums/comments.json") { call ->
        val list = commentsOf(postOf(call.require("post_id"))).filter { !it.has("parent_id") }.reversed()
        ok(JsonArray().apply { pageOf(list, call).forEach { add(commentOut(it, viewerOf(call))) } })
            .apply { addProperty("total_count", list.size) }
    }
    server.route("GET", "v1/forums/comments/hot.json") { call ->
        val list = commentsOf(postOf(call.require("post_id")))
            .filter { !it.has("parent_id") && it["like_ids"].asJsonArray.size() >= HOT_COMMENT_LIKES }
            .sortedByDescending { it["like_ids"].asJsonArray.size() }
        ok(JsonArray().apply { pageOf(list, call).forEach { add(commentOut(it, viewerOf(call))) } })
            .apply { addProperty("total_count", list.size) }
    }
    server.route("GET", "v1/forums/comments/detail.json") { call ->
        val comment = commentOf(call.require("comment_id"))
        ok(commentOut(comment["parent_id"]?.let { commentOf(it.asString) } ?: comment, viewerOf(call)))
    }
    server.route("POST", "v1/forums/comments/add.json") { call ->
        val userId = call.user()["id"].asString
        val post = postOf(call.require("post_id"))
        val comment = JsonObject().apply {
            addProperty("id", state.newId())
            add("post_id", post["id"])
            addProperty("user_id", userId)
            addProperty("content", call.require("content"))
            addProperty("created_at", state.now())
            add("like_ids", JsonArray())
        }
        // A reply hangs under the comment that starts its thread, whichever reply it answers.
        call.param("target_comment_id")?.let { targetId ->
            val target = commentOf(targetId)
            if (target["post_id"] != post["id"]) throw StubError(400, 1, "The comment is not on this post")
            comment.add("parent_id", target["parent_id"] ?: target["id"])
        }
        call.param("target_user_id")?.let { comment.addProperty("target_user_id", it) }
        comments[comment["id"].asString] = comment
        ok(commentOut(comment, userId))
    }
    server.route("POST", "v1/forums/comments/like.json") { call ->
        val userId = call.user()["id"].asString
        val likes = commentOf(call.require("comment_id"))["like_ids"].asJsonArray
        if (likes.none { it.asString == userId }) likes.add(userId)
        ok()
    }
    server.route("POST", "v1/forums/comments/remove.json") { call ->
        val userId = call.user()["id"].asString
        val comment = commentOf(call.require("comment_id"))
        // its author or the post's author may remove it, and its replies go with it
        if (comment["user_id"].asString != userId && posts[comment["post_id"].asString]?.get("user_id")?.asString != userId) {
            throw StubError(403, 6, "No authority")
        }
        comments.values.removeAll { it === comment || it["parent_id"] == comment["id"] }
        ok()
    }
    server.route("POST", "v1/forums/comments/report.json") { call ->
        report(call, "comment_id", commentOf(call.require("comment_id"))["id"].asString)
    }

    // Users
    server.route("GET", "v1/users/show_profile.json?user_id") { call ->
        val userId = call.require("user_id")
        if (!state.users.containsKey(userId)) throw StubError(404, 4, "No such user")
        ok(userOut(userId, viewerOf(call)))
    }
    for ((path, add) in listOf("v1/users/follow/add.json" to true, "v1/users/follow/remove.json" to false)) {
        server.route("POST", path) { call ->
            val me = call.user()
            val other = state.users[call.require("user_id")] ?: throw StubError(404, 4, "No such user")
            if (other === me) throw StubError(400, 1, "You can't follow yourself")
            val mine = followsOf(me["id"].asString)
            if (if (add) mine.add(other["id"].asString) else mine.remove(other["id"].asString)) {
                val step = if (add) 1 else -1
                me.addProperty("follow_count", me["follow_count"].asInt + step)
                other.addProperty("followed_count", other["followed_count"].asInt + step)
            }
            ok()
        }
    }
    server.route("GET", "v1/users/follow.json") { call ->
        userList(followsOf(call.param("user_id") ?: call.user()["id"].asString).toList(), call)
    }
    server.route("GET", "v1/users/followed.json") { call ->
        val userId = call.param("user_id") ?: call.user()["id"].asString
        userList(state.follows.filterValues { userId in it }.keys.toList(), call)
    }
    server.route("POST", "v1/users/report.json") { call ->
        val userId = call.require("user_id")
        if (!state.users.containsKey(userId)) throw StubError(404, 4, "No such user")
        if (userId == call.user()["id"].asString) throw StubError(400, 1, "You can't report yourself")
        report(call, "user_id", userId)
    }
}
