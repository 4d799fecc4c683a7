/*
 * Defines the integer player states, exposed read-only through getters, and two callback
 * contracts: PlayerControls for seeking, stopping and reading duration, and ProgressListener for
 * progress updates.
 */
package com.meltatec.teflylife.ui.video

object PlayerState {
private  const val STATE_ERROR = -1
private  const val STATE_IDLE = 0
private  const val STATE_PLAYING = 1
private  const val STATE_PAUSED = 2

    val stateError: Int
        get() = STATE_ERROR
    val statePaused: Int
        get() = STATE_PAUSED
    val statePlaying: Int
        get() = STATE_PLAYING
    val stateIdle: Int
        get() = STATE_IDLE

    interface PlayerControls {
        fun seekTo(progress: Int)
        fun stop()
        fun seekToPosition(progress: Int)
        val duration: Int
    }

    interface ProgressListener {
        /**
         * fromUser is false when the caller omits it.
         */
        fun onProgressChanged2(progress: Int, fromUser: Boolean = false)
    }

}
