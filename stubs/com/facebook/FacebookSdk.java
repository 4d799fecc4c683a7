// Stand-in for the Facebook SDK (com.facebook.android:facebook-core, -login, -share, -applinks):
// sign-in, sharing, app events and deferred app links all go through Facebook's service, which
// can't be reached here. No app id is configured, so the SDK is never initialized.
package com.facebook;

public final class FacebookSdk {
    public static boolean isInitialized() {
        return false;
    }
}
