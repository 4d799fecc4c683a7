// Stand-in for the Facebook SDK's app-link data (see ../FacebookSdk.java). A link opened in the app
// carries its data in the intent's "al_applink_data" bundle; a deferred link (one followed before
// the app was installed) is known only to Facebook's service, so none is ever fetched.
package com.facebook.applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Bundle argumentBundle;

    private AppLinkData(Bundle argumentBundle) {
        this.argumentBundle = argumentBundle;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        // The handler is called at once on the calling thread, before this method returns, whereas
        // the SDK fetches on a background thread and calls the handler from there.
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public static AppLinkData createFromAlApplinkData(Intent intent) {
        Bundle applinkData = intent == null ? null : intent.getBundleExtra("al_applink_data");
        return applinkData == null ? null : new AppLinkData(applinkData);
    }

    public Uri getTargetUri() {
        String target = argumentBundle.getString("target_url");
        return target == null ? null : Uri.parse(target);
    }

    public String getRef() {
        return argumentBundle.getString("ref");
    }

    public String getPromotionCode() {
        return argumentBundle.getString("promo_code");
    }

    public Bundle getRefererData() {
        return argumentBundle.getBundle("referer_data");
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }
}
