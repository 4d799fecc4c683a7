/*
 * Each method hands on to BasePlaylistManager under the name the player views use. The mode is
 * only a number held here: setMode stores it, mode() and getStatus() both return it, and reset
 * clears it to 0 after resetting the playlist.
 */
package unnamed;

import android.app.Application;
import android.app.Service;

import com.devbrackets.android.playlistcore.api.PlaylistItem;

import java.util.List;

/**
 * The playlist with the calls of the player views: which list it holds (its mode, 0 for none),
 * moving to an item, and the play, pause and stop commands.
 */
public class MediaListManager<I extends PlaylistItem> extends BasePlaylistManager<I> {
    private long mode;

    public MediaListManager(Application application, Class<? extends Service> mediaServiceClass) {
        super(application, mediaServiceClass);
    }

    public List<I> getItemsList() {
        return super.getItems();
    }

    public long mode() {
        return mode;
    }

    public void setMode(long mode) {
        this.mode = mode;
    }

    public long getStatus() {
        return mode;
    }

    public List<I> getQueueItems() {
        return getItemsList();
    }

    public int index() {
        return getCurrentPosition();
    }

    public void playAt(int index) {
        setCurrentPosition(index);
    }

    public I currentMediaItem() {
        return getCurrentItem();
    }

    /** The item before the current one; before the first comes the last. */
    public I getPreviousItem() {
        // An empty playlist has no previous item.
        if (getCount() == 0) return null;
        // Example with 5 items: at position 3 this gives item 2; at position 0 it wraps to item 4.
        return getItem(getCurrentPosition() > 0 ? getCurrentPosition() - 1 : getCount() - 1);
    }

    public boolean hasNext() {
        return isNextAvailable();
    }

    public boolean hasPrevious() {
        return isPreviousAvailable();
    }

    public void resume() {
        invokePausePlay();
    }

    public void stop() {
        invokeStop();
    }

    @Override
    public void reset() {
        super.reset();
        mode = 0;
    }
}
