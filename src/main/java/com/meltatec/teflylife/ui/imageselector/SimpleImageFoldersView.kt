/*
 * Fixes the generic folder list view to ImageItem; @JvmOverloads supplies the Context and
 * AttributeSet constructors that layout inflation uses.
 */
package com.meltatec.teflylife.ui.imageselector

import android.content.Context
import android.util.AttributeSet
import unnamed.ImageItem

class SimpleImageFoldersView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageFoldersListView<ImageItem>(context, attrs, defStyleAttr)
