package com.meltatec.teflylife.data

import com.meltatec.teflylife.ClearRealmTransaction
import com.meltatec.teflylife.data.model.PregnancyCheck
import com.meltatec.teflylife.data.model.SearchKeyword
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CopyToRealmTransaction
import unnamed.RealmHelper
import java.util.Date

/** Local data kept through the code's Realm helpers: one store shared by every Realm instance. */
@RunWith(RobolectricTestRunner::class)
class RealmDataTest {

    @Before
    fun openEmptyStore() {
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
    }

    private fun checkByUuid(realm: Realm, uuid: String): PregnancyCheck? =
        realm.where(PregnancyCheck::class.java).equalTo("uuid", uuid).findFirst()

    @Test
    fun savedCheckIsFoundByUuidEditedInTransactionThenDeleted() {
        val openBefore = Realm.getLocalInstanceCount(Realm.getDefaultConfiguration())
        val check = PregnancyCheck().apply { name = "B-scan"; babyId = "b1" }
        RealmHelper.save(check)
        // saved again under the same primary key: replaced, not added
        RealmHelper.save(RealmHelper.queryFirst(PregnancyCheck()) { it.equalTo("uuid", check.uuid) }!!.apply { isReminded = true })
        assertEquals(1, RealmHelper.query(PregnancyCheck()) { it.equalTo("babyId", "b1") }.size)

        Realm.getDefaultInstance().use { realm ->
            val stored = checkByUuid(realm, check.uuid)!!
            assertTrue(stored.isReminded)
            realm.executeTransaction { stored.isCheck = true }
            Realm.getDefaultInstance().use { other -> assertTrue(checkByUuid(other, check.uuid)!!.isCheck) }

            realm.executeTransaction { stored.deleteFromRealm() }
            assertFalse(stored.isValid)
            assertNull(checkByUuid(realm, check.uuid))
        }
        assertEquals(openBefore, Realm.getLocalInstanceCount(Realm.getDefaultConfiguration()))
    }

    @Test
    fun searchHistoryIsNewestFirstAndItsListenerHearsTheClear() {
        listOf("rash" to 1000L, "fever" to 3000L, "sleep" to 2000L).forEach { (word, time) ->
            RealmHelper.save(SearchKeyword.create(word, SearchKeyword.SEARCH_TYPE_ARTICLE).apply { lastSearchDate = Date(time) })
        }
        RealmHelper.save(SearchKeyword.create("other"))
        Realm.getDefaultInstance().use { realm ->
            val history = realm.where(SearchKeyword::class.java).equalTo("type", "search_type_article")
                .sort("lastSearchDate", Sort.DESCENDING).findAll()
            assertEquals(listOf("fever", "sleep", "rash"), history.map { it.keyword })

            val heard = mutableListOf<Int>()
            history.addChangeListener(RealmChangeListener<RealmResults<SearchKeyword>> { heard.add(it.size) })
            realm.executeTransaction { history.deleteAllFromRealm() }
            assertEquals(listOf(0), heard)
        }
    }

    @Test
    fun loginCopyReplacesByPrimaryKeyAndLogoutEmptiesTheStore() {
        val first = PregnancyCheck().apply { name = "old" }
        RealmHelper.save(first)
        val fromServer = listOf(PregnancyCheck().apply { uuid = first.uuid; name = "new" }, PregnancyCheck())
        RealmHelper.executeTransaction(Realm.getDefaultInstance(), CopyToRealmTransaction(fromServer))
        assertEquals(listOf("new", null), RealmHelper.queryAll(PregnancyCheck()).map { it.name })

        Realm.getDefaultInstance().use { realm ->
            val stored = checkByUuid(realm, first.uuid)!!
            assertSame(stored, checkByUuid(realm, first.uuid))
            realm.executeTransaction(ClearRealmTransaction.instance)
            assertFalse(stored.isValid)
            assertEquals(0, realm.where(PregnancyCheck::class.java).count())
        }
    }
}
