/*
 * Play queue of MediaItemWrapper entries built on MediaListManager, adding a URL lookup, a repeat
 * mode and a dirty flag. Play, pause, next and previous set the flag. invokeStop forwards only
 * while the flag is set and then clears it, so repeated stops do nothing until playback is touched
 * again. next() wraps to the first item under repeat-all and stays put under repeat-one.
 * previous() wraps from the first item to the last in every mode.
 */
package unnamed;

import android.app.Application;

import com.meltatec.teflylife.audio.data.MediaItemWrapper;
import com.meltatec.teflylife.audio.service.MediaPlayService;

import java.util.List;

public class MediaQueue extends MediaListManager<MediaItemWrapper> {
    private static final int REPEAT_OFF = 0;
    private static final int REPEAT_ALL = 1;
    private static final int REPEAT_ONE = 2;

    private boolean dirty;
    private int repeatMode;

    public MediaQueue(Application application) {
        super(application, MediaPlayService.class);
        dirty = false;
        repeatMode = REPEAT_OFF;
    }

    /**
     * Linear scan that returns the first match; it returns null when the list is null, empty or
     * has no matching URL.
     */
    public MediaItemWrapper findItemByUrl(String mediaUrl){
        if(this.getItemsList()!=null&&!this.getItemsList().isEmpty()){
            for(MediaItemWrapper itemWrapper : this.getItemsList()){
                if(mediaUrl.equals(itemWrapper.getMediaUrl()))
                    return itemWrapper;
            }
        }

        return null;
    }

    public void setRepeatMode(int repeatMode){
        this.repeatMode = repeatMode;
    }

    @Override
    public void invokePausePlay() {
        super.invokePausePlay();
        dirty = true;
    }

    @Override
    public void invokeNext() {
        super.invokeNext();
        dirty = true;
    }

    @Override
    public void invokePrevious() {
        super.invokePrevious();
        dirty = true;
    }

    @Override
    public void invokeStop() {
        if (dirty) {
            super.invokeStop();
            dirty = false;
        }
    }

    @Override
    public boolean isNextAvailable() {
        // Checks only that the queue is non-empty and has a current item, not whether the current
        // item is at either end.
        return getCount() != 0 && getCurrentPosition() != -1;
    }

    @Override
    public boolean isPreviousAvailable() {
        return getCount() != 0 && getCurrentPosition() != -1;
    }

    @Override
    public void reset() {
        super.reset();
        dirty = false;
    }

    public List<MediaItemWrapper> getItems() {
        return getItemsList();
    }

    public MediaItemWrapper getNextItem() {
        int n;
        // Wraps to index 0 after the last item regardless of repeat mode; with no current item
        // (-1) it also yields 0 + ... = index 0.
        if (getCurrentPosition() != -1 && getCurrentPosition() == getCount() - 1) {
            n = 0;
        } else {
            n = getCurrentPosition() + 1;
        }
        return getItem(n);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public MediaItemWrapper next() {
        // Under repeat-all, advancing past the last item jumps to index 0; under repeat-one, the
        // current item is returned without moving.
        if (repeatMode == REPEAT_ALL && getCurrentPosition() != -1 && getCurrentPosition() == getCount() - 1) {
            setCurrentPosition(0);
            return getCurrentItem();
        }
        if (repeatMode == REPEAT_ONE) {
            return getCurrentItem();
        }
        return super.next();
    }

    @Override
    public MediaItemWrapper previous() {
        if (getCurrentPosition() != -1 && getCurrentPosition() == 0) {
            setCurrentPosition(getCount() - 1);
            return getCurrentItem();
        }
        return super.previous();
    }

    @Override
    public void play(long positionMs, boolean playWhenReady) {
        super.play(positionMs, playWhenReady);
        dirty = true;
    }
}
