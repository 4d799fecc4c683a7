/*
 * Runs the audio playlist service on top of BasePlaylistService, using the MediaQueue from the App
 * loader as its queue. onCreate adds an AudioDownloader delegate to that queue and posts
 * AUDIO_PLAYER_START on RxBus. onDestroy releases and clears the delegates, logs an analytics
 * event unless a stop action came first, and posts AUDIO_PLAYER_STOP. handleAction sends the app's
 * own actions to the SafeConnectPlayListHandler built in createPlaylistHandler. For seek and play
 * it picks the plain call or the "Safely" call from the ignore-wifi extra.
 */
package com.meltatec.teflylife.audio.service

import android.os.Bundle
import com.meltatec.teflylife.App
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.meltatec.teflylife.utils.DebugLog
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.AudioDownloader
import unnamed.BasePlaylistService
import unnamed.BasePlayer
import unnamed.MediaQueue
import unnamed.PlaybackConstants
import unnamed.SafeConnectPlayListHandler

class MediaPlayService : BasePlaylistService<MediaItemWrapper, MediaQueue>() {
    /**
     * This is set only when the stop action is handled, and onDestroy reads it to tell a requested
     * stop from any other shutdown.
     */
    private var stopRequested = false

    override fun onCreate() {
        super.onCreate()
        DebugLog.verbose(TAG, "onCreate")
        val delegates = playlistManager.delegates
        // The delegate added here is released and removed in onDestroy.
        delegates.add(AudioDownloader(applicationContext))
        RxBus.get().post("AUDIO_PLAYER_START", "")
    }

    override fun onDestroy() {
        super.onDestroy()
        DebugLog.verbose(TAG, "onDestroy")
        // Every delegate in the queue is released, not only the one added in onCreate, and then
        // the list is emptied.
        for (delegate in playlistManager.delegates) {
            delegate.release()
        }
        playlistManager.delegates.clear()

        // If no stop action was handled before the service ended, the event is logged as
        // audio_service_dead.
        if (!stopRequested) {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.audio_service_dead)
        }
        RxBus.get().post("AUDIO_PLAYER_STOP", "")
    }

    override fun createPlaylistHandler(): BasePlayer<MediaItemWrapper> {
        // The skip callback reads playListHandler only when it runs, not while this method is
        // still building the handler.
        val controller = PlaybackController(
            applicationContext
        ) { playListHandler.skip() }
        return SafeConnectPlayListHandler.Builder(
            applicationContext,
            MediaPlayService::class.java, playlistManager,
            controller
        ).build()
    }

    /**
     * The queue is fetched from the App loader on each access, and the `!!` throws if the loader
     * is null.
     */
    override val playlistManager: MediaQueue
        get() = App.getInstance().getLoader()!!

    /**
     * Handles the app's own playback actions; everything else goes to the base service.
     */
    override fun handleAction(action: String?, extras: Bundle?): Boolean {
        // A null or empty action returns false without reaching the base service.
        if (action.isNullOrEmpty()) return false
        DebugLog.verbose(
            TAG,
            "action:$action ,ignoreWifi:" + extras?.getBoolean(
                "action_extra_ignore_wifi",
                false
            )
        )
        val h = playListHandler
        // The cast relies on createPlaylistHandler having built a SafeConnectPlayListHandler, and
        // it throws for any other handler type.
        val handler = h as SafeConnectPlayListHandler
        if (action == PlaybackConstants.actions.seekAction()) {
            // With no extras, the position is -1 and playWhenReady is false, and both are passed
            // on unchanged.
            val position = extras?.getLong(PlaybackConstants.actions.positionKey(), -1) ?: -1
            val playWhenReady =
                extras?.getBoolean(PlaybackConstants.actions.playWhenReadyKey(), false) ?: false
            if (extras?.getBoolean(
                    "action_extra_ignore_wifi",
                    false
                ) == true
            ) {
                handler.seek(position, playWhenReady)
            } else {
                handler.seekSafely(position, playWhenReady)
            }
            return true
        } else if (action == PlaybackConstants.actions.pauseAction()) {
            handler.pause()
            return true
        } else if (action == PlaybackConstants.actions.playNextAction()) {
            handler.playNext()
            return true
        } else if (action == "action_next_ignore_item") {
            handler.next()
            return true
        } else if (action == "action_previous_ignore_item") {
            handler.previous()
            return true
        } else if (action == "action_play_item") {
            val ignoreWifi = extras?.getBoolean("action_extra_ignore_wifi", false)?:false
            val url = extras?.getString("action_extra_media_url")
            // If no URL is given, nothing plays, yet the action still counts as handled.
            if (url != null) {
                if (ignoreWifi) {
                    handler.playUrl(url)
                } else {
                    handler.playUrlSafely(url)
                }
            }
            return true
        } else if (action == PlaybackConstants.actions.stopAction()) {
            // The flag is set before the base service handles the stop, so onDestroy sees it if
            // that stop ends the service.
            stopRequested = true
            return super.handleAction(action, extras)
        }
        // Any unmatched action falls through to the base service.
        return super.handleAction(action, extras)
    }

    companion object {
        private const val TAG = "MediaPlayService"
    }
}
