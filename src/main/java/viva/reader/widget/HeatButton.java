/*
 * Draws a circular heat button: a background circle, a clockwise progress arc for the share of
 * heat to its base, a bent pointer line ending in a dot, and a thermometer icon at the centre.
 * onMeasure fixes the circle centre and pointer start, onSizeChanged builds bounds and the pointer
 * path from them, and onDraw paints with colours cached in drawableStateChanged. While a touch
 * that began inside the circle is held, a Timer sends message code 4 to the supplied Handler every
 * 50 ms, and release or cancel sends code 3. heat() raises the value and runs a short swell
 * animation driven by repeated invalidation from onDraw.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;

/**
 *圆形热度按钮,按住时通过Handler周期性发送消息
 */
public class HeatButton extends TextView implements Runnable{
	
	private static final String TAG = HeatButton.class.getSimpleName();
	
	/**
	 * Styleable attributes from the layout; drawableStateChanged, onMeasure, onSizeChanged and
	 * onDraw use the circle, arc colours and thermometer without null checks, so the layout must
	 * set them.
	 */
	private Drawable mCircleDrawable;
	private ColorStateList mArcBgColor;
	private ColorStateList mArcColor;
	private float mArcStrokeWidth;
	private int mLineColor;
	private Drawable mThermometer;
	
	private RectF mArcRectF;
	private int mPointerLine1Angle = 45;
	private int mPointerLine1CenterAngle = 30;
	private float mPointerLine1Length;
	private float mPointerLine2Length;
	private float mPointerLineWidth;
	private float mPointerPointRadius;
	
	/**
	 * Circle centre and pointer start in view pixels, computed in onMeasure and read by the touch
	 * hit test and onSizeChanged.
	 */
	private float cx,cy;
	private float pointerX,pointerY;
	
	/**
	 * mHot is the value shown, mBaseHot the value that fills a full circle, and mDeltaHot the
	 * temporary extra added while animating.
	 */
	private int mHot;
	private int mDeltaHot;
	private int mBaseHot;
	private boolean mAd;
	/**
	 * Counts timer ticks of the current press; the timer cancels itself after the hundredth tick,
	 * and release resets the count to 0.
	 */
	private int i = 0;
	private float density;
	private int mCurArcColor;
	private int mCurArcBgColor;
	private int mCurTextColor;
	private boolean pressed;
	private Timer timer;
	private TimerTask task;
	private Handler mHandler;
	private boolean mComeFrom = false;
	
	private TextPaint mPaint;
	private Rect mTextBounds;
	private Path mPointerPath;
	
	private boolean isAnimating;
	private float animDuration = 800;
	
	public HeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof ArticleActivity || context instanceof PictureActivity){
			mComeFrom = true;
		}else{
			mComeFrom = false;
		}
		// Only attributes present in the layout are visited, so an absent one keeps its Java
		// default (null or 0); the TypedArray is recycled in finally even if a lookup throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeatButton, 0, 0);
		try {
			int n = a.getIndexCount();
			for(int i = 0; i < n; i++){
				int attr = a.getIndex(i);
				switch (attr){
				case R.styleable.HeatButton_circleDrawable:
					mCircleDrawable = a.getDrawable(attr);
					break;
				case R.styleable.HeatButton_arcWidth:
					mArcStrokeWidth = a.getDimension(attr, 0);
					break;
				case R.styleable.HeatButton_arcColor:
					mArcColor = a.getColorStateList(attr);
					break;
				case R.styleable.HeatButton_arcBgColor:
					mArcBgColor = a.getColorStateList(attr);
					break;
				case R.styleable.HeatButton_lineColor:
					mLineColor = a.getColor(attr, 0);
					break;
				case R.styleable.HeatButton_thermometer:
					mThermometer = a.getDrawable(attr);
					break;
				}
			}
		} finally{
			a.recycle();
		}
		init(context);
	}
	
	private void init(Context context) {
		// Reuses the TextView's own paint, so text size and typeface set on the view also apply
		// here; setFlags replaces all paint flags with anti-aliasing alone.
		mPaint = getPaint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		mPointerPath = new Path();
		mTextBounds = new Rect();
		
		density = context.getResources().getDisplayMetrics().density;
		mPointerLineWidth = 1 * density;
		mPointerLine1Length = 20 * density;
		mPointerLine2Length = 8 * density;
		mPointerPointRadius = 2 * density;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		// Resolves colours once per state change so onDraw uses cached ints; 0 (transparent) is
		// the fallback when a colour list has no match for the state.
		int[] state = getDrawableState();
		mCircleDrawable.setState(state);
		mCurArcColor = mArcColor.getColorForState(state, 0);
		mCurArcBgColor = mArcBgColor.getColorForState(state, 0);
		mCurTextColor = getTextColors().getColorForState(state, 0);
	}
	
	private boolean isPointInButton(float x, float y) {
		// Hit test by distance from the centre against half the circle's intrinsic width, e.g.
		// centre (91, 50) with a 100 px circle: a touch at (130, 80) is about 49.2 px away and
		// counts as inside.
		float r = mCircleDrawable.getIntrinsicWidth()/2f;
		float dx = Math.abs(x - cx);
		float dy = Math.abs(y - cy);
		double c = Math.sqrt(dx*dx + dy*dy);
		return c <= r;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Only a press that starts inside the circle sets the pressed state and starts
				// ticking; a press outside is still consumed because the method returns true.
				boolean valid = isPointInButton(event.getX(), event.getY());
				if (valid) {
					pressed = true;
					setPressed(true);
					if(mComeFrom){
						// The Timer runs on its own thread: first tick at once, then every 50 ms,
						// so a held press sends at most 100 code-4 messages, about five seconds,
						// to the Handler.
						timer = new Timer();
						task = new TimerTask(){
							public void run() {
								Message mess = new Message();
								mess.what = 4;
								if(mHandler != null){
									mHandler.sendMessage(mess);
								}
								i++;
								if(i > 99){
									timer.cancel();
								}
							}
						};
						timer.schedule(task,0,50);
					}else{
						timer = new Timer();
						task = new TimerTask(){
							public void run() {
								Message mess = new Message();
								mess.what = 4;
								if(mHandler != null){
									mHandler.sendMessage(mess);
								}
								i++;
								if(i > 99){
									timer.cancel();
								}
							}
						};
						timer.schedule(task,0,50);
					}
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				boolean moved = isPointInButton(event.getX(), event.getY());
				// Sliding out of the circle clears only the pressed look; the timer keeps ticking
				// until the finger lifts or the gesture is cancelled.
				if (!moved && pressed) {
					setPressed(false);
					pressed = false;
				}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release or cancel stops the timer, resets the tick count for the next press and
				// sends code 3, even when the press began outside the circle.
				if(mComeFrom){
					if(timer != null){
						timer.cancel();
					}
					i = 0;
					Message mess = new Message();
					mess.what = 3;
					if(mHandler != null){
						mHandler.sendMessage(mess);
					}
				}else{
					if(timer != null){
						timer.cancel();
					}
					i = 0;
					Message mess = new Message();
					mess.what = 3;
					if(mHandler != null){
						mHandler.sendMessage(mess);
					}
				}
				if (pressed) {
					isPointInButton(event.getX(), event.getY());
					setPressed(false);
					pressed = false;
				}
				break;
		}
		return true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Centres the circle horizontally in the actual width and puts its top at the top padding,
		// matching cy from onMeasure.
		int cl = (getWidth() - mCircleDrawable.getIntrinsicWidth())/2;
		int cr = cl + mCircleDrawable.getIntrinsicWidth();
		int ct = getPaddingTop();
		int cb = ct + mCircleDrawable.getIntrinsicHeight();
		mCircleDrawable.setBounds(cl, ct, cr, cb);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Insets the arc's box by 11 dp minus the stroke width, e.g. density 2 and a 4 px stroke
		// give an 18 px inset on every side of the circle's bounds.
		float deltaWidth = dm.density * 11 - mArcStrokeWidth;
		float ovalLeft = cl + deltaWidth;
		float ovalRight = cr - deltaWidth;
		float ovalTop = ct + deltaWidth;
		float ovalBottom = cb - deltaWidth;
		mArcRectF = new RectF(ovalLeft, ovalTop, ovalRight, ovalBottom);
		
		mPointerPath.moveTo(pointerX, pointerY);
		double r1 = mPointerLine1Angle * Math.PI / 180;
		float mPointerMiddleX = (float) (pointerX + mPointerLine1Length * Math.cos(r1));
		float mPointerMiddleY = (float) (pointerY - mPointerLine1Length * Math.sin(r1));
		mPointerPath.lineTo(mPointerMiddleX, mPointerMiddleY);
		pointerEndX = mPointerMiddleX + mPointerLine2Length;
		pointerEndY = mPointerMiddleY;
		mPointerPath.lineTo(pointerEndX, pointerEndY);

		// The thermometer is centred on cx, cy at its intrinsic size.
		int tL = (int) cx - mThermometer.getIntrinsicWidth()/2;
		int tT = (int) cy - mThermometer.getIntrinsicHeight()/2;
		int tR = tL + mThermometer.getIntrinsicWidth();
		int tB = tT + mThermometer.getIntrinsicHeight();
		mThermometer.setBounds(tL, tT, tR, tB);
	} 
	
	/**
	 * End of the pointer path, where onDraw places the filled dot.
	 */
	float pointerEndX, pointerEndY;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Ignores the incoming measure specs and sizes the view so the pointer fits beside the
		// circle; centre and pointer start are fixed here for onSizeChanged and touch handling.
		float r = mCircleDrawable.getIntrinsicWidth()/2f;
		double lineAngle = mPointerLine1CenterAngle * Math.PI / 180;
		double dx = r * Math.cos(lineAngle) ;
		double dy = r * Math.sin(lineAngle) ;
		// angleDistance is how far left of the circle's rightmost point the pointer starts, so
		// deltaWidth is the extra width the pointer needs past the circle. Example: r 50 px at
		// density 2 gives dx 43.3, dy 25, angleDistance 6.7, line2DeltaX 16 + 28.3 + 4 = 48.3,
		// deltaWidth 41.6.
		double angleDistance = r - dx;
		
		double line1Angle = mPointerLine1Angle * Math.PI / 180;
		double line1DeltaX = mPointerLine1Length * Math.cos(line1Angle);
		double line2DeltaX = mPointerLine2Length + line1DeltaX + mPointerPointRadius;
		double deltaWidth = line2DeltaX - angleDistance;
		// deltaWidth is also reserved on the left so the circle stays centred; in the example cx
		// is left padding plus 50 plus 41.
		cx = getPaddingLeft() + r + (int)deltaWidth;
 		cy = getPaddingTop() + r;
 		
 		pointerX = (float) (cx + dx);
 		pointerY = (float) (cy - dy);
 		
 		double measureWidth = getPaddingLeft() + getPaddingRight();
 		measureWidth += 2*r;
 		measureWidth += 2 * deltaWidth;
 		float measureHeight = getPaddingTop() + 2*r + getPaddingBottom();
 		
 		// Adding 0.5 before the int cast rounds to nearest, e.g. 100 + 83.2 = 183.2 plus padding
 		// becomes 183.
 		setMeasuredDimension((int)(0.5 + measureWidth), (int)(0.5f + measureHeight));
 		Log.d(TAG,"measureWidth="+measureWidth+",measureHeight"+measureHeight);
	}
	@Override
	protected void onDraw(Canvas canvas) {

		// The paint is shared with the TextView, so its colour and stroke width are saved here and
		// restored after the custom drawing.
		int color = mPaint.getColor();
		float strokeWidth = mPaint.getStrokeWidth();
	
		if (!mAd) {
			mCircleDrawable.draw(canvas);
		}
		
		float drawAngel = 0;
		if (!mAd){
			// Sweep is the share of the base reached, capped at a full turn, e.g. hot 19 of base
			// 100 with no animation gives 68.4 degrees clockwise from 12 o'clock.
			drawAngel = Math.min( (mHot + mDeltaHot) / (float)mBaseHot, 1) * 360; 
		}
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mArcStrokeWidth);
		mPaint.setColor(mCurArcColor);
		if (!mAd){
			canvas.drawArc(mArcRectF, -90, drawAngel, false, mPaint);
		}
		
		// The pointer line and dot are drawn even in ad mode, where circle, arc and thermometer
		// are hidden.
		mPaint.setColor(mLineColor);
		mPaint.setStrokeWidth(mPointerLineWidth);
		canvas.drawPath(mPointerPath, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(pointerEndX, pointerEndY, mPointerPointRadius, mPaint);
		
		if (!mAd){
			mThermometer.draw(canvas);
		}
		
		mPaint.setColor(color);
		mPaint.setStrokeWidth(strokeWidth);

		if (!mAd) {
			// Each frame schedules the next through nextStep's invalidate, so the animation
			// advances as frames are drawn.
			if (isAnimating) {
				nextStep();
			}
		}
	}
	
	long startMillis;
	public void startAnimation() {
		// A call while already animating is ignored and does not restart the clock.
		if (!isAnimating) {
			startMillis = System.currentTimeMillis();
			isAnimating = true;
			invalidate();
		}
	}

	@Override
	public void run() {
	}

	private void nextStep() {
		// mDeltaHot rises linearly to half of transTotal, which equals mBaseHot - mHot, at the
		// midpoint so the arc is full, then falls back to 0. Example: base 100, hot 60, 800 ms:
		// transTotal 80; at 400 ms delta 40 (full circle), at 600 ms 20, past 800 ms 0 and frames
		// stop.
		int transTotal = (mBaseHot - mHot ) * 2;
		int pastMillis = (int)(System.currentTimeMillis() - startMillis);
		if (pastMillis > animDuration) {
			isAnimating = false;
			mDeltaHot = 0;
			invalidate();
		} else {
			float ratio = pastMillis / animDuration;
			if (ratio > 0.5) {
				mDeltaHot = (int) (transTotal * (1 - ratio));
			} else {
				mDeltaHot = (int) (transTotal * ratio);
			}
			invalidate();
		}
	}

	public float getAnimDuration() {
		return animDuration;
	}

	public void setAnimDuration(int animDuration) {
		this.animDuration = animDuration;
	}
	
	public int getHot(){
		return mHot;
	}
	
	public void setHot(int hot, int baseHot) {
		// Negative heat becomes 0 and a non-positive base becomes 1, keeping the division in
		// onDraw defined.
		if (hot < 0){
			hot = 0;
		}
		if (baseHot <= 0){
			baseHot = 1;
		}
		// When heat exceeds the base, the base is raised so heat sits near 95 percent, e.g. hot
		// 190 with base 100 gives base 200; nothing is redrawn here.
		if (hot > baseHot) {
			mHot = hot;
			mBaseHot = hot * 100 / 95;
		} else {
			mHot = hot;
			mBaseHot = baseHot;
		}
	}
	
	public void heat() {
		mHot++;
		// Caps the value at 95 percent of the base, e.g. base 100 stops mHot at 95, so only the
		// animation fills the whole circle.
		if (mHot >= (int) (mBaseHot * 0.95)) {
			mHot = (int) (mBaseHot * 0.95);
		}
		startAnimation();
	}
	
	public void setBoolean(boolean ad){
		// When true, onDraw skips the circle, arc and thermometer and schedules no animation
		// frames.
		mAd = ad;
	}
	
	//传一个handler 值;
	public void setHandler(Handler handler){
		// Receives code 4 on each timer tick, sent from the Timer thread, and code 3 on release or
		// cancel; with no handler set, these are dropped.
		mHandler = handler;
	}

	
}
