// Stand-in backend server (see StubServer): the baby songs. A few seeded songs, each a short
// silent WAV file that the server itself serves under files/.
package com.meltatec.teflylife.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream

private val SONGS = listOf("Brahms' Lullaby" to 3, "Twinkle, Twinkle, Little Star" to 2, "Rock-a-bye Baby" to 1)

internal fun audioRoutes(server: StubServer) {
    val state = server.state
    val songs = SONGS.mapIndexed { index, (name, seconds) ->
        val bytes = silentWav(seconds)
        JsonObject().apply {
            addProperty("name", name)
            addProperty("file", state.saveFile(StubFile("song${index + 1}.wav", "audio/wav", bytes)))
            addProperty("time_size", seconds)
            addProperty("file_size", bytes.size)
            addProperty("created_at", state.now())
        }
    }

    server.route("GET", "v1/audios.json") {
        ok(JsonObject().apply { add("audios", JsonArray().apply { songs.forEach { add(it) } }) })
    }
}

/** [seconds] of silence as 8 kHz, 8-bit mono PCM in a WAV file. */
private fun silentWav(seconds: Int): ByteArray {
    val rate = 8000
    val size = rate * seconds
    val out = ByteArrayOutputStream()
    fun int(value: Int, bytes: Int) = repeat(bytes) { out.write(value shr (8 * it) and 0xff) }
    out.write("RIFF".toByteArray()); int(36 + size, 4)
    out.write("WAVEfmt ".toByteArray()); int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate, 4); int(1, 2); int(8, 2)
    out.write("data".toByteArray()); int(size, 4)
    repeat(size) { out.write(0x80) }
    return out.toByteArray()
}
