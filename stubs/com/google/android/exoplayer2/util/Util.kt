// Stand-in for ExoPlayer 2.8's util.Util (com.google.android.exoplayer:exoplayer-core 2.8, not served).
package com.google.android.exoplayer2.util

import android.os.Build

object Util {
    @JvmField
    val SDK_INT: Int = Build.VERSION.SDK_INT
}
