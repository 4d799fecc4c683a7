// Stand-in for PlaylistCore's data.MediaInfo (com.devbrackets.android:playlistcore, not served): the
// state of the current item that the media session and notification show; the app's MediaItemState
// holds it.
package com.devbrackets.android.playlistcore.data;

/**
 * This stub holds no data, unlike PlaylistCore's MediaInfo, which carries the current item's
 * details.
 */
public class MediaInfo {
}
