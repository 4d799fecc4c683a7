// Stand-in backend server (see StubServer): each born baby's vaccine schedule, laid out from its
// birthday by the seeded table below, with the inoculations its family marks; and the push switch.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

/** Seeded schedule: group name, days after birth, then id, name, is_must for each vaccine. */
private val SCHEDULE = listOf(
    Triple("At birth", 0, listOf(Triple("bcg", "BCG", true), Triple("hepb1", "Hepatitis B (1)", true))),
    Triple("2 months", 60, listOf(Triple("dtap1", "DTaP-IPV-Hib (1)", true), Triple("rota1", "Rotavirus (1)", false))),
    Triple("4 months", 120, listOf(Triple("dtap2", "DTaP-IPV-Hib (2)", true))),
    Triple("6 months", 180, listOf(Triple("hepb2", "Hepatitis B (2)", true))),
    Triple("12 months", 365, listOf(Triple("mmr1", "MMR (1)", true)))
)

internal fun vaccineRoutes(server: StubServer) {
    val state = server.state
    // "<baby id>/<vaccine id>" -> inoculation_status and actual_inoculation_date set by the family
    val marks = HashMap<String, JsonObject>()

    fun date(day: LocalDate) = "$day 12:00:00 +0000"

    fun babyOfCall(call: StubCall, babyId: String): JsonObject {
        val userId = call.user()["id"].asString
        state.relations.firstOrNull { it["user_id"].asString == userId && it["baby_id"].asString == babyId }
            ?: throw StubError(403, 1, "Not your baby")
        return state.babies.getValue(babyId)
    }

    fun vaccine(baby: JsonObject, groupDays: Int, id: String, name: String, isMust: Boolean): JsonObject {
        val suggested = LocalDate.parse(baby["birthday"].asString.take(10)).plusDays(groupDays.toLong())
        val mark = marks["${baby["id"].asString}/$id"]
        val actual = mark?.get("actual_inoculation_date")?.asString?.let { LocalDate.parse(it) }
        return JsonObject().apply {
            addProperty("vaccine_id", id)
            addProperty("name", name)
            addProperty("extra_name", "")
            addProperty("is_must", isMust)
            addProperty("for_free", isMust)
            addProperty("vaccine_prevent", "Prevents $name")
            addProperty("inoculation_status", mark?.get("inoculation_status")?.asBoolean ?: false)
            addProperty("suggested_inoculation_date", date(suggested))
            actual?.let { addProperty("actual_inoculation_date", date(it)) }
            addProperty("reminder_time", date((actual ?: suggested).minusDays(1)))
        }
    }

    fun groups(baby: JsonObject) = JsonArray().apply {
        for ((label, days, vaccines) in SCHEDULE) add(JsonObject().apply {
            addProperty("inoculation_date", label)
            addProperty("suggested_inoculation_date", date(LocalDate.parse(baby["birthday"].asString.take(10)).plusDays(days.toLong())))
            add("data", JsonArray().apply { vaccines.forEach { (id, name, must) -> add(vaccine(baby, days, id, name, must)) } })
        })
    }

    server.route("GET", "v1/vaccines.json") { call ->
        ok(groups(babyOfCall(call, call.require("baby_id"))))
    }

    server.route("GET", "v1/vaccines/index_all.json") { call ->
        val userId = call.user()["id"].asString
        ok(JsonArray().apply {
            state.relations.filter { it["user_id"].asString == userId }
                .map { state.babies.getValue(it["baby_id"].asString) }
                .filter { it["is_born"]?.asBoolean != false }
                .forEach { baby -> add(JsonObject().apply { add("baby_id", baby["id"]); add("data", groups(baby)) }) }
        })
    }

    server.route("GET", "v1/vaccines/show_vaccine.json") { call ->
        val baby = babyOfCall(call, call.require("baby_id"))
        val id = call.require("vaccine_id")
        for ((_, days, vaccines) in SCHEDULE) {
            vaccines.firstOrNull { it.first == id }?.let { (_, name, must) ->
                return@route ok(vaccine(baby, days, id, name, must).apply {
                    addProperty("target", "Babies of the scheduled age")
                    addProperty("side_effect", "Mild fever or soreness")
                    addProperty("info", "$name is given to babies at the scheduled age.")
                })
            }
        }
        throw StubError(404, 1, "No such vaccine")
    }

    server.route("POST", "v1/vaccines/modify.json") { call ->
        val babyId = call.require("baby_id")
        babyOfCall(call, babyId)
        val id = call.require("vaccine_id")
        if (SCHEDULE.none { group -> group.third.any { it.first == id } }) throw StubError(404, 1, "No such vaccine")
        val mark = marks.getOrPut("$babyId/$id") { JsonObject() }
        call.param("inoculation_status")?.let { mark.addProperty("inoculation_status", it.toBoolean()) }
        call.param("actual_inoculation_date")?.let { mark.addProperty("actual_inoculation_date", LocalDate.parse(it).toString()) }
        ok()
    }

    server.route("POST", "v1/users/set_push_service_status.json") { call ->
        val user = call.user()
        val config = call.json?.asJsonObject ?: throw StubError(400, 1, "Missing body")
        state.settingsOf(user).add("onesignal_id", config["oneSignalId"])
        user.addProperty("push_enabled", !config["isTesting"].asBoolean)
        ok()
    }
}
