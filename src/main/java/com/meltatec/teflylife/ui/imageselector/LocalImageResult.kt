/*
 * Pairs loaded images with folder groups; null folders mean no cursor.
 */
package com.meltatec.teflylife.ui.imageselector

import unnamed.ImageItem
import unnamed.ImageItemGroup

data class LocalImageResult(val localImageList: List<ImageItem>, val imageFolders: List<ImageItemGroup>?)
