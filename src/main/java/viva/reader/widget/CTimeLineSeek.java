/*
 * Draws a vertical 24-row hour scale beside a line and lets the user pick a row by touch. onDraw
 * stacks the rows by translating the canvas after each one, and gives the selected row one and a
 * half times the height of the others. dispatchTouchEvent maps the touch y to a row using equal
 * row heights. mChoose is shared by drawing, touch handling and setmChoose; touches update it and
 * redraw, and lifting the finger also reports the row to a registered listener.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import viva.jcwb.R;
import viva.reader.util.Log;

public class CTimeLineSeek extends View {
	/**
	 * Row labels by index. Rows 0 and 23 are blank and show s1 or s24 only when selected, so a row
	 * i from 1 to 22 reads i + 1.
	 */
	public static String[] mtime = new String[] { "", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "" };

	private String s1, s24;

	/**
	 * Index of the selected row in mtime; init sets it to 0 during construction.
	 */
	private int mChoose = -1;
	private Paint paint = new Paint();
	private Resources mRes;

	private TextPaint mChoosePaint = new TextPaint();
	private OnTouchingTimeChangedListener onTouchingLetterChangedListener;
	private Rect rectText = new Rect();
	private Bitmap mArraw;
	private Paint mLinePaint;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private int mSelectBackground;
	/**
	 * x position of the scale line, recomputed on every draw from the width and textRightPadding.
	 */
	private float mLineX;
	private float smallTextSize, bigTextSize;
	private int BigTextColor;
	private int smallTextColor;
	private int textRightPadding;

	public CTimeLineSeek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CTimeLineSeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CTimeLineSeek(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		mRes = context.getResources();
		smallTextSize = mRes
				.getDimensionPixelSize(R.dimen.timeline_normal_textsize);
		bigTextSize = mRes.getDimensionPixelSize(R.dimen.timeline_big_textsize);
		mChoosePaint.setColor(mRes.getColor(R.color.day_002));
		mChoosePaint.setTextSize(bigTextSize);
		mChoosePaint.setAntiAlias(true);
		mChoosePaint.setFakeBoldText(true);
		paint.setTextSize(smallTextSize);
		paint.setFakeBoldText(false);
		paint.setAntiAlias(true);
		mArraw = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.timeline_seeker);

		mBitmapWidth = mArraw.getWidth();
		mBitmapHeight = mArraw.getHeight();
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(1);
		textRightPadding = mRes
				.getDimensionPixelSize(R.dimen.timeline_textRight_padding);
		s1 = mRes.getText(R.string.homepage_hour_1).toString();
		s24 = mRes.getText(R.string.homepage_hour_24).toString();
		mChoose = 0;
	}

	/**
	 * When overOneDay is false, a positive n selects row n - 1, whose label is n, so setmChoose(5,
	 * false) selects row 4, labelled "5"; zero or less is kept as given. When overOneDay is true,
	 * the last row, 23, is selected.
	 */
	public void setmChoose(int mChoose, boolean overOneDay) {
		if (!overOneDay) {
			if (mChoose > 0) {
				mChoose = mChoose - 1;
			} else if (mChoose >= 24) {
				mChoose = 23;
			}
		} else {
			mChoose = 23;
		}
		this.mChoose = mChoose;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Equal row height, used only when no row is selected (mChoose below 0).
		float singleHeight = height / (float) mtime.length;
		// the selected row is 1.5 rows tall, so the rows share half a row less
		float cosingleHeight = height / (mtime.length + 0.5f);
		mLineX = width - textRightPadding - 10;
		canvas.drawLine(mLineX, 0, mLineX, height, mLinePaint);
		canvas.drawLine(mLineX - 8, 0, mLineX + 8, 0, mLinePaint);
		canvas.drawLine(mLineX - 8, height - 1, mLineX + 8, height - 1,
				mLinePaint);
		// Example with height 490: cosingleHeight is 20, so the 23 plain rows take 460 and the
		// selected row takes 30, filling the height exactly.
		float tempY = mChoose >= 0 ? cosingleHeight : singleHeight;
		for (int i = 0; i < mtime.length; i++) {
			if (i == mChoose) {
				float checkTempY = 1.5f * tempY;
				paint.setColor(mRes.getColor(R.color.day_100));
				// The canvas has already been translated past all earlier rows, so (0,0) is the
				// top of this row and the highlight covers only this row.
				canvas.drawRect(0, 0, getWidth(), checkTempY, paint);
				String temptext = mtime[i];
				if (mChoose == 0) {
					temptext = s1;
				} else if (mChoose == mtime.length - 1) {
					temptext = s24;
				}
				mChoosePaint.getTextBounds(temptext, 0, temptext.length(),
						rectText);
				float xPos = 10;
				// Placing the baseline at half of the row height plus the text height centres the
				// label vertically.
				float yPos = (checkTempY + (float) rectText.height()) / 2;
				canvas.drawText(temptext, xPos, yPos, mChoosePaint);
				canvas.drawBitmap(mArraw, mLineX - (mBitmapWidth / 2), (checkTempY - mBitmapHeight) / 2,
						paint);
				canvas.translate(0, checkTempY);
			} else {
				paint.setColor(mRes.getColor(R.color.day_009));
				Rect rectText = new Rect();
				paint.getTextBounds(mtime[i], 0, mtime[i].length(), rectText);
				// Plain labels are right-aligned to end 10 px left of the line.
				float xPos = mLineX - paint.measureText(mtime[i]) - 10;
				float yPos = (tempY + (float) rectText.height()) / 2;
				canvas.drawText(mtime[i], xPos, yPos, paint);
				canvas.translate(0, tempY);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = mChoose;
		final OnTouchingTimeChangedListener listener = onTouchingLetterChangedListener;
		// This ignores the taller selected row: with height 480 and y 100, c is 5. A y at or below
		// the bottom gives 24 or more, and one far enough above the top gives a negative value;
		// the range checks below drop both.
		final int c = (int) (y / getHeight() * mtime.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (oldChoose != c) {
				if (c >= 0 && c < mtime.length) {
					mChoose = c;
					invalidate();
				}
			}

			break;
		// Lifting the finger commits c only when a listener is registered, and passes the mtime
		// label and index, so rows 0 and 23 pass a blank label rather than s1 or s24. The view
		// redraws either way.
		case MotionEvent.ACTION_UP:
			Log.d("Seek", "oldChoose ==" + oldChoose + "  c===" + c
					+ "listener===" + (listener == null));
			if (c >= 0 && c < mtime.length) {
				if (listener != null) {
					mChoose = c;
					listener.onTouchingTimeChanged(mtime[c], c);
				}
			}
			invalidate();
			break;

		// Moves and other actions track the finger like ACTION_DOWN, without notifying the
		// listener.
		default:
			if (oldChoose != c) {
				if (c >= 0 && c < mtime.length) {
					mChoose = c;
					invalidate();
				}
			}
			break;
		}
		// Returning true consumes every event, including those outside the row range.
		return true;
	}

	public void setOnTouchingTimeChangedListener(
			OnTouchingTimeChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 向外公开的接口
	 */
	public interface OnTouchingTimeChangedListener {
		/**
		 * Called on ACTION_UP with the touched row's mtime label and its index.
		 */
		public void onTouchingTimeChanged(String s, int chooseMonth);

	}

}
