/*
 * Plays a video from a local file or from a URL, with a controller overlay and a title overlay
 * that the user can show or hide. For a URL, playback goes through an HttpProxyCacheServer local
 * proxy, and network and cache checks decide whether to play at once, ask for confirmation, or
 * show an error. uiHandler runs two messages: a progress tick that repeats every second while
 * playing, and a hide of the controls three seconds after activity. seekTo(state) is the state
 * machine that the controller calls through PlayerControls, and playerState records the state it
 * last moved to. onPause stores the position and a paused state in playState, which can survive
 * recreation and is applied once in onPrepared.
 */
package com.meltatec.teflylife.ui.video

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.video.PlayerState.PlayerControls
import com.meltatec.teflylife.ui.video.bean.VideoPlayState
import com.meltatec.teflylife.ui.video.widget.VideoTitleView
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.NetworkUtils
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_video_player.*
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.danikula.videocache.HttpProxyCacheServer

class VideoPlayerActivity : BaseActivity(), PlayerControls {
    /**
     * Runs on the main thread's looper. A handled message returns true, and an unknown id falls
     * through to false.
     */
    private val uiHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_UPDATE_PROGRESS -> {
                // The position is cached so that onPause can save it without asking the player
                // again.
                currentPosition = videoView.currentPosition.toInt()
                playerControllerView.updateProgress(videoView.currentPosition.toInt())
                // The tick schedules itself again one second later, so it loops until
                // MSG_UPDATE_PROGRESS is removed in onPause, onDestroy or seekTo.
                scheduleProgressUpdate(true)
                return@Callback true
            }
            MSG_HIDE_CONTROLS -> {
                setControlsVisible(false)
                return@Callback true
            }
            else ->
                return@Callback false
        }
    })

    /**
     * Starts as stateError, so the first seekTo(statePlaying) goes through start() and updates progress
     * with no delay.
     */
    private var playerState = PlayerState.stateError//播放状态
    /**
     * Updated only by progress ticks, so it can lag the real position by up to one second.
     */
    private var currentPosition: Int = 0 //播放进度
    private var controlsVisible = true  //控制面板是否可见
    /**
     * A state waiting to be applied after the next prepare. It is null when there is nothing to
     * apply and is cleared once it has been used.
     */
    private var playState: VideoPlayState? = null
    private var playType: Int = TYPE_LOCAL
    private lateinit var localPath: String
    private lateinit var videoUrl: String

    @Inject
    lateinit var videoCacheProxy: HttpProxyCacheServer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both window adjustments are made before super.onCreate and setContentView. Clearing the
        // light-status-bar bit makes the status bar icons draw light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val visibility = BitMasks.clearBits(
                    window.decorView.systemUiVisibility,
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.decorView.systemUiVisibility = visibility
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // Injection must come before initPlayer, because URL playback reads videoCacheProxy there.
        App.appComponent.inject(this)

        // An intent with no "type" extra is treated as local playback.
        playType = intent.getIntExtra("type", TYPE_LOCAL)
        playerControllerView.player = this
        videoTitleView.titleControlListener = object : VideoTitleView.TitleControlListener {
            override fun onViewModeClicked() {
                // Toggles the orientation against the current configuration: portrait requests
                // landscape, and anything else requests portrait.
                requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            override fun onBackClicked() {
                // In landscape the back button in the title returns to portrait first and only
                // finishes the activity from portrait.
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else finish()
            }
        }

        initPlayer()
    }

    override fun isOrientationLocked(): Boolean = true


    override fun onSaveInstanceState(outState: Bundle) {
        // playState is filled in onPause, so it is saved only when a pause has recorded it.
        if (playState != null) {
            outState.putParcelable("video_play_state", playState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            // An existing playState is replaced only when the bundle holds one.
            savedInstanceState.getParcelable<VideoPlayState>("video_play_state")?.let {
                playState = it
            }
        }
    }

    /**
     * Pending ticks and hides are cancelled, and the position is saved with a paused state. The
     * player is not restarted afterwards: the saved state is only read again in onPrepared.
     */
    override fun onPause() {
        super.onPause()
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS)
        uiHandler.removeMessages(MSG_HIDE_CONTROLS)

        playerState = PlayerState.statePaused
        playState = VideoPlayState(currentPosition, playerState)
        videoView.pause()
        playerControllerView.updatePlayState(PlayerState.statePaused)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Messages are removed before release so that no later progress tick reads a released
        // videoView.
        uiHandler.removeMessages(MSG_UPDATE_PROGRESS)
        uiHandler.removeMessages(MSG_HIDE_CONTROLS)
        videoView.release()
    }

    override fun handleBackPressed() {
        // Back is handled in steps. Landscape goes to portrait first, then visible controls are
        // hidden (unless an error occurred), and only after that does the default back handling
        // run.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }

        //if controls are visible and no error occurred, hide controls first when back is pressed
        if (controlsVisible && playerState != PlayerState.stateError) {
            setControlsVisible(false)
        } else {
            super.handleBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The choice follows the requested orientation, not newConfig, so full screen matches what
        // onViewModeClicked or onBackClicked asked for.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            FullScreenHelper.enterFullScreen(this)
        } else FullScreenHelper.exitFullScreen(this)
    }


    private fun setControlsVisible(visible: Boolean?) {
        // Passing null toggles the controls, while true or false acts only when it differs from
        // the current state. Example: with controlsVisible true and visible false, the condition
        // holds, the views are set to hidden, and controlsVisible ends up false. A second call
        // with false changes nothing.
        if (visible == !controlsVisible || visible == null) {
            controlsVisible = if (visible != null) !visible else controlsVisible
            playerControllerView.setControllerVisible(!controlsVisible)
            videoTitleView.setTitleVisible(!controlsVisible)
            controlsVisible = !controlsVisible
        }
    }

    private fun initPlayer() {
        //init and prepare player
        videoView.setOnPreparedListener(object : OnPreparedListener {
            override fun onPrepared() {
                DebugLog.verbose("VideoPlayerActivityLog", "on videoView prepared")
                AnalyticsTracker.logEvent(this@VideoPlayerActivity, AnalyticsEvent.video_play)
                playerControllerView.updateDuration()//update video duration
                // On the first prepare playerState is still stateError, so this call uses start()
                // and schedules an immediate progress tick.
                seekTo(PlayerState.statePlaying)//start playing
                pbLoading.visibility = View.GONE
                setControlsVisible(false)
                // Each tap on the video toggles the controls and restarts the three-second hide
                // timer.
                videoView.setOnThrottledClick() {
                    setControlsVisible(null)
                    scheduleHideControls()
                }
                //check if has history play state
                playState?.let {
                    if (it.state == PlayerState.statePlaying) {
                        videoView.seekTo(it.progress.toLong())
                    } else if (it.state == PlayerState.stateIdle) {
                        AnalyticsTracker.logEvent(this@VideoPlayerActivity, AnalyticsEvent.video_stop)
                        videoView.pause()
                        playerControllerView.updatePlayState(PlayerState.stateIdle)
                        setControlsVisible(false)
                    } else if (it.state == PlayerState.statePaused) {
                        videoView.seekTo(it.progress.toLong())
                        seekTo(it.state)
                    }
                    playState = null
                }
            }
        })

        videoView.setOnCompletionListener(object : OnCompletionListener {
            override fun onCompletion() {
                // Completion moves to idle, which stops the ticks and leaves the controls in the
                // idle state.
                seekTo(PlayerState.stateIdle)
            }
        })

        if (playType == TYPE_LOCAL) {
            pbLoading.visibility = View.VISIBLE
            localPath = intent.getStringExtra("video_path")
            videoView.setVideoPath(localPath)
        } else {
            videoUrl = intent.getStringExtra("video_url")
            // When online, the video plays at once on Wi-Fi or when it is already cached.
            // Otherwise tvPlayWith3G waits for a tap before playing. When offline, only a cached
            // video plays; an uncached one shows a snackbar.
            if (NetworkUtils.isNetworkConnected(this)) {
                if (NetworkUtils.isWifiConnected(this) || videoCacheProxy.isCached(videoUrl)) {
                    playVideo()
                } else {
                    tvPlayWith3G.visibility = View.VISIBLE
                    tvPlayWith3G.setOnThrottledClick() {
                        tvPlayWith3G.visibility = View.GONE
                        playVideo()
                    }
                }
            } else {
                if (videoCacheProxy.isCached(videoUrl)) {
                    playVideo()
                } else {
                    showSnackbar(R.string.no_network_connection_tips)
                }
            }
        }
    }

    private fun playVideo() {
        pbLoading.visibility = View.VISIBLE//show loading

        //local proxy
        val proxyUrl = videoCacheProxy.getProxyUrl(videoUrl)
        DebugLog.verbose("VideoCacheProxy", "proxyUrl:$proxyUrl")
        videoView.setVideoPath(proxyUrl)
    }

    private fun scheduleHideControls() {
        // Any pending hide is replaced, so each call restarts the three-second countdown. No hide
        // is queued in idle, so the controls stay as they are after completion.
        uiHandler.removeMessages(MSG_HIDE_CONTROLS)
        if (playerState != PlayerState.stateIdle) {
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000)
        }
    }

    private fun scheduleProgressUpdate(delayed: Boolean) {
        // A delayed tick fires after one second, and an undelayed tick fires on the next loop of
        // the handler.
        uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, (if (delayed) 1000 else 0).toLong())
    }


    override val duration: Int get() = videoView.duration.toInt()


    /**
     * Moves the player between states. playerState is assigned only at the end, so each branch
     * sees the previous state. Example: going from statePaused to playing calls start() and ticks
     * after 1000 ms, while going from stateError ticks at 0 ms.
     */
    override fun seekTo(state: Int) {
        if (state == PlayerState.statePlaying) {
            // Coming from idle means the video has completed.
            if (playerState == PlayerState.stateIdle) {
                AnalyticsTracker.logEvent(this, AnalyticsEvent.video_replay)
                // From idle, after completion, playback restarts with restart() and logs a replay.
                // Otherwise start() resumes.
                videoView.restart()
            } else {
                videoView.start()
            }
            playerControllerView.updatePlayState(PlayerState.statePlaying)
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS)
            // From idle or error the progress refreshes at once; otherwise the first tick waits
            // one second.
            scheduleProgressUpdate(playerState != PlayerState.stateIdle && playerState != PlayerState.stateError)
            scheduleHideControls()
        } else if (state == PlayerState.stateIdle) {
            // The idle branch does not pause videoView; it only stops the ticks and the hide and
            // updates the controls.
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS)
            uiHandler.removeMessages(MSG_HIDE_CONTROLS)
            playerControllerView.updatePlayState(PlayerState.stateIdle)
            setControlsVisible(false)
        } else if (state == PlayerState.statePaused) {
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS)
            playerControllerView.updatePlayState(PlayerState.statePaused)
            videoView.pause()
            scheduleHideControls()
        }
        playerState = state
    }

    override fun seekToPosition(progress: Int) {
        // Moves the playback position only; playerState and the scheduled messages are left as
        // they are.
        videoView.seekTo(progress.toLong())
    }

    override fun stop() {
        // The only effect is to restart the hide timer for the controls.
        scheduleHideControls()
    }

    companion object {
        /**
         * These values are written to the "type" extra by the start helpers and read back in
         * onCreate.
         */
        private val TYPE_LOCAL: Int = 1
        private val TYPE_URL: Int = 2
        /**
         * Message ids for uiHandler; they must differ so that removeMessages cancels only one
         * kind.
         */
        private val MSG_UPDATE_PROGRESS = 1
        private val MSG_HIDE_CONTROLS = 2

        fun startLocalPlayback(context: Context, videoPath: String) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("type", TYPE_LOCAL)
            intent.putExtra("video_path", videoPath)
            context.startActivity(intent)
        }

        /**
         * Same as startLocalPlayback.
         */
        fun startPlayer(context: Context, videoPath: String) = startLocalPlayback(context, videoPath)

        /**
         * Starts URL playback, which goes through the network and cache checks in initPlayer.
         */
        fun startUrlPlayback(context: Context, url: String) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra("type", TYPE_URL)
            intent.putExtra("video_url", url)
            context.startActivity(intent)
        }
    }
}
