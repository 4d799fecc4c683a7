/*
 * Forwards a fetched deferred Facebook app link to RxBus "facebook_app_link" subscribers; a null
 * result posts nothing.
 */
package unnamed

import com.hwangjr.rxbus.RxBus
import com.facebook.applinks.AppLinkData

class FacebookAppLinkListener: AppLinkData.CompletionHandler {
    override fun onDeferredAppLinkDataFetched(appLink: AppLinkData?) {
        appLink?.let {
            RxBus.get().post("facebook_app_link", it)
        }
    }
}
