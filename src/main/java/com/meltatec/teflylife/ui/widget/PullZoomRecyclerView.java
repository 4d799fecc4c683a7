/*
 * RecyclerView wrapped by PullZoomHelper that enlarges zoomView while the user pulls past the
 * list's edge. canPullDown picks the top or bottom edge test by pullMode, and onPull sets the zoom
 * view to its base height plus the pull distance. On release, smoothToTop starts HeightAnimator,
 * which reposts itself on each frame to shrink the view back over 300 ms. The base height,
 * originalHeight, is taken once from the zoom view's first nonzero measured height.
 */
package com.meltatec.teflylife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public class PullZoomRecyclerView extends PullZoomHelper<RecyclerView> {

    /**
     * Zero until zoomView has been measured, then fixed as the rest height every pull grows from.
     */
    private int originalHeight;
    private Interpolator smoothToTopInterpolator;
    private HeightAnimator heightAnimator;

    public PullZoomRecyclerView(Context context) {
        this(context, null);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();

    }

    private Interpolator createInterpolator() {
        // Factor 2 gives a stronger slowdown toward the end than the default.
        return new DecelerateInterpolator(2);
    }

    private void init() {
        originalHeight = 0;
        smoothToTopInterpolator = createInterpolator();
        heightAnimator = new HeightAnimator();
    }

    @Override
    protected RecyclerView createContentView(Context context, AttributeSet attrs) {
        RecyclerView view = new RecyclerView(context, attrs);
        view.setId(Integer.MIN_VALUE);
        return view;
    }

    /**
     * pullMode 0 allows a pull only when the list is at its top, 1 only at its bottom, and any
     * other value never.
     */
    @Override
    protected boolean canPullDown() {
        // 0 为头部拉伸，1 为底部拉伸
        switch (pullMode) {
            case 0:
                return isAtTop();

            case 1:
                return isAtBottom();

            default:
                return false;
        }
    }

    private boolean isAtTop() {
        boolean finalResult = false;

        if (contentView != null) {
            RecyclerView.Adapter adapter = contentView.getAdapter();
            RecyclerView.LayoutManager layoutManager = contentView.getLayoutManager();
            // With no items in the adapter or layout manager, or no layout manager, the top test
            // fails.
            if (adapter != null && adapter.getItemCount() != 0 && layoutManager != null && layoutManager.getItemCount() != 0) {
                finalResult = isFirstItemAtTop(layoutManager);
            }
        }

        return finalResult;
    }

    private boolean isAtBottom() {
        boolean finalResult = false;

        if (contentView != null) {
            RecyclerView.Adapter adapter = contentView.getAdapter();
            RecyclerView.LayoutManager layoutManager = contentView.getLayoutManager();
            // Unlike the top test, an absent or empty adapter counts as at the bottom. An adapter
            // with items but no layout manager does not.
            if (adapter == null || adapter.getItemCount() == 0) {
                finalResult = true;
            } else if (layoutManager != null && layoutManager.getItemCount() != 0) {
                finalResult = isLastItemAtBottom(layoutManager);
            }
        }

        return finalResult;
    }

    private boolean isFirstItemAtTop(RecyclerView.LayoutManager layoutManager) {
        boolean result = false;
        // The first attached child must hold adapter position 0, and its top must not be above the
        // list's top.
        if (((RecyclerView.LayoutParams) layoutManager.getChildAt(0).getLayoutParams()).getViewLayoutPosition() == 0) {
            View firstVisibleChild = contentView.getChildAt(0);
            if (null != firstVisibleChild && firstVisibleChild.getTop() >= contentView.getTop()) {
                result = true;
            }
        }
        return result;
    }

    private boolean isLastItemAtBottom(RecyclerView.LayoutManager layoutManager) {
        RecyclerView.LayoutManager layout = layoutManager;
        boolean result = true;
        // The last attached child must hold the last adapter position, and its bottom must not
        // pass the list's bottom.
        if (((RecyclerView.LayoutParams) layout.getChildAt(layout.getChildCount() - 1).getLayoutParams()).getViewLayoutPosition() == layout.getItemCount() - 1) {
            View lastVisibleChild = contentView.getChildAt(layout.getChildCount() - 1);
            if (lastVisibleChild != null) {
                // Also records the zoom view's base height if onLayout has not yet done so.
                if (null != zoomView && originalHeight <= 0) {
                    originalHeight = zoomView.getMeasuredHeight();
                }
                if (lastVisibleChild.getBottom() > contentView.getBottom())
                    result = false;
            } else result = false;
        } else result = false;
        return result;
    }

    public RecyclerView getRecyclerView() {
        return contentView;
    }

    @Override
    protected int getPullMode() {
        // Reports mode 0, the head-stretch mode, to the helper.
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // The <= 0 check keeps the first measured height, so a height enlarged by pulling is never
        // taken as the base.
        if (null != zoomView && originalHeight <= 0) {
            originalHeight = zoomView.getMeasuredHeight();
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        contentView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        contentView.setLayoutManager(layoutManager);
    }

    public void setSmoothToTopInterpolator(Interpolator smoothToTopInterpolator) {
        this.smoothToTopInterpolator = smoothToTopInterpolator;
    }

    @Override
    protected void onPull(float pullRate) {
        // A new pull cancels a shrink still running, so the two do not fight over the height.
        if (heightAnimator != null && !heightAnimator.isFinished()) {
            heightAnimator.stop();
        }
        if (null != zoomView) {
            ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
            // The sign of pullRate is dropped: with originalHeight 300 and pullRate -120, the
            // height becomes 420.
            lp.height = (int) (Math.abs(pullRate) + originalHeight);
            zoomView.setLayoutParams(lp);
        }

        // In bottom mode, keeps the list scrolled to its last item while the zoom view grows.
        if (pullMode == 1) contentView.scrollToPosition(contentView.getAdapter().getItemCount() - 1);
    }

    @Override
    protected void smoothToTop() {
        // Shrinks back over 300 ms.
        heightAnimator.start(300L);
    }


    /**
     * Posted to the view's message queue again on each frame until progress passes 1 or stop() is
     * called.
     */
    private class HeightAnimator implements Runnable {

        protected long duration;
        protected float startScale;
        protected long startTime;
        protected boolean finished = true;

        public void stop() {
            this.finished = true;
        }

        public boolean isFinished() {
            return this.finished;
        }

        public void run() {

            if (headerView == null || this.finished)
                return;


            // A scale of 1 or less means the view is not enlarged, so nothing is animated.
            if (startScale <= 1)
                return;

            float currentMillis = System.currentTimeMillis() - startTime;
            float progress = currentMillis / duration;

            ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
            if (progress > 1.0f) {
                lp.height = originalHeight;
                zoomView.setLayoutParams(lp);
                this.finished = true;
                return;
            }


            // With startScale 1.4 and originalHeight 300, progress 0 gives 420 and progress 1
            // gives 300. The decelerating curve covers most of that drop early.
            lp.height = (int) ((startScale - (startScale - 1) * smoothToTopInterpolator.getInterpolation(progress)) * originalHeight);
            zoomView.setLayoutParams(lp);
            post(this);
        }

        public void start(long duration) {
            if (headerView == null)
                return;

            this.startTime = System.currentTimeMillis();
            this.duration = duration;
            // Scale is the current height over the base, e.g. 420 / 300 = 1.4.
            this.startScale = zoomView.getHeight() / (float) originalHeight;
            this.finished = false;
            post(this);
        }
    }
}
