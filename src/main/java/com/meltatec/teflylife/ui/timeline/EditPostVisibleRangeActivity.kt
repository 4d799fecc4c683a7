/*
 * Lets the user pick who can see a post (public, only me, or chosen relations) and returns the
 * choice as a Parceler-wrapped PostVisibleRange under "visible_range" with RESULT_OK. An incoming
 * "visible_range" extra preselects the matching option and, for relations, its parents. An
 * incoming "baby_id" turns on pull-to-refresh and loads that baby's relations into the adapter.
 * The confirm menu item checks the selection before returning it.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.PostVisibleRange
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.subscribe
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.activity_edit_post_visible_range.*
import org.parceler.Parcels
import unnamed.bindLifecycle
import javax.inject.Inject

class EditPostVisibleRangeActivity : ToolbarActivity() {

    @Inject
    lateinit var api: Api


    private lateinit var adapter: VisibleRangeAdapter

    /**
     * Fetches the baby's relations and appends them to the adapter, leaving out the signed-in user
     * by id, so four users that include me add three rows. Both outcomes stop the refresh spinner,
     * and a failure also shows a snackbar and logs the message.
     */
    private fun loadRelations(babyId: String) {

        api.showBabyRelations(babyId)
                .bindLifecycle(this)
                .subscribe({ result ->
                        srlPostVisible.isRefreshing = false
                    adapter.addUsers(result.users.filter {
                        it.id != UserHelper.instance.loadMySelf()?.id
                    })
                }, { _, msg ->
                    srlPostVisible.isRefreshing = false
                    showSnackbar(R.string.parents_list_load_failed)
                    DebugLog.info(msg)
                })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_post_visible_range)
        App.api.inject(this)

        setTitle(R.string.choose_visible_range)
        rvPostVisible.layoutManager = LinearLayoutManager(this)
        rvPostVisible.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // The item at adapter position 1 gets a 5dp top gap, and every other item gets a 1px
            // gap.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 1) {
                    outRect.set(0, dpToPx(this@EditPostVisibleRangeActivity, 5f).toInt(), 0, 0)
                } else {
                    outRect.set(0, 1, 0, 0)
                }
            }
        })


        adapter = VisibleRangeAdapter()
        rvPostVisible.adapter = adapter

        // The three options in display order; the selection flags live on these objects.
        adapter.visibleRanges = listOf(
                PostVisibleRange(PostPrivilege.public_),
                PostVisibleRange(PostPrivilege.only_me),
                PostVisibleRange(PostPrivilege.relations)
        )

        // The unwrapped range only supplies a privilege and parents to compare against; the
        // selected flag is set on the adapter's own range objects.
        intent.getParcelableExtra<Parcelable?>("visible_range")?.let {

            val range = Parcels.unwrap<PostVisibleRange>(it)

            adapter.visibleRanges?.forEach {
                it.isSelected = (range.postPrivilege == it.postPrivilege)
                // For an incoming relations range, its parents fill the user list, all marked as
                // checked, and the list is shown.
                if (range.postPrivilege == PostPrivilege.relations) {
                    adapter.users = range.parents
                    adapter.users?.forEach {
                        it.isChecked = true
                    }
                    adapter.syncRangeParents(range)
                    adapter.showUsers = true
                }
            }

            adapter.notifyDataSetChanged()
        }

        // Pull-to-refresh stays off unless a baby id was passed, because without one there is
        // nothing to load.
        srlPostVisible.setEnabled(false)

        intent.getStringExtra("baby_id")?.let { babyId ->

            srlPostVisible.setEnabled(true)
            srlPostVisible.setColorSchemeResources(R.color.colorAccentPast)
            srlPostVisible.setOnRefreshListener { loadRelations(babyId) }
            loadRelations(babyId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sure, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == R.id.action_sure) {
            // When no option is selected, confirm does nothing but still consumes the tap.
            adapter.visibleRanges?.find { it.isSelected }?.let {

                val parents = it.parents

                // Relations needs at least one checked user; the alert keeps the screen open.
                if (it.postPrivilege == PostPrivilege.relations && (parents == null || parents.none { it.isChecked })) {
                    createAlertBuilder(this).apply {
                        setMessage(R.string.please_select_parents)
                        setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    }.show()
                    return true
                }

                // Only checked parents are returned, so three parents with two checked give a
                // range holding two.
                if (parents != null) {
                    it.parents = parents.filter { it.isChecked }
                }

                val data = Intent().apply {
                    putExtra("visible_range", Parcels.wrap(it))
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            }

            return true

        } else {
            // Items other than confirm, such as toolbar navigation, go to the base class.
            return super.onOptionsItemSelected(item)
        }
    }


}
