/*
 * Holds one cover bitmap, for the thumbnail URL it was last given. Each load call either keeps the
 * current cover or clears it and starts an asynchronous Fresco fetch. When the decoded bitmap
 * arrives and its URL is still current, a copy is stored and onUpdated tells the caller to re-read
 * artwork. The icon is fixed, and both artwork sizes return the same bitmap.
 */
package com.meltatec.teflylife.audio.service

import android.content.Context
import android.graphics.Bitmap
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.onemenaapp.teflylife.R
import unnamed.PlaylistArtworkProvider

/**
 * The pictures of the playback controls: the app's audio icon and the current song's cover,
 * fetched through Fresco; [onUpdated] runs when a cover has arrived.
 */
class PlaybackController(private val context: Context, private val onUpdated: () -> Unit) :
    PlaylistArtworkProvider<MediaItemWrapper> {
    private var coverUrl: String? = null
    private var cover: Bitmap? = null

    override val icon: Int = R.drawable.vc_audio_play
    override val artwork: Bitmap? get() = cover
    override val largeArtwork: Bitmap? get() = cover

    override fun load(item: MediaItemWrapper) {
        val url = item.thumbnailUrl
        // A repeat of the same URL, null included, keeps the cover and starts no fetch, so calling
        // load again for one song costs nothing.
        if (url == coverUrl) return
        coverUrl = url
        // Cleared first so the previous song's cover is not shown during the new fetch; for a null
        // or empty URL it stays null.
        cover = null
        if (url.isNullOrEmpty()) return
        // UiThreadImmediateExecutorService delivers the callbacks on the main thread, where the
        // cover fields are read.
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), context)
            .subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    // Drops late results: after load(A) then load(B), coverUrl is B, so A's bitmap
                    // is ignored if it arrives.
                    if (bitmap != null && url == coverUrl) {
                        // The subscriber's bitmap is held by Fresco only for the duration of this
                        // callback, so an immutable copy is kept instead.
                        cover = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                        onUpdated()
                    }
                }

                // A failed fetch leaves cover null and does not call onUpdated.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {}
            }, UiThreadImmediateExecutorService.getInstance())
    }
}
