/*
 * Creates a video post on the server from a 4096-byte local clip and uploads the clip to get its
 * URL. It then starts VideoPlayerActivity on that URL and polls the player's videoCacheProxy until
 * the URL is cached. The cached file, found through the path of the proxy URL, must match the clip
 * byte for byte.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.App
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.TimelineTestSupport
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.ui.video.VideoPlayerActivity
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.utils.RequestUtils
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A post's video played from its URL is kept in the app's video cache for the next time. */
@RunWith(RobolectricTestRunner::class)
class VideoCacheTest {
    @Before fun setUp() { Launcher.setUp(work = true); TimelineTestSupport.phone() }
    @After fun tearDown() = Launcher.tearDown()

    @Test
    fun playedVideoIsCachedWhole() {
        val baby = TimelineTestSupport.baby()
        // Indices 0 to 4095 converted to Byte wrap every 256 values. This gives a known pattern
        // that is not constant, so a partial or shifted copy would not match.
        val clip = File(Launcher.app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val post = TimelineTestSupport.postOnServer(baby, "crawling") {
            setKind(Post.KIND_VIDEO)
            setSingleVideo(NashVideo().apply { localPath = clip.path })
        }
        // The clip is uploaded under the post's video id, and the returned videoUrl is what the
        // player is given.
        val url = App.api.getApi().uploadVideoFile(RequestUtils.toFormDataBody(post.singleVideo!!.id!!),
            RequestUtils.createVideoPart(clip, "file")).execute().body()!!.video.videoUrl!!
        val host = TimelineTestSupport.host()

        // the play button of the post's video (PostDetailAdapter, TimelineVideoView)
        VideoPlayerActivity.startUrlPlayback(host, url)
        val player = TimelineTestSupport.started<VideoPlayerActivity>(host)

        val deadline = System.currentTimeMillis() + 10_000
        // Caching runs alongside playback, so the test polls for up to 10 seconds in 50 ms steps.
        while (!player.videoCacheProxy.isCached(url) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(player.videoCacheProxy.isCached(url))
        // Once the URL is fully cached, the proxy URL is parsed as a file URI whose path is the
        // cached file.
        val cached = File(android.net.Uri.parse(player.videoCacheProxy.getProxyUrl(url)).path!!)
        assertEquals(clip.readBytes().toList(), cached.readBytes().toList())
    }
}
