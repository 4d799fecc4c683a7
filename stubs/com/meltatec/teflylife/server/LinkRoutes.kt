// Stand-in for the behaviour-log collector (see StubServer), a server of its own in the app: it
// keeps each event that UserLogReporter sends (click, comment, share, collect, like, search...).
// The app reads the collector's root from the setting teflylife.log.url, which starting this server
// points here, so that no run sends events to the given host.
package com.meltatec.teflylife.server

import com.google.gson.JsonObject
import java.util.WeakHashMap

private val logsByState = WeakHashMap<StubState, MutableList<JsonObject>>()

/** The events the collector received, each with the fields of its query. */
val StubState.userLogs: MutableList<JsonObject> get() = synchronized(logsByState) { logsByState.getOrPut(this) { ArrayList() } }

internal fun linkRoutes(server: StubServer) {
    System.setProperty("teflylife.log.url", server.url + "api/")
    server.route("GET", "user/log/collect.do") { call ->
        val event = JsonObject()
        for (field in listOf("app", "acTime", "action", "userId", "devid", "devType")) {
            event.addProperty(field, call.require(field))
        }
        for (field in listOf("catgId", "docId", "docType", "kword", "searchId", "recomId")) {
            call.param(field)?.let { event.addProperty(field, it) }
        }
        server.state.userLogs += event
        ok()
    }
}
