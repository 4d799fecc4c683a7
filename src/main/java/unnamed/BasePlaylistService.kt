package unnamed

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.devbrackets.android.playlistcore.api.PlaylistItem

abstract class BasePlaylistService<I : PlaylistItem, out M : PlaylistManagerBase<I>> :
        Service(),
        ServiceCallbacks {

    /**
     * While false, onTaskRemoved tears the service down and stopForegroundState does nothing.
     */
    private var isForeground: Boolean = false

    /**
     * Creates the [PlaylistHandler] that manages playback for this service.
     * It is created once and cached by [playlistHandler].
     *
     * @return The playlist handler for the service
     */
    abstract fun createPlaylistHandler(): PlaylistHandler<I>

    /**
     * Created on first access, which is in onCreate, and reused until the service is gone.
     */
    protected val playlistHandler: PlaylistHandler<I> by kotlin.lazy { createPlaylistHandler() }
    protected val playListHandler: PlaylistHandler<I> get() = playlistHandler

    abstract val playlistManager: M

    /**
     * Retrieves the Service start mode, which by default will make the service not sticky.
     *
     *
     * This can be overridden by subclasses if it wishes for more or less aggressive behavior
     *
     * @return The start mode
     */
    protected open fun  getStartMode(): Int {
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        playlistHandler.setup(this)
    }

    override fun onDestroy() {
        playlistHandler.tearDown()

        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not offered; control arrives only through start intents.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // An intent with no action, including a null intent, does nothing but still returns the
        // start mode.
        if (action == null) {
            return getStartMode()
        }

        handleAction(action, intent?.extras)

        return getStartMode()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        if (!isForeground) {
            // Runs the same teardown as onDestroy when the task is removed while the service is
            // not in the foreground.
            onDestroy()
        }
    }

    override fun stop() {
        stopSelf()
    }

    override fun stopForegroundState(removeNotification: Boolean) {
        // The flag makes repeated calls harmless, because stopForeground runs only once per
        // foreground period.
        if (isForeground) {
            isForeground = false
            stopForeground(removeNotification)
        }
    }

    /**
     * Handles performing the associated action that should occur when an action event occurs
     *
     * @param action The action to handle
     * @param extras Any extras associated with the action
     * @return True if the action was handled
     */
    protected open fun handleAction(action: String?, extras: Bundle?): Boolean {
        // Null or empty actions are reported as unhandled.
        if (action == null || action.isEmpty()) {
            return false
        }

        when {
            action == PlaybackConstants.Actions.SEEK -> {
                // SEEK falls back to -1 when no position extra is given, while SEEK_TO falls back
                // to 0. Play-when-ready defaults to false.
                val position = extras?.getLong(PlaybackConstants.Actions.EXTRA_POSITION, -1) ?: -1
                val playWhenReady = extras?.getBoolean(PlaybackConstants.Actions.EXTRA_PLAY_WHEN_READY, false) ?: false
                playlistHandler.seek(position, playWhenReady)
            }
            action == PlaybackConstants.Actions.NEXT -> playlistHandler.next()
            action == PlaybackConstants.Actions.RESET -> playlistHandler.reset()
            action == PlaybackConstants.Actions.PAUSE -> playlistHandler.pause()
            action == PlaybackConstants.Actions.RELEASE -> playlistHandler.release()
            action == PlaybackConstants.Actions.STOP -> playlistHandler.stop()
            action == PlaybackConstants.Actions.SEEK_TO -> {
                val seekToPosition = extras?.getLong(PlaybackConstants.Actions.EXTRA_POSITION, 0) ?: 0
                playlistHandler.seek(seekToPosition)
            }
            else -> return false
        }

        // Every matched action reports true; unmatched actions have already returned false.
        return true
    }

    companion object {

        private const val TAG = "BasePlaylistService"
    }
}
