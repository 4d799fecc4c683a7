/*
 * A popup that shares a link to Facebook, Twitter, WhatsApp, Messenger, Snapchat or the system
 * share. The companion's create puts the url and an optional content-type name into a Bundle.
 * createView stores the Bundle it receives in shareArgs and wires each button to log an analytics
 * event and then call share. share picks a platform branch, reads the url from shareArgs, then
 * notifies platformListener and dismisses the popup. Facebook outcomes reach resultListener only
 * when the host activity is a CallbackManagerProvider.
 */
package com.meltatec.teflylife.ui.share

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.ui.widget.BasePopup
import com.onemenaapp.teflylife.R
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import java.net.URL
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker

/**
 * contentType only gates the branches in share: each platform shares only when it is link, which
 * is the sole ShareContentType value.
 */
class ShareDialog(
  activity: Activity,
  args: Bundle?,
  private val contentType: ShareContentType
) : BasePopup(activity, args) {
  /**
   * Outcomes passed to resultListener; only the Facebook callback produces them.
   */
  enum class ShareResult {
    success,
    error,
    cancel
  }

  /**
   * Stored by name under ARGUMENT_SHARE_TYPE. The click handlers treat only article and
   * post_invite specially; every other value, or none, logs the generic event for that button.
   */
  enum class ContentType {
    article,
    post,
    forum_post,
    post_invite,
    other
  }

  enum class ShareContentType {
    link
  }

  enum class SharePlatform {
    facebook,
    twitter,
    whatsapp,
    messenger,
    snapchat,
    more
  }

  /**
   * The handlers read the captured savedState directly, while share reads the same Bundle through
   * shareArgs.
   */
  override fun createView(savedState: Bundle?): View {
    // share depends on this assignment: if shareArgs is null, no platform branch shares anything,
    // yet the listener still fires and the popup still closes.
    shareArgs = savedState
    val view = LayoutInflater.from(activity).inflate(R.layout.layout_share, null, false)
    view.findViewById<TextView>(ViewIds.tvCancel).setOnClickListener { dismiss() }
    // Every platform handler follows one pattern: an article-specific event, an invite_send_w
    // event with a numeric type for post_invite, or a generic share event.
    view.findViewById<ShareItemView>(ViewIds.shareFacebook).setOnThrottledClick {
      val type = savedState?.getString(ARGUMENT_SHARE_TYPE)
      if (type == ContentType.article.name) {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.article_share_fb)
      } else if (type == ContentType.post_invite.name) {
        // The "type" argument tells invite platforms apart: Facebook 1, Messenger 2, WhatsApp 3,
        // Twitter 4, Snapchat and more 5.
        AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_send_w, Argument("type", "1"))
      } else {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_fb)
      }

      share(SharePlatform.facebook)
    }

    view.findViewById<ShareItemView>(ViewIds.shareTwitter).setOnThrottledClick {
      val type = savedState?.getString(ARGUMENT_SHARE_TYPE)
      if (type == ContentType.article.name) {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.article_share_tw)
      } else if (type == ContentType.post_invite.name) {
        AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_send_w, Argument("type", "4"))
      } else {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_tw)
      }
      share(SharePlatform.twitter)
    }

    // Unlike the other buttons, post_invite logs the invite event and share_more both, and there
    // is no article-specific event.
    view.findViewById<ShareItemView>(ViewIds.shareMore).setOnThrottledClick {
      val forumType = savedState?.getString(ARGUMENT_SHARE_TYPE)
      if (forumType == ContentType.post_invite.name) {
        AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_send_w, Argument("type", "5"))
      }
      AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_more)
      share(SharePlatform.more)
    }

    view.findViewById<ShareItemView>(ViewIds.shareWhatsapp).setOnThrottledClick {
      val type = savedState?.getString(ARGUMENT_SHARE_TYPE)
      if (type == ContentType.article.name) {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.article_share_wh)
      } else if (type == ContentType.post_invite.name) {
        AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_send_w, Argument("type", "3"))
      } else {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_what_click)
      }
      share(SharePlatform.whatsapp)
    }

    view.findViewById<ShareItemView>(ViewIds.shareMessenger).setOnThrottledClick {
      val type = savedState?.getString(ARGUMENT_SHARE_TYPE)
      if (type == ContentType.article.name) {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.article_share_me)
      } else if (type == ContentType.post_invite.name) {
        AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_send_w, Argument("type", "2"))

      } else {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_mes_click)
      }
      share(SharePlatform.messenger)
    }

    view.findViewById<ShareItemView>(ViewIds.shareSnapchat).setOnThrottledClick {
      val type = savedState?.getString(ARGUMENT_SHARE_TYPE)
      if (type == ContentType.article.name) {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.article_share_sn)
      } else if (type == ContentType.post_invite.name) {
        AnalyticsTracker.logEventWithArguments(activity, AnalyticsEvent.invite_send_w, Argument("type", "5"))
      } else {
        AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_snap_click)
      }
      share(SharePlatform.snapchat)
    }

    return view
  }

  private fun share(platform: SharePlatform) {
    when(platform) {
      // With a CallbackManagerProvider activity the share gets a callback manager and result
      // callback; with any other activity FacebookShareUtils.share is called with null for both,
      // so resultListener never fires.
      SharePlatform.facebook -> {
        if (contentType == ShareContentType.link) {
          shareArgs?.getString(ARGUMENT_URL)?.let { url ->
            FacebookShareUtils.buildShareContent(url).let { shareContent ->
              // Only ShareActivity supplies a callback manager, so results are reported only there
              (activity as? CallbackManagerProvider)?.let { shareActivity ->
                FacebookShareUtils.share(activity, shareActivity.getCallbackManager(), shareContent, object : FacebookCallback<Sharer.Result> {
                  override fun onError(error: FacebookException) {
                    resultListener?.invoke(ShareResult.error)
                  }

                  override fun onSuccess(result: Sharer.Result) {
                    // The !! holds because the url used for this share was read from shareArgs, so
                    // it was non-null then.
                    val shareType = this@ShareDialog.shareArgs!!.getString(ARGUMENT_SHARE_TYPE)
                    // A missing share type is also not article, so shares created without a
                    // content type log share_fb_s.
                    if (shareType != ContentType.article.name) {
                      AnalyticsTracker.logEvent(activity, AnalyticsEvent.share_fb_s)
                    }

                    resultListener?.invoke(ShareResult.success)
                  }

                  override fun onCancel() {
                    resultListener?.invoke(ShareResult.cancel)                  }

                })
              } ?: FacebookShareUtils.share(activity, null,shareContent, null)
            }
          }
        }
      }
      SharePlatform.twitter -> {
        if (contentType == ShareContentType.link) {
          shareArgs?.getString(ARGUMENT_URL)?.let { url ->
            TweetComposer.Builder(activity).let {
              // java.net.URL throws MalformedURLException for a malformed url, and nothing here
              // catches it.
              it.url(URL(url))
              it.show()
            }
          }
        }
      }
      SharePlatform.whatsapp -> {
        if (contentType == ShareContentType.link) {
          shareArgs?.getString(ARGUMENT_URL)?.let { url ->
            ShareHelper.shareToWhatsApp(activity, url)
          }
        }
      }
      SharePlatform.messenger -> {
        if (contentType == ShareContentType.link) {
          shareArgs?.getString(ARGUMENT_URL)?.let { url ->
            ShareHelper.shareToMessenger(activity, url)
          }
        }
      }
      SharePlatform.snapchat -> {
        if (contentType == ShareContentType.link) {
          shareArgs?.getString(ARGUMENT_URL)?.let { url ->
            ShareHelper.shareToSnapchat(activity, url)
          }
        }
      }
      SharePlatform.more -> {
        if (contentType == ShareContentType.link) {
          shareArgs?.getString(ARGUMENT_URL)?.let { url ->
            ShareHelper.shareText(activity, url)
          }
        }
      }
    }

    // Runs after every branch, even when no url was found and nothing was shared; the popup is
    // dismissed after the callback.
    platformListener?.invoke(platform)
    dismiss()
  }

  companion object {
    private const val ARGUMENT_URL = "url"
    private const val ARGUMENT_SHARE_TYPE = "share_type"

    /**
     * A null contentType stores a null string, so getString returns null and every handler takes
     * its generic branch. For example, create(activity, link) logs share_fb on the Facebook
     * button.
     */
    fun create(activity: Activity, url: String, contentType: ContentType? = null): ShareDialog {
      val args = Bundle().apply {
        putString(ARGUMENT_URL, url)
        putString(ARGUMENT_SHARE_TYPE, contentType?.name)
      }
      return ShareDialog(activity, args, ShareContentType.link)
    }

    /**
     * Same as create, under a second name.
     */
    fun newInstance(activity: Activity, url: String, contentType: ContentType? = null) = create(activity, url, contentType)
  }

  /**
   * Only the Facebook share path invokes this, once per callback outcome.
   */
  var resultListener: ((ShareResult) -> Unit)? = null
  /**
   * Receives the chosen platform whether or not a share was started.
   */
  var platformListener: ((SharePlatform) -> Unit)? = null

  /**
   * Set in createView; share needs createView to have run first to find the url.
   */
  private var shareArgs: Bundle? = null
}
