// Stand-in backend server (see StubServer): pregnancy tools. The weekly readings (stored articles with
// the pregnancy days they are read on), the seeded antenatal check list, each baby's check state, and
// the baby fund campaign (invitation codes are the inviters' user ids). A due date is saved by BabyRoutes' modify.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Places in the baby fund campaign; once as many users have joined, its amount is used up. */
const val FUND_PLACES = 100

internal fun pregnancyRoutes(server: StubServer) {
    val state = server.state
    // baby id -> check id -> {"is_check", "check_at"}
    val myChecks = HashMap<String, HashMap<String, JsonObject>>()
    // invited user id -> inviting user id
    val fundInvitees = LinkedHashMap<String, String>()

    fun relationOf(call: StubCall, babyId: String): JsonObject {
        val userId = call.user()["id"].asString
        return state.relations.firstOrNull { it["baby_id"].asString == babyId && it["user_id"].asString == userId }
            ?: throw StubError(403, 6, "No authority over this baby")
    }

    server.route("GET", "v1/articles.json?kind=pregnancy&day") { call ->
        val day = call.require("day").toInt()
        val per = call.param("per")?.toInt() ?: 20
        val page = call.param("page")?.toInt() ?: 1
        // the stored articles of the kind that are read on that pregnancy day (ArticleRoutes seeds them)
        fun readings(kind: String) = state.articles.values.filter {
            it["kind"]?.asString == kind && it.has("day_from") && day in it["day_from"].asInt..it["day_to"].asInt
        }
        ok(JsonArray().apply { readings("pregnancy").drop((page - 1) * per).take(per).forEach { add(it) } }).apply {
            add("articles_for_pregnancy_food", JsonArray().apply { readings("pregnancy_food").forEach { add(it) } })
        }
    }

    server.route("GET", "v1/pregnancy_checks.json") { call ->
        val per = call.param("per")?.toInt() ?: 100
        val page = call.param("page")?.toInt() ?: 1
        ok(JsonArray().apply { PREGNANCY_CHECKS.drop((page - 1) * per).take(per).forEach { add(check(it)) } })
    }

    server.route("GET", "v1/pregnancy_checks/my_check_list.json") { call ->
        val babyId = call.require("app_baby_id")
        relationOf(call, babyId)
        ok(JsonArray().apply {
            myChecks[babyId]?.forEach { (id, mine) ->
                PREGNANCY_CHECKS.firstOrNull { it[0] == id }?.let { add(check(it).apply { mine.entrySet().forEach { e -> add(e.key, e.value) } }) }
            }
        })
    }

    server.route("POST", "v1/pregnancy_checks.json") { call ->
        val babyId = call.require("app_baby_id")
        if (relationOf(call, babyId)["privilege"]?.asString != "admin") throw StubError(403, 6, "Only the baby's admins change its checks")
        val checkId = call.require("pregnancy_check_id")
        if (PREGNANCY_CHECKS.none { it[0] == checkId }) throw StubError(404, 1, "No such pregnancy check")
        val mine = myChecks.getOrPut(babyId) { HashMap() }.getOrPut(checkId) { JsonObject().apply { addProperty("is_check", false) } }
        call.param("check_at")?.takeIf { it.isNotEmpty() }?.let { mine.addProperty("check_at", it) }
        call.param("is_check")?.let { mine.addProperty("is_check", it == "true") }
        ok()
    }

    server.route("GET", "v1/tool_funds/detail.json") { call ->
        val userId = call.user()["id"].asString
        ok(JsonObject().apply {
            addProperty("is_limit_participate", userId in fundInvitees)
            addProperty("is_limit_amount", fundInvitees.size >= FUND_PLACES)
        })
    }

    server.route("POST", "v1/tool_funds/invitation.json") { call ->
        val userId = call.user()["id"].asString
        val inviter = call.require("invitation_code")
        when {
            inviter !in state.users || inviter == userId -> throw StubError(400, 1, "Invalid invitation code")
            userId in fundInvitees -> throw StubError(400, 1, "Invitation already received")
            fundInvitees.size >= FUND_PLACES -> throw StubError(400, 1, "The fund is used up")
        }
        fundInvitees[userId] = inviter
        ok()
    }
}

/** [id, project, explanation, week_start, week_end, is_important] */
private fun check(c: Array<String>) = JsonObject().apply {
    addProperty("id", c[0])
    addProperty("project", c[1])
    addProperty("explanation", c[2])
    addProperty("week_start", c[3].toInt())
    addProperty("week_end", c[4].toInt())
    addProperty("is_important", c[5] == "1")
    addProperty("is_check", false)
}

private val PREGNANCY_CHECKS = listOf(
    arrayOf("1", "First visit", "Confirms the pregnancy and its dates by ultrasound.", "6", "8", "1"),
    arrayOf("2", "Blood tests", "Blood group, blood count and infections.", "6", "8", "0"),
    arrayOf("3", "Nuchal scan", "Ultrasound of the neck fold with a blood test.", "11", "13", "1"),
    arrayOf("4", "Anatomy scan", "Ultrasound of the baby's organs and growth.", "18", "22", "1"),
    arrayOf("5", "Glucose test", "Screens for gestational diabetes.", "24", "28", "1"),
    arrayOf("6", "Routine visit", "Blood pressure, weight and the baby's heartbeat.", "29", "32", "0"),
    arrayOf("7", "Group B strep test", "A swab before the birth.", "35", "37", "1"),
    arrayOf("8", "Weekly visit", "The baby's position and movements.", "38", "40", "0")
)
