/*
 * Returns LocalImageLoader's allImageFolderTag unchanged, so callers need not reach into the
 * loader.
 */
package com.meltatec.teflylife.ui.imageselector

/** The folder that the image picker shows first: all the images, under LocalImageLoader's tag. */
object ImageFolderDefaults {
    fun allImagesPath(): String = LocalImageLoader.allImageFolderTag
}
