// Stand-in for ExoMedia's listener (com.devbrackets.android:exomedia, not served).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
