/*
 * Sample pairs a title with a media URL. getAudioSamples always returns an empty, read-only list,
 * so callers start with nothing to show.
 */
package com.meltatec.teflylife.audio.data

/** Songs shipped with the app, to list before any are loaded: none are shipped. */
object Samples {
    class Sample(val title: String, val mediaUrl: String)

    fun getAudioSamples(): List<Sample> = emptyList()
}
