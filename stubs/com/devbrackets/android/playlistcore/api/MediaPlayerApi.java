// Stand-in for PlaylistCore's api.MediaPlayerApi (com.devbrackets.android:playlistcore, not served):
// the player that a playlist handler drives, with the members the app calls.
package com.devbrackets.android.playlistcore.api;

import com.devbrackets.android.playlistcore.listener.MediaStatusListener;

public interface MediaPlayerApi<I extends PlaylistItem> {
    boolean isPlaying();
    boolean getHandlesOwnAudioFocus();
    long getCurrentPosition();
    long getDuration();
    int getBufferedPercent();
    void play();
    void pause();
    void stop();
    void reset();
    void release();
    void setVolume(float left, float right);
    void seekTo(long milliseconds);
    boolean handlesItem(I item);
    void playItem(I item);
    void setMediaStatusListener(MediaStatusListener<I> listener);
}
