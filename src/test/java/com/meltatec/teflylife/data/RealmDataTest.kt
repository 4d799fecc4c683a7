/*
 * Checks the Realm transactions used at login and logout against the default Realm.
 * CopyToRealmTransaction inserts records or replaces them by primary key, and
 * ClearRealmTransaction removes every record. The @Before clear removes whatever earlier tests
 * stored, so each test starts from an empty store.
 */
package com.meltatec.teflylife.data

import com.meltatec.teflylife.ClearRealmTransaction
import com.meltatec.teflylife.data.model.PregnancyCheck
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CopyToRealmTransaction
import unnamed.RealmHelper

/** The app's own Realm transactions: the login's copy of the server's records and the logout's clear. */
@RunWith(RobolectricTestRunner::class)
class RealmDataTest {

    @Before
    fun openEmptyStore() {
        Realm.getDefaultInstance().use { it.executeTransaction(ClearRealmTransaction.instance) }
    }

    private fun checkByUuid(realm: Realm, uuid: String): PregnancyCheck? =
        realm.where(PregnancyCheck::class.java).equalTo("uuid", uuid).findFirst()

    @Test
    fun loginCopyReplacesByPrimaryKeyAndLogoutEmptiesTheStore() {
        val first = PregnancyCheck().apply { name = "old" }
        RealmHelper.save(first)
        // The first record shares the saved record's uuid and replaces it, and the second is added
        // as new. Two records remain: one named new and one with no name.
        val fromServer = listOf(PregnancyCheck().apply { uuid = first.uuid; name = "new" }, PregnancyCheck())
        RealmHelper.executeTransaction(Realm.getDefaultInstance(), CopyToRealmTransaction(fromServer))
        assertEquals(listOf("new", null), RealmHelper.queryAll(PregnancyCheck()).map { it.name })

        Realm.getDefaultInstance().use { realm ->
            val stored = checkByUuid(realm, first.uuid)!!
            // Within one Realm instance the same query returns the same managed object, so the
            // isValid check below reflects the clear.
            assertSame(stored, checkByUuid(realm, first.uuid))
            realm.executeTransaction(ClearRealmTransaction.instance)
            // Cleared objects become invalid instead of empty, so a managed object must not be
            // used after logout.
            assertFalse(stored.isValid)
            assertEquals(0, realm.where(PregnancyCheck::class.java).count())
        }
    }
}
