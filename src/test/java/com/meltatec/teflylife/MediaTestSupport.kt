/*
 * Base for media tests on HomeTestSupport. Before each test it clears the app's playlist loader
 * and makes every ShadowMediaPlayer source last 60 000 ms. After each test it destroys the opened
 * screens and both services and releases the audio engine. Started services do not run until
 * runServices hands their intents to one long-lived controller per service, so one instance gets a
 * series of start commands, as on a device. mediaFile and mediaStore give pickers real files and a
 * provider to query, while idle, waitFor and tap drive the main looper between steps.
 */
package com.meltatec.teflylife

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.audio.service.MediaDownloadService
import com.meltatec.teflylife.audio.service.MediaPlayService
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.AudioEngine

/**
 * Songs, pickers and players: the app as HomeTestSupport starts it, with a media store of the
 * given files, media players whose sources last a minute, and the services that the app
 * starts run as Android runs them.
 */
abstract class MediaTestSupport : HomeTestSupport() {
    protected val app: App get() = App.instance
    /**
     * Created on the first intent for their service and kept until stopServices.
     */
    private var playService: ServiceController<MediaPlayService>? = null
    private var downloadService: ServiceController<MediaDownloadService>? = null
    /**
     * Counts up across both services, so every startCommand gets a distinct start id.
     */
    private var startId = 0

    @Before
    fun mediaPlayers() {
        // the playlist is kept for the process, so a test starts with none
        app.releaseLoader()
        // Duration 60 000 ms with no preparation delay, for every data source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /** Closes the screens opened (they listen on the app's bus until then) and the services. */
    @After
    fun stopServices() {
        // Each screen is paused, stopped and destroyed in that order. runCatching skips a screen
        // whose lifecycle step throws, so the rest still close.
        Launcher.opened.forEach { runCatching { it.pause().stop().destroy() } }
        // Null when the test never started the service.
        playService?.destroy()
        downloadService?.destroy()
        AudioEngine.release()
        app.releaseLoader()
    }

    /**
     * ms also advances the looper's clock. 0 runs only what is due now.
     */
    protected fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Idles the main looper until [done] holds, while background threads work. */
    protected fun waitFor(done: () -> Boolean) {
        // The limit is 10 s of wall time, not looper time. Past it, check throws
        // IllegalStateException "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Sleeping gives background threads time, and idle then runs what they posted to the
            // main thread.
            Thread.sleep(20)
            idle()
        }
    }

    /** A click as a user makes it (a view ignores a second click within 600 ms). */
    protected fun tap(view: View) {
        // Moves both the wall clock and the looper clock 620 ms forward, past the 600 ms window,
        // so taps in a row all register.
        Thread.sleep(620)
        idle(620)
        view.performClick()
        idle()
    }

    /** Runs the services started so far with their intents; returns their classes. */
    protected fun runServices(): List<String> {
        // Drains every started intent first, so services started while these run stay queued for
        // the next call.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        for (intent in started) {
            when (intent.component?.className) {
                // Each start reuses the controller, so state from earlier intents carries over.
                MediaPlayService::class.java.name -> (playService
                    ?: Robolectric.buildService(MediaPlayService::class.java).create().also { playService = it })
                    .withIntent(intent).startCommand(0, ++startId)
                MediaDownloadService::class.java.name -> (downloadService
                    ?: Robolectric.buildService(MediaDownloadService::class.java).create().also { downloadService = it })
                    .withIntent(intent).startCommand(0, ++startId)
            }
        }
        // Intents of other classes are not run, but they still appear in the returned list.
        idle()
        return started.map { it.component!!.className }
    }

    /** A file on the device. */
    protected fun mediaFile(dir: String, name: String): File =
        File(app.getExternalFilesDir(null), "$dir/$name").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { 1 }) }

    /** The media store lists these images, and these videos with their lengths in ms. */
    protected fun mediaStore(images: List<File> = emptyList(), videos: List<Pair<File, Int>> = emptyList()) {
        // Replaces the provider for the MediaStore authority, so queries from the app reach this
        // object.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
                // A URI with a "video" path segment gets the videos. Every other URI gets the
                // images, each with length 0.
                val rows = if (uri.pathSegments.contains("video")) videos else images.map { it to 0 }
                // Selection, args and order are ignored, so every query returns all rows in list
                // order. A projection must be given, or the !! throws.
                return MatrixCursor(projection).apply {
                    rows.forEachIndexed { i, (file, length) ->
                        addRow(projection!!.map {
                            when (it) {
                                // Ids are 1-based. For example, the second file gets _ID 2.
                                MediaStore.MediaColumns._ID -> i + 1
                                MediaStore.MediaColumns.DATA -> file.path
                                // Any other requested column gets the file's last-modified time in
                                // seconds.
                                MediaStore.Video.VideoColumns.DURATION -> length
                                else -> file.lastModified() / 1000
                            }
                        })
                    }
                }
            }
            // Inserts, deletes and updates change nothing.
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
    }

    /** The list laid out on a phone's screen: the rows of the given view type, top to bottom. */
    protected fun RecyclerView.rows(type: Int? = null): List<View> {
        // Unlike the tall layouts of the other bases, only rows that fit a 1080 × 1920 screen are
        // bound and returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // A null type keeps every row, and otherwise only rows whose holder has that view type.
        return (0 until childCount).map { getChildAt(it) }
            .filter { type == null || getChildViewHolder(it).itemViewType == type }
    }
}
