// Stand-in for the aesjni key holder (com.androidyuan:aesjni, native code, not served), which hands
// out the key of the app's encrypted assets. It holds no key: the assets stay encrypted.
package com.androidyuan.aesjni

import android.content.Context

object KeyHolder {
    @JvmStatic fun getKey(context: Context): String? = null
}
