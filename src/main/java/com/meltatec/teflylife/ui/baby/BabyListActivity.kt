/*
 * Shows the user's babies from the local Realm database in two groups, lets the user pick one,
 * refresh through a sync, and delete or unfollow a baby. onCreate wires the adapter, the swipe
 * refresh and RxBus registration, and observeBabies queries the babies not marked needDelete,
 * newest first. It passes detached copies to the adapter through updateBabies each time those
 * results change. Deleting or unfollowing calls the api, updates Realm and then posts
 * "baby_delete", which this activity receives itself in notifyBabyDeleted to reselect and requery.
 * The activity finishes when a baby is chosen or when the query comes back empty.
 */
package com.meltatec.teflylife.ui.baby

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.BabyActivityMessage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.data.model.relationShip
import com.meltatec.teflylife.data.model.syncStatus
import com.meltatec.teflylife.data.model.isUserAdmin
import com.meltatec.teflylife.service.SyncService
import com.meltatec.teflylife.ui.common.Relation
import com.meltatec.teflylife.ui.timeline.ShowBabyEvent
import com.meltatec.teflylife.utils.BabyRepository
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.RequestUtils
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.UnitFormatter
import com.onemenaapp.teflylife.R
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.bindLifecycle
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import java.util.ArrayList
import javax.inject.Inject

/**
 * 宝宝列表
 */
class BabyListActivity : ToolbarActivity() {

    private lateinit var realm: Realm
    private lateinit var adapter: BabiesAdapter
    /**
     * Holds the current live query so that observeBabies can detach its change listener before a
     * new query replaces it.
     */
    private var babyResults: RealmResults<Baby>? = null
    @Inject
    lateinit var api: Api

    // baby 被删除了
    @Subscribe(tags = [Tag("baby_delete")], thread = EventThread.MAIN_THREAD)
    fun notifyBabyDeleted(babyUUid: String) {
        // The selection moves only when the deleted baby was the selected one. The replacement is
        // the first baby not marked needDelete, or null if none is left.
        if (babyUUid == adapter.selectedUuid) {
            //get next available baby
            val first = RealmHelper.queryFirst(Baby()) { query ->
                query.notEqualTo("syncStatus", SyncStatus.needDelete.name)
            }
            adapter.selectedUuid = first?.uuid
        }
        // Requerying also finishes the activity if the deletion left no babies.
        observeBabies()
    }

    // 宝宝同步完成
    @Subscribe(tags = [Tag("sync_babies_complete")], thread = EventThread.MAIN_THREAD)
    fun onBabyUpdate(value: String) {
        // Runs when a sync completes and stops the spinner that the refresh listener started.
        findViewById<SwipeRefreshLayout>(ViewIds.srlRefreshBabies).isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_list)
        App.getApi().inject(this)
        setTitle(R.string.choose_baby)
        val selectedUUID = intent.getStringExtra("baby_uuid")
        realm = Realm.getDefaultInstance()
        adapter = BabiesAdapter()
        adapter.selectedUuid = selectedUUID
        // Choosing a baby closes the list and posts its uuid on the "change_baby" tag.
        adapter.setItemClickListener {
            finish()
            RxBus.get().post("change_baby", ShowBabyEvent(it.uuid, false))
        }
        adapter.setDeleteListener { showRemoveDialog(it) }
        findViewById<SwipeRefreshLayout>(ViewIds.srlRefreshBabies).setColorSchemeResources(
            R.color.colorAccentPast
        )
        findViewById<SwipeRefreshLayout>(ViewIds.srlRefreshBabies).setOnRefreshListener {
            SyncService.startSync(
                this
            )
        }
        // observeBabies may already call finish here if no babies match; the recycler view setup
        // below still runs.
        observeBabies()
        val babies = findViewById<RecyclerView>(ViewIds.rvBabies)
        babies.layoutManager = LinearLayoutManager(this)
        babies.adapter = adapter
        // Registration activates the "baby_delete" and "sync_babies_complete" subscribers above;
        // onDestroy unregisters them.
        RxBus.get().register(this)
    }

    private fun observeBabies() {
        // Without this, repeated calls would leave several result sets all pushing updates into
        // the adapter.
        babyResults?.removeAllChangeListeners()
        val babies = realm
            .where(Baby::class.java)
            .notEqualTo("syncStatus", SyncStatus.needDelete.name)
            .sort("createAt", Sort.DESCENDING)
            .findAll()
        if (babies == null) return
        if (babies.isEmpty()) {
            finish()
            return
        }
        updateBabies(babies)
        babyResults = babies
        // Fires on every change to the matching set, for example after a sync writes babies, and
        // each time the grouping is rebuilt from scratch.
        babies.addChangeListener { notifyData ->
            updateBabies(
                notifyData
            )
        }
    }

    override fun onDestroy() {
        runSafely {
            // Change listeners are detached before this activity's Realm instance is closed.
            realm.removeAllChangeListeners()
            realm.close()
            RxBus.get().unregister(this)
        }
        super.onDestroy()
    }

    private fun showRemoveDialog(baby: Baby) {
        // Admins get a delete confirmation that states how many posts belong to the baby. Everyone
        // else is only offered unfollowing.
        if (baby.isUserAdmin) {
            val builder = createAlertBuilder(this)
            builder.setTitle(R.string.hint)
            // Counts the Post rows whose babyUUID equals the baby's uuid. For example, 12 such
            // posts are formatted by UnitFormatter and placed into the delete_baby_hint text.
            val message = String.format(
                StringUtils.getString(R.string.delete_baby_hint),
                UnitFormatter.formatUnitItem(
                    this,
                    RealmHelper.query(Post()) { query ->
                        query.equalTo("babyUUID", baby.uuid)
                    }.size
                )
            )
            builder.setMessage(message)
            builder.setNegativeButton(
                R.string.cancel
            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.setPositiveButton(
                R.string.ok
            ) { dialog: DialogInterface, which: Int ->
                deleteBaby(baby)
                dialog.dismiss()
            }
            builder.show()
        } else {
            val builder: AlertDialog.Builder = createAlertBuilder(this)
            builder.setMessage(R.string.sure_to_unfollow_baby)
            builder.setPositiveButton(
                R.string.ok
            ) { dialog: DialogInterface, which: Int ->
                unfollowBaby(baby)
                dialog.dismiss()
            }
            builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.show()
        }
    }

    // 不再关注
    private fun unfollowBaby(baby: Baby) {
        // Nothing happens unless there is a logged-in user id and the baby has a server id.
        val userId = UserHelper.getInstance().userId
        if (userId != null) {
            val babyId = baby.id
            if (babyId != null) {
                val subscription = api.removeRelation(userId, babyId)
                    .bindLifecycle(this)
                RequestUtils.subscribeInternal(
                    subscription,
                    true,
                    this,
                    listener@{
                        // After the server removes the relation, the baby's records are deleted.
                        // Activity messages whose bid matches are then removed in a separate Realm
                        // instance that use closes.
                        BabyRepository.deleteBabyAndRecords(babyId)
                            Realm.getDefaultInstance().use {
                                it.executeTransaction { realm ->
                                    val message = realm.where(BabyActivityMessage::class.java)
                                        .equalTo("bid", babyId)
                                        .findAll()
                                    message?.deleteAllFromRealm()
                                    return@executeTransaction
                                }
                            }
                        // This post reaches notifyBabyDeleted in this same activity, which
                        // reselects and requeries.
                        RxBus.get().post("baby_delete", baby.uuid)
                        return@listener
                    }
                ) { result, message -> showSnackbar(R.string.no_privilege) }

            }
        }
    }

    private fun updateBabies(babies: RealmResults<Baby>) {
        DebugLog.debugTagged("Tag_updateBabies", "update................" + babies.size)
        val myBabies: MutableList<Baby> = ArrayList()
        val myFollowedBabies: MutableList<Baby> = ArrayList()
        for (baby in babies) {
            // A baby counts as the user's own if the user created it or the relation is father or
            // mother. Every other baby goes into the followed group.
            if (baby.isCreator == 1 || baby.relationShip === Relation.father || baby.relationShip === Relation.mother) {
                // copyFromRealm hands the adapter unmanaged copies, so they stay readable apart
                // from the live results.
                myBabies.add(realm.copyFromRealm(baby))
            } else {
                myFollowedBabies.add(realm.copyFromRealm(baby))
            }
        }
        adapter.setBabies(myBabies, myFollowedBabies)
    }

    // 删除宝宝
    private fun deleteBaby(baby: Baby) {
        val babyId = baby.id
        // A baby without a server id is never sent to removeBaby.
        if (babyId.isNullOrEmpty()) {
            return
        }
        RequestUtils.subscribeWithContext(
            api.removeBaby(babyId)
                .bindLifecycle(this),
            this,
            {
                AnalyticsTracker.logEvent(this@BabyListActivity, AnalyticsEvent.bi_delete_s)
                Realm.getDefaultInstance().use {
                    it.executeTransaction { realm ->
                        val findFirst = realm.where(Baby::class.java)
                            .equalTo("id", baby.id)
                            .findFirst()
                        findFirst?.let {
                            // The local row is not removed. It is marked needDelete and loses its
                            // id, which excludes it from the list query before the sync below
                            // starts.
                            it.syncStatus = SyncStatus.needDelete
                            it.id = null
                        }
                        return@executeTransaction
                    }
                }
                SyncService.startSync(this@BabyListActivity)
                RxBus.get().post("baby_delete", baby.uuid)
            }
        ) { _, s -> showSnackbar(s) }
    }
}
