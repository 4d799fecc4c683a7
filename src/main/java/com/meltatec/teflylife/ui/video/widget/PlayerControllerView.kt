/*
 * Draws the video controls: a play/pause button, a seek bar scaled 0 to 100, and position and
 * duration labels. Taps and drags are passed on to the controls in player, so player must be
 * assigned before any tap, drag, progress update or updateDuration call. While a finger drags the
 * bar, the seeking flag blocks progress updates that did not come from the user, so playback ticks
 * do not pull the bar away from the finger.
 */
package com.meltatec.teflylife.ui.video.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.ui.video.PlayerState
import com.meltatec.teflylife.utils.TimeUtils
import com.meltatec.teflylife.utils.ViewSlideAnimator
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

class PlayerControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), PlayerState.ProgressListener {

    /**
     * Holds the last state given to updatePlayState and decides what a play-button tap asks of the
     * player. It starts at 0 and is set to stateError at the end of init.
     */
    private var playState = 0
    private var seeking = false
    lateinit var player: PlayerState.PlayerControls

    init {
        inflate(context, R.layout.layout_player_controller_view, this)
        findViewById<ImageView>(ViewIds.ivPlay).setOnThrottledClick {
            when (playState) {
                // The target state, not a position, is passed to seekTo: playing asks for paused,
                // and idle or paused asks for playing.
                PlayerState.statePlaying -> player.seekTo(PlayerState.statePaused)
                PlayerState.stateIdle -> player.seekTo(PlayerState.statePlaying)
                PlayerState.statePaused -> player.seekTo(PlayerState.statePlaying)
            }
        }
        findViewById<SeekBar>(ViewIds.sbProgress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Turns the bar percent into milliseconds. For example, 50 on a 120000 ms
                    // video gives 60000, which goes through as a user change so the label follows
                    // the drag.
                    onProgressChanged2(progress * player.duration / 100, true)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // On release, seeks to the bar's final percent of the duration, using the same
                // scaling as during the drag.
                player.seekToPosition(findViewById<SeekBar>(ViewIds.sbProgress).progress * player.duration / 100)
            }

        })
        setControllerVisible(true, true)
        // Set after the first show, so nothing before the first updatePlayState matches a
        // play-button case.
        playState = PlayerState.stateError
    }

    fun updatePlayState(state: Int) {
        playState = state
        if (state == PlayerState.statePlaying) {
            findViewById<ImageView>(ViewIds.ivPlay).setImageResource(R.drawable.ic_pause)
        } else if (state == PlayerState.stateIdle) {
            findViewById<ImageView>(ViewIds.ivPlay).setImageResource(R.drawable.ic_play)
            // When idle, the bar and label are moved to the full duration, which shows the end.
            onProgressChanged2(player.duration)
        } else if (state == PlayerState.statePaused) {
            findViewById<ImageView>(ViewIds.ivPlay).setImageResource(R.drawable.ic_play)
            AnalyticsTracker.logEvent(context, AnalyticsEvent.video_pause)
        }
    }

    fun setControllerVisible(visible: Boolean, auto: Boolean = false) {
        if (visible) {
            // When auto is true the animation takes 0 ms and the change is immediate. Otherwise it
            // takes 200 ms.
            ViewSlideAnimator.fadeSlideIn(this, if (auto) 0L else 200L, null)
        } else {
            ViewSlideAnimator.fadeSlideOut(this, if (auto) 0L else 200L, null)
        }
    }

    override fun onProgressChanged2(progress: Int, byUser: Boolean) {
        runSafely {
            // Ticks from playback are ignored while the user is dragging. User changes always go
            // through.
            if (!seeking || byUser) {
                // Milliseconds become a percent, so 30000 of 120000 gives 25.
                findViewById<SeekBar>(ViewIds.sbProgress).progress = progress * 100 / player.duration
                // positions under one second are shown as one second
                findViewById<TextView>(ViewIds.tvProgress).text =
                    TimeUtils.formatDuration(if (progress !in 1..999) progress / 1000 else 1)
                if (byUser) player.stop()
            }
        }
    }

    fun updateProgress(progress: Int) = onProgressChanged2(progress)

    fun updateDuration() {
        findViewById<TextView>(ViewIds.tvDuration).text =
            TimeUtils.formatDuration(if (player.duration !in 1..999) (player.duration / 1000) else 1)
        findViewById<SeekBar>(ViewIds.sbProgress).progress = 0
    }
}
