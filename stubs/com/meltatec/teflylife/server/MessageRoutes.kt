// Stand-in backend server (see StubServer): the message inbox. Each fetch hands over the messages
// queued for the user since the last one (StubState.postMessage), as the app adds them up.
package com.meltatec.teflylife.server

internal fun messageRoutes(server: StubServer) {
    server.route("GET", "v1/messages/list.json") { call ->
        server.state.takeInbox(call.user()["id"].asString)
    }
}
