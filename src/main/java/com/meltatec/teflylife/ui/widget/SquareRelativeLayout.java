/*
 * RelativeLayout that always lays out as a square. ratioMode picks the side from the parent's
 * offered sizes: width, height, the larger, or the smaller by default. The chosen side is then
 * passed to the parent class as an exact spec for both dimensions.
 */
package com.meltatec.teflylife.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.meltatec.teflylife.StyleableAttrs;

public class SquareRelativeLayout extends RelativeLayout {

    private static final int MODE_WIDTH = 1;
    private static final int MODE_HEIGHT = 2;
    private static final int MODE_MAX = 3;
    private static final int MODE_MIN = 4;

    /**
     * Read from attribute index 0; 1 width, 2 height, 3 larger, 4 smaller, and any other value
     * behaves as 4.
     */
    private int ratioMode = MODE_MIN;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.SquareRelativeLayout);
        ratioMode = typedArray.getInt(0, MODE_MIN);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an
        // unbounded dimension counts as 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        // Example with 400 wide by 300 high: width mode gives 400, height mode 300, larger 400,
        // smaller 300.
        switch (ratioMode) {
            case MODE_HEIGHT:
                childWidthSize = childHeightSize;
                break;
            case MODE_MAX:
                childWidthSize = Math.max(childHeightSize, childWidthSize);
                break;
            case MODE_WIDTH:
                // already defined
                break;
            case MODE_MIN:
            default:
                childWidthSize = Math.min(childHeightSize, childWidthSize);
                break;
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Using one EXACTLY spec for both dimensions forces the square; super.onMeasure then
        // measures the children and sets the final size.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
