/*
 * Extends AudioPlayerBase so that downloading a media item also starts playing it through a
 * cache-backed source. The constructor builds a download manager and a cache data source factory
 * from AudioEngine. download() queues the URL, then prepares and plays the same URL through that
 * factory and stores it as the current audio. When the download completes, the item records its
 * download URI, saves itself and posts an AUDIO_DOWNLOADED event with its URL.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
import android.content.Context
import android.net.Uri
import com.meltatec.teflylife.App
import com.meltatec.teflylife.audio.data.MediaItemWrapper

class AudioDownloader(context: Context) : AudioPlayerBase(context) {

    private val downloader: DownloadManager

    private val dataSourceFactory: CacheDataSourceFactory

    init {
        downloader = AudioEngine.instance.createDownloadManager(App.getAppContext())
        dataSourceFactory = CacheDataSourceFactory(downloader, AudioEngine.instance.createCache(null))
    }

    override fun release() {
        super.release()

        AudioEngine.instance.release()
    }

    override fun download(item: MediaItemWrapper) {
        val url = item.mediaUrl

        // Items with a null mediaUrl are ignored, so nothing is queued or played for them.
        if (url != null) {
            downloader.enqueue(url, object : DownloadManager.DownloadCallback {

                override fun onStart(
                    manager: DownloadManager,
                    task: DownloadTask
                ) {
                }

                override fun onProgress(
                    manager: DownloadManager,
                    current: DownloadTask,
                    task: DownloadTask
                ) {
                }

                override fun onComplete(manager: DownloadManager, task: DownloadTask) {
                    item.setDownloadUri(url)
                    item.save() // auto save
                    RxBus.get().post("AUDIO_DOWNLOADED", item.mediaUrl)
                    downloader.retry(url, this)
                }

            })

            val uri = Uri.parse(url)
            val source = MediaSource.MediaSourceBuilder(dataSourceFactory).build(uri)

            // Playback state is reset before preparing, so the new source starts from position
            // zero.
            isPlaying = false
            position = 0
            player.prepare(null, source)
            player.play()

            AudioPlayerPrefs.currentAudio = uri.toString()
        }
    }
}
