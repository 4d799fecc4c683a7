// Stand-in for PlaylistCore's api.PlaylistItem (com.devbrackets.android:playlistcore, not served):
// what a playable item must tell the playlist.
package com.devbrackets.android.playlistcore.api;

public interface PlaylistItem {
    long getId();
    boolean getDownloaded();
    String getDownloadedMediaUri();
    int getMediaType();
    String getMediaUrl();
    String getThumbnailUrl();
    String getArtworkUrl();
    String getTitle();
    String getAlbum();
    String getArtist();
}
