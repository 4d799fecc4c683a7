/*
 * Looks up a RealmConfiguration by model class in one map shared through the companion object.
 * getConfiguration returns null for any class without an entry.
 */
package unnamed

import io.realm.RealmConfiguration
import io.realm.RealmModel

class RealmConfigRegistry {

    companion object {

        private var configurationMap: MutableMap<Class<out RealmModel>, RealmConfiguration> = HashMap()

        fun <T : RealmModel> getConfiguration(modelClass: Class<T>): RealmConfiguration? {
            return configurationMap.get(modelClass)
        }
    }
}
