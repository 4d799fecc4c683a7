/*
 * Builds timeline fixtures for the tests. Babies and relations are written straight into the stub
 * server's state, and the baby is mirrored into Realm so the screens find it without a sync. The
 * user's own posts go through the app's API as the upload sends them. Another relative acts over
 * plain HttpURLConnection requests carrying that relative's token. SyncService's work is run
 * synchronously on the test thread by reflection, and the screens are started from a plain host
 * activity.
 */
package com.meltatec.teflylife

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.google.gson.JsonObject
import com.meltatec.teflylife.Launcher.app
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.service.add
import com.meltatec.teflylife.service.toPostParams
import com.meltatec.teflylife.ui.common.Relation
import java.io.File
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.RealmHelper

/** The timeline's tests (their start: Launcher.setUp(work = true), as the sync schedules upload reminders, and [phone]) and data. */
object TimelineTestSupport {
    /**
     * Every access goes through Launcher.server, which also re-puts the device id.
     */
    val state get() = Launcher.server.state

    /** The phone the timeline runs on: on Wi-Fi, its images decoded by Fresco in Java (its native code can't load on the JVM). */
    fun phone() {
        Launcher.network(ConnectivityManager.TYPE_WIFI)
        // Shut down first because the app may already have initialized Fresco, and it is
        // initialized again with the Java transcoder and buffer memory.
        Fresco.shutDown()
        Fresco.initialize(app, OkHttpImagePipelineConfigFactory.newBuilder(app, OkHttpClient())
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
    }

    /** The signed-in user's id on the server; a user (not anonymous) is signed in first if there is none. */
    fun signedInUserId(): String =
        UserHelper.getInstance().loadMySelf()?.getId() ?: Launcher.signIn(anonymous = false)["id"].asString

    /** A born baby related to [userId] as [relation] on the server, and stored on the device. */
    fun baby(userId: String = signedInUserId(), relation: String = "mother", privilege: String = "admin"): Baby {
        // The uuid and invitation code derive from the new id; an id 7 gives "baby-7" and "CODE7".
        val babyId = state.newId()
        val uuid = "baby-$babyId"
        // Six months before today, in ISO form yyyy-MM-dd, on both the server and the device.
        val birthday = org.joda.time.LocalDate.now().minusMonths(6).toString()
        state.babies[babyId] = JsonObject().apply {
            addProperty("id", babyId)
            addProperty("uuid", uuid)
            addProperty("name", "Ann")
            addProperty("birthday", birthday)
            addProperty("is_born", true)
            addProperty("invitation_code", "CODE$babyId")
        }
        // Passes this function's relation and privilege, so relate's own defaults (father, editor)
        // do not apply here.
        relate(babyId, userId, relation, privilege)
        val baby = Baby().apply {
            id = babyId
            this.uuid = uuid
            name = "Ann"
            this.birthday = birthday
            isBorn = true
            this.privilege = privilege
            isCreator = 1
            // valueOf throws IllegalArgumentException unless relation is exactly the name of a
            // Relation constant, such as "mother".
            setRelationShip(Relation.valueOf(relation))
        }
        // Saving to Realm lets the app's screens find the baby without syncing first.
        RealmHelper.save(baby)
        return baby
    }

    fun relate(babyId: String, userId: String, relation: String = "father", privilege: String = "editor") {
        // The relation is appended without a duplicate check, and is_creator is always 0 here.
        state.relations += JsonObject().apply {
            addProperty("baby_id", babyId)
            addProperty("user_id", userId)
            addProperty("person_relation", relation)
            addProperty("privilege", privilege)
            addProperty("is_creator", 0)
        }
    }

    /** Another relative of the baby, who signs in with a token of their own. */
    fun otherRelative(babyId: String): Pair<String, String> {
        // The relative is related with relate's defaults, as a father with editor rights, and gets
        // a fresh token.
        val user = state.newUser(anonymous = true)
        relate(babyId, user["id"].asString)
        return user["id"].asString to state.newToken(user)
    }

    /** A post of the signed-in user made on the server as the app's upload makes it (its form). */
    fun postOnServer(baby: Baby, content: String, configure: Post.() -> Unit = {}): Post {
        val post = Post().apply {
            this.setContent(content)
            setKind(Post.KIND_DAIRY)
            configure()
        }
        // The same form the app's upload builds, plus baby_id. baby.id!! requires a saved id.
        val form = post.toPostParams().add("baby_id", baby.id!!).build()
        // A synchronous call. body()!! throws when the response has no parsed body.
        return App.api.getApi().addPostSync(form).execute().body()!!.post
    }

    /** The contents of the baby's posts that the user of [token] sees on the server. */
    fun postsSeenBy(token: String, babyId: String): List<String> {
        // Only the first 50 posts are read.
        val url = java.net.URL(Launcher.server.url + "api/v1/posts.json?baby_id=$babyId&page=1&per=50&enable_footprint=0")
        val connection = url.openConnection().apply { setRequestProperty("reserved-user-token", token) }
        val body = com.google.gson.JsonParser.parseString(connection.getInputStream().reader().readText()).asJsonObject
        // A post without content is listed as "".
        return body["data"].asJsonArray.map { it.asJsonObject["content"]?.asString ?: "" }
    }

    /** A form POST to the server by the user of [token] (another relative's phone). */
    fun postAs(token: String, path: String, vararg fields: Pair<String, String>) {
        val connection = java.net.URL(Launcher.server.url + "api/" + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("reserved-user-token", token)
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Only the values are URL-encoded and the names are sent as given; for example,
        // ("content", "a b") is sent as content=a+b.
        connection.outputStream.write(fields.joinToString("&") { it.first + "=" + java.net.URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        // Any status other than 200 throws an IllegalStateException naming the path and the code.
        check(connection.responseCode == 200) { "$path: ${connection.responseCode}" }
    }

    /** A post of the signed-in user with [files] uploaded as its photos, as the sync uploads them. */
    fun photoPostOnServer(baby: Baby, content: String, vararg files: String): Post {
        val post = postOnServer(baby, content) {
            setKind(Post.KIND_PHOTO)
            // Each file becomes an image holding only its local path. The images' ids come back on
            // the post the server returns.
            setImages(io.realm.RealmList(*files.map { NashImage().apply { setLocalPath(it) } }.toTypedArray()))
        }
        // Each returned image id is sent as form data beside a file part, as the sync uploads a
        // photo.
        post.getImages()!!.forEach { image ->
            App.api.getApi().uploadFile(RequestUtils.toFormDataBody(image.getId()!!),
                RequestUtils.createImagePart(File(files[0]), "file")).execute()
        }
        // The post is fetched again so the result holds the server's state after the uploads. The
        // baby's uuid is then set locally from baby.
        return App.api.getApi().getPostDetailSync(post.getId()!!).execute().body()!!.post
            .apply { setBabyUUID(baby.uuid) }
    }

    /** An image file of [day] in the app's cache, where a picked image is copied to. */
    fun imageFile(name: String, day: Long = System.currentTimeMillis()): String {
        val file = File(app.cacheDir, name)
        // A 2×2 RGB JPEG is written through ImageIO. The file's last-modified time is then set to
        // day.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file)
        file.setLastModified(day)
        return file.path
    }

    /** An activity to start the screens from, as the app's screens do. */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The activity that [host] started last, through its whole start. */
    fun <T : Activity> started(host: Activity): T {
        // Takes the host's last started intent and starts it fully. The !! throws if nothing was
        // started or the activity class is not in the build.
        @Suppress("UNCHECKED_CAST")
        return Launcher.start(shadowOf(host).nextStartedActivity)!! as T
    }

    /** Runs the sync that [intent] asks SyncService for, on this thread, as its worker does. */
    fun runSync(intent: Intent) {
        // Only create() runs. onHandleIntent is protected, so it is called by reflection on the
        // test thread, and the looper is then idled for what it posted.
        val service = Robolectric.buildService(SyncService::class.java, intent).create().get()
        SyncService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
        ShadowLooper.idleMainLooper()
    }
}
