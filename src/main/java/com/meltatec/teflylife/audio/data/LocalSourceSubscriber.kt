/*
 * On subscribe, emits one list holding every stored MediaItem and then completes. The blank
 * MediaItem passed to RealmHelper.queryAll is used only to pick the type.
 */
package com.meltatec.teflylife.audio.data

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import unnamed.RealmHelper

object LocalSourceSubscriber : ObservableOnSubscribe<List<MediaItem>> {
    override fun subscribe(emitter: ObservableEmitter<List<MediaItem>>) {
        val data = emptyList<MediaItem>().toMutableList()
        data.addAll(RealmHelper.queryAll(MediaItem()))
        emitter.onNext(data)
        emitter.onComplete()
    }
}
