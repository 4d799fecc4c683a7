// Stand-in backend server (see StubServer): articles with their content, comments, likes and
// favourites; the hot keywords and the search of articles and users (ForumRoutes searches posts);
// the food tabs and lists, can-do/can-eat, the knowledge park and product orders. What a job only
// reads is the small seed at the bottom; what a user writes is kept per server.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal fun articleRoutes(server: StubServer) {
    val state = server.state
    val seed = ArticleSeed(state)
    val articles = seed.articles
    val comments = HashMap<String, MutableList<JsonObject>>()
    val commentLikes = HashMap<String, MutableSet<String>>()
    val favorites = HashMap<String, LinkedHashSet<String>>()
    val orders = HashMap<String, MutableList<JsonObject>>()

    fun viewerId(call: StubCall): String? = call.token?.let { state.userOfToken(it) }?.get("id")?.asString
    fun article(id: String?): JsonObject = articles[id] ?: throw StubError(404, 4, "No such article")
    fun articleOut(a: JsonObject, viewer: String?) = a.deepCopy().apply {
        addProperty("favorited", viewer != null && favorites[viewer]?.contains(a["id"].asString) == true)
    }
    fun articleList(list: List<JsonObject>, call: StubCall) = JsonObject().apply {
        addProperty("status", 0)
        addProperty("total_count", list.size)
        add("data", page(list, call).map { articleOut(it, viewerId(call)) }.toJsonArray())
    }
    fun commentOut(c: JsonObject, viewer: String?): JsonObject = c.deepCopy().apply {
        addProperty("liked", viewer != null && commentLikes[c["id"].asString]?.contains(viewer) == true)
        add("comments", c["comments"].asJsonArray.map { commentOut(it.asJsonObject, viewer) }.toJsonArray())
    }
    fun allComments(): Sequence<Pair<String, JsonObject>> = comments.asSequence().flatMap { (articleId, list) ->
        list.asSequence().flatMap { c -> sequenceOf(c) + c["comments"].asJsonArray.asSequence().map { it.asJsonObject } }
            .map { articleId to it }
    }
    fun comment(id: String?): Pair<String, JsonObject> =
        allComments().firstOrNull { it.second["id"].asString == id } ?: throw StubError(404, 4, "No such comment")
    fun userOut(user: JsonObject, viewer: String?) = JsonObject().apply {
        for (key in listOf("id", "name", "avatar", "gender", "forum_post_count", "follow_count", "followed_count")) {
            user[key]?.let { add(key, it) }
        }
        addProperty("follow", viewer != null && state.follows[viewer]?.contains(user["id"].asString) == true)
    }
    fun userList(list: List<JsonObject>, call: StubCall) = JsonObject().apply {
        addProperty("status", 0)
        addProperty("total_count", list.size)
        add("data", page(list, call).map { userOut(it, viewerId(call)) }.toJsonArray())
    }
    fun ofKind(kind: String?) = articles.values.filter { it["kind"]?.asString == kind }

    // The pregnancy weekly page asks this path with a day, which PregnancyRoutes answers.
    server.route("GET", "v1/articles.json") { call ->
        val tag = call.param("tag")
        val list = ofKind(call.param("kind")).filter { tag == null || seed.tagOf(it) == tag }
        articleList(list, call).apply { if (call.param("kind") == "food") add("reminder", seed.foodReminder) }
    }
    server.route("GET", "v1/articles/hotspot_list.json") { call -> articleList(ofKind("hotspot"), call) }
    // The "Popular" channel: the stored articles, the most viewed first.
    server.route("GET", "v1/hot") { call -> articleList(articles.values.sortedByDescending { it["view_count"]?.asInt ?: 0 }, call) }
    server.route("GET", "v1/articles/series_list.json") { call -> articleList(ofKind("today_series"), call) }
    server.route("GET", "v1/categories/articles.json") { call ->
        articleList(articles.values.filter { seed.categoryOf[it["id"].asString] == call.param("category2_id") }, call)
    }
    server.route("GET", "v1/articles/detail.json") { call ->
        val a = article(call.param("article_id"))
        a.addProperty("view_count", a["view_count"].asInt + 1)
        ok(articleOut(a, viewerId(call)))
    }
    server.route("GET", "v1/articles/content.json") { call ->
        val id = article(call.param("article_id"))["id"].asString
        ok(JsonObject().apply { addProperty("content", seed.bodies.getValue(id)) })
    }
    // The detail screen sends the article's id as the kind: then the others of its kind are sent.
    server.route("GET", "v1/articles/recommend_list.json") { call ->
        val kind = call.param("kind")
        val self = articles[kind]
        articleList(ofKind(self?.get("kind")?.asString ?: kind).filter { it !== self }, call)
    }
    for ((path, add) in listOf("add" to true, "remove" to false)) {
        server.route("POST", "v1/articles/favorite/$path.json") { call ->
            val userId = call.user()["id"].asString
            val a = article(call.require("article_id"))
            val mine = favorites.getOrPut(userId) { LinkedHashSet() }
            val changed = if (add) mine.add(a["id"].asString) else mine.remove(a["id"].asString)
            if (changed) a.addProperty("favorite_count", a["favorite_count"].asInt + if (add) 1 else -1)
            ok(articleOut(a, userId))
        }
    }
    server.route("GET", "v1/articles/favorite.json") { call ->
        val userId = call.user()["id"].asString
        val kind = call.param("kind") ?: "article"
        articleList(favorites[userId].orEmpty().reversed().map { article(it) }.filter { it["kind"].asString == kind }, call)
    }

    server.route("GET", "v1/articles/comments.json") { call ->
        val id = article(call.param("article_id"))["id"].asString
        ok(page(comments[id].orEmpty().reversed(), call).map { commentOut(it, viewerId(call)) }.toJsonArray())
    }
    server.route("GET", "v1/articles/hot_comments.json") { call ->
        val id = article(call.param("article_id"))["id"].asString
        val hot = comments[id].orEmpty().reversed().sortedByDescending { it["like_count"].asInt }
        ok(page(hot, call).map { commentOut(it, viewerId(call)).apply { addProperty("isHot", true) } }.toJsonArray())
    }
    server.route("GET", "v1/articles/comments/detail.json") { call ->
        ok(commentOut(comment(call.param("comment_id")).second, viewerId(call)))
    }
    server.route("POST", "v1/articles/comments/add.json") { call ->
        val user = call.user()
        val a = article(call.require("article_id"))
        val c = JsonObject().apply {
            addProperty("id", state.newId())
            add("user", userOut(user, null))
            addProperty("content", call.require("content"))
            addProperty("like_count", 0)
            addProperty("created_at", state.now())
            add("comments", JsonArray())
            call.param("target_user_id")?.let { state.users[it] }?.let { add("target_user", userOut(it, null)) }
        }
        val target = call.param("target_comment_id")
        if (target == null) {
            comments.getOrPut(a["id"].asString) { ArrayList() } += c
        } else {
            val (articleId, parent) = comment(target)
            if (articleId != a["id"].asString) throw StubError(400, 1, "The comment is of another article")
            parent["comments"].asJsonArray.add(c)
        }
        a.addProperty("comment_count", a["comment_count"].asInt + 1)
        ok(commentOut(c, user["id"].asString))
    }
    server.route("POST", "v1/articles/comments/like.json") { call ->
        val userId = call.user()["id"].asString
        val c = comment(call.require("comment_id")).second
        if (!commentLikes.getOrPut(c["id"].asString) { HashSet() }.add(userId)) {
            throw StubError(400, 1, "Already liked")
        }
        c.addProperty("like_count", c["like_count"].asInt + 1)
        ok()
    }
    server.route("POST", "v1/articles/comments/remove.json") { call ->
        val userId = call.user()["id"].asString
        val (articleId, c) = comment(call.require("comment_id"))
        if (c["user"].asJsonObject["id"].asString != userId) throw StubError(403, 1, "Not your comment")
        val list = comments.getValue(articleId)
        val removed = if (list.remove(c)) 1 + c["comments"].asJsonArray.size() else {
            list.forEach { it["comments"].asJsonArray.remove(c) }
            1
        }
        val a = article(articleId)
        a.addProperty("comment_count", a["comment_count"].asInt - removed)
        ok()
    }

    server.route("GET", "v1/articles/search/hot_keywords.json") {
        JsonObject().apply {
            addProperty("status", 0)
            add("keywords", seed.hotKeywords)
            add("search_tips", seed.searchTips)
        }
    }
    server.route("GET", "v1/searches.json") { call ->
        val query = call.param("query").orEmpty().trim()
        fun JsonObject.matches(vararg keys: String) =
            query.isNotEmpty() && keys.any { this[it]?.asString?.contains(query, ignoreCase = true) == true }
        when (call.param("kind")) {
            "article" -> articleList(articles.values.filter { it.matches("title", "description") }, call)
            "user" -> userList(state.users.values.filter { it.matches("name") }, call)
            else -> throw StubError(400, 1, "Unknown search kind")
        }
    }
    server.route("GET", "v1/articles/tags.json") { call ->
        ok(if (call.param("kind") == "pregnancy_food_tab") seed.pregnancyFoodTabs else seed.foodTabs)
    }
    server.route("GET", "v1/tool_categories.json") { call ->
        val kind = call.require("kind")
        ok(JsonObject().apply { add("categories", seed.doEatCategories[kind] ?: throw StubError(400, 1, "Unknown kind")) })
    }
    server.route("GET", "v1/tool_articles.json") { call ->
        val category = call.require("category_id")
        ok(page(seed.doEatItems.filter { seed.doEatCategoryOf[it["id"].asString] == category }, call).toJsonArray())
    }
    server.route("GET", "v1/tool_articles/detail.json") { call ->
        ok(seed.doEatItems.firstOrNull { it["id"].asString == call.param("article_id") }
            ?: throw StubError(404, 4, "No such item"))
    }
    server.route("GET", "v1/categories.json") { ok(JsonObject().apply { add("categories", seed.parkCategories) }) }

    server.route("GET", "v1/app_orders") { call ->
        ok(orders[call.user()["id"].asString].orEmpty().reversed().toJsonArray())
    }
    server.route("POST", "v1/app_orders") { call ->
        val userId = call.user()["id"].asString
        orders.getOrPut(userId) { ArrayList() } += JsonObject().apply {
            addProperty("product_id", call.require("product_id"))
            addProperty("phone", call.require("phone"))
            call.param("address")?.let { addProperty("address", it) }
        }
        ok()
    }
}

/** The page of [list] that the request's page and per ask for (1 and 20 when absent). */
private fun <T> page(list: List<T>, call: StubCall): List<T> {
    val per = call.param("per")?.toInt() ?: 20
    val page = call.param("page")?.toInt() ?: 1
    return list.drop((page - 1) * per).take(per)
}

private fun List<JsonElement>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }

/** The read-only content: articles, tabs, categories, keywords, and two members' forum posts. */
private class ArticleSeed(state: StubState) {
    val articles = state.articles
    val bodies = HashMap<String, String>()
    val categoryOf = HashMap<String, String>()
    val foodTabs = array(tab("food-6", "6 months", 6), tab("food-8", "8 months", 8))
    val pregnancyFoodTabs = array(tab("pf-early", "pregnancy_early", 0), tab("pf-middle", "pregnancy_middle", 0),
        tab("pf-late", "pregnancy_late", 0))
    val hotKeywords = array(keyword("k1", "sleep"), keyword("k2", "fever"), keyword("k3", "teeth"))
    val searchTips = array(keyword("t1", "puree"))
    val parkCategories = array(
        park("park-health", "Health", park("park-fever", "Fever"), park("park-teeth", "Teeth")),
        park("park-growth", "Growth", park("park-sleep", "Sleep")))
    val doEatCategories = mapOf(
        "eating" to array(doEatCategory("eat-fruit", "Fruit"), doEatCategory("eat-fish", "Fish")),
        "doing" to array(doEatCategory("do-sport", "Sport"), doEatCategory("do-beauty", "Beauty")))
    val doEatCategoryOf = HashMap<String, String>()
    val doEatItems = listOf(
        doEat("eat-fruit", "mango", "Mango", "Sweet and rich in vitamin C.", "can", "can", "can", "can"),
        doEat("eat-fruit", "papaya", "Unripe papaya", "Green papaya contains latex.", "not", "care", "can", "care"),
        doEat("eat-fish", "salmon", "Salmon", "Oily fish with omega-3.", "can", "can", "can", "can"),
        doEat("eat-fish", "swordfish", "Swordfish", "Large fish hold more mercury.", "not", "care", "care", "not"),
        doEat("do-sport", "swimming", "Swimming", "Gentle on the joints.", "can", "can", "care", "can"),
        doEat("do-beauty", "hair-dye", "Hair dye", "Some dyes are harsh.", "care", "care", "can", "not"))
    val foodReminder: JsonObject

    init {
        article(state, "article", "Sleep routines for newborns", "How to help a newborn settle at night.",
            "<p>A calm bedtime routine helps a newborn sleep.</p>" +
                "<p><button data-product-id=\"sleep-bag\">Order the baby sleeping bag</button></p>")
        article(state, "article", "First teeth: what to expect", "Most babies get a first tooth at six months.",
            "<p>Teething can make a baby restless.</p>")
        article(state, "hotspot", "Vitamin D drops in winter", "Why babies need vitamin D.", "<p>Ask about drops.</p>")
        article(state, "food", "Carrot puree", "A first vegetable for six months.", "<p>Steam and blend.</p>", "food-6")
        article(state, "food", "Banana oat porridge", "A breakfast for eight months.", "<p>Mash and stir.</p>", "food-8")
        val reminder = article(state, "food_reminder", "Starting solids", "Offer one new food at a time.",
            "<p>Wait three days between new foods.</p>")
        article(state, "pregnancy", "Your baby at week 20", "Halfway there.", "<p>The baby can hear you.</p>")
        article(state, "pregnancy_food", "Spinach and lentil soup", "Iron for the first months.", "<p>Simmer.</p>",
            "pf-early")
        article(state, "pregnancy_food", "Salmon with rice", "Omega-3 for the middle months.", "<p>Bake.</p>",
            "pf-middle")
        article(state, "today_series", "Tummy time every day", "A few minutes on the tummy.", "<p>Stay close.</p>")
        // The weekly readings and recipes of the pregnancy, each with the pregnancy days it is read on.
        for ((days, title) in listOf(1..98 to "The first trimester", 1..98 to "Early pregnancy symptoms",
                99..196 to "The second trimester", 197..294 to "The third trimester", 197..294 to "Getting ready for the birth")) {
            article(state, "pregnancy", title, title, "<p>$title.</p>", days = days)
        }
        for ((days, title) in listOf(1..294 to "Foods rich in folic acid", 99..294 to "Iron-rich meals")) {
            article(state, "pregnancy_food", title, title, "<p>$title.</p>", days = days)
        }
        categoryOf[article(state, "repository", "Fever: when to call the doctor", "Know the signs.",
            "<p>Call for a fever over 38 degrees under three months.</p>")] = "park-fever"
        categoryOf[article(state, "repository", "Teething gels", "Which gels are safe.", "<p>Ask first.</p>")] =
            "park-teeth"
        categoryOf[article(state, "repository", "Naps by age", "How much day sleep a baby needs.",
            "<p>Newborns nap often.</p>")] = "park-sleep"
        foodReminder = JsonObject().apply {
            addProperty("id", reminder)
            addProperty("title", "Starting solids")
            addProperty("description", "Offer one new food at a time.")
        }
        val mona = member(state, "Mona")
        val sara = member(state, "Sara")
        forumPost(state, mona, "Our baby finally sleeps through the night")
        forumPost(state, sara, "Which teething toys did you like?")
    }

    fun tagOf(article: JsonObject): String? = article["tags"].asJsonArray.firstOrNull()?.asJsonObject?.get("id")?.asString

    private fun article(state: StubState, kind: String, title: String, description: String, body: String,
                        tag: String? = null, days: IntRange? = null): String {
        val id = state.newId()
        val page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1>$body</body></html>"
        articles[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("title", title)
            addProperty("description", description)
            addProperty("kind", kind)
            addProperty("file", state.saveFile(StubFile("article-$id.html", "text/html; charset=utf-8", page.toByteArray())))
            addProperty("view_count", 0)
            addProperty("comment_count", 0)
            addProperty("favorite_count", 0)
            addProperty("created_at", state.now())
            days?.let { addProperty("day_from", it.first); addProperty("day_to", it.last) }
            add("tags", JsonArray().apply {
                if (tag != null) add(JsonObject().apply { addProperty("id", tag); addProperty("tag", tag) })
            })
        }
        bodies[id] = "<h1>$title</h1>$body"
        return id
    }

    private fun member(state: StubState, name: String) = state.newUser(anonymous = false).apply {
        addProperty("name", name)
        addProperty("forum_post_count", 1)
    }

    /** A post in the first group, in the shape that ForumRoutes keeps, which answers the forum search. */
    private fun forumPost(state: StubState, user: JsonObject, content: String) {
        val id = state.newId()
        state.forumPosts[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("user_id", user["id"].asString)
            addProperty("topic_id", state.topics.keys.first())
            addProperty("content", content)
            addProperty("kind", "photo")
            addProperty("created_at", state.now())
            addProperty("view_count", 0)
            addProperty("is_vote", false)
            for (key in listOf("photos", "videos", "like_ids", "favorite_ids", "vote_items")) add(key, JsonArray())
        }
    }

    private fun doEat(category: String, id: String, title: String, desc: String, pregnancy: String,
                      lactation: String, postpartum: String, baby: String) = JsonObject().apply {
        doEatCategoryOf[id] = category
        addProperty("id", id)
        addProperty("title", title)
        addProperty("desc", desc)
        for ((stage, status) in listOf("pregnancy" to pregnancy, "lactation" to lactation,
                "postpartum" to postpartum, "baby" to baby)) {
            addProperty(stage, "$title in $stage: $status.")
            addProperty("${stage}_status", status)
        }
    }

    private fun array(vararg items: JsonObject) = JsonArray().apply { items.forEach { add(it) } }

    private fun tab(id: String, tag: String, month: Int) = JsonObject().apply {
        addProperty("id", id)
        addProperty("tag", tag)
        addProperty("month", month)
    }

    private fun keyword(id: String, value: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("value", value)
    }

    private fun park(id: String, name: String, vararg children: JsonObject) = JsonObject().apply {
        addProperty("guid", id)
        addProperty("name", name)
        if (children.isNotEmpty()) add("children", array(*children))
    }

    private fun doEatCategory(id: String, name: String) = JsonObject().apply {
        addProperty("guid", id)
        addProperty("name", name)
    }
}
