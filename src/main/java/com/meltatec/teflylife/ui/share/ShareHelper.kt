/*
 * Builds share links and hands text to other apps through ACTION_SEND intents. Each intent goes to
 * one fixed app package, to the default SMS app, or through the system chooser. Each per-app
 * method first checks that its target package is installed. If it is, the method launches the
 * intent inside runSafely; if not, it shows an alert whose OK button opens that package's store
 * page through AppUtils. buildInvitationUrl needs both an invite code and a stored user token, and
 * returns null without either.
 */
package com.meltatec.teflylife.ui.share

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.runSafely
import com.meltatec.teflylife.ui.invitation.SendInvitationActivity
import com.meltatec.teflylife.utils.AppUtils
import com.meltatec.teflylife.utils.ChooseComponentReceiver
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.ResourceUtils
import com.onemenaapp.teflylife.R
import com.meltatec.teflylife.data.model.id

object ShareHelper {

    /**
     * The id is appended as given into the query string; no encoding is applied here.
     */
    fun getArticleShareUrl(articleId: String): String =
            "https://api.sharelink.example/share_article?article_id=$articleId"

    fun getForumPostShareUrl(postId: String): String =
            "https://api.sharelink.example/share_forum_post?post_id=$postId"

    /**
     * Unlike the two links above, the post id follows a fragment marker, so it is read by the page
     * in the browser and is not sent to the server as a query.
     */
    fun getPostShareUrl(postId: String): String =
            "https://share.sharelink.example/#/Share?p=$postId"

    fun shareToSnapchat(context: Context, text: String) {
        // Naming an explicit activity sends the intent straight to that screen instead of letting
        // the system resolve a handler.
        val snapComponent = ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivity")
        // Checking installation first means the store prompt below is shown in place of a launch
        // that would find no target.
        if (AppUtils.isPackageInstalled(context, "com.snapchat.android")) {
            val intent = Intent();
            intent.action = Intent.ACTION_SEND;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.type = "text/plain";
            intent.component = snapComponent;
            runSafely {
                context.startActivity(intent);
            }
        } else {
            // Cancel has a null listener, so it only dismisses; OK opens the store listing for the
            // same package that was checked.
            val builder = createAlertBuilder(context);
            builder.setMessage(ResourceUtils.getString(R.string.query_install_snapchat));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ok, { dialog, which ->
                AppUtils.openAppInMarket(context, "com.snapchat.android");

            })
            builder.show();
        }
    }

    fun shareToWhatsApp(context: Context, text: String) {
        val packageName = "com.whatsapp";
        if (AppUtils.isPackageInstalled(context, packageName)) {
            val intent = Intent();
            intent.action = Intent.ACTION_SEND;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // setPackage limits resolution to this package but, unlike the fixed component used
            // above, lets the system choose the matching activity inside it.
            intent.setPackage(packageName);
            intent.type = "text/plain";
            runSafely {
                context.startActivity(intent)
            }
        } else {
            val builder = createAlertBuilder(context);
            builder.setMessage(ResourceUtils.getString(R.string.query_install_whatsapp));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ok, { dialog, which ->
                AppUtils.openAppInMarket(context, "com.whatsapp");

            })
            builder.show();
        }
    }

    fun shareToMessenger(context: Context, text: String) {
        val packageName = "com.facebook.orca";
        if (AppUtils.isPackageInstalled(context, packageName)) {
            var intent = Intent();
            intent.action = Intent.ACTION_SEND;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.type = "text/plain";
            intent.setPackage(packageName);
            runSafely {
                context.startActivity(intent);
            }
        } else {
            val builder = createAlertBuilder(context);
            builder.setMessage(ResourceUtils.getString(R.string.query_install_messenger));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ok, { dialog, which ->
                AppUtils.openAppInMarket(context, "com.facebook.orca");

            })
            builder.show();
        }
    }

    fun shareText(context: Context, text: String) {
        var shareIntent = Intent();
        shareIntent.action = Intent.ACTION_SEND;
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.type = "text/plain";
        startChooser(context, shareIntent);
    }

    fun shareToSms(context: Context, text: String) {
        // Telephony.Sms.getDefaultSmsPackage exists only from KitKat, which is why the two
        // branches differ.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);

            var sendIntent = Intent(Intent.ACTION_SEND)
            // The text goes under both the sms_body extra and EXTRA_TEXT, so an app that reads
            // either key receives it.
            sendIntent.putExtra("sms_body", text)
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            sendIntent.type = "text/plain"


            // When no default SMS package is reported, the intent stays unrestricted and any
            // text/plain handler can take it.
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName)
            }
            runSafely {
                context.startActivity(sendIntent)
            }
        } else {
            // The older path uses ACTION_VIEW with the mms-sms directory MIME type and shows it in
            // a chooser titled share_to.
            val sendIntent = Intent(Intent.ACTION_VIEW)
            sendIntent.putExtra("sms_body", text)
            sendIntent.type = "vnd.android-dir/mms-sms"
            runSafely {
                context.startActivity(Intent.createChooser(sendIntent, ResourceUtils.getString(R.string.share_to)))
            }
        }
    }

    // On API 22+ the chooser reports the picked target to ChooseComponentReceiver.
    private fun startChooser(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= 22) {
            val callback = Intent(context, ChooseComponentReceiver::class.java);
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same broadcast
            // PendingIntent rather than creating a new one.
            var pendingIntent = PendingIntent.getBroadcast(context, 0, callback, PendingIntent.FLAG_UPDATE_CURRENT);
            val title = ResourceUtils.getString(R.string.share_to)
            // The createChooser overload that takes an IntentSender exists from API 22, which is
            // why the older branch omits it.
            context.startActivity(Intent.createChooser(intent, title, pendingIntent.intentSender));
        } else {
            context.startActivity(Intent.createChooser(intent, ResourceUtils.getString(R.string.share_to)));
        }
    }


    fun buildInvitationUrl(inviteCode: String?): String? {
        val token = UserHelper.getInstance().userToken
        // A null or empty value for either the code or the token returns null, so callers must
        // handle the case where there is no link.
        if (inviteCode.isNullOrEmpty() || token.isNullOrEmpty())
            return null

        val builder = AppConfig.getServerUrl2().newBuilder()
        builder.addPathSegment("invitation")
        builder.addQueryParameter("c", inviteCode)
        builder.addQueryParameter("token", token)
        // The current time in milliseconds makes each URL distinct; for example, two calls one
        // second apart differ only in t, by 1000.
        builder.addQueryParameter("t", System.currentTimeMillis().toString())
        val me = UserHelper.getInstance().loadMySelf()
        // f is added only when a profile with an id is loaded; otherwise the URL carries just c,
        // token and t.
        me?.id?.let { builder.addQueryParameter("f", it) }
        var url = builder.build().toString()
        // The finished URL is logged at verbose level under the invitation screen's tag before it
        // is returned.
        DebugLog.verbose(SendInvitationActivity.TAG, "share url: $url")
        return url
    }
}
