/*
 * A plain View that draws nothing itself and only carries a tab's title, icon and index in
 * package-visible fields.
 */
package com.meltatec.teflylife.ui.widget.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class TabItemView extends View {
    /* package */ CharSequence title;
    /* package */ Drawable icon;
    int index;

    public TabItemView(Context context) {
        super(context);
    }
}
