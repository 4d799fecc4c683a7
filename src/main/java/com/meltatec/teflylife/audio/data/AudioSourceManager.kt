/*
 * Reads stored media items as a one-shot reactive stream, wraps them for playback, and reconciles
 * a stored list with a freshly fetched remote list. updateLocalData first walks local wrappers:
 * those with no remote match by media URL are dropped and cleaned, while matched ones are
 * refreshed and their remote counterparts lose the brand-new mark. Remote items still marked brand
 * new are then wrapped and appended. The returned flag tells the caller whether anything changed.
 */
package com.meltatec.teflylife.audio.data

import io.reactivex.Observable

object AudioSourceManager {

    fun getLocalSource(): Observable<List<MediaItem>> {
        return Observable.create(LocalSourceSubscriber)
    }

    fun getLocalWrapperSource(): Observable<List<MediaItemWrapper>> {
        return getLocalSource().map(WrapMapper)
    }

    /**
     * Example: local [A, B] and remote [B, C] give [B, C]. A is cleaned, B is refreshed, C is
     * wrapped and added, and invalidate is true.
     */
    fun updateLocalData(
        localData: List<MediaItemWrapper>,
        remoteData: List<MediaItem>
    ): MediasUpdateResult {
        val newData = emptyList<MediaItemWrapper>().toMutableList()
        newData.addAll(localData)

        //Sync
        var atLeastUpdateOneItem = false
        if (localData.isNotEmpty()) {
            localData.forEach { local ->
                val remoteItem = remoteData.findLast { local.getMediaUrl() == it.getMediaUrl() }
                val canUpdateItem = if (remoteItem == null) {
                    newData.remove(local) //delete
                    local.clean() //delete file & realm object
                    atLeastUpdateOneItem = true
                    false
                } else {
                    // Clears the flag on every remote item with this URL, so duplicates are not
                    // added again in the Add step.
                    remoteData.forEach {
                        if (local.getMediaUrl() == it.getMediaUrl()) {
                            it.setBrandNew(false) //still a remote item
                        }
                    }
                    true
                }
                if (canUpdateItem) {
                    // remoteItem is non-null here because canUpdateItem is true only in the else
                    // branch.
                    val needUpdate = local.update(remoteItem!!)
                    if (needUpdate) atLeastUpdateOneItem = true
                }
            }
        }

        //Add
        val newItems = ArrayList<MediaItem>()
        remoteData.forEach {
            if (it.isBrandNew()) {
                newItems.add(it)
            }
        }
        if (newItems.isNotEmpty()) {
            newData.addAll(wrap(newItems))
            // When anything is added, every wrapper in the result is saved, including the kept
            // local ones.
            newData.forEach { it.createOrUpdate() }
            atLeastUpdateOneItem = true
        }

        return MediasUpdateResult(
            newData,
            atLeastUpdateOneItem
        )
    }

    fun getSampleData() = Samples.getAudioSamples().map {
        MediaItem(
            it.title,
            it.mediaUrl,
            true
        )
    }

    fun wrap(data: List<MediaItem>): List<MediaItemWrapper> {
        val newData = emptyList<MediaItemWrapper>().toMutableList()
        data.forEach {
            newData.add(MediaItemWrapper(it))
        }
        return newData
    }

    /**
     * invalidate is true if any item was removed, changed or added.
     */
    data class MediasUpdateResult(val data: List<MediaItemWrapper>, val invalidate: Boolean)
}
