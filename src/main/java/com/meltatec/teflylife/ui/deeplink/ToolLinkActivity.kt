/*
 * Shows a prompt for a tool link whose tool id and baby id arrive as intent extras, displaying the
 * tool's icon and name. The baby is looked up through RealmHelper by its id, and the tool by its
 * number. If either lookup yields null, the screen finishes before any view is filled.
 */
package com.meltatec.teflylife.ui.deeplink

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.data.model.Tool
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper

class ToolLinkActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_link)
        AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert, Argument("type", "tool"))

        // A missing tool_id gives -1, which is passed to Tool.getTool unchanged.
        val toolId = intent.getIntExtra("tool_id", -1)
        val baby = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", intent.getStringExtra("baby_id"))
        }
        val tool = Tool.getTool(toolId)

        if (tool == null || baby == null) { finish(); return }

        findViewById<SimpleDraweeView>(ViewIds.sdvTool).setActualImageResource(tool.iconResId)
        findViewById<TextView>(ViewIds.tvToolName).text = tool.name

        // Unlike the close icon, this handler routes to the tool without calling finish() itself.
        findViewById<Button>(ViewIds.btnCheck).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert_open, Argument("type", "tool"))
            Tool.route(this, toolId, baby)
        }
        findViewById<ImageView>(ViewIds.ivClose).setOnThrottledClick {
            AnalyticsTracker.logEventWithArguments(this, AnalyticsEvent.branch_link_alert_close, Argument("type", "tool"))
            finish()
        }
    }
}
