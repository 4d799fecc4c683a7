/*
 * Shows the invitation code for one baby and offers share channels that send a link built from
 * that code. onCreate reads the baby id and invitation type from the intent and looks the baby up
 * in the local Realm store. It prefixes the stored code with a role letter, shows it, and wires
 * one click handler per channel plus two help links. Each share handler logs invite_send with a
 * channel tag before it builds the URL. The Facebook handler passes the CallbackManager, and
 * onActivityResult forwards results to that manager, so the manager is created before any listener
 * is set.
 */
package com.meltatec.teflylife.ui.invitation

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.CallbackManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.setThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Baby
import com.meltatec.teflylife.ui.common.ParentType
import com.meltatec.teflylife.ui.share.CallbackManagerProvider
import com.meltatec.teflylife.ui.share.FacebookShareUtils
import com.meltatec.teflylife.ui.share.ShareHelper
import com.meltatec.teflylife.ui.share.ShareItemView
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.RealmHelper

class SendInvitationActivity : ToolbarActivity(), CallbackManagerProvider {
    companion object {
        val TAG = SendInvitationActivity::class.java.name
    }

    /**
     * Created in onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var callbackManager: CallbackManager

    /**
     * Satisfies CallbackManagerProvider by handing out this activity's single manager.
     */
    override fun getCallbackManager(): CallbackManager = callbackManager
    /**
     * Filled by App.api.inject(this) during onCreate.
     */
    lateinit var api: Api
    /**
     * Set once in onCreate and read by every share handler when it builds the URL.
     */
    private var inviteCode: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the Facebook SDK deliver the share dialog's outcome through the manager
        // passed to FacebookShareUtils.share.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_invite_code)

        setTitle(R.string.send_invitation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Must happen before the listeners below can fire, since the Facebook handler passes this
        // manager.
        callbackManager = CallbackManager.Factory.create()
        App.api.inject(this)

        val babyId = intent.getStringExtra("baby_id")

        // Defaults to ParentType.other, which adds no prefix to the code.
        val invitationType = intent.getIntExtra("invitation_type", ParentType.other.value)

        // The baby is kept because the SMS handler needs its name.
        val baby = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", babyId)
        }
        inviteCode = RealmHelper.queryFirst(Baby()) {
            it.equalTo("id", babyId)
        }?.invitationCode
        // The invitation code carries the invited parent's role as a prefix
        if (invitationType == ParentType.mother.value) {
            // For example, a stored code ABC12 becomes MABC12 for a mother invite.
            inviteCode = "M" + inviteCode
        } else if (invitationType == ParentType.father.value) {
            // The same code becomes DABC12 for a father invite. Any other type keeps the stored
            // code unchanged.
            inviteCode = "D" + inviteCode
        }

        findViewById<TextView>(ViewIds.tvInviteCode).text = inviteCode

        // The "type" values for invite_send are 0 for SMS, 1 for Facebook, 2 for Messenger, 3 for
        // WhatsApp, 4 for other apps and 5 for Snapchat. In every handler, logging happens before
        // the URL is checked, so a tap is counted even when nothing is shared.
        findViewById<ShareItemView>(ViewIds.layoutInviteFb).setOnClickListener {
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_send, Bundle().apply {
                putString("type", "1")
            })
            // Nothing is shared when buildInvitationUrl returns null.
            ShareHelper.buildInvitationUrl(inviteCode)?.let { FacebookShareUtils.share(this, callbackManager, FacebookShareUtils.buildShareContent(it), null) }
        }

        findViewById<ShareItemView>(ViewIds.layoutInviteOther).setOnClickListener {
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_send, Bundle().apply {
                putString("type", "4")
            })
            // Hands the link to a generic text share.
            val url = ShareHelper.buildInvitationUrl(inviteCode)
            url?.let {
                ShareHelper.shareText(this, it)
            }
        }

        findViewById<ShareItemView>(ViewIds.layoutInviteSms).setOnClickListener {
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_send, Bundle().apply {
                putString("type", "0")
            })
            val url = ShareHelper.buildInvitationUrl(inviteCode)
            val name = baby?.name
            // Sends only when the baby has a non-empty name and the URL is non-empty. Otherwise
            // the tap only logs the event.
            if (!name.isNullOrEmpty() && !url.isNullOrEmpty()) {
                // The name fills the placeholder in the format string, and the URL is appended
                // directly with no separator added here.
                val fullText = String.format(StringUtils.getString(R.string.share_sms_format), baby!!.name)
                ShareHelper.shareToSms(this, fullText + url)
            }
        }

        findViewById<ShareItemView>(ViewIds.layoutInviteMessenger).setOnClickListener {
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_send, Bundle().apply {
                putString("type", "2")
            })
            val url = ShareHelper.buildInvitationUrl(inviteCode)
            url?.let {
                ShareHelper.shareToMessenger(this, url)
            }
        }

        findViewById<ShareItemView>(ViewIds.layoutInviteWhatsapp).setOnClickListener {
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_send, Bundle().apply {
                putString("type", "3")
            })
            val url = ShareHelper.buildInvitationUrl(inviteCode)
            url?.let {
                ShareHelper.shareToWhatsApp(this, it)
            }
        }

        // This row uses setThrottledClick, while the other share rows use setOnClickListener.
        findViewById<ShareItemView>(ViewIds.layoutInviteSnapchat).setThrottledClick {
            AnalyticsTracker.logEventWithBundle(this, AnalyticsEvent.invite_send, Bundle().apply {
                putString("type", "5")
            })
            val url = ShareHelper.buildInvitationUrl(inviteCode)
            url?.let {
                ShareHelper.shareToSnapchat(this, url)
            }
        }

        // Opens the follow-other-baby guide page from AppConfig in a web view.
        findViewById<LinearLayout>(ViewIds.layoutInviteGuide).setThrottledClick {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.invite_h5)
            AppNavigator.startWebView(this, AppConfig.getFollowOtherBabyUrl())
        }

        // Opens the page that explains invitation codes in a web view.
        findViewById<LinearLayout>(ViewIds.layoutWhatIsInvitationCode).setThrottledClick {
            AnalyticsTracker.logEvent(this, AnalyticsEvent.invite_whatcode)
            AppNavigator.startWebView(this, AppConfig.getInvitationInfoUrl())
        }
    }
}
