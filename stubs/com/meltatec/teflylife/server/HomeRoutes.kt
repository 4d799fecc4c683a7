// Stand-in backend server (see StubServer): what Home's tabs and the invitation login ask for. The
// article channels (each names one of the article lists), the count of articles published since a
// date, the forum's groups (joined ones are the caller's) and banners, and a baby's invitation code:
// who invites to which baby, and joining the baby with it.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale

internal fun homeRoutes(server: StubServer) {
    val state = server.state
    for ((title, description) in listOf("Pregnancy" to "Nine months together", "Newborns" to "The first months",
            "Toddlers" to "From first steps on")) {
        val id = state.newId()
        state.topics[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("title", title)
            addProperty("description", description)
            addProperty("create_at", state.now())
            addProperty("post_count", 0)
            add("members", JsonArray())
        }
    }
    state.banners += JsonObject().apply {
        addProperty("id", state.newId())
        addProperty("page", "forum")
        addProperty("url", "teflylife://com.meltatec.teflylife/home?tab=forum")
    }

    server.route("GET", "v1/article_channels.json") {
        ok(JsonArray().apply {
            val kinds = listOf("Articles" to "article", "Pregnancy" to "pregnancy", "Food" to "food", "Popular" to "hot")
            for ((name, kind) in kinds) {
                add(JsonObject().apply {
                    addProperty("id", kind)
                    addProperty("name", name)
                    // The popular articles (the baby page's "More") have a path of their own.
                    addProperty("path", if (kind == "hot") "hot" else "articles.json?kind=$kind")
                    addProperty("kind", kind)
                })
            }
        })
    }

    server.route("GET", "v1/articles/check_new_articles.json") { call ->
        val since = parseDate(call.require("created_at"))
        ok().apply { addProperty("new_article_count", state.articles.values.count { parseDate(it["created_at"].asString) > since }) }
    }

    server.route("GET", "v1/forums/topics.json") { call ->
        val userId = call.user()["id"].asString
        val topics = JsonArray()
        for (topic in state.topics.values) {
            topics.add(topic.deepCopy().apply {
                val members = remove("members").asJsonArray
                addProperty("user_count", members.size())
                addProperty("is_join", members.any { it.asString == userId })
            })
        }
        ok(topics).apply { addProperty("total_count", topics.size()) }
    }

    server.route("GET", "v1/banners") { call ->
        val page = call.require("page")
        ok(JsonArray().apply { state.banners.filter { it["page"].asString == page }.forEach { add(it) } })
    }

    server.route("GET", "v1/invitations/info.json") { call ->
        val baby = babyOfCode(state, call.require("invitation_code")).first
        val inviterId = call.param("invitation_from")?.takeIf { state.users.containsKey(it) }
            ?: state.relations.first { it["baby_id"] == baby["id"] && it["is_creator"].asInt == 1 }["user_id"].asString
        val inviter = state.users.getValue(inviterId)
        ok(JsonObject().apply {
            add("baby", baby.deepCopy())
            add("user", JsonObject().apply { for (key in listOf("id", "name", "avatar")) inviter[key]?.let { add(key, it) } })
        })
    }

    server.route("POST", "v1/invitations/apply.json") { call ->
        val userId = call.user()["id"].asString
        val (baby, offered) = babyOfCode(state, call.require("invitation_code"))
        val relation = state.relations.firstOrNull { it["baby_id"] == baby["id"] && it["user_id"].asString == userId }
            ?: JsonObject().apply {
                add("baby_id", baby["id"])
                addProperty("user_id", userId)
                addProperty("person_relation", offered)
                addProperty("nickname", "")
                addProperty("privilege", "editor")
                addProperty("is_creator", 0)
                state.relations += this
            }
        ok(babyOf(state, relation))
    }
}

/**
 * The baby of a code as the app sends it, with the relation the code offers: the baby's own code
 * (other), or that code after the invited parent's role, "M" a mother and "D" a father.
 */
private fun babyOfCode(state: StubState, code: String): Pair<JsonObject, String> {
    fun babyOf(c: String) = state.babies.values.firstOrNull { it["invitation_code"]?.asString.equals(c, ignoreCase = true) }
    babyOf(code)?.let { return it to "other" }
    val relation = mapOf('M' to "mother", 'D' to "father")[code.firstOrNull()?.uppercaseChar()]
    return relation?.let { r -> babyOf(code.drop(1))?.let { it to r } }
        ?: throw StubError(400, 2, "This invitation code is not valid")
}

private fun parseDate(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(text)
