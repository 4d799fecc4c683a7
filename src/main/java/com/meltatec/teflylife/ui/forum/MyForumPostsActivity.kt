/*
 * Displays a ForumListFragment created by newMyPostsInstance, adding it only when none exists yet,
 * such as after the activity is recreated.
 */
package com.meltatec.teflylife.ui.forum

import android.os.Bundle
import com.meltatec.teflylife.base.ToolbarActivity
import com.onemenaapp.teflylife.R

class MyForumPostsActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_forum_posts)

        val fl: ForumListFragment? = findFragment(ForumListFragment::class.java)
        if (fl == null) {
            replaceFragment(R.id.layoutMyFormPosts, ForumListFragment.newMyPostsInstance())
        }
    }
}
