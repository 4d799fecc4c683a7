package unnamed

import com.google.gson.Gson

/**
 * gson is only a constructor parameter and is not kept as a property.
 */
abstract class BaseGsonRepository(gson: Gson) {
    /** Stores [it] under [key]. */
    abstract fun put(key: String, it: String)

    /** The string stored under [key], or null. */
    abstract fun get(key: String): String?
}
