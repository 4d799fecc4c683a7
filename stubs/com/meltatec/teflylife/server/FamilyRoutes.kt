// Stand-in backend server (see StubServer): a baby's family. One relative with their relation to the
// baby; changing a relation, nickname or privilege (a user changes their own relation and nickname,
// an admin of the baby anyone's relation and privilege); and a new invitation code for the baby.
package com.meltatec.teflylife.server

import com.google.gson.JsonObject

internal fun familyRoutes(server: StubServer) {
    val state = server.state

    /** The relation of [userId] to [babyId]; 404 when the baby or the relation is unknown. */
    fun relationOf(babyId: String, userId: String): JsonObject {
        if (!state.babies.containsKey(babyId)) throw StubError(404, 4, "No such baby")
        return state.relations.firstOrNull { it["baby_id"].asString == babyId && it["user_id"].asString == userId }
            ?: throw StubError(404, 4, "No such relation")
    }

    fun relative(relation: JsonObject): JsonObject =
        (state.users[relation["user_id"].asString]?.deepCopy() ?: JsonObject()).apply {
            remove("nick_name")
            add("id", relation["user_id"])
            for (key in listOf("person_relation", "nickname", "privilege")) relation[key]?.let { add(key, it) }
        }

    server.route("GET", "v1/babies/show_relation.json") { call ->
        val babyId = call.require("baby_id")
        relationOf(babyId, call.user()["id"].asString)
        ok(relative(relationOf(babyId, call.require("user_id"))))
    }

    server.route("POST", "v1/babies/update_relation.json") { call ->
        val me = call.user()["id"].asString
        val babyId = call.require("baby_id")
        val isAdmin = relationOf(babyId, me)["privilege"].asString == "admin"
        val relation = relationOf(babyId, call.param("user_id") ?: me)
        val isSelf = relation["user_id"].asString == me
        // a field that changes must be the caller's to change: their own nickname, their own or
        // (as an admin) anyone's relation, and (as an admin) a privilege
        val allowed = mapOf("person_relation" to (isSelf || isAdmin), "nickname" to isSelf, "privilege" to isAdmin)
        for ((field, mayChange) in allowed) {
            val value = call.param(field) ?: continue
            if (value != relation[field]?.asString) {
                if (!mayChange) throw StubError(403, 5, "No privilege")
                relation.addProperty(field, value)
            }
        }
        ok(relative(relation))
    }

    server.route("POST", "v1/invitations/refresh.json") { call ->
        val relation = relationOf(call.require("baby_id"), call.user()["id"].asString)
        if (relation["privilege"].asString != "admin") throw StubError(403, 5, "No privilege")
        state.babies.getValue(relation["baby_id"].asString)
            .addProperty("invitation_code", state.newInvitationCode())
        ok(babyOf(state, relation))
    }
}
