// Stand-in for ExoMedia's VideoView (com.devbrackets.android:exomedia, not served): plays a path or
// URL through the platform VideoView, with ExoMedia's Long positions and listener types.
package com.devbrackets.android.exomedia.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.devbrackets.android.exomedia.listener.OnPreparedListener

class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val player = android.widget.VideoView(context)

    init {
        addView(player, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val currentPosition: Long get() = player.currentPosition.toLong()

    val duration: Long get() = player.duration.toLong()

    fun setVideoPath(path: String?) = player.setVideoPath(path)

    fun setOnPreparedListener(listener: OnPreparedListener?) =
        player.setOnPreparedListener { listener?.onPrepared() }

    fun setOnCompletionListener(listener: OnCompletionListener?) =
        player.setOnCompletionListener { listener?.onCompletion() }

    fun start() = player.start()

    fun pause() = player.pause()

    /**
     * The position is narrowed to Int for the platform view, whereas ExoMedia's seekTo passes the
     * Long on to its player.
     */
    fun seekTo(milliSeconds: Long) = player.seekTo(milliSeconds.toInt())

    /** Plays again from the start; false when nothing was loaded. */
    fun restart(): Boolean {
        if (player.duration <= 0) return false
        player.seekTo(0)
        player.start()
        return true
    }

    fun release() = player.stopPlayback()
}
