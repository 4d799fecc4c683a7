/*
 * Tests the baby songs list together with its playback and download services, using Robolectric's
 * shadow MediaPlayer. Every player the app creates is recorded in players, so player always refers
 * to the newest one. Its state and data source show what the service actually did. The network
 * type chosen before opening decides whether a tap plays at once or first asks about mobile data.
 * A song played on wifi is downloaded and later played from its file. Each tap is followed by
 * runServices, and waits by idle, before anything is read.
 */
package com.meltatec.teflylife.ui.audio

import com.meltatec.teflylife.Launcher.network
import com.meltatec.teflylife.Launcher.open
import com.meltatec.teflylife.Launcher.signIn
import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.MediaTestSupport
import com.meltatec.teflylife.audio.data.MediaItem
import com.meltatec.teflylife.audio.service.MediaDownloadService
import com.onemenaapp.teflylife.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import unnamed.AudioEngine
import unnamed.DownloadStore
import unnamed.PlayerState
import unnamed.RealmHelper

/** The baby songs: the list with its mini player, the playback service and the offline songs. */
@RunWith(RobolectricTestRunner::class)
class BabySongsTest : MediaTestSupport() {
    /**
     * The songs in the order the list shows them; rows and loader items are compared with this
     * list by index.
     */
    private val songs = listOf("Brahms' Lullaby", "Twinkle, Twinkle, Little Star", "Rock-a-bye Baby")
    private val players = ArrayList<MediaPlayer>()
    private lateinit var screen: AudioListActivity

    @Before
    fun watchPlayers() {
        // Registered before each test, so every player created is appended in order, including a
        // new one when the song changes.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /**
     * The shadow of the latest player; reading it before any player exists fails on last().
     */
    private val player get() = shadowOf(players.last())
    private val list get() = screen.findViewById<RecyclerView>(R.id.rvAudioList)
    private fun row(index: Int) = list.rows()[index]
    private fun playing() = screen.findViewById<TextView>(R.id.tvName).text.toString()
    /**
     * The loader's own playback state, which is separate from the shadow player's state.
     */
    private fun state() = app.getLoader()!!.playbackState()
    /**
     * The song's URL at that index in the loader, used to build the source the player should hold.
     */
    private fun song(index: Int) = app.getLoader()!!.getItem(index)!!.mediaUrl!!
    /**
     * Built the same way the shadow player records its source, so the two can be compared with
     * equals.
     */
    private fun source(uri: Uri) = DataSource.toDataSource(app, uri, null)

    private fun openList() {
        signIn()
        // open infers AudioListActivity from the declared type of screen.
        screen = open()
    }

    @Test
    fun theListShowsTheServersSongsAndAsksBeforePlayingOnMobileData() {
        openList()
        assertEquals(songs, list.rows().map { it.findViewById<TextView>(R.id.tvAudioName).text.toString() })
        // This test sets no network type, and the tap is met with the mobile-data question.
        tap(row(1))
        runServices()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.alert_play_audio_will_use_mobile_data),
            ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Until the user agrees, the player exists but stays idle.
        assertEquals(State.IDLE, player.state)

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        runServices()
        assertEquals(songs[1], playing())
        assertEquals(PlayerState.PLAYING, state())
        assertEquals(State.STARTED, player.state)
    }

    @Test
    fun theServicePlaysPausesSkipsSeeksAndRepeats() {
        network(ConnectivityManager.TYPE_WIFI)
        openList()
        tap(row(0))
        runServices()
        assertEquals(songs[0], playing())
        assertEquals(State.STARTED, player.state)

        // The same ivPlay button pauses and then resumes.
        tap(screen.findViewById(R.id.ivPlay))
        runServices()
        assertEquals(PlayerState.PAUSED, state())
        assertEquals(State.PAUSED, player.state)
        tap(screen.findViewById(R.id.ivPlay))
        runServices()
        assertEquals(State.STARTED, player.state)

        tap(screen.findViewById(R.id.ivNext))
        runServices()
        assertEquals(songs[1], playing())
        // After skipping to the next song, the player holds the second song's URL.
        assertEquals(source(Uri.parse(song(1))), player.dataSource)

        app.getLoader()!!.seekTo(1500, false)
        runServices()
        // Only a range is checked, from 1500 up to just under 10 000 ms, because playback keeps
        // moving after the seek.
        assertTrue(players.last().currentPosition in 1500 until 10_000)
        // the mini player's bar and time follow the song: its length, and the position after the seek
        idle(1000)
        val bar = screen.findViewById<SeekBar>(R.id.sbProgress)
        assertEquals(players.last().duration, bar.max)
        assertTrue(bar.progress in 1500 until 10_000)
        // The time text is built from whole seconds after a fixed "00:0", so 1500 to 9999 ms shows
        // "00:01" to "00:09".
        assertEquals("00:0" + bar.progress / 1000, screen.findViewById<TextView>(R.id.tvCurrentProgress).text.toString())

        tap(screen.findViewById(R.id.ivSwitchPlayMode))
        // One tap of the switch sets mode 2, and playback then repeats the current song, as the
        // checks below show.
        assertEquals(2, app.getLoader()!!.repeatMode)
        // Waiting 60 000 ms runs past the end of the song so that the repeat takes effect.
        idle(60_000)
        runServices()
        idle()
        assertEquals(songs[1], playing())
        assertEquals(State.STARTED, player.state)
        // the song again, from the network or from its download if that has finished meanwhile
        assertTrue(player.dataSource in setOf(source(Uri.parse(song(1))), source(Uri.fromFile(AudioEngine.fileOf(song(1))))))
    }

    @Test
    fun aSongPlayedOnWifiIsKeptAndThenPlaysOffTheNetworkWithoutAsking() {
        network(ConnectivityManager.TYPE_WIFI)
        openList()
        tap(row(2))
        // runServices returns the names of the services it ran. The download service must appear
        // in one of two rounds.
        assertTrue(MediaDownloadService::class.java.name in runServices() + runServices())
        val downloaded = app.getString(R.string.downloaded)
        // waitFor keeps checking until the row shows the downloaded label.
        waitFor { row(2).findViewById<TextView>(R.id.tvDownloadState).text == downloaded }
        val url = song(2)
        assertTrue(DownloadStore.exists(url))
        // The stored MediaItem for this URL has its download uri set, equal to the URL itself.
        assertEquals(url, RealmHelper.queryAll(MediaItem()).single { it.getMediaUrl() == url }.getDownloadUri())

        network(ConnectivityManager.TYPE_MOBILE)
        // Clears the record of earlier dialogs so the null check below only sees dialogs from the
        // next tap.
        ShadowDialog.reset()
        tap(row(2))
        runServices()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(songs[2], playing())
        assertEquals(PlayerState.PLAYING, state())
        // The player's source is the downloaded file, not the URL.
        assertEquals(source(Uri.fromFile(AudioEngine.fileOf(url))), player.dataSource)
    }
}
