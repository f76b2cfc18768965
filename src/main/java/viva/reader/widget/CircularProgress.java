/*
 * Draws a 270-degree arc that turns 10 degrees every 30 ms while spinning; onDraw drives the
 * animation itself by posting the next delayed redraw.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形加载进度: 一段圆弧在 startSpinning 与 stopSpinning 之间转动
 */
public class CircularProgress extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private boolean isSpinning = false;
	private float mAngle = 0;

	public CircularProgress(Context context) {
		super(context);
		init();
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#E94F4F"));
		// The stroke is 4 dp, converted to pixels with the screen density.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void startSpinning() {
		isSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		isSpinning = false;
		// Resetting the angle makes the next spin start from 0 degrees.
		mAngle = 0;
		invalidate();
	}

	public boolean isSpinning() {
		return isSpinning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mPaint.getStrokeWidth();
		// The oval is inset by padding plus the stroke width so the thick arc is not clipped at
		// the view's edges.
		mOval.set(getPaddingLeft() + stroke, getPaddingTop() + stroke, getWidth() - getPaddingRight() - stroke,
				getHeight() - getPaddingBottom() - stroke);
		canvas.drawArc(mOval, mAngle, 270, false, mPaint);
		// The loop stops by itself once spinning ends or the view is hidden; 36 frames of 30 ms,
		// about 1.1 s plus draw time, make one full turn.
		if (isSpinning && getVisibility() == View.VISIBLE) {
			mAngle = (mAngle + 10) % 360;
			postInvalidateDelayed(30);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag on detach stops onDraw from posting further frames.
		isSpinning = false;
		super.onDetachedFromWindow();
	}
}
