/*
 * Splits the gesture between intercept and touch handling. onInterceptTouchEvent watches the
 * moves, and once a drag passes the touch slop in the pull direction while canPullDown holds, it
 * sets pulling and moves startY to that point; from then on onTouchEvent owns the events. pullMode
 * is read once from getPullMode: 0 pulls down and any other value pulls up.
 */
package com.meltatec.teflylife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a scrolling content view; when the content can be pulled past its edge (canPullDown), a
 * vertical drag is taken over and reported as a pull distance (onPull, the listener's onPull and
 * onZoom), and on release the zoom view goes back (smoothToTop, the listener's onRelease).
 */
public abstract class PullZoomHelper<T extends View> extends PullZoomBase {

    /**
     * Adds nothing to the base interface; setOnPullZoomListener takes the base type.
     */
    public interface PullZoomListener extends PullZoomBase.PullZoomListener {
    }

    protected T contentView;
    protected View zoomView;
    protected ViewGroup headerView;
    protected int pullMode;

    private final int touchSlop;
    private PullZoomBase.PullZoomListener pullZoomListener;
    private float startY;
    private float lastY;
    private boolean pulling = false;

    public PullZoomHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // getPullMode and createContentView run from this constructor, before a subclass's own
        // field initializers, so they must not rely on them.
        pullMode = getPullMode();
        contentView = createContentView(context, attrs);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createContentView(Context context, AttributeSet attrs);

    protected abstract boolean canPullDown();

    protected abstract int getPullMode();

    protected abstract void onPull(float pullRate);

    protected abstract void smoothToTop();

    public void setHeaderContainer(ViewGroup headerView) {
        this.headerView = headerView;
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public void setOnPullZoomListener(PullZoomBase.PullZoomListener listener) {
        this.pullZoomListener = listener;
    }

    /** The drag distance since the pull started, halved for resistance; negative when down. */
    private float pullRate(float y) {
        // E.g. pullMode 0 with startY 100 and the finger at 160 gives min(-60, 0)/2 = -30, and a
        // finger back above 100 gives 0. Other modes clamp the other way, so a finger at 40 gives
        // 30.
        return pullMode == 0 ? Math.min(startY - y, 0) / 2f : Math.max(startY - y, 0) / 2f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any pull left over from the previous one.
                startY = lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                // dy is measured from the touch-down point; e.g. with a slop of 8, mode 0 needs
                // more than 8 px of downward travel.
                boolean towardsPull = pullMode == 0 ? dy > touchSlop : -dy > touchSlop;
                if (!pulling && towardsPull && canPullDown()) {
                    pulling = true;
                    // Moving startY to this point makes pullRate start from 0 rather than jumping
                    // by the slop.
                    startY = lastY = ev.getY();
                    if (pullZoomListener != null) {
                        pullZoomListener.onPullStart(0f);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true once pulling takes the rest of the gesture away from the content view.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active pull, the events go to the normal LinearLayout handling.
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                float rate = pullRate(lastY);
                onPull(rate);
                if (pullZoomListener != null) {
                    pullZoomListener.onZoom(rate);
                    // onZoom hears every move, but onPull only hears nonzero distances; e.g. it
                    // stays silent while the finger is back past the start.
                    if (rate != 0f) {
                        pullZoomListener.onPull(rate);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both release and cancel end the pull; the next ACTION_DOWN would reset the state
                // anyway.
                pulling = false;
                smoothToTop();
                if (pullZoomListener != null) {
                    pullZoomListener.onRelease();
                }
                return true;
            default:
                return true;
        }
    }
}
