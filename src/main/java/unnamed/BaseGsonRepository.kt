package unnamed

import com.google.gson.Gson

/**
 * gson is only a constructor parameter and is not kept as a property.
 */
abstract class BaseGsonRepository(gson: Gson)
