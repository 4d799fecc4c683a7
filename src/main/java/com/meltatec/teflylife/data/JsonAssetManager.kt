/*
 * Loads JSON-array files from the APK assets, AES-decrypts them by default with a key from
 * KeyHolder, and parses them into JSONArray objects. Results are kept in a small LRU cache keyed
 * by file name. loadJsonAssets does the work off the main thread and delivers a file-to-array map
 * on the main thread. getJsonMap does the same work synchronously. A file that fails with an
 * IOException is left out of the map.
 */
package com.meltatec.teflylife.data

import android.content.Context
import android.util.LruCache
import com.androidyuan.aesjni.KeyHolder
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import unnamed.AesCrypt
import java.io.IOException
import java.util.HashMap

/**
 * The cache counts entries, not bytes, so loading a fourth distinct file evicts the least recently
 * used array.
 */
const val MAX_CACHE_ARRAY_SIZE = 3


object JsonAssetManager {
    /**
     * The key is fetched on the first disk load and reused, even for loads with isDecrypt set to
     * false.
     */
    private var key: String? = null

    private val arrayCache: LruCache<String, JSONArray> by lazy {
        LruCache<String, JSONArray>(MAX_CACHE_ARRAY_SIZE)
    }

    fun loadJsonAssets(context: Context, file: String, onLoad: (Map<String, JSONArray>) -> Unit) =
        loadJsonAssets(context, arrayOf(file), onLoad)

    fun loadJsonAssets(context: Context, files: Array<String>, onLoad: (Map<String, JSONArray>) -> Unit) {
        // Runs on the io scheduler and calls onLoad once, on the main thread. Exceptions other
        // than IOException, such as a JSON parse error, reach the error handler instead, and
        // onLoad is then not called.
        Observable.create<Map<String, JSONArray>> {
            val result = HashMap<String, JSONArray>()
            files.forEach {
                getJsonCached(it, context)?.let { jsonArray ->
                    result[it] = jsonArray
                }
            }
            it.onNext(result)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoad(it) }) {
                DebugLog.printStackTrace(it)
            }
    }

    /**
     * Blocks the caller's thread on disk reads and decryption. Exceptions other than IOException
     * propagate to the caller.
     */
    fun getJsonMap(context: Context, files: Array<String>, isDecrypt: Boolean = true): Map<String, JSONArray> {
        val result = HashMap<String, JSONArray>()
        files.forEach {
            getJsonCached(it, context, isDecrypt)?.let { jsonArray ->
                result[it] = jsonArray
            }
        }
        return result
    }

    fun getJsonMap(context: Context, file: String): Map<String, JSONArray> = getJsonMap(context, arrayOf(file))

    /**
     * Synchronized so that concurrent callers do not load the same file or set key at the same
     * time. The lock is held for the whole disk load.
     */
    @Synchronized
    private fun getJsonCached(file: String, context: Context, isDecrypt: Boolean = true): JSONArray? {
        val cached = arrayCache[file]
        return if (cached != null) {
            DebugLog.verbose("JsonAssetManager", "getJsonFromCache:$file")
            cached
        } else {
            loadJsonFromAssets(file, context, isDecrypt)
        }
    }

    private fun loadJsonFromAssets(file: String, context: Context, isDecrypt: Boolean): JSONArray? {
        return try {
            DebugLog.verbose("JsonAssetManager", "getJsonFromDisk: $file")
            val timeMillis = System.currentTimeMillis()
            val inputStream = context.assets.open(file)
            val encryptedJson = FileUtils.readStream(inputStream)
            DebugLog.verbose("JsonAssetManager", "read file: ${System.currentTimeMillis() - timeMillis}")
            val timeMillis1 = System.currentTimeMillis()
            if (key == null) {
                key = KeyHolder.getKey(context)
            }
            val json = if (isDecrypt) AesCrypt.decrypt(key, encryptedJson) else encryptedJson
            DebugLog.verbose("JsonAssetManager", "decrypt: ${System.currentTimeMillis() - timeMillis1}")
            val timeMillis2 = System.currentTimeMillis()
            val jsonArray = JSONArray(json)
            DebugLog.verbose("JsonAssetManager", "json parse: ${System.currentTimeMillis() - timeMillis2}")
            arrayCache.put(file, jsonArray)
            jsonArray
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }
}
