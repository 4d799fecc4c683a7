/*
 * Stores the audio player's repeat mode and current audio in the app-wide prefs under fixed keys.
 * The property accessors just forward to the explicit getter and setter methods, so both paths
 * read and write the same entries. A null current audio is written as an empty string, so a later
 * read returns that empty string, not null.
 */
package unnamed

import com.meltatec.teflylife.App

/**
 * 音频播放器偏好设置管理
 */
object AudioPlayerPrefs {
    /**
     * Returns the object itself, so callers can write AudioPlayerPrefs.instance.
     */
    val instance: AudioPlayerPrefs get() = this

    var repeatMode: Int
        @JvmName("repeatMode") get() = getRepeatMode()
        @JvmName("repeatMode") set(value) = setRepeatMode(value)

    var currentAudio: String?
        @JvmName("currentAudio") get() = getCurrentAudio()
        @JvmName("currentAudio") set(value) = setCurrentAudio(value ?: "")


    /**
     * 设置播放模式
     */
    fun setRepeatMode(mode: Int) {
        App.instance.prefs.putInt("audio_player_repeat_mode", mode)
    }

    /**
     * 获取播放模式，默认为 1
     */
    fun getRepeatMode(): Int {
        return App.instance.prefs.getInt("audio_player_repeat_mode", 1)
    }

    /**
     * 设置当前音频
     */
    fun setCurrentAudio(url: String) {
        App.instance.prefs.putString("audio_player_current_audio", url)
    }

    /**
     * 获取当前音频
     */
    fun getCurrentAudio(): String? {
        return App.instance.prefs.getString("audio_player_current_audio")
    }
}
