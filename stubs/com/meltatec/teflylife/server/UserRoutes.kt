// Stand-in backend server (see StubServer): users. The anonymous user, Facebook and Google login,
// binding and unbinding (the code that the sign-in stand-in hands over names the account), the
// profile and avatar, and push registration.
package com.meltatec.teflylife.server

import com.google.gson.JsonObject

internal fun userRoutes(server: StubServer) {
    val state = server.state

    server.route("POST", "v1/users/create_anonymous_user.json") { call ->
        call.require("device_unique_id")
        val user = state.newUser(anonymous = true)
        ok(mySelf(user, state.newToken(user), isNew = true))
    }

    for (provider in listOf("facebook", "google")) {
        server.route("POST", "v1/users/${provider}_login_without_bind.json") { call ->
            val account = provider + ":" + call.require("code")
            val known = state.logins[account]?.let { state.users[it] }
            val user = known ?: state.newUser(anonymous = false).also { bind(state, it, provider, account) }
            ok(mySelf(user, state.newToken(user), isNew = known == null))
        }
        server.route("POST", "v1/users/${provider}_bind.json") { call ->
            val user = call.user()
            val account = provider + ":" + call.require("code")
            val owner = state.logins[account]
            if (owner != null && owner != user["id"].asString) {
                throw StubError(400, 2, "This account is already bound to another user")
            }
            bind(state, user, provider, account)
            ok(mySelf(user, call.token, isNew = false))
        }
        server.route("POST", "v1/users/${provider}_unbind.json") { call ->
            val user = call.user()
            bind(state, user, provider, null)
            ok(mySelf(user, call.token, isNew = false))
        }
    }

    server.route("POST", "v1/users/update_profile.json") { call ->
        val user = call.user()
        for (field in listOf("name", "birthday")) call.param(field)?.let { user.addProperty(field, it) }
        call.param("gender")?.let { user.addProperty("gender", it.toIntOrNull() ?: throw StubError(400, 1, "Bad gender $it")) }
        call.files["avatar"]?.let { user.addProperty("avatar", state.saveFile(it)) }
        ok(mySelf(user, call.token, isNew = false))
    }

    // another user's profile (with user_id) is ForumRoutes' route
    server.route("GET", "v1/users/show_profile.json") { call ->
        ok(mySelf(call.user(), call.token, isNew = false))
    }

    for ((path, field) in listOf("update_fb_id" to "fb_id", "fb_madid" to "fb_madid",
            "register_push_service" to "onesignal_id")) {
        server.route("POST", "v1/users/$path.json") { call ->
            state.settingsOf(call.user()).addProperty(field, call.require(field))
            ok()
        }
    }

    server.route("POST", "v1/users/register_device.json") { call ->
        state.devices[call.require("device_unique_id")] = JsonObject().apply {
            addProperty("device_token", call.require("device_token"))
            addProperty("time_zone", call.require("time_zone").toInt())
        }
        ok()
    }
}

/** Binds [account] (null: none) as the user's login of [provider], replacing the one before. */
private fun bind(state: StubState, user: JsonObject, provider: String, account: String?) {
    val id = user["id"].asString
    state.logins.entries.removeIf { it.value == id && it.key.startsWith("$provider:") }
    if (account != null) {
        state.logins[account] = id
        user.addProperty("is_anonymous", false)
    }
    user["login_bindings"].asJsonObject.addProperty(provider, account != null)
}

/** The user as MySelfResult's data: the record, its token and whether the login created it. */
private fun mySelf(user: JsonObject, token: String?, isNew: Boolean): JsonObject =
    user.deepCopy().apply {
        if (token != null) addProperty("token", token)
        addProperty("is_new", isNew)
    }
