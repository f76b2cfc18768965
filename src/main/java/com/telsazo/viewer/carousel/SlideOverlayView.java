/*
 * Draws a row of page-indicator dots, one per page, with the current page in the selected color.
 * Attributes set visibility, colors and a control position. setSize and setPageNum must be called
 * before init, which centers the row inside the overlay size. setSelected then redraws with a new
 * current page, and onDraw uses only the margins that init computed.
 */
package com.telsazo.viewer.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.telsazo.utils.Size;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.makeaction.tag.TagUtils;

public class SlideOverlayView extends View {
    private static final String TAG = "SlideOverlayView";

    /**
     * Dot diameter in pixels; dot centers are two diameters apart, which leaves a gap of one
     * diameter between dots.
     */
    public static final int DotDiameter = 8;

    private boolean mShowPageControl;
    private int mPageControlSelectedColor;
    private int mPageControlDeselectedColor;
    private float mPageControlX;
    private float mPageControlY;
    private int mPageNum;
    private Size mOverlaySize;
    private Paint mSelectedPaint;
    private Paint mDeSelectedPaint;
    private int mMarginLeft;
    private int mMarginTop;
    private int mCurrentSelectedPos;

    public SlideOverlayView(Context context) {
        super(context);

        mShowPageControl = true;
        mPageControlSelectedColor = 0;
        mPageControlDeselectedColor = 0;

        mPageControlX = 0;
        mPageControlY = 0;
        mPageNum = 0;

        mSelectedPaint = new Paint();
        mDeSelectedPaint = new Paint();

        // Default colors, kept whenever a color attribute fails to parse.
        mSelectedPaint.setColor(Color.RED);
        mDeSelectedPaint.setColor(Color.BLUE);

        mMarginLeft = 0;
        mMarginTop = 0;
    }

    /**
     * Unknown attribute names are ignored. An invalid color shows an error dialog and leaves that
     * paint unchanged. pageControlY is stored 14 higher than given, so "100" yields 114.
     */
    public void addAttribute(String attribute, String value) {
        if (attribute.equalsIgnoreCase("showPageControl")) {
            mShowPageControl = TagUtils.getBooleanTag(attribute, value);
        } else if (attribute.equalsIgnoreCase("pageControlSelectedColor")) {
            try {
                mSelectedPaint.setColor(Color.parseColor(TagUtils.getColorTag(attribute, value)));
            } catch (Exception ex) {
                DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, -1, attribute, value);
            }
        } else if (attribute.equalsIgnoreCase("pageControlDeselectedColor")) {
            try {
                mDeSelectedPaint.setColor(Color.parseColor(TagUtils.getColorTag(attribute, value)));
            } catch (Exception ex) {
                DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, -1, attribute, value);
            }
        } else if (attribute.equalsIgnoreCase("pageControlX")) {
            mPageControlX = TagUtils.getFloatTag(attribute, value);
        } else if (attribute.equalsIgnoreCase("pageControlY")) {
            mPageControlY = TagUtils.getFloatTag(attribute, value) + 14.0f;
        }
    }

    public Size getSize() {
        return mOverlaySize;
    }

    public void setSize(Size overlaySize) {
        mOverlaySize = overlaySize;
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    public float getPageControlX() {
        return mPageControlX;
    }

    public float getPageControlY() {
        return mPageControlY;
    }

    /**
     * Row width is n dots plus n - 1 gaps of one diameter: 5 pages give 40 + 32 = 72, and a 200 by
     * 20 overlay then gives a left margin of 64 and a top margin of 6. Margins are clamped to 0
     * when the row or a dot is larger than the overlay. mOverlaySize must be set first, or this
     * throws.
     */
    public void init() {
        int realWidth = mPageNum * DotDiameter + (mPageNum - 1) * DotDiameter;

        mMarginLeft = (mOverlaySize.Width - realWidth) / 2;
        if (mMarginLeft < 0) {
            mMarginLeft = 0;
        }

        mMarginTop = (mOverlaySize.Height - DotDiameter) / 2;
        if (mMarginTop < 0) {
            mMarginTop = 0;
        }
    }

    /**
     * invalidate schedules onDraw so the highlight moves; a position outside 0 to pageNum - 1
     * highlights no dot.
     */
    public void setSelected(int pos) {
        mCurrentSelectedPos = pos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when showPageControl is false or there are no pages. The first dot's
        // center sits at the left margin, and the radius is 4 because 8 / 2 uses integer division.
        for (int i = 0; mShowPageControl && i < mPageNum; i++) {
            int cx = mMarginLeft + ((2 * DotDiameter) * i);

            canvas.save();

            float radian = DotDiameter / 2;

            if (mCurrentSelectedPos == i) {
                canvas.drawCircle(cx, mMarginTop + (DotDiameter / 2), radian, mSelectedPaint);
            } else {
                canvas.drawCircle(cx, mMarginTop + (DotDiameter / 2), radian, mDeSelectedPaint);
            }

            Log.e(TAG, "KDS3393_OnDraw cx = " + cx + " mMarginTop = " + mMarginTop + " radian = " + radian);

            canvas.restore();
        }

        super.onDraw(canvas);
    }
}
