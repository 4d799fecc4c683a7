// Stand-in for the krealmextensions library (Kotlin helpers over Realm; no registry serves it).
// Each call opens the Realm that RealmConfigRegistry names for the model's class (the default Realm
// when none is registered), works in it and closes it, so what it returns is detached (copied out).
package unnamed

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

typealias Query<T> = (RealmQuery<T>) -> Unit

object RealmHelper {

    private fun <T : RealmModel> realmOf(model: T): Realm =
        RealmConfigRegistry.getConfiguration(model.javaClass)?.getRealm() ?: Realm.getDefaultInstance()

    fun <T : RealmModel> query(model: T, query: Query<T>): MutableList<T> = realmOf(model).use { realm ->
        realm.copyFromRealm(realm.where(model.javaClass).also(query).findAll())
    }

    fun <T : RealmModel> queryAll(model: T): MutableList<T> = query(model) {}

    fun <T : RealmModel> queryFirst(model: T, query: Query<T> = {}): T? = realmOf(model).use { realm ->
        realm.where(model.javaClass).also(query).findFirst()?.let { realm.copyFromRealm(it) }
    }

    /** Stores the model, replacing the stored object with the same primary key. */
    fun <T : RealmModel> save(model: T) {
        executeTransaction(realmOf(model)) { realm ->
            if (hasPrimaryKey(model, realm)) realm.copyToRealmOrUpdate(model) else realm.copyToRealm(model)
        }
    }

    fun <T : RealmModel> delete(model: T, query: Query<T>) {
        executeTransaction(realmOf(model)) { realm ->
            realm.where(model.javaClass).also(query).findAll().deleteAllFromRealm()
        }
    }

    /** Deletes the stored object that has the model's primary key. */
    fun <T : RealmModel> delete(model: T) {
        if (isManaged(model)) {
            (model as RealmObject).deleteFromRealm()
            return
        }
        val key = primaryKeyOf(model) ?: throw IllegalArgumentException("${model.javaClass} has no primary key")
        delete(model) { q ->
            when (val value = key.get(model)) {
                is Int -> q.equalTo(key.name, value)
                is Long -> q.equalTo(key.name, value)
                else -> q.equalTo(key.name, value as String?)
            }
        }
    }

    /** Runs the transaction in the realm, then closes it. */
    fun executeTransaction(realm: Realm, transaction: (Realm) -> Unit) {
        realm.use { it.executeTransaction { r -> transaction(r) } }
    }

    fun isManaged(model: RealmModel): Boolean = (model as RealmObject).isManaged

    /** Whether the model's class has a primary key, so that saving it can replace a stored object. */
    fun hasPrimaryKey(model: RealmModel, realm: Realm): Boolean = primaryKeyOf(model) != null

    private fun primaryKeyOf(model: RealmModel): Field? =
        generateSequence<Class<*>>(model.javaClass) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }
            .firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            ?.apply { isAccessible = true }

    fun deleteAll(models: Collection<RealmModel>, realm: Realm) {
        models.forEach { (it as RealmObject).deleteFromRealm() }
    }
}

fun <T : RealmModel> T.queryFirst(query: Query<T>): T? = RealmHelper.queryFirst(this, query)

fun <T : RealmModel> T.queryObject(query: Query<T>): T? = queryFirst(query)

fun <T : RealmModel> T.save() = RealmHelper.save(this)

fun RealmConfiguration.getRealm(): Realm = Realm.getInstance(this)
