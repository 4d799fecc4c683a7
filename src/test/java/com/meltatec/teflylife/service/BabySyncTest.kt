/*
 * Runs BabySyncService directly over the App's Api after a signed-in setup, then compares the
 * local Realm babies with the server's state. A pull makes the local list match the server. It
 * removes babies the server lacks, keeps only one copy of a server baby's id, and removes their
 * posts once no baby is left. A delete that the server refuses leaves the baby marked needDelete.
 */
package com.meltatec.teflylife.service

import com.meltatec.teflylife.App
import com.meltatec.teflylife.BabyTestSupport
import com.meltatec.teflylife.Launcher
import com.meltatec.teflylife.BabyTestSupport.storedBaby
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.syncStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.RealmHelper
import java.util.UUID

/** The sync past the screens' own syncs (see AddBabyTest, BabyListTest, BabyDetailTest): the full pull. */
@RunWith(RobolectricTestRunner::class)
class BabySyncTest {
    @Before fun setUp() { Launcher.setUp(clock = true); Launcher.signIn() }
    @After fun tearDown() = Launcher.tearDown()

    /**
     * Builds a new service over the same Api on each access.
     */
    private val sync get() = BabySyncService(App.api.getApi())

    @Test
    fun pullTakesTheServersBabiesIntoTheLocalOnesAndDropsTheRemovedOnes() {
        val kept = BabyTestSupport.serverBaby("Lina")
        // Adds a second baby straight through the Api, so before the pull it exists only on the
        // server.
        App.api.getApi().addBabyV2(1, "father", "Omar", "2026-02-02", true, null, UUID.randomUUID().toString()).execute()
        val removed = Baby().apply { id = "gone"; name = "Old" }
        // A local record with the server baby's id but its own uuid; after the pull only one baby
        // with that id remains.
        val duplicate = Baby().apply { id = kept.id; name = "Lina" }
        RealmHelper.save(removed)
        RealmHelper.save(duplicate)

        sync.syncBabies()
        val local = RealmHelper.queryAll(Baby())
        assertEquals(listOf("Lina", "Omar"), local.mapNotNull { it.name }.sorted())
        assertNull(storedBaby(removed.uuid))
        assertEquals(1, local.count { it.id == kept.id })
    }

    @Test
    fun withNoBabyLeftTheirRecordsGoToo() {
        val baby = BabyTestSupport.serverBaby("Lina")
        // A post tied to the baby's uuid, which the pull must remove along with the baby.
        RealmHelper.save(Post().apply { setUuid(UUID.randomUUID().toString()); setBabyUUID(baby.uuid) })
        App.api.getApi().removeBaby(baby.id!!).blockingFirst()

        sync.syncBabies()
        assertTrue(RealmHelper.queryAll(Baby()).isEmpty())
        assertTrue(RealmHelper.queryAll(Post()).isEmpty())
    }

    @Test
    fun deleteThatTheServerRefusesKeepsTheBabyForTheNextSync() {
        val followed = BabyTestSupport.followedBaby("Omar")
        RealmHelper.save(storedBaby(followed.uuid)!!.apply { syncStatus = SyncStatus.needDelete })

        // The call returns true even though the server refused the delete. The baby keeps
        // needDelete for a later sync, and the server still holds it.
        assertTrue(sync.syncBabyCreateDelete())
        assertEquals(SyncStatus.needDelete, storedBaby(followed.uuid)!!.syncStatus)
        assertFalse(com.meltatec.teflylife.Launcher.server.state.babies[followed.id] == null)
    }
}
