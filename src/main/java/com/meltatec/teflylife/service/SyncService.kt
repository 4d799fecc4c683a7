/*
 * Runs one sync pass per start intent on the IntentService worker thread. Each pass opens a Realm,
 * reads the "sync_type" extra, runs the matching sequence of syncers and reminder-job schedules,
 * then queries all Baby records and closes the Realm. The syncers are built once per service
 * instance in init from the injected Api, UserHelper and Gson. Every sync type begins with the
 * user's own sync before any baby, vaccine or post work. The Launcher companion hides the type
 * codes behind named start methods, and each of these builds the intent and calls startService.
 */
package com.meltatec.teflylife.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.jop.BabyFirstTimeRemindJob
import com.meltatec.teflylife.jop.BabyUploadRemindJob
import com.meltatec.teflylife.jop.PregnancyWeeklyRemindJob
import com.meltatec.teflylife.utils.DebugLog
import io.realm.Realm
import unnamed.RealmHelper
import com.google.gson.Gson

class SyncService : IntentService("SyncService") {
    private var realm: Realm? = null

    lateinit var api: Api
    lateinit var accountHelper: UserHelper
    lateinit var gson: Gson

    private val babySync: BabySyncService
    private val recordSync: VaccineSyncer

    private val accountSync: UserSyncer

    private val babyUploader: PostSyncService
    private val dataSync: ForumPostUploader

    /**
     * Injection must run before the constructors below, because they read the lateinit api,
     * accountHelper and gson. Reading those fields earlier throws
     * UninitializedPropertyAccessException.
     */
    init {
        App.api.inject(this)

        babySync = BabySyncService(api)
        recordSync = VaccineSyncer(api)

        accountSync = UserSyncer(api, accountHelper)
        babyUploader = PostSyncService(api, gson)
        dataSync = ForumPostUploader(api)
    }

    override fun onDestroy() {
        super.onDestroy()
        // An IntentService stops itself after its queued intents are handled, so the shared
        // uploader is released once per service lifetime, not once per intent.
        babyUploader.release()
    }

    override fun onHandleIntent(intent: Intent?) {
        DebugLog.warn("SyncService", ">>>>>>>>>>------------------------------ start ------------------------------<<<<<<<<<<")

        // Without a Realm nothing syncs, and the early return also skips the RealmHelper.queryAll call and the
        // closing step below.
        realm = com.meltatec.teflylife.base.RealmHelper.openRealm()

        if (realm == null) {
            DebugLog.warn("SyncService", ">>>>>>>>>>------------------------------ Realm fucked up ------------------------------<<<<<<<<<<")
            return
        }

        // A null intent or a missing extra gives -1. That value matches no type and reaches the
        // do-nothing branch, but the Realm is still opened and closed.
        val type = intent?.getIntExtra("sync_type", -1) ?: -1
        DebugLog.warn("SyncService", "sync type " + type)
        when (type) {
            // With a baby id, only that baby's posts sync, and the Wi-Fi flag comes from the
            // intent. Without an id, the posts of all babies sync.
            TYPE_START_BABY_ONLY -> {
                accountSync.sync()
                babySync.syncBabyCreateDelete()
                val babyId = intent?.getStringExtra("sync_baby_id")
                val ignoreWifiStatus = intent?.getBooleanExtra("sync_ignore_wifi_status", false)
                if (babyId != null) {
                    // The Boolean is nullable only because the intent is, and a null falls back to
                    // false.
                    babyUploader.syncBabyPosts(babyId = babyId, ignoreWifiStatus = ignoreWifiStatus ?: false)
                } else {
                    babyUploader.syncAllBabies()
                }
                BabyUploadRemindJob.schedule()
            }

            TYPE_START_QUICK -> {
                accountSync.sync()
                babySync.syncBabyCreateDelete()
                dataSync.uploadPendingPosts()
            }
            TYPE_START_BACKGROUND_BABY -> {
                accountSync.sync()
                babySync.syncBabyCreateDelete()
                recordSync.syncBabiesVaccines()
            }
            // This is the only branch that schedules the pregnancy reminder, and it uploads no
            // posts.
            TYPE_START_ALL_LAUNCH -> {
                accountSync.sync()
                babySync.syncBabies()
                recordSync.syncBabiesVaccines()
                BabyFirstTimeRemindJob.schedule()
                BabyUploadRemindJob.schedule()
                PregnancyWeeklyRemindJob.schedule()
            }
            TYPE_START_DATA_ONLY -> {
                accountSync.sync()
            }
            TYPE_START_ALL -> {
                accountSync.sync()
                babySync.syncBabies()
                babyUploader.syncAllBabies()
                dataSync.uploadPendingPosts()
                BabyFirstTimeRemindJob.schedule()
                BabyUploadRemindJob.schedule()
            }
            // Refresh is the only branch that runs every syncer: user, babies, vaccines, baby
            // posts and pending forum posts.
            TYPE_START_FOR_REFRESH -> {
                accountSync.sync()
                babySync.syncBabies()
                recordSync.syncBabiesVaccines()
                babyUploader.syncAllBabies()
                dataSync.uploadPendingPosts()
                BabyFirstTimeRemindJob.schedule()
                BabyUploadRemindJob.schedule()
            }
            else -> {
                // do nothing.
            }
        }

        // Complete
        RealmHelper.queryAll(Baby())

        // The same service instance can handle later queued intents, so closing the Realm and
        // nulling the field lets each pass open its own Realm.
        realm?.let {
            it.close()
            realm = null
        }

        DebugLog.warn("SyncService", ">>>>>>>>>>------------------------------  end  ------------------------------<<<<<<<<<<")
    }

    // Starts the service for a given sync type
    companion object Launcher {
        /**
         * These values travel in the "sync_type" extra and must match the when branches in
         * onHandleIntent; any other value does nothing.
         */
        private const val TYPE_START_BABY_ONLY = 1
        private const val TYPE_START_BACKGROUND_BABY = 3
        private const val TYPE_START_ALL_LAUNCH = 4
        private const val TYPE_START_FOR_REFRESH = 5
        private const val TYPE_START_DATA_ONLY = 6
        private const val TYPE_START_QUICK = 7
        private const val TYPE_START_ALL = 8

        private fun start(context: Context, type: Int) {
            runSafely {
                val intent = Intent(context, SyncService::class.java)
                intent.putExtra("sync_type", type)
                context.startService(intent)
            }
        }

        fun startQuick(context: Context) = start(context, TYPE_START_QUICK)
        /**
         * startAll sends the launch type, not TYPE_START_ALL. The full upload type is reached only
         * through start and startSync.
         */
        fun startAll(context: Context) = start(context, TYPE_START_ALL_LAUNCH)
        fun startBabyOnly(context: Context) = start(context, TYPE_START_BABY_ONLY)
        fun startDataOnly(context: Context) = start(context, TYPE_START_DATA_ONLY)
        fun startForRefresh(context: Context) = start(context, TYPE_START_FOR_REFRESH)

        // The launchers above as the callers name them.
        fun start(context: Context) = start(context, TYPE_START_ALL)
        // After a post, forum post or baby is saved locally: everything that waits to upload.
        fun startSync(context: Context) = start(context, TYPE_START_ALL)
        // After a post is marked for deletion: the posts' sync.
        fun triggerSync(context: Context) = startBabyOnly(context)
        /**
         * Maps to refresh, the broadest pass.
         */
        fun sync(context: Context) = startForRefresh(context)
        fun startBabyUpload(context: Context) = startBabyOnly(context)
        // After the profile is edited: the user's own sync.
        fun stop(context: Context) = startDataOnly(context)
        /**
         * Unlike the private start, this is not wrapped in runSafely, and it always passes true
         * for "sync_ignore_wifi_status".
         */
        fun startForBaby(context: Context, babyId: String) {
            val intent = Intent(context, SyncService::class.java)
            intent.putExtra("sync_type", TYPE_START_BABY_ONLY)
            intent.putExtra("sync_baby_id", babyId)
            intent.putExtra("sync_ignore_wifi_status", true)
            context.startService(intent)
        }
    }
}
