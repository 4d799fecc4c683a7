package unnamed

import com.facebook.applinks.AppLinkData

class FacebookAppLinkListener: AppLinkData.CompletionHandler {
    override fun onDeferredAppLinkDataFetched(appLink: AppLinkData?) {
        appLink?.let {
            AnalyticsTracker2.getInstance().put("facebook_app_link", it)
        }
    }
}
