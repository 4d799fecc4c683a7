package unnamed

import android.app.Notification
import android.support.v4.media.session.MediaSessionCompat

/** Builds the playback notification from the current media state. */
interface NotificationBuilder {
    fun build(mediaState: MediaItemState, mediaSession: MediaSessionCompat): Notification
}

/** Makes the notification channel and the intents of the playback notification. */
interface NotificationFactory
