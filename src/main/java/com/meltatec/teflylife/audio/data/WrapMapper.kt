/*
 * RxJava map function that turns a list of MediaItem into MediaItemWrapper objects in the same
 * order, using AudioSourceManager.wrap.
 */
package com.meltatec.teflylife.audio.data

import io.reactivex.functions.Function

object WrapMapper : Function<List<MediaItem>, List<MediaItemWrapper>> {
    override fun apply(t: List<MediaItem>): List<MediaItemWrapper> {
        return wrapList(t)
    }

    private fun wrapList(it: List<MediaItem>) = AudioSourceManager.wrap(it)

}
