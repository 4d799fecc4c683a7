/*
 * PopupWindow whose dismiss() can be handed to a listener, for example to run an exit animation
 * first. dismissDirectly() always closes the window.
 */
package com.meltatec.teflylife.ui.widget;

import android.view.View;
import android.widget.PopupWindow;

public class DismissablePopupWindow extends PopupWindow {
    private DismissListener dismissListener;

    interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public DismissablePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * While a listener is set, dismiss() does not close the window; the listener must end with
     * dismissDirectly().
     */
    @Override public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        } else {
            super.dismiss();
        }
    }

    /**
     * 直接dismiss popupwindow
     */
    public void dismissDirectly() {
        super.dismiss();
    }
}
