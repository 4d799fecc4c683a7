/*
 * Manages a PopupWindow together with a full-screen mask layer added to the activity's decor view.
 * initPopup builds both lazily on the first show. show then adds the mask and shows the window at
 * the bottom or the centre. The window's dismiss listener removes the mask, clears showing and
 * runs the callback. showing is the shared flag that keeps a second show from stacking a second
 * mask.
 */
package com.meltatec.teflylife.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.onemenaapp.teflylife.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Popup over a colour mask, sliding up from the bottom of the activity or, when centered, zooming
 * in at its centre. The sibling of BaseHeadPopup, which drops from the top. The content view is
 * built on the first show, from the saved state given to the constructor.
 */
public abstract class BasePopup {
    public final Activity activity;
    /**
     * Passed to createView once, on the first show only.
     */
    private final Bundle savedState;
    /**
     * A colour resource id, resolved only when the mask is built.
     */
    private final int maskColorRes;
    private final int animStyle;
    private final boolean centered;
    private PopupWindow popupWindow;
    private FrameLayout maskLayout;
    private View contentView;
    private Function0<Unit> dismissCallback;
    /**
     * True from show until the window reports its dismissal. dismiss checks popupWindow.isShowing
     * instead of this flag.
     */
    private boolean showing = false;

    /**
     * Each shorter constructor fills in one more default: the black_alpha_60 mask, then the
     * anim_popup_bottom animation, then bottom placement.
     */
    public BasePopup(Activity activity, Bundle savedState) {
        this(activity, savedState, R.color.black_alpha_60);
    }

    public BasePopup(Activity activity, Bundle savedState, int maskColorRes) {
        this(activity, savedState, maskColorRes, R.style.anim_popup_bottom);
    }

    public BasePopup(Activity activity, Bundle savedState, int maskColorRes, int animStyle) {
        this(activity, savedState, maskColorRes, animStyle, false);
    }

    public BasePopup(Activity activity, Bundle savedState, int maskColorRes, int animStyle, boolean centered) {
        this.activity = activity;
        this.savedState = savedState;
        this.maskColorRes = maskColorRes;
        this.animStyle = animStyle;
        this.centered = centered;
    }

    protected abstract View createView(Bundle savedState);

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return showing;
    }

    public Function0<Unit> getDismissCallback() {
        return dismissCallback;
    }

    /** Runs after every dismissal, whatever closed the popup. */
    public void setDismissCallback(Function0<Unit> dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private void initPopup() {
        // Runs once only: popupWindow is set nowhere else, so createView is never called twice and
        // later shows reuse the same views.
        if (popupWindow != null) {
            return;
        }
        contentView = createView(savedState);
        maskLayout = new FrameLayout(activity);
        maskLayout.setForeground(new ColorDrawable(ContextCompat.getColor(activity, maskColorRes)));
        maskLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The window is full width and as tall as its content; the final true makes it focusable,
        // so it takes key events.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(animStyle);
        // A non-null background lets a touch outside the content close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        // Every way of closing ends here, whether an outside touch, the back key or dismiss().
        popupWindow.setOnDismissListener(() -> {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(maskLayout);
            showing = false;
            if (dismissCallback != null) {
                dismissCallback.invoke();
            }
        });
    }

    public void show() {
        initPopup();
        View decor = activity.getWindow().getDecorView();
        // Skips the show while already showing, while the activity is finishing, or before the
        // decor has a window token, which showAtLocation needs.
        if (showing || activity.isFinishing() || decor.getWindowToken() == null) {
            return;
        }
        showing = true;
        ViewGroup root = (ViewGroup) decor;
        // Removing first keeps the mask from having two parents; addView throws for a view that
        // already has a parent.
        root.removeView(maskLayout);
        root.addView(maskLayout);
        // The offsets are zero, so the popup sits flush against the bottom edge or exactly in the
        // centre.
        popupWindow.showAtLocation(decor, centered ? Gravity.CENTER : Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Does nothing before the first show or when the window is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
