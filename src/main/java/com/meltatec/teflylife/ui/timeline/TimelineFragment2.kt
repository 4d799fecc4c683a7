/*
 * A container screen that hosts either a baby home screen or a baby-creation screen in
 * layoutFragmentHome. When its view is created, it injects dependencies, picks a baby from the
 * stored last-visited UUID, and only then registers on RxBus. After that, has_no_baby,
 * pregnancy-page and timeline events switch the child screen, and onDestroyView removes the
 * registration. Back presses pop child screens while more than two are on the child back stack.
 */
package com.meltatec.teflylife.ui.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.SyncStatus
import com.meltatec.teflylife.ui.addbaby.CreateBabyFragment
import com.meltatec.teflylife.ui.baby.BabyHomeFragment
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.utils.PrefsHelper
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.BasePresenter
import unnamed.RealmHelper
import unnamed.TimelinePresenter

class TimelineFragment2 : SimpleBaseDialogFragment() {
    /**
     * When this is true, onBackPressedSupport skips popping child screens and defers to the base
     * class.
     */
    private var isBackLocked = false
    @Inject
    lateinit var sharedPreferencesUtils: PrefsHelper


    /**
     * Tries the stored UUID first. If that key is absent or matches no usable baby, it takes the
     * first baby not flagged needDelete. The chosen UUID is written back so the next visit finds
     * it directly, and with no baby at all the creation screen is shown instead.
     */
    private fun loadLastBaby() {
        val uuid = sharedPreferencesUtils.getString("timeline_last_visit_uuid")
        var baby = if (uuid != null) {
            // Both queries exclude babies whose syncStatus is needDelete, so a baby pending
            // deletion is never reopened.
            RealmHelper.queryFirst(Baby()) {
                it.equalTo("uuid", uuid)
                    .notEqualTo("syncStatus", SyncStatus.needDelete.name)
            }
        } else null
        if (baby == null) {
            baby = RealmHelper.queryFirst(Baby()) {
                it.notEqualTo("syncStatus", SyncStatus.needDelete.name)
            }
        }

        if (baby != null) {
            showBabyFragment(babyUUID = baby.uuid)
            sharedPreferencesUtils.putString2(
                "timeline_last_visit_uuid",
                baby.uuid
            )
        } else {
            showAddBabyFragment()
        }
    }

    private fun showAddBabyFragment() {
        // When findFragment already returns a CreateBabyFragment, nothing is replaced and the
        // current one stays in place.
        if (findFragment(CreateBabyFragment::class.java) == null) {
            replaceFragment(
                R.id.layoutFragmentHome, CreateBabyFragment()
            )
        }
    }

    private fun showBabyFragment(babyUUID: String) {
        // When a BabyHomeFragment is already found, this call does nothing, so the babyUUID passed
        // here is not applied to the existing screen.
        if (findFragment(BabyHomeFragment::class.java) == null) {
            replaceFragment(
                R.id.layoutFragmentHome, BabyHomeFragment.newInstance(babyUUID)
            )
        }
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("has_no_baby")]
    )
    /**
     * The String payload is not read, and any has_no_baby post switches to the creation screen.
     */
    fun onBabyEmpty(str: String) {
        showAddBabyFragment()
    }

    @Subscribe(tags = [Tag("event_show_pregnancy_page")], thread = EventThread.MAIN_THREAD)
    fun onShowPregnancyPage(event: ShowBabyEvent) {
        showBabyFragment(event.babyUUID)
    }

    @Subscribe(tags = [Tag("event_show_timeline")], thread = EventThread.MAIN_THREAD)
    fun onShowTimeLine(event: ShowBabyEvent) {
        showBabyFragment(event.babyUUID)
    }

    companion object {
        fun newInstance(showBabyTimeline: Boolean): TimelineFragment2 {
            val args = Bundle().apply {
                // Stores the flag under show_baby_timeline in the fragment's arguments Bundle.
                putBoolean("show_baby_timeline", showBabyTimeline)
            }
            return TimelineFragment2().apply { arguments = args }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        val bus = RxBus.get()
        // This mirrors the register call in onViewCreated, so a destroyed view stops receiving bus
        // events.
        bus.unregisterSafely(this)
    }

    override fun onBackPressedSupport(): Boolean {
        // For example, with three entries and no lock, one child is popped and true is returned.
        // With two or fewer, the base class decides.
        if (childFragmentManager.backStackEntryCount > 2 && !isBackLocked) {
            popChild()
            return true
        }

        return super.onBackPressedSupport()
    }

    /** Pops the child screens above the first one. */
    fun popToRoot() {
        // This needs at least one back stack entry, because entry 0 is read before popping with
        // flags 0, which keeps that entry.
        childFragmentManager.popBackStack(childFragmentManager.getBackStackEntryAt(0).id, 0)
    }

    override fun createPresenter(): BasePresenter = TimelinePresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before loadLastBaby, which reads the lateinit
        // sharedPreferencesUtils.
        App.api.inject(this)
        loadLastBaby()
        // Registering after the initial choice means bus events can only change the screen after
        // it.
        RxBus.get().register(this)
    }
}
