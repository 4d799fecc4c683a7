/*
 * Contract for holding a nullable NashVideo list, replacing it, and comparing against any object.
 */
package com.meltatec.teflylife.data.model

import com.meltatec.teflylife.ui.video.bean.NashVideo

interface NashVideoModel {
    fun getNashVideos(): List<NashVideo>?

    fun putNashVideos(nashVideos: List<NashVideo>?)

    fun isEqual(anything: Any?): Boolean
}
