// Stand-in for the AES decryption of the app's encrypted JSON assets (the cipher and its key live
// in native code that is not served, see com.androidyuan.aesjni.KeyHolder). It decrypts nothing:
// each call fails as an unreadable asset does, so the assets stay hidden.
package unnamed

import java.io.IOException

object AesCrypt {
    @JvmStatic fun decrypt(key: String?, data: String): String =
        throw IOException("the assets' decryption is not available")
}
