/*
 * Shows a popup pinned to the top of the activity window, with a translucent mask layer added
 * behind it to the window's decor view. The popup is built lazily on the first show(). show()
 * fades the mask in and opens the popup at the top. On API 21 and above, dismissing first plays a
 * slide-out animation and only then closes the window for real. The close callback then fades the
 * mask out, removes it and resets isShowing, so a subclass only supplies the content view and the
 * padding heights.
 */
package com.meltatec.teflylife.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.meltatec.teflylife.utils.AppUtils;
import com.onemenaapp.teflylife.R;

/**
 * 头部弹出的popupWindow
 */

public abstract class BaseHeadPopup {
    public final Activity activity;
    /**
     * Set true in show() but false only after the 200 ms mask fade-out ends, so a show() during
     * that fade-out does nothing.
     */
    public boolean isShowing = false;
    public DismissablePopupWindow popupWindow;
    public FrameLayout rootLayout;
    private PopupWindow.OnDismissListener dismissListener;
    private View contentView = null;
    /**
     * Handed to createContentView once, when the popup is first built.
     */
    private Bundle savedState;

    /**
     * Passed to the popup constructor as its focusable flag; subclasses override to return false.
     */
    protected boolean isFocusable() {
        return true;
    }

    public BaseHeadPopup(Activity activity, Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    private void initPopup() {
        // Builds at most once; every later show() reuses the same popup and content view.
        if (popupWindow != null) {
            return;
        }

        contentView = createContentView(savedState);

        // On API level 21 exactly, when the device has no hardware menu key, the content gets
        // bottom padding equal to the navigation bar height.
        if (Build.VERSION.SDK_INT == 21) {
            if (AppUtils.INSTANCE.hasNoHardwareMenuKey(activity)) {
                if (contentView != null)
                    contentView.setPadding(0, 0, 0, AppUtils.INSTANCE.getNavigationBarHeight(activity));
            }
        }
        rootLayout = new FrameLayout(activity);
        // The mask is drawn as the foreground of a full-size layout, so it covers the whole decor
        // view under the popup; override getMaskColor to change it.
        rootLayout.setForeground(new ColorDrawable(getMaskColor()));
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Below API 21 the popup holds the content directly and slides through a window animation
        // style. From 21 the content sits in a container so a view animation can move it, and
        // dismissal is intercepted.
        if (Build.VERSION.SDK_INT < 21) {
            if (contentView != null)
                contentView.setPadding(0, getStatusBarHeight(), 0, getNavigationBarHeight()); // 顶部留出状态栏高度
            popupWindow = new DismissablePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
            popupWindow.setAnimationStyle(R.style.anim_menu_head_bar);
        } else {
            FrameLayout container = new FrameLayout(activity);
            container.addView(contentView, new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            popupWindow = new DismissablePopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
            // On API 21 and above, popupWindow.dismiss() lands here instead of closing. The
            // content slides out and the window closes only when that animation ends.
            popupWindow.setDismissListener(new DismissablePopupWindow.DismissListener() {
                @Override
                public void onDismiss() {
                    Animation headOutAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_head_out);
                    headOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Must bypass the intercepting listener; plain dismiss() here would
                            // start the slide-out again instead of closing.
                            popupWindow.dismissDirectly();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    contentView.startAnimation(headOutAnim);
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 22) {
            // setAttachedInDecor exists only from API 22.
            popupWindow.setAttachedInDecor(true);
        }
        // Gives the popup a background drawable with no bitmap; PopupWindow relies on having a
        // background to handle outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The caller's listener runs as soon as the window closes, before the mask has
                // faded out.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The mask leaves the decor view only after its fade-out; isShowing stays
                        // true until then.
                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                        rootView.removeView(rootLayout);

                        isShowing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rootLayout.startAnimation(alphaAnimation);
            }
        });

    }

    /**
     * Called once, on the first show(), with the saved state given to the constructor.
     */
    abstract protected View createContentView(Bundle savedState);

    protected int getMaskColor() {
        return activity.getResources().getColor(R.color.black_alpha_60);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Used as top padding for the content below API 21.
     */
    protected abstract int getStatusBarHeight();

    /**
     * Bottom padding for the content below API 21; zero by default.
     */
    protected int getNavigationBarHeight() {
        return 0;
    }

    public void show() {
        initPopup();
        // Shows only when the decor view is attached to a window and the popup is not already up;
        // otherwise the call only builds the popup.
        if (activity.getWindow().getDecorView().getWindowToken() != null && !isShowing) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides the soft keyboard before the popup covers the screen.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            isShowing = true;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            // setAnimation, not startAnimation: the fade-in starts when the mask is first drawn
            // after being added below.
            rootLayout.setAnimation(alphaAnimation);
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            // Removing first avoids adding a view that still has a parent, which would throw
            // IllegalStateException.
            rootView.removeView(rootLayout);
            rootView.addView(rootLayout);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            if (contentView != null) {
                // Below API 21 the window animation style set at build time slides the popup in
                // instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    Animation headInAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_head_in);
                    contentView.startAnimation(headInAnim);
                }
            }
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }


    public Activity getActivity() {
        return activity;
    }

    public void dismiss() {
        try {
            // On API 21 and above this starts the slide-out rather than closing at once; the try
            // swallows and prints any exception.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
