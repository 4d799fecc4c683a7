// Stand-in for PlaylistCore's components.mediasession.MediaSessionProvider (com.devbrackets.android:
// playlistcore, not served): the media session that the playlist handler keeps up to date.
package com.devbrackets.android.playlistcore.components.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.devbrackets.android.playlistcore.data.MediaInfo;

public interface MediaSessionProvider {
    MediaSessionCompat get();
    void update(MediaInfo mediaInfo);
}
