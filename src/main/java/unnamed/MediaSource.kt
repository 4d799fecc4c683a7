/*
 * MediaSourceBuilder asks the factory for each URI, so the downloaded file is looked for when the
 * source is built.
 */
package unnamed

import android.net.Uri
import java.io.File

/** Where a song is read from: its downloaded file when there is one, else its URL. */
class CacheDataSourceFactory(private val downloadManager: DownloadManager, private val cache: File) {
    fun createDataSource(uri: Uri): Uri {
        // A file downloaded after a source is built is used only by sources built later.
        val file = AudioEngine.fileOf(uri.toString(), cache)
        return if (file.exists()) Uri.fromFile(file) else uri
    }
}

/** A song to play, read from [uri]. */
class MediaSource(val uri: Uri) {
    class MediaSourceBuilder(private val factory: CacheDataSourceFactory) {
        fun build(uri: Uri) = MediaSource(factory.createDataSource(uri))
    }
}
