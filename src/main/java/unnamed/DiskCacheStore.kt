/*
 * Keeps string values in a DiskLruCache inside a named subfolder of the app cache directory, with
 * one value per entry. Every key is hashed to MD5 hex before use. openCache lazily opens the cache
 * under a lock and returns null once the cache is closed, so put, get and containsKey all quietly
 * skip work in that case. Writes go through an editor that is committed on success and aborted on
 * failure.
 */
package unnamed

import android.app.Application
import com.google.gson.Gson
import com.jakewharton.disklrucache.DiskLruCache
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.base.runSafelyForResult
import okio.buffer
import okio.source
import java.io.BufferedWriter
import java.io.File
import java.io.OutputStreamWriter
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DiskCacheStore(
    private val application: Application,
    gson: Gson,
    private val dirName: String,
    private val appVersion: Int
) : BaseGsonRepository(gson) {

    /**
     * Opened lazily by openCache. If opening fails, it stays null and the next call tries again.
     */
    private var cache: DiskLruCache? = null

    @Synchronized
    private fun openCache(): DiskLruCache? {
        val directory = File(application.cacheDir, dirName).apply {
            if (!exists()) mkdirs()
        }
        if (cache == null) {
            cache = runSafelyForResult {
                // The appVersion passed here is stored in the journal, so changing it makes
                // DiskLruCache throw away earlier entries. Each entry holds a single value, at
                // index 0.
                DiskLruCache.open(directory, appVersion, 1, 10383360L)
            }
        }
        // 如果缓存已经被关闭了，返回空
        if (cache?.isClosed == true) return null
        return cache
    }

    override fun put(key: String, it: String) {
        val cache = openCache() ?: return
        // 缓存已经被关闭
        if (cache.isClosed) return

        val editor = cache.edit(md5Key(key))
        runSafelyForResult { editor.newOutputStream(0) }?.let { outStream ->
            var bw: BufferedWriter? = null
            try {
                bw = BufferedWriter(OutputStreamWriter(outStream))
                bw.write(it)
                bw.flush()
                // Commit comes after flush, so the entry is published only once the whole string
                // has been written.
                editor.commit()
            } catch (e: Exception) {
                // Aborting releases the entry's edit lock, so a later put for the same key can
                // still edit it.
                runSafely { editor.abort() }
            } finally {
                runSafely { bw?.close() }
            }
        }
        // Writes the cache journal after every put, whether or not the write succeeded.
        cache.flush()
    }

    fun containsKey(key: String): Boolean {
        val cache = openCache() ?: return false
        if (cache.isClosed) return false
        val k = md5Key(key)
        // use closes the snapshot right away, so checking for a key keeps no stream open.
        return cache.get(k)?.use { true } ?: false
    }

    override fun get(key: String): String? {
        val cache = openCache() ?: return null
        if (cache.isClosed) return null
        cache.get(md5Key(key))?.let {
            val inputStream = it.getInputStream(0)
            val source = inputStream.source()
            val bufferedSource = source.buffer()
            // If reading fails, the result is null, the same as a missing key.
            val res = runSafelyForResult { bufferedSource.readUtf8() }
            runSafely {
                inputStream.close()
                bufferedSource.close()
            }
            return res
        }
        return null
    }

    /**
     * The hex digest is 32 lowercase characters, which fits DiskLruCache's key rules. If MD5 is
     * unavailable, the fallback is the string's hashCode, which may carry a leading minus sign.
     */
    private fun md5Key(key: String): String {
        val res = try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(key.toByteArray())
            toHex(messageDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            key.hashCode().toString()
        }
        return res
    }

    private fun toHex(bytes: ByteArray): String {
        return buildString {
            bytes.forEach { byte ->
                val value = byte.toInt() and 0xFF
                val hex = Integer.toHexString(value)
                // Pads single-digit bytes: byte 0x0A gives "a", which becomes "0a".
                if (hex.length == 1) append('0')
                append(hex)
            }
        }
    }
}
