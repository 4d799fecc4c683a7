// Stand-in backend server (see StubServer): babies. Adding a baby makes its creator's relation;
// the list of the user's babies carries each baby with that user's relation fields.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
            val baby = JsonObject()
            baby.addProperty("id", state.newId())
            baby.addProperty("uuid", uuid ?: UUID.randomUUID().toString())
            baby.addProperty("name", call.require("name"))
            baby.addProperty("birthday", call.require("birthday"))
            baby.addProperty("gender", call.param("gender")?.toInt() ?: 0)
            baby.addProperty("is_born", call.param("is_born") != "false")
            call.param("due_date")?.let { baby.addProperty("due_date", it) }
            baby.addProperty("invitation_code", UUID.randomUUID().toString().substring(0, 6).uppercase())
            baby.addProperty("posts_count", 0)
            baby.addProperty("created_at", state.now())
            state.babies[baby["id"].asString] = baby
            val relation = JsonObject()
            relation.addProperty("baby_id", baby["id"].asString)
            relation.addProperty("user_id", userId)
            relation.addProperty("person_relation", call.require("person_relation"))
            relation.addProperty("privilege", "admin")
            relation.addProperty("is_creator", 1)
            state.relations += relation
            ok(babyOf(state, relation))
        }
    }
}

/** The relation's baby with the relation's person_relation, nickname, privilege and is_creator. */
fun babyOf(state: StubState, relation: JsonObject): JsonObject =
    state.babies.getValue(relation["baby_id"].asString).deepCopy().apply {
        for (key in listOf("person_relation", "nickname", "privilege", "is_creator")) {
            relation[key]?.let { add(key, it) }
        }
    }
