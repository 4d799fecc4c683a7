/*
 * Shows the tools screen for one baby. It looks up the baby by the uuid passed in the launching
 * intent, closes at once if none is found, and otherwise fills a three-column staggered grid with
 * category titles, each followed by its tools. A share action in the toolbar opens a share dialog
 * with the app link and logs an analytics event that records whether the baby is born. The adapter
 * is created only after the lookup succeeds, so nothing reads it when the screen finishes early.
 */
package com.meltatec.teflylife.ui.tools

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Tool
import com.meltatec.teflylife.data.model.ToolCategory
import com.meltatec.teflylife.data.model.ToolData
import com.meltatec.teflylife.ui.share.ShareDialog
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper

class ToolsActivity : ToolbarActivity() {

    private var baby: Baby? = null
    private lateinit var adapter: ToolAdapter

    /**
     * Builds the flat list that the adapter reads: each ToolCategory heading comes directly before
     * its tools, and the order here is the order on screen (pregnancy, baby, other).
     */
    private fun buildToolList(): List<ToolData> {
        val list = mutableListOf<ToolData>()
        list.add(ToolCategory(StringUtils.getString(R.string.pregnant_tools)))
        list.addAll(Tool.getPregnacyTools())
        list.add(ToolCategory(StringUtils.getString(R.string.baby_tools)))
        list.addAll(Tool.getBabyTools())
        list.add(ToolCategory(StringUtils.getString(R.string.other_tools)))
        list.addAll(Tool.getOtherTools())
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tools)
        setTitle(R.string.tools)

        val babyUuid = intent.getStringExtra("baby_uuid")
        baby = RealmHelper.queryFirst(Baby()) {
            it.equalTo("uuid", babyUuid)
        }

        // Without a matching baby there is nothing to route tools for, so the screen closes before
        // any view setup; the return also keeps the lateinit adapter from being used.
        if (baby == null) {
            finish()
            return
        }

        // baby is non-null here because of the check above.
        adapter = ToolAdapter(baby!!).apply {
            setItems(buildToolList())
        }

        // Three columns; title rows span all three because the adapter marks them full span.
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)

        findViewById<RecyclerView>(ViewIds.rvTools).apply {
            this.layoutManager = layoutManager
            this.adapter = this@ToolsActivity.adapter

            (this.itemAnimator)?.apply {
                setChangeDuration(0L)
            }

            (this.itemAnimator as SimpleItemAnimator).apply {
                supportsChangeAnimations = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The share menu is inflated only when a menu is supplied; otherwise the superclass
        // decides.
        if (menu != null) {
            menuInflater.inflate(R.menu.menu_share, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_share) {
            val content = AppConfig.getShareAppUrl()
            ShareDialog.newInstance(this, content, ShareDialog.ContentType.other).show()
            // The from argument is "1" when the baby is born and "0" otherwise, including when
            // baby is null.
            AnalyticsTracker.logEventWithArguments(
                this, AnalyticsEvent.tools_share,
                Argument("from", if (baby?.isBorn == true) "1" else "0")
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
