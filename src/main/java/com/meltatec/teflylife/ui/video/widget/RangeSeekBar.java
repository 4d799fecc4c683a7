/*
 * A horizontal track that lets the user pick a window of whole units out of totalCount units by
 * dragging scissor handles on its left and right edges. It shades the track outside the window and
 * can draw a marker at the current unit. The window is kept two ways: as raw pixels that follow
 * the finger (startLeft2, windowLen2) and as pixels snapped to unit multiples (leftPixel,
 * windowWidth2). Drawing uses the snapped values, and alignWindowStart and alignWindowEnd spread
 * the leftover pixels over them. The first onDraw fixes unitWidth and builds the first window from
 * startPos and endPos, so widths, counts and positions must be set before that draw. A touch goes
 * from ACTION_DOWN (getTouchArea picks a handle) to ACTION_MOVE (applyTouchDelta resizes the
 * window and reports each unit crossed) to ACTION_UP (onDragFinished if the window changed).
 */
package com.meltatec.teflylife.ui.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meltatec.teflylife.base.MathUtils;
import com.onemenaapp.teflylife.R;

public class RangeSeekBar extends View {
    private Paint accentPaint, shadePaint, whitePaint;
    /**
     * frameDrawable is the current-position marker; the scissor drawables hang below the white
     * handle bars.
     */
    private Drawable frameDrawable, leftScissorDrawable, rightScissorDrawable;

    /**
     * Shade rectangles are created on the first draw and then reused by set() on later frames.
     */
    private RectF leftRect, rightRect;
    /**
     * edgeWidth sets the size of the handle hit zones and scissor icons, and is the offset between
     * startLeft2 and the value of getWindowStart.
     */
    private int edgeWidth;
    private int defaultHeight, frameThickness;
    private int scissorWidth;
    private int barHeight;
    private int frameOffset;
    private int viewId;
    private int viewWidth;
    /**
     * windowRemainder2 is -1 until the first alignment call, then holds getWindowActualLen() %
     * totalCount2. This is the number of trailing units that are drawn one pixel wider.
     */
    private int windowRemainder2 = -1;
    /**
     * windowLen2 is the raw window length in pixels and follows the finger. A value of -1 means
     * initWindow still has to derive it from endPos2.
     */
    private int windowLen2 = -1;
    private int totalCount2 = 0;
    /**
     * windowWidth2 is windowLen2 snapped to a multiple of unitWidth; drawing and reported
     * positions use this value.
     */
    private int windowWidth2;
    /**
     * A currentPosition2 of -1 hides the marker, because onDraw draws it only for values of 0 or
     * more.
     */
    private int currentPosition2 = -1;
    /**
     * lastWindowWidth2 is the snapped width at the last right-handle report, so a report is sent
     * only when the width crosses a unit.
     */
    private int lastWindowWidth2;
    private int touchPosition2 = 0;
    /**
     * touchArea2 is the value from getTouchArea for the current gesture (2 for the left handle, 3
     * for the right) and is reset to 1 on ACTION_UP.
     */
    private int touchArea2;
    /**
     * lastStartPixel and lastWindowPixel hold the snapped window as it was at the last drag end;
     * ACTION_UP compares against them to decide on onDragFinished.
     */
    private int lastStartPixel = 0;
    private int activePointerId2;
    private int leftBlankWidth2 = 0;
    private int rightBlankWidth2 = 0;
    private boolean canChange = true;
    /**
     * A changeType of 1 draws both handles and applies moves. A changeType of 2 draws only the
     * left handle, and only when leftChange is set; moves are not applied.
     */
    private int changeType = 1;
    private boolean leftChange = false;
    private int startPos2 = 0;
    private int endPos2 = 0;
    /**
     * maxCount2 is the largest window size in units; getMaxWindowLen converts it to pixels.
     */
    private int maxCount2 = 30;
    private boolean reversed = false;
    /**
     * unitWidth is the pixels per unit. It stays 0 until the first onDraw, and every unit/pixel
     * conversion depends on it.
     */
    private int unitWidth = 0;
    private int lastWindowPixel = 0;
    private float lastTouchX;
    private RangeChangeListener rangeChangeListener;
    /**
     * startLeft2 is the raw start pixel of the window, measured from the left blank. A value of -1
     * means initWindowStart still has to derive it from startPos2.
     */
    private int startLeft2;
    /**
     * leftPixel is startLeft2 rounded down to a unit boundary; it is the start that is drawn and
     * reported.
     */
    private int leftPixel;

    public interface RangeChangeListener {

        /**
         * changeType 2 carries the new start unit and changeType 3 the new end unit, each computed
         * from the snapped pixels.
         */
        public void onRangeChanged(int changeType, int currentPositon);
        /**
         * onDragFinished is called on ACTION_UP, and only if the snapped start or width differs
         * from the value at the previous drag end.
         */
        public void onDragFinished();
    }

    public RangeSeekBar(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public int getChangeType() {
        return changeType;
    }

    @Override
    public int getId() {
        return this.viewId;
    }

    /**
     * For example, 30 units at 10 px per unit allow a window of at most 300 px.
     */
    public int getMaxWindowLen() {
        return this.maxCount2 * this.unitWidth;
    }

    /**
     * The window can never be narrower than 5 units; this is also the default length when endPos2
     * is 0.
     */
    private int getMinSeekWidth() {
        return this.unitWidth * 5;
    }

    /**
     * This is the usable track width between the left and right blank margins, and the width that
     * gets divided into units.
     */
    public int getWindowActualLen() {
        return this.viewWidth - this.leftBlankWidth2 - this.rightBlankWidth2;
    }

    public int getWindowLen() {
        return this.windowLen2;
    }

    /**
     * getWindowStart adds edgeWidth and setWindowStart subtracts it, so the two round-trip.
     */
    public int getWindowStart() {
        return this.startLeft2 + this.edgeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // unitWidth is computed only once, so later changes to the width, blanks or totalCount do
        // not re-split the track.
        if (this.unitWidth == 0) {
            this.unitWidth = MathUtils.INSTANCE.floorDiv(getWindowActualLen(), this.totalCount2);
        }
        // Both init calls must run after unitWidth is set, because they multiply positions by it.
        initWindowStart();
        initWindow(true);
        drawShadeRects(canvas);
        // The left handle shows in mode 1, and in mode 2 only when leftChange is set; the right
        // handle shows only in mode 1.
        if (this.changeType == 1 || (this.changeType == 2 && this.leftChange)) {
            drawLeftHandle(canvas);
        }
        if (this.changeType == 1) {
            drawRightHandle(canvas);
        }
        if (this.currentPosition2 >= 0) {
            drawFrameTracer(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // viewWidth is taken from the first measure spec unless setSeekWidth has already set it;
        // later measures keep that width.
        if (this.viewWidth == 0) {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(computeSize(this.viewWidth, widthMeasureSpec), computeSize(this.defaultHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action;
        // When changes are disabled, every event is consumed and nothing moves.
        if (!this.canChange) {
            return true;
        }
        switch (event.getAction()) {
            // ACTION_DOWN.
            case 0:
                this.touchArea2 = getTouchArea(event.getX(), event.getY());
                // Only touches on a handle start a drag. Returning false on a miss means Android
                // sends no further events for that gesture.
                if (this.touchArea2 != 1) {
                    initWindowStart();
                    // The raw values are reset to the snapped ones, so a drag starts from what is
                    // drawn and not from a leftover fractional position.
                    this.startLeft2 = this.leftPixel;
                    this.windowLen2 = this.windowWidth2;
                    this.touchPosition2 = roundToUnit(this.touchPosition2);
                    this.lastTouchX = event.getX();
                    event.getY();
                    this.activePointerId2 = event.getPointerId(event.getActionIndex());
                    return true;
                }
                break;
            // ACTION_UP clears the handle selection. It fires onDragFinished when the snapped
            // start or width has changed, then records the new values as the baseline.
            case 1:
                this.touchArea2 = 1;
                if (this.lastStartPixel != this.leftPixel || this.lastWindowPixel != this.windowWidth2) {
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onDragFinished();
                    }
                    lastStartPixel = leftPixel;
                    lastWindowPixel = windowWidth2;
                }
                break;
            // ACTION_MOVE is applied only for the pointer recorded on ACTION_DOWN.
            case 2:
                action = event.getPointerId(event.getActionIndex());
                if (action == this.activePointerId2 && this.touchArea2 != 1) {
                    if(this.changeType==1) {
                        // The delta is truncated to whole pixels. For example, a finger move from
                        // 100.0 to 100.6 applies 0 px.
                        applyTouchDelta(this.touchArea2, (int) (event.getX() - this.lastTouchX));
                    }
                    // lastTouchX is updated even when the delta is not applied, so a later move
                    // never applies a built-up jump.
                    this.lastTouchX = event.getX();
                    event.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    public void setChangeType(int type) {
        this.changeType = type;
    }

    /**
     * When reversed, positions are mirrored: with totalCount 30, position 10 is stored as 20.
     */
    public void setCurrentPosition(int currentPosition) {
        if (reversed) {
            this.currentPosition2 = this.totalCount2 - currentPosition;
		} else {
            this.currentPosition2 = currentPosition;
        }

        // The check uses the argument, so -1 always stores -1 (hidden), whatever the mirroring.
        if (currentPosition == -1) {
            this.currentPosition2 = -1;
        }
        invalidate();
    }

    public int getCurrentPosition() {
        // This undoes the mirroring from setCurrentPosition and passes -1 through unchanged.
        return reversed && currentPosition2 != -1 ? totalCount2 - currentPosition2 : currentPosition2;
    }

    public int getStartPos() {
        return startPos2;
    }

    public int getEndPos() {
        return endPos2;
    }

    public int getTotalCount() {
        return totalCount2;
    }

    public void setEndPos(int endPos) {
        this.endPos2 = endPos;
    }

    @Override
    public void setId(int id) {
        this.viewId = id;
    }

    public void setLeftBlankWidth(int leftBlankWidth) {
        this.leftBlankWidth2 = leftBlankWidth;
    }

    public void setLeftChange(boolean leftChange2) {
        this.leftChange = leftChange2;
        invalidate();
    }

    public void setMaxCount(int maxCount2) {
        this.maxCount2 = maxCount2;
    }

    public void setMaxWindowLen(int maxWindowLen2) {
    }

    public void setMinWindowLen(int minWindowLen2) {
    }

    public void setOnRangeChangedListener(RangeChangeListener rangeChangeListener2) {
        this.rangeChangeListener = rangeChangeListener2;
    }

    public void setRightBlankWidth(int rightBlankWidth) {
        this.rightBlankWidth2 = rightBlankWidth;
    }

    public void setSeekWidth(int seekWidth) {
        // setSeekWidth must be called before the first measure, because onMeasure then keeps this
        // width instead of taking the spec size.
        this.viewWidth = seekWidth;
    }

    public void setStartLeft(int startLeft) {
        this.startLeft2 = startLeft;
    }

    public void setStartPos(int startPos) {
        this.startPos2 = startPos;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount2 = totalCount;
    }

    public void setWindowLen(int windowLen) {
        this.windowLen2 = windowLen;
    }

    public void setWindowStart(int windowStart) {
        this.startLeft2 = windowStart - this.edgeWidth;
    }

    /**
     * Sizes are given in dp and converted once here. At 1 px per dp, edgeWidth is 30, the bar is
     * 70 high and the view defaults to 100 high.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.edgeWidth = dpToPx(context, 30);
        this.defaultHeight = dpToPx(context, 100);
        dpToPx(context, 4);
        this.frameThickness = dpToPx(context, 2);
        this.barHeight = dpToPx(context, 70);
        this.scissorWidth = dpToPx(context, 5);
        this.frameOffset = dpToPx(context, 1);
        // -1 marks start and length as unset, so the first draw derives them from startPos2 and
        // endPos2.
        this.startLeft2 = -1;
        this.windowLen2 = -1;
        this.accentPaint = new Paint();
        this.accentPaint.setColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        this.accentPaint.setAntiAlias(true);
        this.shadePaint = new Paint();
        this.shadePaint.setColor(Color.parseColor("#8A000000"));
        this.shadePaint.setAntiAlias(true);
        this.whitePaint = new Paint();
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setAntiAlias(true);
        this.frameDrawable = getResources().getDrawable(R.drawable.shape_frame_tracer);
        this.leftScissorDrawable = getResources().getDrawable(R.drawable.vc_scissor_left);
        this.rightScissorDrawable = getResources().getDrawable(R.drawable.vc_scissor_right);
    }

    // The pixels left over by the unit division are handed out one per unit over the last units.
    private int alignWindowEnd(int windowWidth2) {
        // The remainder is computed once, on the first call, from the track width and totalCount.
        if (this.windowRemainder2 == -1) {
            this.windowRemainder2 = getWindowActualLen() % this.totalCount2;
        }
        if (windowWidth2 % this.unitWidth == 0) {
            // This is the number of extra pixels up to the window end: start units plus width
            // units, minus totalCount, plus the remainder. With a 305 px track, 30 units (10 px
            // each, remainder 5), start unit 28 and width 20 px, it gives 28+2-30+5 = 5.
            int remainder = ((this.leftPixel / this.unitWidth) + (windowWidth2 / this.unitWidth)) - this.totalCount2;
            remainder += this.windowRemainder2;
            if (remainder > 0) {
                // If the start unit is at or before unit 25 (totalCount - remainder), the start
                // was not shifted, so the width takes all the extra pixels: a start at unit 10
                // with 200 px gives 205, ending at 305.
                if (this.leftPixel / this.unitWidth <= this.totalCount2 - this.windowRemainder2) {
                    return windowWidth2 + remainder;
                }
                // Otherwise the pixels already added to the start are subtracted. In the unit-28
                // example, 20+5-(28-25) = 22, and 283+22 ends exactly at 305.
                return (windowWidth2 + remainder) - ((this.leftPixel / this.unitWidth) - (this.totalCount2 - this.windowRemainder2));
            }
        }
        return windowWidth2;
    }

    /**
     * This shifts a unit-aligned start right by one pixel for each widened unit before it. With 30
     * units and remainder 5, start 280 (unit 28) gives 28-30+5 = 3, so it returns 283; starts at
     * unit 25 or earlier are unchanged.
     */
    private int alignWindowStart(int leftPixel) {
        if (this.windowRemainder2 == -1) {
            this.windowRemainder2 = getWindowActualLen() % this.totalCount2;
        }
        if (leftPixel % this.unitWidth == 0) {
            int newStart = (leftPixel / this.unitWidth) - this.totalCount2;
            newStart += this.windowRemainder2;
            if (newStart > 0) {
                return leftPixel + newStart;
            }
        }
        return leftPixel;
    }

    /**
     * Rounds down to a multiple of unitWidth using integer division. For example, 137 becomes 130
     * at 10 px per unit.
     */
    private int roundToUnit(int pixel) {
        return (pixel / this.unitWidth) * this.unitWidth;
    }

    /**
     * Moves the dragged handle by dx pixels. The raw values absorb every pixel, but the listener
     * is called only when the snapped value crosses a unit boundary.
     */
    private void applyTouchDelta(int touchArea2, int dx) {
        int windowStartTemp;
        // The init calls let a drag on a window that was never set up start from startPos2 and
        // endPos2. false keeps windowWidth2 as it was drawn.
        initWindowStart();
        initWindow(false);
        switch (touchArea2) {
            // Left handle: the start moves by dx and the length shrinks by the same dx, so the
            // right edge stays fixed.
            case 2:
                windowStartTemp = this.startLeft2 + dx;
                int windowLengthTemp = this.windowLen2 - dx;
                // The move is rejected unless the start stays above 0 and the length stays between
                // the minimum of 5 units and getMaxWindowLen.
                if (windowStartTemp > 0 && windowLengthTemp >= getMinSeekWidth() && windowLengthTemp <= getMaxWindowLen()) {
                    this.startLeft2 = windowStartTemp;
                    this.windowLen2 = windowLengthTemp;
                    // The start is rounded down and the width rounded up, so the window does not
                    // shrink from the end. For example, start 103 and length 97 give 100 and 100.
                    this.leftPixel = roundToUnit(this.startLeft2);
                    this.windowWidth2 = snapToUnit(this.windowLen2, false);
                    // Starts 95 to 103 at 10 px per unit snap to 90 and then 100, so only the step
                    // across 100 reports start unit 10.
                    if (this.lastLeftPixel != this.leftPixel) {
                            this.lastLeftPixel = this.leftPixel;
                            clampCurrentPosition();
                            invalidate();
                        if (rangeChangeListener != null) {
                            if (reversed) {
                                rangeChangeListener.onRangeChanged(3, totalCount2 - (leftPixel / unitWidth));
                            } else {
                                rangeChangeListener.onRangeChanged(2, leftPixel / unitWidth);
                            }
                        }
                    }
                    return;
                }
                return;
            // Right handle: only the length changes, and the start stays put.
            case 3:
                // In this case windowStartTemp holds the new length, and dx is reused for the
                // absolute pixel of the new right edge.
                windowStartTemp = this.windowLen2 + dx;
                dx = this.leftPixel + windowStartTemp + this.leftBlankWidth2;
                // The right edge may not pass the last unit boundary. With an 345 px view, 20 px
                // blanks on each side and remainder 5, the limit is 320, which is the left blank
                // plus 30 units of 10.
                if (windowStartTemp < getMinSeekWidth() || windowStartTemp > getMaxWindowLen() || dx > (this.viewWidth - this.rightBlankWidth2) - this.windowRemainder2) {
                    return;
                }
                this.windowLen2 = windowStartTemp;
                // The width is rounded down here, unlike the left-handle case; the reported end
                // unit is (leftPixel + windowWidth2) / unitWidth.
                this.windowWidth2 = roundToUnit(this.windowLen2);
                if (this.lastWindowWidth2 != this.windowWidth2) {
                    this.lastWindowWidth2 = this.windowWidth2;
                    clampCurrentPosition();
                    invalidate();
                    if (rangeChangeListener != null) {
                        if (reversed) {
                            rangeChangeListener.onRangeChanged(2, totalCount2 - ((leftPixel + windowWidth2) / unitWidth));
                        } else {
                            rangeChangeListener.onRangeChanged(3, (leftPixel + windowWidth2) / unitWidth);
                        }
                    }
                }
                return;
            case 4:
                windowStartTemp = this.touchPosition2 != 0 ? this.touchPosition2 : this.currentPosition2 * this.unitWidth;
                if (windowStartTemp + dx >= this.startPos2 * this.unitWidth && windowStartTemp + dx <= this.endPos2 * this.unitWidth) {
                    this.touchPosition2 = windowStartTemp + dx;
                    int snappedPosition = roundToUnit(this.touchPosition2);
                    if (snappedPosition != lastReportedPosition) {
                        lastReportedPosition = snappedPosition;
                        if (rangeChangeListener != null) {
                            rangeChangeListener.onRangeChanged(4, snappedPosition / unitWidth);
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Keeps the marker inside the snapped window in unit terms. With the window at units 10 to 25,
     * a position of 8 becomes 10 and 30 becomes 25.
     */
    private void clampCurrentPosition() {
        int min;
        int max;
        if (reversed) {
            min = leftPixel / unitWidth;
            max = (leftPixel + windowWidth2) / unitWidth;
        } else {
            min = leftPixel / unitWidth;
            max = (leftPixel + windowWidth2) / unitWidth;
        }
        if (currentPosition2 < min) {
            this.currentPosition2 = min;
        } else if (currentPosition2 > max) {
            this.currentPosition2 = max;
        }
    }

    private int lastReportedPosition;
    /**
     * lastLeftPixel is the snapped start at the last left-handle report; it starts at 0.
     */
    private int lastLeftPixel;

    /**
     * Runs only while startLeft2 is -1. With startPos2 of 0 it leaves the sentinel in place, so
     * leftPixel stays 0 and the window starts at the track's left edge.
     */
    private void initWindowStart() {
        if (this.startLeft2 == -1) {
            if (this.startPos2 != 0) {
                this.startLeft2 = this.startPos2 * this.unitWidth;
                // The snapped start also becomes the drag-end baseline, so the first ACTION_UP
                // does not report a change the user did not make.
                this.leftPixel = roundToUnit(this.startLeft2);
                lastStartPixel = leftPixel;
            } else {
                this.startPos2 = 0;
            }
        }
    }

    /**
     * Runs only while windowLen2 is -1. If endPos2 is set, the length covers endPos2 - startPos2
     * units: 3 to 13 at 10 px per unit gives 100 px; otherwise it uses the 5-unit minimum.
     */
    private void initWindow(boolean initWindowWidth) {
        if (this.windowLen2 == -1) {
            if (this.endPos2 != 0) {
                this.windowLen2 = this.unitWidth * (this.endPos2 - this.startPos2);
            } else {
                this.windowLen2 = getMinSeekWidth();
            }
            if (initWindowWidth) {
                this.windowWidth2 = roundToUnit(this.windowLen2);
            }
            // The starting width becomes the drag-end baseline, like lastStartPixel.
            this.lastWindowPixel = this.windowWidth2;
        }
    }

    private void drawShadeRects(Canvas canvas1) {
        // Both rectangles are built from the aligned edges that the handles use, so the shading
        // meets the handle bars exactly.
        int leftRemainingWidth = alignWindowStart(this.leftPixel);
        int rightRemainingWidth = alignWindowEnd(this.windowWidth2);
        // The left shade runs from the left blank to the window start plus the bar thickness, and
        // so also covers the left handle bar.
        if (this.leftRect == null) {
            this.leftRect = new RectF(
                    (float) this.leftBlankWidth2,
                    (float) this.frameThickness,
                    (float) (this.leftBlankWidth2 + leftRemainingWidth + this.frameThickness),
                    (float) (this.frameThickness + this.barHeight));
        } else {
            this.leftRect.set(
                    (float) this.leftBlankWidth2,
                    (float) this.frameThickness,
                    (float) (this.leftBlankWidth2 + leftRemainingWidth + this.frameThickness),
                    (float) (this.frameThickness + this.barHeight));
        }
        if (this.rightRect == null) {
            // The right shade runs from the aligned window end to the right blank.
            this.rightRect = new RectF(
                    (float) (leftRemainingWidth + rightRemainingWidth + this.leftBlankWidth2),
                    (float) this.frameThickness,
                    (float) (this.viewWidth - this.rightBlankWidth2),
                    (float) (this.frameThickness + this.barHeight));
        } else {
            this.rightRect.set(
                    (float) (leftRemainingWidth + rightRemainingWidth + this.leftBlankWidth2),
                    (float) this.frameThickness,
                    (float) (this.viewWidth - this.rightBlankWidth2),
                    (float) (this.frameThickness + this.barHeight));
        }
        // A radius of 0 gives square corners.
        canvas1.drawRoundRect(this.leftRect, 0.0f, 0.0f, this.shadePaint);
        canvas1.drawRoundRect(this.rightRect, 0.0f, 0.0f, this.shadePaint);
    }

    /**
     * Draws a white bar frameThickness wide over the full bar height plus both frames, with the
     * scissor icon below it and aligned to the bar's left.
     */
    private void drawLeftHandle(Canvas canvas) {
        int leftRemainingWidth = alignWindowStart(leftPixel);
        int start = leftBlankWidth2 + leftRemainingWidth;
        canvas.drawRect((float) start, 0.0f, (float) (start + frameThickness), (float) (frameThickness * 2 + barHeight), whitePaint);
        // The icon is edgeWidth - 2*frameThickness wide and runs from the bottom of the bar to
        // barHeight + edgeWidth.
        leftScissorDrawable.setBounds(start, frameThickness * 2 + barHeight, start + edgeWidth - (frameThickness * 2), barHeight + this.edgeWidth);
        leftScissorDrawable.draw(canvas);
    }

    /**
     * This mirrors the left handle: the bar ends at the aligned window end.
     */
    private void drawRightHandle(Canvas canvas) {
        int leftRemainingWidth = alignWindowStart(leftPixel);
        int rightRemainingWidth = alignWindowEnd(windowWidth2);
        int end = (leftBlankWidth2 + leftRemainingWidth) + rightRemainingWidth;
        canvas.drawRect((float) (end - frameThickness), 0.0f, (float) end, (float) ((frameThickness * 2) + barHeight), this.whitePaint);
        // The left bound works out to end - edgeWidth + 2*frameThickness, so the icon is the same
        // width as the left one and is flush with the window end.
        rightScissorDrawable.setBounds((end - frameThickness - this.edgeWidth) + (frameThickness * 3), (frameThickness * 2) + barHeight, end, this.edgeWidth + barHeight);
        rightScissorDrawable.draw(canvas);
    }

    /**
     * The marker is scissorWidth wide and is offset by frameOffset from the aligned pixel of the
     * current unit.
     */
    private void drawFrameTracer(Canvas canvas) {
        if (this.reversed) {
            int limit = alignWindowStart(this.leftPixel) + alignWindowEnd(this.windowWidth2);
            if (this.currentPosition2 != 0) {
                limit = alignWindowEnd(unitWidth * this.currentPosition2);
            }
            int start = (this.leftBlankWidth2 + limit) - this.frameThickness;
            this.frameDrawable.setBounds((this.frameOffset + start) - this.scissorWidth, 0, this.frameOffset + start, this.barHeight + (this.frameThickness * 2));
        } else {
            // Position 0 uses the window start. Otherwise, at 10 px per unit, position 12 is pixel
            // 120, and with a 20 px left blank and 1 px offset the marker starts at 141.
            int limit2 = currentPosition2 == 0 ? leftPixel : currentPosition2 * unitWidth;
            int start2 = alignWindowStart(limit2) + leftBlankWidth2;
            this.frameDrawable.setBounds(this.frameOffset + start2, 0, (this.frameOffset + start2) + this.scissorWidth, this.barHeight + (this.frameThickness * 2));
        }
        this.frameDrawable.draw(canvas);
    }

    // 3 = right handle, 2 = left handle, 1 = elsewhere
    private int getTouchArea(float x, float y) {
        // Hit zones reach past each handle: the left zone runs from start - 2*scissorWidth to
        // start + edgeWidth + scissorWidth. y is not used.
        int start = alignWindowStart(this.leftPixel) + this.leftBlankWidth2;
        int limit = alignWindowEnd(this.windowWidth2) + start;
        // The right zone is tested first, so when a narrow window makes the zones overlap, the
        // touch goes to the right handle.
        if (x >= ((float) ((limit - this.edgeWidth) - this.scissorWidth)) && x <= ((float) (limit + (this.scissorWidth * 2)))) {
            return 3;
        }
        if (x < ((float) ((start - (this.scissorWidth * 2)))) || x > ((float) ((start + this.edgeWidth) + this.scissorWidth))) {
            return 1;
        }
        return 2;
    }

    /**
     * Snaps to a multiple of unitWidth, rounding down or up. At 10 px per unit, 95 gives 90 when
     * rounding down and 100 when rounding up.
     */
    private int snapToUnit(int pixel, boolean floor) {
        if (floor) {
            return unitWidth * MathUtils.INSTANCE.floorDiv(pixel, unitWidth);
        }
        return unitWidth * MathUtils.INSTANCE.ceilDiv(pixel, unitWidth);
    }

    /**
     * Unit type 1 is dp. The result is truncated, so 30 dp at a density of 2.75 gives 82 px.
     */
    private int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return Float.valueOf(TypedValue.applyDimension(1, (float) dp, r.getDisplayMetrics())).intValue();
    }

    /**
     * EXACTLY returns the spec size and AT_MOST caps the default at the spec size; otherwise the
     * default is used unchanged.
     */
    protected int computeSize(int defaultSize, int measureSpec) {
        int size = defaultSize;
        int specSize = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(size, specSize) : size;
    }
}
