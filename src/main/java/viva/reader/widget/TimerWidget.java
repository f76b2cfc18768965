/*
 * Draws a clock face bitmap centred horizontally, with a fixed line pointing up from the centre
 * and a second line rotated 30 degrees per hour of mCurrentTime. setTime picks a target hour and
 * starts a background thread. That thread steps mCurrentTime by one every 10 ms toward the target
 * and posts a message to a Handler, which calls invalidate on the thread that created the view.
 * mCurrentTime carries over between setTime calls, so each animation starts from where the
 * previous one stopped.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import viva.jcwb.R;
import viva.reader.util.DateUtil;

public class TimerWidget extends View implements Runnable {
	private int mLineColor;
	private float mDegress = 30;
	private Paint mPaint;
	private int mRadius;
	private Bitmap mbg;

	private int mCurrentTime = 0;
	private int mTempTime;

	private final int MSG_INVALIDATE = 1002;
	private int mOffsetIndex = 0;
	private boolean isThreadCanRun;

	private int mLineStopY;

	private int mbgWidth;

	private boolean isPosiDirection = true;

	private Handler mHandler;
	public TimerWidget(Context context) {
		super(context);
		init(context, null);
	}

	public TimerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TimerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SlideTimer);
		// Index 0 of the SlideTimer styleable gives the line colour. It defaults to opaque black
		// when the attribute is not set.
		mLineColor = ta.getColor(0, 0xFF000000);
		mbg = BitmapFactory.decodeResource(getResources(), R.drawable.clock_bg);
		// Three dp are converted to pixels; at a density of 2 this is 6 px. Both lines run from
		// the face centre up to this y, near the top of the bitmap.
		mLineStopY = (int) (3 * getResources().getDisplayMetrics().density);

		mbgWidth = mbg.getWidth();
		mRadius = mbg.getWidth() / 2;
		mPaint = new Paint();

		mPaint.setAntiAlias(true);
		mPaint.setColor(mLineColor);
		mPaint.setStrokeWidth(2f);
		mPaint.setStyle(Paint.Style.STROKE);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_INVALIDATE) {

					invalidate();
				}
				super.handleMessage(msg);
			}
		};
		ta.recycle();
	}

	public void setTime(long time) {

		// A time more than a day away resets the hand to 0 and targets 24, which gives a full
		// sweep. Otherwise the target is the hour DateUtil extracts.
		if (DateUtil.isOverOneDay(time)) {
			mCurrentTime = 0;
			mTempTime = 24;
		} else {
			mTempTime = DateUtil.getHourTime(time);
		}

		mOffsetIndex = mTempTime - mCurrentTime;
		// The sign of the offset picks the counting direction. From 5 to a target of 2, the offset
		// is -3, so the thread counts 5, 4, 3, 2.
		isPosiDirection = (mOffsetIndex >= 0) ? true : false;

		isThreadCanRun = true;
		Thread post = new Thread(this);
		post.start();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Shifting right by one halves the spare width to centre the bitmap. A 300 px view with a
		// 200 px bitmap gives an offset of 50.
		int offsetX = (getWidth() - mbgWidth) >> 1;
		canvas.drawBitmap(mbg, offsetX, 0, mPaint);

		canvas.drawLine(offsetX + mRadius, mRadius, offsetX + mRadius, mLineStopY, mPaint);

		canvas.save();
		// The rotation is 30 degrees per unit, so 12 is a full turn back to the top and 24 is two
		// full turns.
		canvas.rotate(mDegress * mCurrentTime, offsetX + mRadius, mRadius);
		canvas.drawLine(offsetX + mRadius, mRadius, offsetX + mRadius, mLineStopY, mPaint);
		canvas.restore();

	}

	@Override
	public void run() {
		while (isThreadCanRun) {

			try {
				Thread.sleep(10);

				if (isPosiDirection) {
					// The target check happens before each step, so the loop exits as soon as the
					// hand reaches the target. Going from 0 to 3 takes three steps and three
					// redraw messages.
					if (mCurrentTime >= mTempTime) {
						isThreadCanRun = false;
						return;
					}
				} else {
					if (mCurrentTime <= mTempTime) {
						isThreadCanRun = false;
						return;
					}
				}

				if (isPosiDirection) {
					// The hand is reset to 0 only if it has passed 24 or dropped below 0.
					if (mCurrentTime > 24) {
						mCurrentTime = 0;
						isThreadCanRun = false;
						return;
					}
				} else {
					if (mCurrentTime < 0) {
						mCurrentTime = 0;
						isThreadCanRun = false;
						return;
					}
				}
				mCurrentTime += isPosiDirection ? 1 : -1;
				// The message is delivered on the Handler's thread, which is where invalidate
				// runs.
				mHandler.sendEmptyMessage(MSG_INVALIDATE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}
}
