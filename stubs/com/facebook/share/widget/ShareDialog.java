// Stand-in for the Facebook SDK's share dialog (see ../../FacebookSdk.java): the dialog needs the
// Facebook app or service, so show() opens Facebook's public share page for the link in a browser.
// That page reports no outcome, so a registered callback is never called.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public void show(ShareContent<?, ?> content) {
        Uri.Builder page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon();
        // Only the link goes into the page, so the content's hashtag is dropped, unlike the SDK's
        // dialog, which shares it with the link.
        if (content.getContentUrl() != null) page.appendQueryParameter("u", content.getContentUrl().toString());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
    }
}
