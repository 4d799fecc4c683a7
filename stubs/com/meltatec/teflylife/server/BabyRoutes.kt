// Stand-in backend server (see StubServer): babies. Adding a baby makes its creator's relation;
// the list of the user's babies carries each baby with that user's relation fields. An admin of a
// baby changes and removes it; the baby
// page's feeds (today's series for the baby's day and the day's hot news, from the stored articles).
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

internal fun babyRoutes(server: StubServer) {
    val state = server.state

    server.route("GET", "v1/babies/my_related_babies.json") { call ->
        val userId = call.user()["id"].asString
        ok(JsonArray().apply {
            state.relations.filter { it["user_id"].asString == userId }.forEach { add(babyOf(state, it)) }
        })
    }

    for (path in listOf("v1/babies/add.json", "v2/babies/add.json")) {
        server.route("POST", path) { call ->
            val userId = call.user()["id"].asString
            val uuid = call.param("uuid")
            // v2 names the baby by its uuid, so a repeated upload gets the baby it made before
            state.relations.firstOrNull {
                it["user_id"].asString == userId && uuid != null && state.babies[it["baby_id"].asString]?.get("uuid")?.asString == uuid
            }?.let { return@route ok(babyOf(state, it)) }
            val isBorn = call.param("is_born") != "false"
            val baby = JsonObject()
            baby.addProperty("id", state.newId())
            baby.addProperty("uuid", uuid ?: UUID.randomUUID().toString())
            // a baby on the way has only its due date; one that is born has a name and birthday
            if (isBorn) {
                baby.addProperty("name", call.require("name"))
                baby.addProperty("birthday", call.require("birthday"))
            } else {
                baby.addProperty("due_date", call.require("due_date"))
            }
            baby.addProperty("gender", call.param("gender")?.toInt() ?: 0)
            baby.addProperty("is_born", isBorn)
            call.param("due_date")?.let { baby.addProperty("due_date", it) }
            baby.addProperty("invitation_code", state.newInvitationCode())
            baby.addProperty("posts_count", 0)
            baby.addProperty("created_at", state.now())
            state.babies[baby["id"].asString] = baby
            val relation = JsonObject()
            relation.addProperty("baby_id", baby["id"].asString)
            relation.addProperty("user_id", userId)
            relation.addProperty("person_relation", call.require("person_relation"))
            // the nickname a relation starts with, as the app's own new Baby has it
            relation.addProperty("nickname", "")
            relation.addProperty("privilege", "admin")
            relation.addProperty("is_creator", 1)
            state.relations += relation
            // another baby of the user whose relatives can be copied to this one
            val other = state.relations.firstOrNull { it["user_id"].asString == userId && it["baby_id"].asString != baby["id"].asString &&
                    it["privilege"].asString == "admin" && relativesOf(state, it["baby_id"].asString).size > 1 }
            ok(babyOf(state, relation).apply {
                other?.let { add("can_copy_relation_baby", JsonObject().apply { add("id", it["baby_id"]) }) }
            })
        }
    }

    server.route("POST", "v1/babies/modify.json") { call ->
        val relation = adminRelation(state, call)
        val baby = state.babies.getValue(relation["baby_id"].asString)
        for ((field, key) in listOf("name" to "name", "birthday" to "birthday", "due_date" to "due_date",
                "birthtime" to "birthtime", "blood" to "blood")) {
            call.param(field)?.let { baby.addProperty(key, it) }
        }
        call.param("gender")?.let { baby.addProperty("gender", it.toIntOrNull() ?: throw StubError(400, 1, "Bad gender $it")) }
        call.param("is_born")?.let { baby.addProperty("is_born", it == "true") }
        for (image in listOf("avatar", "background")) {
            call.files[image]?.let { baby.addProperty(image, state.saveFile(it)) }
        }
        ok(babyOf(state, relation))
    }

    server.route("POST", "v1/babies/remove.json") { call ->
        val babyId = adminRelation(state, call)["baby_id"].asString
        state.babies.remove(babyId)
        state.relations.removeAll { it["baby_id"].asString == babyId }
        ok()
    }

    server.route("POST", "v1/babies/remove_relation.json") { call ->
        val me = call.user()["id"].asString
        val babyId = call.require("baby_id")
        val userId = call.require("user_id")
        // a user leaves a baby, or an admin of the baby takes another user off it
        if (userId != me) adminRelation(state, call)
        if (!state.relations.removeIf { it["baby_id"].asString == babyId && it["user_id"].asString == userId }) {
            throw StubError(404, 4, "No such relation")
        }
        val users = relativesOf(state, babyId)
        ok(JsonArray().apply { users.forEach { add(it) } }).apply { addProperty("total_count", users.size) }
    }

    server.route("POST", "v1/babies/dup_baby_relations") { call ->
        val from = call.require("baby_id")
        val to = adminRelation(state, call, "to")["baby_id"].asString
        adminRelation(state, call, "baby_id")
        for (relation in state.relations.filter { it["baby_id"].asString == from }) {
            if (state.relations.none { it["baby_id"].asString == to && it["user_id"] == relation["user_id"] }) {
                state.relations += relation.deepCopy().apply { addProperty("baby_id", to); addProperty("is_creator", 0) }
            }
        }
        ok()
    }

    server.route("GET", "v2/articles/today_series.json") { call ->
        call.user()
        val baby = state.babies[call.require("baby_id")] ?: throw StubError(404, 4, "No such baby")
        val date = day(call.require("date"))
        // the stored series articles, from the first day of the baby (since birth, or of the pregnancy)
        val start = if (baby["is_born"].asBoolean) day(baby["birthday"].asString) else day(baby["due_date"].asString) - 281 * DAY
        val series = if (date >= start) state.articles.values.filter { it["kind"]?.asString == "today_series" } else emptyList()
        ok(JsonArray().apply { series.forEach { add(it) } }).apply { addProperty("total_count", series.size) }
    }

    // the stored hot news published by the day asked for, the newest first
    server.route("GET", "v1/articles/today_hotspots.json") { call ->
        val date = day(call.require("target_date"))
        val news = state.articles.values.filter { it["kind"]?.asString == "hotspot" && day(it["created_at"].asString) <= date }
            .sortedByDescending { it["created_at"].asString }
        ok(JsonArray().apply { news.forEach { add(it) } }).apply { addProperty("total_count", news.size) }
    }
}

private const val DAY = 24 * 3600 * 1000L

private fun day(date: String): Long = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(date.take(10))!!.time

/** The caller's relation to the baby named by [field]; only an admin of it may go on. */
private fun adminRelation(state: StubState, call: StubCall, field: String = "baby_id"): JsonObject {
    val userId = call.user()["id"].asString
    val babyId = call.require(field)
    if (!state.babies.containsKey(babyId)) throw StubError(404, 4, "No such baby")
    return state.relations.firstOrNull { it["baby_id"].asString == babyId && it["user_id"].asString == userId }
        ?.takeIf { it["privilege"].asString == "admin" } ?: throw StubError(403, 5, "No privilege")
}

/** The users related to the baby, each with their relation to it. */
private fun relativesOf(state: StubState, babyId: String): List<JsonObject> =
    state.relations.filter { it["baby_id"].asString == babyId }.mapNotNull { relation ->
        state.users[relation["user_id"].asString]?.deepCopy()?.apply {
            for (key in listOf("person_relation", "nickname", "privilege")) relation[key]?.let { add(key, it) }
        }
    }

/** The relation's baby with the relation's person_relation, nickname, privilege and is_creator. */
fun babyOf(state: StubState, relation: JsonObject): JsonObject =
    state.babies.getValue(relation["baby_id"].asString).deepCopy().apply {
        for (key in listOf("person_relation", "nickname", "privilege", "is_creator")) {
            relation[key]?.let { add(key, it) }
        }
    }
