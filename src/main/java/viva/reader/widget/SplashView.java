/*
 * Plays a timed, full-screen splash animation of many steps by drawing decoded bitmaps onto the
 * canvas, one scene per step. start() resets the clock and triggers a draw. Each onDraw picks the
 * current step and turns elapsed time into a 0–1 progress ratio. It then draws that step's wipes,
 * scales and fades, records the elapsed time and invalidates itself to request the next frame.
 * nextStep() advances the shared step counter and sets the new step's duration once the previous
 * step's time runs out, and it ends the loop after step 15. Detaching from the window clears the
 * running flag, so no more frames are requested.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class SplashView extends View {

	public static final String TAG = SplashView.class.getName();

	/**
	 * Scratch rectangle used as the draw destination in step 4 and re-set by drawBitmapText, so
	 * its contents only hold until the next such call.
	 */
	private RectF mBitmapRect;

	/**
	 * Wall-clock time in milliseconds when the current step began; stepNow is measured from it.
	 */
	private long stepStart;

	/**
	 * Milliseconds elapsed in the current step as of the previous frame; onDraw compares it with
	 * stepDuration before drawing and refreshes it afterwards.
	 */
	private long stepNow;

	/**
	 * Index of the scene onDraw renders; it runs from 0 to 15 while playing, and any later value
	 * falls to the default case, which draws nothing.
	 */
	private int step;

	/**
	 * Resource ids decoded into mBitmap by initView; as declared the array is empty.
	 */
	private int[] mIds = new int[0];

	/**
	 * Resource ids decoded into mBitmapText; also empty as declared, while the steps read indices
	 * 0 to 10.
	 */
	private int[] mTextIds = new int[0];

	private Bitmap[] mBitmap;

	private Bitmap[] mBitmapText;

	private static final int mColor0 = 0xff333333;

	/**
	 * Only the RGB channels of this constant and of mColor7 reach drawAlphaColor, which supplies
	 * its own alpha, so their zero alpha byte does not make the fill transparent.
	 */
	private static final int mColor1 = 0x000d0d0d;

	private static final int mColor3 = 0xffff4d2f;

	private static final int mColor4 = 0xffffb228;

	private static final int mColor5 = 0xff005383;

	private static final int mColor6 = 0xff0fb091;

	private static final int mColor7 = 0x00ffffff;

	/**
	 * One paint shared by every bitmap draw; onDraw resets its alpha to 255 each frame because
	 * step 4 lowers it.
	 */
	private Paint mPaint;

	private Interpolator mInterpolator;

	private Interpolator mAccInterpolator;

	private Interpolator mDecInterpolator;

	/**
	 * Wobble curve returning 1.01 + 0.01·sin(4πx): two full oscillations between 1.00 and 1.02
	 * over the input range, used as a scale close to 1.
	 */
	private Interpolator mSinInterpolator;

	/**
	 * Length of the current step in ms; the initial 1400 covers step 0 on the first run, because
	 * nextStep increments before it picks a duration.
	 */
	private long stepDuration = 1400;

	private Matrix matrix;

	/**
	 * True while frames are being requested; onDraw only invalidates itself while it is set.
	 */
	private boolean mRun;

	/**
	 * Multiplier that nextStep applies to every step duration; a value of 1 keeps the listed
	 * times.
	 */
	private static final long DURATION_STEP_SPEED = 1;

	Path mPath;

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SplashView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Builds the drawing objects and decodes every listed resource up front, so onDraw only draws;
	 * with empty id arrays both bitmap arrays come out empty and onDraw returns at once.
	 */
	private void initView(Context ctx) {
		matrix = new Matrix();
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);
		mBitmapRect = new RectF();
		mBitmap = new Bitmap[mIds.length];
		mBitmapText = new Bitmap[mTextIds.length];
		for (int i = 0; i < mBitmap.length; i++) {
			mBitmap[i] = BitmapFactory.decodeResource(ctx.getResources(),
					mIds[i]);
		}
		for (int i = 0; i < mBitmapText.length; i++) {
			mBitmapText[i] = BitmapFactory.decodeResource(ctx.getResources(),
					mTextIds[i]);
		}

		// The interpolators are created once and reused every frame; the linear one passes
		// progress through unchanged.
		mAccInterpolator = new AccelerateInterpolator();
		mDecInterpolator = new DecelerateInterpolator();
		mSinInterpolator = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return (float) (1.01f + 0.01f * Math.sin(input * Math.PI * 4));
			}
		};
		mInterpolator = new LinearInterpolator();
	}

	/**
	 * Restarts from step 0 only when not already running, so repeated calls do not rewind a
	 * playing animation; the invalidate triggers the first onDraw, which keeps the loop going.
	 */
	public void start() {
		if (mRun == false) {
			mRun = true;
			stepNow = 0;
			stepStart = System.currentTimeMillis();
			step = 0;
			invalidate();
		}
	}

	/**
	 * Clearing the flag lets the current frame finish but stops onDraw from requesting another.
	 */
	private void stop() {
		mRun = false;
	}

	// Advances the animation to the next phase and sets that phase's duration.
	private void nextStep() {
		// Increments first, so the switch sees the step being entered; restarting the clock makes
		// the new step's ratio begin at 0.
		step++;
		stepNow = 0;
		stepStart = System.currentTimeMillis();
		// Past the last scene the loop stops after this frame: step 16 hits the default case in
		// onDraw, and no further invalidate is issued.
		if (step > 15) {
			mRun = false;
		}
		matrix.reset();
		switch (step) {
		case 0:
			stepDuration = 1400;
			break;
		case 1:
			stepDuration = 300;
			break;
		case 2:
			stepDuration = 300;
			break;
		case 3:
			stepDuration = 300;
			break;
		case 4:
			stepDuration = 2400;
			break;
		case 5:
			stepDuration = 800;
			break;
		case 6:
			stepDuration = 1300;
			break;
		case 7:
			stepDuration = 1600;
			break;
		case 8:
			stepDuration = 1460;
			break;
		case 9:
			stepDuration = 160;
			break;
		case 10:
			stepDuration = 1460;
			break;
		case 11:
			stepDuration = 1530;
			break;
		case 12:
			stepDuration = 1530;
			break;
		case 13:
			stepDuration = 230;
			break;
		case 14:
			stepDuration = 2700;
			break;
		case 15:
			stepDuration = 300;
			break;
		default:
			stepDuration = 1000;
			break;
		}
		stepDuration *= DURATION_STEP_SPEED;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// mIds lists no frame images, so no bitmap is loaded and there is nothing to draw.
		if (mBitmap.length == 0) {
			return;
		}
		final int width = getWidth();
		final int height = getHeight();
		final int centerX = width >> 1;
		final int centerY = height >> 1;
		// Replaces any inherited clip with the full view, so each frame starts from the whole
		// area.
		canvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
		// stepNow holds the previous frame's elapsed time, so a step ends on the first frame after
		// its duration has passed; because nextStep zeroes stepNow, the ratio below stays within 0
		// to 1.
		if (stepNow > stepDuration) {
			nextStep();
		}
		// Every bitmap is drawn with this factor; for example, a 1080 px wide view and a 720 px
		// wide first bitmap give 1.5.
		float ratioW = (float) width / mBitmap[0].getWidth();
		float ratio = stepNow / (float) stepDuration;
		// Drift distances for the text panels, scaled with the view: 15 px at a ratioW of 1.5.
		float offsetL = 10 * ratioW;
		float offsetT = 10 * ratioW;
		// Paired with the restore after the switch, so the clips a step sets do not carry into the
		// next frame.
		canvas.save();
		// Step 4 lowers the paint alpha for its text; resetting it here keeps the other steps
		// opaque.
		mPaint.setAlpha(255);
		switch (step) {
		case 0: {
			// With 1400 ms the boundaries fall near 246 ms (ratio02) and 400 ms (ratio01); before
			// the first, a square clip grows from the center, and until the second the bitmap
			// shrinks from 3x to 1x while the overlay alpha rises.
			float ratio02 = 0.1758242f;
			float ratio01 = 2 / 7f;
			float ratio00 = 1 / 7f;
			canvas.drawColor(mColor0);
			float interpolation;
			float alpha;
			float scale;
			if (ratio < ratio02) {
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratio02);
				alpha = mDecInterpolator.getInterpolation(ratio / ratio01);
				scale = 3 - alpha * 2;
			} else if (ratio < ratio01) {
				interpolation = 1f;
				alpha = mDecInterpolator.getInterpolation(ratio / ratio01);
				scale = 3 - alpha * 2;
			} else if (ratio < ratio00) {
				interpolation = 1f;
				alpha = 1 - mDecInterpolator
						.getInterpolation((ratio - ratio01)
								/ (ratio00 - ratio01));
				scale = 1f;
			} else {
				// Past ratio01 the overlay alpha is 0 and the scale wobbles between 1.00 and 1.02
				// for the rest of the step.
				interpolation = 1f;
				alpha = 0;
				scale = mSinInterpolator
						.getInterpolation((ratio - ratio00) / (1 - ratio00));
			}
			float interpolation2 = scale * ratioW;
			// The clip is a square with half-side interpolation·centerY around the center, so at
			// full progress it spans the view's height.
			float clip = interpolation * centerY;
			canvas.clipRect(centerX - clip, centerY - clip, centerX + clip,
					centerY + clip, Region.Op.REPLACE);
			drawBitmap(canvas, mBitmap[0], interpolation2);
			int alphaColor = (int) (255 * alpha);
			drawAlphaColor(canvas, mColor7, alphaColor);
			break;
		}
		case 1: {
			// The next bitmap shows through a vertical band that widens from the center; at ratio
			// 0.5 the band is half the width, the outer overlay alpha is 127 and the inner one
			// 128, so the two washes cross-fade.
			float wp = mInterpolator.getInterpolation(ratio);
			float width0 = wp * centerX;
			int alphaColor = (int) (255 * wp);
			drawBitmap(canvas, mBitmap[0], ratioW);
			drawAlphaColor(canvas, mColor7, alphaColor);
			canvas.clipRect(centerX - width0, 0, width0 + centerX, height,
					Region.Op.REPLACE);
			drawBitmap(canvas, mBitmap[1], ratioW);
			drawAlphaColor(canvas, mColor7, 255 - alphaColor);
			break;
		}
		case 2: {
			// mBitmap[2] wipes in from the right edge as left moves from width to 0, while its
			// overlay fades out; step 3 mirrors this from the left edge.
			float interpolation = mInterpolator.getInterpolation(ratio);
			float left = width - width * interpolation;
			drawBitmap(canvas, mBitmap[1], ratioW);
			canvas.clipRect(left, 0, width, height, Region.Op.REPLACE);
			drawBitmap(canvas, mBitmap[2], ratioW);
			int alphaColor = (int) (255 * interpolation);
			drawAlphaColor(canvas, mColor7, 255 - alphaColor);
			break;
		}
		case 3: {
			float interpolation = mInterpolator.getInterpolation(ratio);
			float right = width * interpolation;
			drawBitmap(canvas, mBitmap[2], ratioW);
			canvas.clipRect(0, 0, right, height, Region.Op.REPLACE);
			drawBitmap(canvas, mBitmap[3], ratioW);
			int alphaColor = (int) (255 * interpolation);
			drawAlphaColor(canvas, mColor7, 255 - alphaColor);
			break;
		}
		case 4: {
			// With 2400 ms these fall at 300, 600 and 2100 ms: the top band wipes in, then the
			// bottom band, then both texts drift slowly, and in the last 300 ms both texts slide
			// off, fade and the view darkens.
			float ratiob2 = 0.125f;
			float ratiob1 = 0.25f;
			float ratiob0 = 0.875f;
			drawBitmap(canvas, mBitmap[3], ratioW);
			float blackFactor = 0;
			float clipUp;
			float clipDown;
			float textUp;
			float textDown;
			float alphaUp;
			float alphaDown;
			if (ratio < ratiob2) {
				clipUp = mInterpolator.getInterpolation(ratio / ratiob2);
				clipDown = 0;
				textUp = clipUp * 0.45f;
				textDown = 0;
				alphaUp = clipUp;
				alphaDown = 0;
			} else if (ratio < ratiob1) {
				clipUp = 1;
				clipDown = mInterpolator.getInterpolation((ratio - ratiob2)
						/ (ratiob1 - ratiob2));
				// textUp continues from 0.45 to 0.5, picking up where the first phase ended so the
				// top text keeps moving without a jump.
				textUp = 0.45f + (ratio - ratiob2) * 0.05f
						/ (ratiob1 - ratiob2);
				textDown = clipDown * 0.45f;
				alphaUp = 1;
				alphaDown = clipDown;
			} else if (ratio < ratiob0) {
				clipUp = 1;
				clipDown = 1;
				textUp = 0.5f + 0.05f * (ratio - ratiob1)
						/ (ratiob0 - ratiob1);
				textDown = 0.45f + 0.1f * (ratio - ratiob1)
						/ (ratiob0 - ratiob1);
				alphaUp = 1;
				alphaDown = 1;
			} else {
				clipDown = 1;
				clipUp = 1;
				float f = mInterpolator.getInterpolation((ratio - ratiob0)
						/ (1 - ratiob0));
				textUp = 0.55f + 0.45f * f;
				textDown = textUp;
				alphaUp = 1 - f;
				alphaDown = 1 - f;
				blackFactor = f;
			}
			// The top half's clip grows rightward by clipUp and is filled with mColor0 before the
			// top text is drawn in it.
			canvas.clipRect(0, 0, clipUp * width, centerY, Region.Op.REPLACE);
			canvas.drawColor(mColor0);
			float upW = ratioW * mBitmapText[0].getWidth();
			float upH = ratioW * mBitmapText[0].getHeight();
			float upY = centerY - upH - 15 * ratioW;
			float downW = ratioW * mBitmapText[1].getWidth();
			float downH = ratioW * mBitmapText[1].getHeight();
			float downY = centerY + 15 * ratioW;
			// textUp places the top text's center as a fraction of the width from the left, while
			// textDown measures the bottom text's center from the right, so the two move in
			// opposite directions.
			float ax = width * textUp - upW / 2;
			float bx = width - width * textDown - downW / 2;
			mPaint.setAlpha((int) (255 * alphaUp));
			mBitmapRect.set(ax, upY, ax + upW, upY + upH);
			canvas.drawBitmap(mBitmapText[0], null, mBitmapRect, mPaint);
			// The bottom half's clip grows leftward from the right edge by clipDown.
			canvas.clipRect(width - width * clipDown, centerY, width, height,
					Region.Op.REPLACE);
			canvas.drawColor(mColor0);
			mBitmapRect.set(bx, downY, bx + downW, downY + downH);
			mPaint.setAlpha((int) (255 * alphaDown));
			canvas.drawBitmap(mBitmapText[1], null, mBitmapRect, mPaint);
			// A full-view clip lets the darkening overlay cover both halves.
			canvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
			int alphaColor = (int) (255 * blackFactor);
			drawAlphaColor(canvas, mColor1, alphaColor);
			break;
		}
		case 5:
			// Holds the fully darkened frame that step 4 ended on for the whole 800 ms.
			drawAlphaColor(canvas, mColor1, 255);
			break;
		case 6: {
			// With 1300 ms the boundary falls near 300 ms: until then a horizontal band opens from
			// the center while the text scales from 3x down to 1.2x, and afterwards it settles
			// from 1.2x to 1x.
			float ratiom = 0.23076925f;
			float interpolation;
			float wp;
			if (ratio < ratiom) {
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiom);
				wp = 3 - 1.8f * mDecInterpolator.getInterpolation(ratio
						/ ratiom);
			} else {
				interpolation = 1f;
				wp = 1.2f - 0.2f * (ratio - ratiom)
						/ (1 - ratiom);
			}
			float height0 = interpolation * centerY;
			drawAlphaColor(canvas, mColor1, 255);
			canvas.clipRect(0, centerY - height0, width, centerY + height0,
					Region.Op.REPLACE);
			drawBitmapText(canvas, mBitmapText[2], 0, mColor3, wp * ratioW);
			break;
		}
		case 7: {
			// 0.1875 of 1600 ms is 300 ms: the mBitmapText[3] panel wipes in from the right and
			// scales 0 to 0.9 to 1.1, while mBitmapText[4], drawn over it without a fill, shrinks
			// 3 to 1.1 to 0.9.
			float ratiocs = 0.1875f;
			float interpolation;
			float wp;
			float wp2;
			if (ratio < ratiocs) {
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiocs);
				wp = 3 - 1.9f * mDecInterpolator.getInterpolation(ratio
						/ ratiocs);
				wp2 = 0.9f * mDecInterpolator.getInterpolation(ratio
						/ ratiocs);
			} else {
				interpolation = 1f;
				wp = 1.1f - 0.2f * (ratio - ratiocs)
						/ (1 - ratiocs);
				wp2 = 0.9f + 0.2f * (ratio - ratiocs)
						/ (1 - ratiocs);
			}
			drawBitmapText(canvas, mBitmapText[2], 0, mColor3, ratioW);
			float width0 = interpolation * width;
			canvas.clipRect(width - width0, 0, width, height,
					Region.Op.REPLACE);
			drawBitmapText(canvas, mBitmapText[3], 0, mColor4, wp2 * ratioW);
			drawBitmapText(canvas, mBitmapText[4], 0, 0, wp * ratioW);
			break;
		}
		case 8: {
			float ratiom2 = 0.08904109f;
			float wp = mInterpolator.getInterpolation(ratio);
			float interpolation;
			if (ratio < ratiom2) {
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiom2);
			} else {
				interpolation = 1f;
			}
			// Scales of 1.1 and 0.9 are where step 7 ended, so the handover has no jump.
			drawBitmapText(canvas, mBitmapText[3], 0, mColor4, 1.1f * ratioW);
			drawBitmapText(canvas, mBitmapText[4], 0, 0, 0.9f * ratioW);
			// In about the first 130 ms the left panel rises from the bottom edge and the right
			// one drops from the top; across the step the left text moves from offsetT above
			// center, and the right from offsetT below, to the center.
			float height0 = interpolation * height;
			canvas.clipRect(0, height - height0, centerX, height,
					Region.Op.REPLACE);
			float ypos = (height - mBitmapText[5].getHeight()) / 2
					- (1 - wp) * offsetT;
			drawBitmapText(canvas, mBitmapText[5], 1, mColor5, ratioW,
					(centerX - mBitmapText[5].getWidth()) / 2, ypos);
			// Here height0 is the clip's bottom, so the right panel grows downward.
			canvas.clipRect(centerX, 0, width, height0, Region.Op.REPLACE);
			ypos = (height - mBitmapText[6].getHeight()) / 2
					+ (1 - wp) * offsetT;
			drawBitmapText(canvas, mBitmapText[6], 2, mColor6, ratioW,
					(centerX - mBitmapText[6].getWidth()) / 2 + centerX, ypos);
			break;
		}
		case 9: {
			// Reverses step 8 over 160 ms: both panel clips shrink to uncover mBitmap[4], while
			// the left text keeps moving down and the right one up.
			float interpolation = mInterpolator.getInterpolation(ratio);
			float height0 = interpolation * height;
			drawBitmap(canvas, mBitmap[4], ratioW);
			canvas.clipRect(0, 0, centerX, height - height0,
					Region.Op.REPLACE);
			float ypos = (height - mBitmapText[5].getHeight()) / 2 + ratio
					* offsetT;
			drawBitmapText(canvas, mBitmapText[5], 1, mColor5, ratioW,
					(centerX - mBitmapText[5].getWidth()) / 2, ypos);
			canvas.clipRect(centerX, height0, width, height,
					Region.Op.REPLACE);
			ypos = (height - mBitmapText[6].getHeight()) / 2 - ratio * offsetT;
			drawBitmapText(canvas, mBitmapText[6], 2, mColor6, ratioW,
					(centerX - mBitmapText[6].getWidth()) / 2 + centerX, ypos);
			break;
		}
		case 10: {
			// The left panel widens leftward from the center in about the first 130 ms, while its
			// text drifts right from offsetL left of its centered spot.
			float ratiom3 = 0.08904109f;
			float interpolation;
			if (ratio < ratiom3) {
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiom3);
			} else {
				interpolation = 1f;
			}
			drawBitmap(canvas, mBitmap[4], ratioW);
			float width0 = interpolation * centerX;
			canvas.clipRect(centerX - width0, 0, centerX, height,
					Region.Op.REPLACE);
			float xpos = (centerX - mBitmapText[7].getWidth()) / 2 - (1 - ratio)
					* offsetL;
			drawBitmapText(canvas, mBitmapText[7], 1, mColor3, ratioW, xpos,
					(height - mBitmapText[7].getHeight()) / 2);
			break;
		}
		case 11: {
			// About 230 ms of 1530: mBitmap[5] fills the left half under the left panel, which
			// collapses toward the center, while a right panel with mBitmapText[8] grows outward;
			// the left text keeps drifting right and the right text drifts left into place.
			float ratiom4 = 0.1503268f;
			float interpolation;
			if (ratio < ratiom4)
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiom4);
			else
				interpolation = 1f;
			float wp2 = interpolation * centerX;
			drawBitmap(canvas, mBitmap[4], ratioW);
			canvas.clipRect(0, 0, centerX, height, Region.Op.REPLACE);
			drawBitmap(canvas, mBitmap[5], ratioW);
			float xpos = (centerX - mBitmapText[7].getWidth()) / 2 + ratio
					* offsetL;
			canvas.clipRect(wp2, 0, centerX, height, Region.Op.REPLACE);
			drawBitmapText(canvas, mBitmapText[7], 1, mColor3, ratioW, xpos,
					(height - mBitmapText[7].getHeight()) / 2);
			canvas.clipRect(centerX, 0, centerX + wp2, height,
					Region.Op.REPLACE);
			xpos = (centerX - mBitmapText[8].getWidth()) / 2 + centerX
					+ (1 - ratio) * offsetL;
			drawBitmapText(canvas, mBitmapText[8], 2, mColor5, ratioW, xpos,
					(height - mBitmapText[8].getHeight()) / 2);
			break;
		}
		case 12: {
			// Mirrors step 11: mBitmap[6] fills the right half, the right panel collapses toward
			// the center, and a left panel with mBitmapText[9] grows leftward from the center.
			float ratiom5 = 0.1503268f;
			float interpolation;
			if (ratio < ratiom5)
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiom5);
			else
				interpolation = 1f;
			float wp2 = interpolation * centerX;
			drawBitmap(canvas, mBitmap[5], ratioW);
			canvas.clipRect(centerX, 0, width, height, Region.Op.REPLACE);
			drawBitmap(canvas, mBitmap[6], ratioW);
			canvas.clipRect(centerX, 0, width - wp2, height,
					Region.Op.REPLACE);
			float xpos = (centerX - mBitmapText[8].getWidth()) / 2 + centerX
					- ratio * offsetL;
			drawBitmapText(canvas, mBitmapText[8], 2, mColor5, ratioW, xpos,
					(height - mBitmapText[8].getHeight()) / 2);
			canvas.clipRect(centerX - wp2, 0, centerX, height,
					Region.Op.REPLACE);
			xpos = (centerX - mBitmapText[9].getWidth()) / 2 - (1 - ratio)
					* offsetL;
			drawBitmapText(canvas, mBitmapText[9], 1, mColor4, ratioW, xpos,
					(height - mBitmapText[9].getHeight()) / 2);
			break;
		}
		case 13: {
			// Over 230 ms the left panel collapses from the left edge toward the center,
			// uncovering mBitmap[6], while its text keeps drifting right.
			float interpolation = mInterpolator.getInterpolation(ratio);
			float wp2 = interpolation * centerX;
			drawBitmap(canvas, mBitmap[6], ratioW);
			canvas.clipRect(wp2, 0, centerX, height, Region.Op.REPLACE);
			float xpos = (centerX - mBitmapText[9].getWidth()) / 2 + ratio
					* offsetL;
			drawBitmapText(canvas, mBitmapText[9], 1, mColor4, ratioW, xpos,
					(height - mBitmapText[9].getHeight()) / 2);
			break;
		}
		case 14: {
			// Of 2700 ms these fall at 300 and 400 ms: the band opens from the center as the text
			// shrinks from 3x to 1.2x, grows back to 1.3x, then shrinks to 1x by the end.
			float ratiol = 0.11111111f;
			float ratiol2 = 0.14814815f;
			float interpolation;
			float wp;
			if (ratio < ratiol) {
				interpolation = mInterpolator.getInterpolation(ratio
						/ ratiol);
				wp = 3 - 1.8f * interpolation;
			} else if (ratio < ratiol2) {
				wp = 1.2f + (ratio - ratiol) / (ratiol2 - ratiol) * 0.1f;
				interpolation = 1f;
			} else {
				wp = 1.3f - 0.3f * (ratio - ratiol2)
						/ (1 - ratiol2);
				interpolation = 1f;
			}
			float wp2 = interpolation * centerX;
			drawBitmap(canvas, mBitmap[6], ratioW);
			canvas.clipRect(centerX - wp2, 0, centerX + wp2, height,
					Region.Op.REPLACE);
			drawBitmapText(canvas, mBitmapText[10], 0, mColor3, wp * ratioW);
			break;
		}
		case 15: {
			// The panel splits: two clips keep only the parts outside a gap widening from the
			// center, so at ratio 1 both clips are empty.
			float scale = 1f * ratioW;
			float interpolation = mInterpolator.getInterpolation(ratio);
			float wp2 = interpolation * centerX;
			canvas.clipRect(0, 0, centerX - wp2, height, Region.Op.REPLACE);
			drawBitmapText(canvas, mBitmapText[10], 0, mColor3, scale);
			canvas.clipRect(centerX + wp2, 0, width, height,
					Region.Op.REPLACE);
			drawBitmapText(canvas, mBitmapText[10], 0, mColor3, scale);
			// Called on each frame of the last step.
			setClickable(false);
			break;
		}
		default:
			break;
		}
		canvas.restore();
		// The elapsed time is recorded after drawing, so the next frame's check decides whether to
		// advance; invalidating keeps frames coming while mRun holds.
		if (mRun) {
			stepNow = System.currentTimeMillis() - stepStart;
			canvas.clipRect(0, 0, width, height, Region.Op.REPLACE);
			invalidate();
		}
	}

	/**
	 * Fills the current clip with the RGB of id at the given alpha, 0 to 255; the alpha byte of id
	 * is ignored.
	 */
	private void drawAlphaColor(Canvas canvas, int id, int alphaColor) {
		canvas.drawARGB(alphaColor, Color.red(id), Color.green(id),
				Color.blue(id));
	}

	/**
	 * Centers the bitmap on the canvas, then scales it about its own center: a 720 px bitmap on a
	 * 1080 px canvas is shifted by 180 and scaled by 1.5, spanning 0 to 1080; the offsets use
	 * integer division.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, float scale) {
		canvas.save();
		canvas.translate((canvas.getWidth() - bitmap.getWidth()) / 2,
				(canvas.getHeight() - bitmap.getHeight()) / 2);
		canvas.scale(scale, scale, bitmap.getWidth() / 2,
				bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
		canvas.restore();
	}

	/**
	 * Centers the bitmap on the whole canvas before delegating, so centered panels need no
	 * position from the caller.
	 */
	private void drawBitmapText(Canvas canvas, Bitmap bitmap, int mode,
			int colorBG, float scale) {
		float xpos;
		float ypos;
		xpos = (canvas.getWidth() - bitmap.getWidth()) / 2;
		ypos = (canvas.getHeight() - bitmap.getHeight()) / 2;
		drawBitmapText(canvas, bitmap, mode, colorBG, scale, xpos, ypos);
	}

	// mode 1 targets the left half, mode 2 the right half, anything else the
	// whole canvas.
	private void drawBitmapText(Canvas canvas, Bitmap bitmap, int mode,
			int colorBG, float scale, float xpos, float ypos) {
		// mBitmapRect is rewritten here, so any rectangle the caller set earlier is overwritten.
		float width = canvas.getWidth();
		float height = canvas.getHeight();
		switch (mode) {
		case 1:
			width = canvas.getWidth() >> 1;
			mBitmapRect.set(0, 0, width, height);
			break;
		case 2:
			width = canvas.getWidth() >> 1;
			mBitmapRect.set(width, 0, canvas.getWidth(), height);
			break;
		default:
			mBitmapRect.set(0, 0, width, height);
			break;
		}
		canvas.save();
		// A colorBG of 0 skips the fill, which lets a bitmap be layered over a panel already
		// drawn, as step 7 does; otherwise the fill covers the current clip as the panel
		// background.
		if (colorBG != 0) {
			canvas.drawColor(colorBG);
		}
		// Unlike drawBitmap, the offset comes from the caller, so callers centering in the right
		// half add centerX themselves.
		canvas.translate(xpos, ypos);
		canvas.scale(scale, scale, bitmap.getWidth() / 2,
				bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
		canvas.restore();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping on detach keeps a detached view from requesting further frames.
		super.onDetachedFromWindow();
		stop();
	}

}
