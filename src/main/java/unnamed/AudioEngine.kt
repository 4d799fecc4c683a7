/*
 * Keeps one lazily created download manager shared by all callers, and maps each song URL to a
 * file in the song directory. DownloadStore checks and deletes songs by URL through that same
 * mapping. getDownloadManager and release are synchronized, so a release followed by a get always
 * yields a fresh manager.
 */
package unnamed

import android.content.Context
import com.meltatec.teflylife.App
import java.io.File

/**
 * The offline songs: the directory that keeps them, one file per song URL, and the download
 * manager that fills it (run in the foreground by MediaDownloadService).
 */
object AudioEngine {
    val instance: AudioEngine get() = this

    private var downloadManager: com.google.android.exoplayer2.offline.DownloadManager? = null

    @Synchronized
    fun getDownloadManager(context: Context): com.google.android.exoplayer2.offline.DownloadManager? {
        return downloadManager ?: com.google.android.exoplayer2.offline.DownloadManager().also { downloadManager = it }
    }

    /**
     * Builds a new manager on every call; unlike getDownloadManager, nothing here is cached or
     * released.
     */
    fun createDownloadManager(context: Context): DownloadManager = DownloadManager(context.applicationContext)

    /** The directory of the downloaded songs: [directory], or the app's own. */
    fun createCache(directory: File?): File = directory ?: File(App.getAppContext().filesDir, "audio")

    /**
     * The name is the URL's hash in hex, a hyphen, and the last path segment with every character
     * other than a letter, digit, underscore, dot or hyphen turned into an underscore, so ".../my
     * song.mp3" gives "<hash>-my_song.mp3". The hash part keeps songs with equal file names from
     * different URLs apart, and a negative hash prints as eight hex digits with no minus sign.
     */
    fun fileOf(url: String, directory: File = createCache(null)): File =
        File(directory, Integer.toHexString(url.hashCode()) + "-" + url.substringAfterLast('/').replace(Regex("[^\\w.-]"), "_"))

    @Synchronized
    fun release() {
        downloadManager?.release()
        downloadManager = null
    }
}

/** Which songs are downloaded, by their URL. */
object DownloadStore {
    /**
     * Only the default directory is checked, so a song saved under another directory counts as not
     * downloaded.
     */
    fun exists(url: String): Boolean = AudioEngine.fileOf(url).exists()

    fun delete(url: String) {
        AudioEngine.fileOf(url).delete()
    }
}
