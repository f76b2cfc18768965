/*
 * Draws a row of mCount dots, the one at mSelected red and the rest grey, centred in the view; the
 * radius of 3 dp and the gap of 6 dp are fixed in pixels at construction.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图的页码圆点: setCount 设置总页数, setSelected 设置当前页
 */
public class CountView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mSelected;
	private final float mRadius;
	private final float mSpace;

	public CountView(Context context) {
		this(context, null);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mSpace = 6 * density;
	}

	public void setCount(int count) {
		mCount = count;
		// A selection beyond the new count falls back to the first dot.
		if (mSelected >= count) {
			mSelected = 0;
		}
		// The layout is requested again because the measured width depends on the count.
		requestLayout();
		invalidate();
	}

	public int getCount() {
		return mCount;
	}

	public void setSelected(int selected) {
		mSelected = selected;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is count diameters plus count-1 gaps plus padding, plus one pixel; 3 dots at
		// density 2 give 36 + 24 + 1 = 61 px, which resolveSize may cut down to the parent's
		// limit.
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpace) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpace;
		// The first centre sits half the leftover width in, plus one radius, so the row stays
		// centred when the view is wider than it measured.
		float x = (getWidth() - total) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			// No bounds check on mSelected: a value such as -1 or one past the last dot leaves
			// every dot grey.
			mPaint.setColor(i == mSelected ? Color.parseColor("#E94F4F") : Color.parseColor("#CCCCCC"));
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mSpace;
		}
	}
}
