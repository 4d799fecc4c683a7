/*
 * Fresco drawee view that skips reloading a URI it already shows. The image_uri_tag tag holds the
 * URI string of the last image that finished loading. setDraweeViewUri builds a new controller
 * only when the requested URI differs from it. The tag is cleared when a new load starts and set
 * again only by UriTagListener once the final image is in place.
 */
package com.meltatec.teflylife.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.onemenaapp.teflylife.R;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.ImageInfo;

public class StartImageView extends SimpleDraweeView {

    public StartImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public StartImageView(Context context) {
        super(context);
    }

    public StartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StartImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDraweeViewUri(Uri uri) {
        // uri must not be null.
        final String uriString = uri.toString();
        if (!hasUriTag(uriString)) {
            // Cleared so that, if the new load never completes, a later call with the old URI
            // loads again.
            setTag(R.id.image_uri_tag, null);
            UriTagListener listener = new UriTagListener(uriString);
            setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setTapToRetryEnabled(true)
                    .setOldController(getController())
                    .setControllerListener(listener)
                    .build());
        }
    }

    public boolean hasUriTag(String uriString) {
        final Object o = getTag(R.id.image_uri_tag);
        if (o != null && o instanceof String) {
            final String uri = ((String) o);
            // An empty or missing tag never matches, so such a URI always loads.
            return (!TextUtils.isEmpty(uri)) && uri.equals(uriString);
        }
        return false;
    }

    /**
     * Inner, non-static class, so it can set the tag on the view that owns it.
     */
    public class UriTagListener extends BaseControllerListener<ImageInfo> {

        private String uri;

        public UriTagListener(String uri) {
            this.uri = uri;
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            // Set only when the final image arrives; a failed load leaves the tag cleared.
            setTag(R.id.image_uri_tag, uri);
        }
    }
}
