/*
 * Wraps each screen's content in the shared activity_base_toolbar layout. The content goes
 * full-size into that layout's container FrameLayout, and the whole layout goes to
 * BaseActivity.setContentView, which nests it again inside base_activity. initToolbar then makes
 * the layout's toolbar the action bar with an up arrow, and sets the title from the activity's
 * declared label resource when there is one. Both setTitle overloads also write to the toolbar,
 * and the up arrow finishes the activity.
 */
package com.meltatec.teflylife.base

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.meltatec.teflylife.utils.DebugLog
import com.onemenaapp.teflylife.R

/**
 * Contains toolbar activities, where all activities use the same layout
 * Use [setContentView] to add new content
 */
abstract class ToolbarActivity : AppBaseActivity() {

    /**
     * Null until setContentView runs, so earlier setTitle calls reach only the activity title.
     */
    private var toolbar: Toolbar? = null

    protected fun initToolbar(contentView: View) {
        toolbar = contentView.findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // getActivityInfo can throw NameNotFoundException. Any failure is only logged, and the
        // title is left as it was.
        try {
            val info: ActivityInfo =
                packageManager.getActivityInfo(
                    componentName,
                    PackageManager.GET_META_DATA or PackageManager.GET_ACTIVITIES
                )
            // labelRes is 0 when no label resource is declared, and in that case nothing is
            // applied here.
            if (info.labelRes != 0) {
                setTitle(info.labelRes)
            }
        } catch (e: Exception) {
            DebugLog.logException(e)
        }
    }

    private fun createContentParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow enabled in initToolbar finishes this activity instead of navigating to a
        // parent.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflated without a parent because it becomes the activity content; BaseActivity gives it
        // full-size params.
        val layout = LayoutInflater.from(this).inflate(R.layout.activity_base_toolbar, null, false)
        val container = layout.findViewById<FrameLayout>(R.id.container)
        container.addView(
            LayoutInflater.from(this).inflate(layoutResID, container, false),
            createContentParams()
        )
        super.setContentView(layout)
        // Each setContentView call sets up the toolbar again from the new layout.
        initToolbar(layout)
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        toolbar?.title = title
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        toolbar?.setTitle(titleId)
    }

    override fun setContentView(view: View) {
        val layout = LayoutInflater.from(this).inflate(R.layout.activity_base_toolbar, null, false)
        val container = layout.findViewById<FrameLayout>(R.id.container)
        // The view is added as it is, so it must not already have a parent.
        container.addView(view, createContentParams())
        super.setContentView(layout)
        initToolbar(layout)
    }
}
