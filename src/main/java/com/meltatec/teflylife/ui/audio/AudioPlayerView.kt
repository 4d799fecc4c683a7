/*
 * Shows a compact audio player bar that mirrors a shared media queue taken from App and drives
 * that queue from its buttons. bind registers the view as listener and filter on the queue, and
 * syncState then replays the current track, state and progress; unbind removes both registrations.
 * setPlaylist loads a list through loadQueue, picks the start index from the stored current audio
 * URL, and restores the repeat mode. The callbacks onMediaChanged, onPlaybackStateChanged and
 * accept update the title, duration, seek bar and play icon. durationPending links a media change
 * to the next accept call that carries a positive total.
 */
package com.meltatec.teflylife.ui.audio

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.TimeFormatter
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AudioPlayerPrefs
import unnamed.ItemFilter
import unnamed.MediaQueue
import unnamed.PlaybackListener
import unnamed.PlayerState
import unnamed.TransferProgress
import unnamed.logEvent
import unnamed.logEventWithArguments
import java.util.Locale

/**
 * Implements the listener and filter interfaces so that bind can register this one view for both
 * track or state changes and progress updates.
 */
class AudioPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), PlaybackListener<MediaItemWrapper>,
    ItemFilter {

    /**
     * The queue position the view treats as current. It starts at 0, is set by setPlaylist, is
     * handed to the queue in loadQueue and is compared in startPlayback.
     */
    private var currentIndex = 0
    private var player: MediaQueue? = null
    /**
     * Set by onMediaChanged and by the unchanged-list branch of setPlaylist. It is cleared only
     * when accept sees a positive total, so the seek bar maximum is set once per track.
     */
    private var durationPending: Boolean = false
    var onPlayerClose: (() -> Unit)? = null
    private var closedByUser = false

    init {
        View.inflate(context, R.layout.layout_audio_player, this)
        // Forces left-to-right layout so the previous, play and next buttons keep their order in
        // right-to-left locales. The version check guards a property that exists only from API 17
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = LAYOUT_DIRECTION_LTR
        }
        setupControls()
    }

    /**
     * For example, 180000 ms sets the seek bar max to 180000 and writes the formatted length. Zero
     * or negative values leave the previous max and label in place.
     */
    private fun setDuration(ms: Long) {
        if (ms > 0) {
            val total = ms.toInt()
            findViewById<SeekBar>(ViewIds.sbProgress).max = total
            findViewById<TextView>(ViewIds.tvDuration).text =
                TimeFormatter.formatDuration(ms, Locale.US)
        }
    }

    /**
     * Uses the same millisecond unit as setDuration, so the progress value lines up with the seek
     * bar max.
     */
    private fun setProgress(ms: Long) {
        findViewById<SeekBar>(ViewIds.sbProgress).progress = ms.toInt()
        findViewById<TextView>(ViewIds.tvCurrentProgress).text =
            TimeFormatter.formatDuration(ms, Locale.US)
    }

    /**
     * Restarts the track at currentIndex from position 0 when forced or when the queue sits on
     * another index; otherwise it leaves playback alone.
     */
    private fun startPlayback(force: Boolean) {
        if (force || player?.index() != currentIndex) {
            player?.playAt(currentIndex)
            player?.seekTo(0, false)
        }
    }

    private fun setupControls() {
        val padding = context.dpToPx(10f).toInt()
        setBackgroundResource(R.drawable.bg_audio_player)
        setPadding(padding, padding, padding, padding)
        findViewById<ImageView>(ViewIds.ivPlay).setOnThrottledClick {
            // A stopped queue is restarted by seeking to 0, while any other state is resumed. The
            // analytics status "0" or "1" records which path ran.
            if (player?.playbackState() == PlayerState.STOPPED) {
                player?.seekTo(0, isInitializing = false)
                context.logEventWithArguments(
                    AnalyticsEvent.audio_player_play, Argument("status", "0")
                )
            } else {
                player?.resume()
                context.logEventWithArguments(
                    AnalyticsEvent.audio_player_play, Argument("status", "1")
                )
            }
        }
        findViewById<ImageView>(ViewIds.ivNext).setOnThrottledClick {
            context.logEvent(AnalyticsEvent.audio_player_next)
            player?.invokeNext()
        }
        findViewById<ImageView>(ViewIds.ivPre).setOnThrottledClick {
            context.logEvent(AnalyticsEvent.audio_player_pre)
            player?.invokePrevious()
        }
        findViewById<ImageView>(ViewIds.ivSwitchPlayMode).setOnThrottledClick {
            // Runs only while a player is bound, so without one even the icon does not toggle. The
            // selected icon maps to repeat mode 2 and the unselected icon to 1; the value is
            // stored in prefs, and setPlaylist reads it back.
            player?.run {
                findViewById<ImageView>(ViewIds.ivSwitchPlayMode).isSelected =
                    !findViewById<ImageView>(ViewIds.ivSwitchPlayMode).isSelected
                val selected = findViewById<ImageView>(ViewIds.ivSwitchPlayMode).isSelected
                repeatMode = if (selected) {
                    2
                } else {
                    1
                }
                AudioPlayerPrefs.instance.repeatMode = repeatMode
                it.context.logEventWithArguments(
                    AnalyticsEvent.audio_player_change_repeat_mode,
                    Argument("repeat_mode", if (selected) "1" else "0")
                )
            }
        }

        // EnterListClick is a stateless singleton that takes its context from the clicked view, so
        // it holds no reference to this player view.
        findViewById<ImageView>(ViewIds.ivEnterList).setOnThrottledClick(EnterListClick)
        findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
            val builder = createAlertBuilder(context)
            builder.setMessage(R.string.sure_to_close_audio_player)
            // Confirming stops the queue before notifying the close callback, so the host reacts
            // to a player that has already stopped.
            builder.setPositiveButton(R.string.sure) { dialog: DialogInterface, _: Int ->
                closedByUser = true
                context.logEvent(AnalyticsEvent.audio_player_close)
                player?.stop()
                notifyClose()
                dialog.dismiss()
            }
            builder.setNegativeButton(R.string.cancel, CancelClick)
            builder.show()
        }
        isClickable = true
    }

    private object EnterListClick : (View) -> Unit {
        override fun invoke(view: View) {
            view.context?.run {
                logEvent(AnalyticsEvent.audio_player_list_click)
                AppNavigator.startAudioList(this)
            }
        }
    }

    private object CancelClick : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }


    /**
     * Replays the queue's current snapshot into the view's own callbacks. A STOPPED state is
     * skipped, which leaves the play icon as it was.
     */
    private fun syncState() {
        player?.run {
            currentChange()?.run {
                onMediaChanged(item, hasPrevious, hasNext)
            }
            playbackState().takeIf { it != PlayerState.STOPPED }?.let {
                onPlaybackStateChanged(it)
            }
            transferProgress()?.let { accept(it) }
        }
    }

    /**
     * Removes both registrations but keeps the player reference, so button clicks still reach the
     * queue.
     */
    fun unbind() {
        player?.removeListener(this)
        player?.removeFilter(this)
    }

    /** The page that shows the player is paused or resumed: the player is unbound or bound. */
    fun pause() = unbind()

    fun resume() = bind()

    @JvmName("onPlayerClose")
    fun setOnPlayerClose(listener: () -> Unit) {
        onPlayerClose = listener
    }

    fun bind() {
        // The !! throws if App has no loader. Each bind call replaces the reference with whatever
        // the loader is at that moment.
        player = App.getInstance().getLoader()!!
        player?.addListener(this)
        player?.addFilter(this)
        syncState()
    }

    fun onClose() {
        notifyClose()
    }

    fun notifyClose() {
        onPlayerClose?.invoke()
    }

    /**
     * When loadQueue reports a new list, playback starts at the stored URL or at 0; otherwise the
     * view only re-reads the queue's current state.
     */
    fun setPlaylist(items: List<MediaItemWrapper>, isMinimize: Boolean, isInit: Boolean = false) {
        val listChanged = loadQueue(items, isInit)
        player?.apply {
            if (listChanged) {
                findViewById<ImageView>(ViewIds.ivPlay).isSelected = true
                val url = AudioPlayerPrefs.instance.currentAudio
                // With no stored URL, playback starts at index 0. If a stored URL matches no item,
                // neither playAt nor currentIndex changes.
                if (url.isNullOrEmpty()) {
                    playAt(0)
                    currentIndex = 0
                } else {
                    for (i in 0 until count) {
                        val item = getItem(i)
                        if (url == item?.mediaUrl) {
                            playAt(i)
                            currentIndex = i
                            break
                        }
                    }
                }
                // onMediaChanged sets durationPending, so the following accept call writes the
                // item's duration and resets the progress to zero.
                onMediaChanged(currentItem(), hasPrevious(), hasNext())
                currentItem()?.run {
                    accept(TransferProgress(duration, 0, 0))
                }
                if (isMinimize) {
                    // listChanged is true in this branch, so startPlayback always restarts the
                    // current item from 0.
                    startPlayback(listChanged)
                }
            } else {
                currentIndex = index()
                showTrackInfo(player?.currentItem())
                onPlaybackStateChanged(playbackState())
                player?.transferProgress()?.let {
                    // Forces the pending flag so the seek bar max is set again from the queue's
                    // total while the progress is restored.
                    durationPending = true
                    accept(TransferProgress(it.getTotal(), 0, it.getProgress()))
                }
            }
            // The icon counts as selected whenever the mode is not 1, matching the toggle in
            // setupControls.
            repeatMode = AudioPlayerPrefs.instance.repeatMode
            findViewById<ImageView>(ViewIds.ivSwitchPlayMode).isSelected =
                repeatMode != 1
        }
    }

    /**
     * Returns false without touching the queue when mode() is 1 and force is off. Otherwise it
     * loads the list with the old currentIndex, sets mode 1 and returns true.
     */
    fun loadQueue(
        list: List<MediaItemWrapper>,
        force: Boolean
    ): Boolean {
        player = App.getInstance().getLoader()!!
        if (player!!.mode() == 1L && !force) {
            return false
        }
        player!!.setPlaylist(list, currentIndex)
        player!!.setMode(1L)
        return true
    }

    /**
     * Shows exactly one of the repeat-mode and list buttons.
     */
    fun setPlayModeVisible(visible: Boolean) {
        if (visible) {
            findViewById<ImageView>(ViewIds.ivSwitchPlayMode).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.ivEnterList).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.ivSwitchPlayMode).visibility = View.GONE
            findViewById<ImageView>(ViewIds.ivEnterList).visibility = View.VISIBLE
        }
    }

    /**
     * A null item shows a zero duration and an empty title.
     */
    private fun showTrackInfo(item: MediaItemWrapper?) {
        val duration = item?.duration ?: 0L
        findViewById<TextView>(ViewIds.tvDuration).text =
            TimeFormatter.formatDuration(duration, Locale.US)
        findViewById<TextView>(ViewIds.tvName).text = item?.title ?: ""

    }

    override fun accept(mediaProgress: TransferProgress): Boolean {
        // The total is the song's length and the progress the player's position. A zero length is
        // skipped so the flag stays set until a positive length arrives; setDuration ignores
        // non-positive values as well.
        if (durationPending && mediaProgress.getTotal() > 0) {
            setDuration(mediaProgress.getTotal())
            durationPending = false
        }
        setProgress(mediaProgress.getProgress())
        return false
    }

    override fun onMediaChanged(
        media: MediaItemWrapper?,
        hasPrevious: Boolean,
        hasNext: Boolean
    ): Boolean {
        showTrackInfo(media)
        // The new track's total may arrive later through accept, so its seek bar max is set then.
        durationPending = true
        return false
    }

    override fun onPlaybackStateChanged(playbackState: PlayerState): Boolean {
        // A selected play icon marks the paused look and an unselected one the playing look. Any
        // other state leaves the icon unchanged.
        when (playbackState) {
            PlayerState.PLAYING -> {
                findViewById<ImageView>(ViewIds.ivPlay).isSelected = false
            }

            PlayerState.PAUSED -> {
                findViewById<ImageView>(ViewIds.ivPlay).isSelected = true
            }

            else -> {
            }
        }
        return false
    }

}
