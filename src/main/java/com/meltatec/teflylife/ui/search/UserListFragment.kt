/*
 * Shows a paged list of users in one of four modes picked from the fragment arguments: a user's
 * followers, a user's followings, the users who liked a forum post, or a keyword search of forum
 * users. onActivityCreated injects the Api, reads the mode, builds the FollowerAdapter, points its
 * load-more callback at the matching loader and fetches page 1. Only after that does it set
 * initialized and register on RxBus. Follow and unfollow requests update the matching list rows
 * and the stored logged-in user's followCount. Follow changes made elsewhere arrive through the
 * follow_forum_user and cancel_follow_forum_user bus events.
 */
package com.meltatec.teflylife.ui.search

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.User
import com.meltatec.teflylife.data.model.followCount
import com.meltatec.teflylife.data.model.id
import com.meltatec.teflylife.ui.common.unregisterSafely
import com.meltatec.teflylife.ui.forum.ForumFollowersActivity
import com.meltatec.teflylife.ui.login.AccountBinder
import com.meltatec.teflylife.ui.splash.AppNavigator
import com.meltatec.teflylife.ui.widget.DividerDecoration
import com.meltatec.teflylife.utils.ResourceUtils
import com.meltatec.teflylife.utils.subscribeInternal
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_users.*
import org.parceler.Parcels
import unnamed.AnalyticsTracker
import unnamed.AnalyticsEvent
import unnamed.FollowerAdapter
import unnamed.bindLifecycle
import unnamed.save

/**
 * As a SearchResultChangeListener it reruns the search when the keyword changes and reports
 * whether the list holds any users.
 */
class UserListFragment : SimpleBaseDialogFragment(), SearchResultChangeListener {

  /**
   * Filled by App.api.inject in onActivityCreated, so no request can be made before that call.
   */
  @Inject
  lateinit var api: Api

  /**
   * Assigned only in onActivityCreated, and only when a context is available there.
   */
  private lateinit var adapter: FollowerAdapter

  /**
   * Unwrapped from the "user" argument; while it or its id is null, loadFollowing and
   * loadFollowers send no request.
   */
  private var user: User? = null

  /**
   * Read from the "post_id" argument only in LIKE mode.
   */
  private var postId: String? = null

  /**
   * Set at the end of onActivityCreated; updateKeyword ignores keywords that arrive before then.
   */
  private var initialized = false

  private var type = FOLLOWERS

  /**
   * The same size goes to the adapter and to every paged request.
   */
  private val pageSize = 20

  override fun onDestroyView() {
    super.onDestroyView()
    // Undoes the RxBus registration made at the end of onActivityCreated.
    RxBus.get().unregisterSafely(this)
  }

  @Subscribe(
    thread = EventThread.MAIN_THREAD, tags = [Tag("cancel_follow_forum_user")]
  )
  fun onCancelFollowUser(user: User) {
    // Ignores a null or empty id. Every row with a matching id is updated, not just the first. The
    // adapter position is the item index plus getHeaderCount(), so with a header count of 1, item
    // 2 is notified at position 3.
    if (user.id?.isNotEmpty() == true) {
      adapter.items.forEachIndexed { index, user1 ->
        if (user1.id == user.id) {
          user1.follow = false
          adapter.notifyItemChanged(index + adapter.getHeaderCount())
        }
      }
    }
  }

  @Subscribe(
    thread = EventThread.MAIN_THREAD, tags = [Tag("follow_forum_user")]
  )
  fun onFollowUser(user: User) {
    // Mirrors onCancelFollowUser but marks the matching rows as followed.
    if (user.id != null && user.id!!.isNotEmpty()) {
      adapter.items.forEachIndexed { index, user1 ->
        if (user1.id == user.id) {
          user1.follow = true
          adapter.notifyItemChanged(index + adapter.getHeaderCount())
        }
      }
    }
  }

  /**
   * Replaces the current results: clears the items, shows the loading footer and requests page 1
   * for the new keyword.
   */
  override fun updateKeyword(keyword: String) {
    if (initialized) {
      rvEmptySearch.visibility = View.GONE
      adapter.clearItems()
      adapter.showLoadingFooter()
      searchUsers(keyword, 1)
    }
  }

  override fun isResultEmpty(): Boolean {
    return adapter.items.isEmpty()
  }

  /**
   * Wired to the adapter's unfollow-click listener behind a login check. On success it logs
   * analytics, marks the matching rows as followed, bumps the saved followCount and shows a
   * snackbar. Failures only show the server message.
   */
  private fun followUser(userId: String) {
    context?.let { context ->
      api.followUser(userId).bindLifecycle(this).subscribeInternal(true, context, {
        AnalyticsTracker.logEvent(context, AnalyticsEvent.comm_follow_s)
        adapter.items.forEachIndexed { index, _user ->
          if (_user.id == userId) {
            _user.follow = true
            adapter.notifyItemChanged(index + adapter.getHeaderCount())
          }
        }
        // When no logged-in user is stored, loadMySelf yields null and the count is left
        // unchanged.
        UserHelper.getInstance().loadMySelf()?.apply {
          followCount++
          save()
        }
        showSnackbar(R.string.sucess_follow_user)
      }, { _, errorMessage ->
        showSnackbar(errorMessage)
      })
    }
  }

  /**
   * Asks for confirmation first; the unfollow request is sent only when OK is pressed.
   */
  private fun cancelFollowUser(userId: String) {
    context?.let {
      it.createAlertBuilder().apply {
        setMessage(R.string.confirm_cancel_follow)
        setPositiveButton(R.string.ok) { dialog, _ ->
          dialog.dismiss()
          // Inside apply, `this` is the dialog builder, so the fragment is named explicitly to
          // bind the request to its lifecycle. `it` is the context.
          api.unFollowUser(userId).bindLifecycle(this@UserListFragment).subscribeInternal(true, it, {
            adapter.items.forEachIndexed { index, _user ->
              if (_user.id == userId) {
                _user.follow = false
                adapter.notifyItemChanged(index + adapter.getHeaderCount())
              }
            }
            UserHelper.getInstance().loadMySelf()?.apply {
              followCount--
              save()
            }
            showSnackbar(R.string.sucess_cancel_follow_user)
          }, { _, errorMessage ->
            showSnackbar(errorMessage)
          })
        }
        setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        show()
      }
    }
  }

  /**
   * Requests one page of the user's followings. The adapter's addItem receives the page number
   * along with the users. The refresh flag is true only for the first call from onActivityCreated
   * and false for load-more pages.
   */
  private fun loadFollowing(page: Int, refresh: Boolean = false) {
    context?.let { context ->
      user?.id?.let {
        api.getFollowUsers(pageSize, page, it).bindLifecycle(this).subscribeInternal(refresh, context, {
          adapter.addItem(page, it.users)
        }, { _, errorMessage ->
          showSnackbar(errorMessage)
        })
      }
    }
  }

  private fun loadFollowers(page: Int, refresh: Boolean = false) {
    context?.let { context ->
      user?.id?.let {
        // The argument order here is (pageSize, page, id), while the likers and search calls take
        // page before pageSize.
        api.getFollowers(pageSize, page, it).bindLifecycle(this).subscribeInternal(refresh, context, {
          adapter.addItem(page, it.users)
        }, { _, errorMessage ->
          showSnackbar(errorMessage)
        })
      }
    }
  }

  /**
   * Resets the header count from totalCount on every page before adding that page's users.
   */
  private fun loadLikers(page: Int, refresh: Boolean = false) {
    context?.let { context ->
      postId?.let {
        api.getForumPostLikeUsers(it, page, pageSize).bindLifecycle(this).subscribeInternal(refresh, context, {
          adapter.setHeaderCount(it.totalCount)
          adapter.addItem(page, it.users)
        }, { code, errorMessage ->
          if (code == 15) {
            layoutBlank.visibility = View.VISIBLE
          }
          showSnackbar(errorMessage)
        })
      }
    }
  }

  /**
   * Only an empty first page shows rvEmptySearch and logs search_result_no. An empty page 2 takes
   * the else branch, adds nothing and still logs search_result_yes with totalCount.
   */
  private fun searchUsers(keyword: String, page: Int, refresh: Boolean = false) {
    context?.let { context ->
      api.searchForumUsers(keyword, page, pageSize).bindLifecycle(this).subscribeInternal(refresh, context, {
        if (page == 1 && it.users.isEmpty()) {
          rvEmptySearch.visibility = View.VISIBLE
          // The response can arrive after the fragment is detached, when context is null, so the
          // application context is used instead.
          AnalyticsTracker.logEventWithArguments(this@UserListFragment.context ?: App.appContext,
            AnalyticsEvent.search_result_no, Argument("type", "user"))
        } else {
          rvEmptySearch.visibility = View.GONE
          adapter.addItem(page, it.users)
          AnalyticsTracker.logEventWithArguments(this@UserListFragment.context ?: App.appContext,
            AnalyticsEvent.search_result_yes, Argument("type", "user"), Argument("result_number", it.totalCount.toString()))
        }
      }, { code, msg ->
        if (code == 15) {
          layoutBlank.visibility = View.VISIBLE
        }
        showSnackbar(msg)
      })
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_users, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
  }

  /**
   * Does all setup only when a context is present; without one, the adapter is never created and
   * the fragment never registers on the bus.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    context?.let { appContext ->
      App.api.inject(this)
      // A missing "type" key gives FOLLOWERS, but missing arguments altogether give SEARCH.
      type = arguments?.getInt("type", FOLLOWERS) ?: SEARCH
      user = arguments?.getParcelable<Parcelable>("user")?.let { Parcels.unwrap<User>(it) }
      val divider = ContextCompat.getDrawable(appContext, R.drawable.horizontal_divider)
      if (null != divider) {
        val decoration = DividerDecoration(appContext, DividerItemDecoration.VERTICAL)
        decoration.setDivider(divider)
        rvFollowers.addItemDecoration(decoration)
      }
      val loginUser = UserHelper.getInstance().loadMySelf()
      adapter = FollowerAdapter(pageSize, loginUser?.id, false)
      // As wired here, the unfollow-click listener calls followUser after a login check, and the
      // follow-click listener calls the confirming cancelFollowUser.
      adapter.setOnUnfollowClickListener({ userId ->
        AccountBinder.checkLogin(appContext) {
          followUser(userId)
        }
      })
      adapter.setOnFollowClickListener({ cancelFollowUser(it) })
      rvFollowers.layoutManager = LinearLayoutManager(appContext)
      rvFollowers.adapter = adapter
      if (type == FOLLOWING) {
        adapter.setSelectedUserId(ResourceUtils.getString(R.string.all_follow))
        adapter.setOnLoadMore { loadFollowing(it) }
        // The header count comes from followCount in FOLLOWING mode and from followedCount in
        // FOLLOWERS mode.
        adapter.setHeaderCount(user?.followCount)
        loadFollowing(1, true)
      } else if (type == FOLLOWERS) {
        adapter.setSelectedUserId(ResourceUtils.getString(R.string.all_follower))
        adapter.setOnLoadMore { loadFollowers(it) }
        adapter.setHeaderCount(user?.followedCount)
        loadFollowers(1, true)
      } else if(type == LIKE) {
        postId = arguments?.getString("post_id")
        adapter.setSelectedUserId(ResourceUtils.getString(R.string.like))
        adapter.setOnLoadMore { loadLikers(it) }
        loadLikers(1, true)
      } else if (type == SEARCH) {
        // Tapping refresh on the empty-search view finishes the task's activities and navigates to
        // the home screen with the forum tab.
        rvEmptySearch.onRefresh = {
          activity?.let {
            ActivityCompat.finishAffinity(it)
            AppNavigator.navigate(it, AppNavigator.baseUriBuilder()
              .appendEncodedPath("home")
              .appendQueryParameter("tab", "forum")
              .build())
          }
        }
        // With a missing or empty query, no search runs and no load-more is set, but search_enter
        // is still logged.
        arguments?.getString("query")?.let {
          if (it.isNotEmpty()) {
            adapter.setSelectedUserId(it)
            adapter.setOnLoadMore { page ->
              searchUsers(it, page)
            }
            searchUsers(it, 1)
          }
        }
        AnalyticsTracker.logEventWithArguments(appContext, AnalyticsEvent.search_enter, Argument("enter_type", "3"))
      }
      // Set only after the adapter exists, so updateKeyword and the bus handlers never see it
      // unassigned.
      initialized = true
      RxBus.get().register(this)
    }
  }

  companion object {
    private var FOLLOWERS = 1
    private var FOLLOWING = 2
    private var LIKE = 3
    private var SEARCH = 4

    /**
     * The only factory; it always creates the fragment in search mode with the given query.
     */
    fun newInstance(query: String) : UserListFragment {
      val fragment = UserListFragment()
      val args = Bundle()
      args.putInt("type", getSearchType())
      args.putString("query", query)
      fragment.arguments = args
      return fragment
    }

    fun getSearchType(): Int {
      return SEARCH
    }
  }
}
