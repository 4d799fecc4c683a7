/*
 * Starts a loader on the activity's support loader manager. Its ImageLoaderCallbacks deliver the
 * image list and the folder groups to the constructor callback.
 */
package com.meltatec.teflylife.ui.imageselector

import com.meltatec.teflylife.base.BaseActivity
import unnamed.ImageItemGroup
import unnamed.ImageItem

class ImageLoadHelper(private val callback:(images:List<ImageItem>,folders:List<ImageItemGroup>) -> Unit) {

    /**
     * The id stays 0, so a repeated initLoader reconnects to the existing loader instead of
     * starting a new one.
     */
    private var loaderId = 0
    private var loaderCallbacks: ImageLoaderCallbacks? = null

    fun loadImages(activity: BaseActivity) {

        // The callbacks object is built once, with the first activity passed in; later calls reuse
        // it.
        if (loaderCallbacks == null){
            loaderCallbacks = ImageLoaderCallbacks(callback,activity)
        }

        activity.supportLoaderManager.initLoader(loaderId,null,loaderCallbacks!!)
    }

}
