/*
 * Shows who can view a post and lets the user change that visibility. onCreate unwraps the Post
 * from the intent and fills the list from its privilegeUsers, asking the API for the post detail
 * only when that list is null. The edit menu opens the visible-range editor; onActivityResult
 * copies the chosen privilege and user ids into the post, then updatePost sends it to the server,
 * saves it, refreshes the list and posts a "post_update" event on RxBus. The lateinit api is
 * injected in onCreate, so every network call depends on that step running first.
 */
package com.meltatec.teflylife.ui.timeline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.PostDetailResult
import com.meltatec.teflylife.data.model.PostResult
import com.meltatec.teflylife.data.model.PostVisibleRange
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.data.model.privilege
import com.meltatec.teflylife.data.model.privilegeUserIds
import com.meltatec.teflylife.data.model.privilegeUsers
import com.meltatec.teflylife.service.toPostParams
import com.meltatec.teflylife.ui.common.PostPrivilege
import com.meltatec.teflylife.utils.subscribeWithContext
import com.onemenaapp.teflylife.R
import io.realm.RealmList
import kotlinx.android.synthetic.main.activity_post_visible_users.*
import org.parceler.Parcels
import com.hwangjr.rxbus.RxBus
import unnamed.RealmHelper
import unnamed.bindLifecycle

class PostVisibleUsersActivity : ToolbarActivity() {
    /**
     * Loaded on first use and then reused; when it is null, only_me posts show an empty list.
     */
    private val mySelf by lazy {
        UserHelper.instance.loadMySelf()
    }
    private lateinit var post: Post
    lateinit var api: Api
    private lateinit var adapter: VisibleUserAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_visible_users)
        setTitle(R.string.who_can_view)
        App.api.inject(this)
        // The "post" extra is needed, since every later method reads this lateinit field.
        post = Parcels.unwrap(intent.getParcelableExtra("post"))
        rvVisibleUsers.layoutManager = LinearLayoutManager(this)
        adapter = VisibleUserAdapter()
        rvVisibleUsers.adapter = adapter
        val users = post.privilegeUsers
        if (users != null) {
            adapter.setUsers(users)
        } else {
            loadPostDetail(post.id)
        }
    }

    private fun loadPostDetail(id: String?) {
        // A null id sends no request and leaves the list empty.
        id ?: return
        // For only_me posts the server's user list is ignored and only the current user, built for
        // the post's baby, is shown; otherwise the returned users are stored on the post so they
        // are kept with it.
        api.getPostDetail(id).bindLifecycle(this).subscribeWithContext(this, { res: PostDetailResult ->
            if (res.post.privilege == PostPrivilege.only_me.name) {
                mySelf?.let {
                    val meUser = it.toUser(post.babyUUID)
                    meUser?.let { adapter.setUsers(listOf(meUser)) };
                }
            } else {
                post.privilegeUsers = res.post.privilegeUsers
                adapter.setUsers(post.privilegeUsers)
            }
        }, { _: Int, error: String ->
            showError(error)
        })
    }

    private fun updatePost() {
        // The params carry the privilege and user ids that onActivityResult has just written into
        // the post.
        val builder = post.toPostParams()
        api.updatePostSync(builder.build()).bindLifecycle(this).subscribeWithContext(this, { res: PostResult ->
            post.privilege = res.post.privilege
            RealmHelper.save(post)
            post.privilegeUsers = res.post.privilegeUsers
            // Each known privilege posts "post_update": relations shows the returned users,
            // public_ closes this screen, and only_me shows the current user alone; any other
            // value changes nothing on screen and posts no event.
            if (post.privilege == PostPrivilege.relations.name) {
                adapter.setUsers(post.privilegeUsers)
                RxBus.get()
                        .post("post_update", post)
            } else if (post.privilege == PostPrivilege.public_.name) {
                RxBus.get()
                        .post("post_update", post)
                finish()
            } else if (post.privilege == PostPrivilege.only_me.name) {
                RxBus.get()
                        .post("post_update", post)
                mySelf?.let {
                    val meUser = it.toUser(post.babyUUID)
                    meUser?.let { adapter.setUsers(listOf(meUser)) };
                }
            }

        }) { _: Int, error: String ->
            showError(error)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the editor started with requestCode that come back with RESULT_OK and
        // data are handled.
        if (requestCode == Companion.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            data.getParcelableExtra<Parcelable>("visible_range")?.let {
                val range = Parcels.unwrap<PostVisibleRange>(it)
                post.privilege = range.postPrivilege?.name
                // Ids are replaced only for relations; for example parents A and B give [A.id,
                // B.id], and null parents give an empty list, while other privileges keep the
                // earlier ids.
                if (range.postPrivilege == PostPrivilege.relations) {
                    val ids = RealmList<String>()
                    range.parents?.forEach { u -> ids.add(u.id) }
                    post.setPrivilegeUserIds(ids)
                }
                updatePost()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_edit -> {
                // Without a babyUUID, a stored Baby with that uuid, or a privilege, nothing opens,
                // yet the item still counts as handled; PostPrivilege.valueOf throws if the stored
                // privilege is not an enum name.
                post.babyUUID?.let { babyUUID ->
                    val baby = RealmHelper.queryFirst(Baby()) { it.equalTo("uuid", babyUUID) }
                    baby?.let {
                        post.privilege?.let { privilege ->
                            // The current user is left out of the preselected viewers
                            AppNavigator.startEditVisibleRange(this, requestCode, PostVisibleRange(
                                    PostPrivilege.valueOf(privilege),
                                    true,
                                    post.privilegeUsers?.filter { u -> u.id != mySelf?.id } as java.util.ArrayList<User>?

                            ), baby.id)
                        }
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    companion object {
        /**
         * Shared by startEditVisibleRange and onActivityResult to match the editor's result.
         */
        private const val requestCode = 11
    }
}
