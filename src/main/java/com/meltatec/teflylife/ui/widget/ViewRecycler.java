/*
 * Interface with no methods, implemented by ViewPool.
 */
package com.meltatec.teflylife.ui.widget;

import android.view.View;

public interface ViewRecycler<T extends View> {
}
