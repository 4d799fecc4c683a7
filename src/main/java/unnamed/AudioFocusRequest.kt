/*
 * Wraps the platform AudioManager's older, listener-based focus calls.
 */
package unnamed

import android.content.Context
import android.media.AudioManager

/** Asks the system for the audio focus and gives it back. */
class AudioFocusRequest(context: Context) {
    /**
     * The application context keeps this object from holding on to an activity.
     */
    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Returns AudioManager's AUDIOFOCUS_REQUEST_GRANTED or AUDIOFOCUS_REQUEST_FAILED code.
     */
    @Suppress("DEPRECATION")
    fun request(listener: AudioManager.OnAudioFocusChangeListener, streamType: Int, durationHint: Int): Int =
        audioManager.requestAudioFocus(listener, streamType, durationHint)

    /**
     * The system matches focus by listener, so abandon must be given the same listener object that
     * request was given.
     */
    @Suppress("DEPRECATION")
    fun abandon(listener: AudioManager.OnAudioFocusChangeListener): Int = audioManager.abandonAudioFocus(listener)
}
