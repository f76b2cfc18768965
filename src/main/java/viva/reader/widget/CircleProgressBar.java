/*
 * Draws a ring-shaped progress indicator for an experience value split into seven grade bands, or
 * for a visitor scale of 0 to 48. The setters clamp the value, map it through getCurGrade or
 * getCurColor into the shared GradeInfo (grade, sweep angle, gradient colors) and invalidate.
 * onDraw then paints either a plain dark ring or a translucent black ring with the arc from the
 * top: gray for visitors, a sweep gradient otherwise. An optional animation is driven by onDraw
 * itself: while mIsAnimation is set, each draw steps aniCurExp up to a peak and back down to
 * mKeepExperence, and each step invalidates again. The target must be stored (for example by
 * setAniCircleProgress) before startAngleAnimation, which reads it.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.util.VivaLog;

public class CircleProgressBar extends View {

	/**
	 * Bounds of the ring, recomputed on each draw and inset by half the stroke width so the stroke
	 * fits inside the square.
	 */
	private RectF mOval;
	private Paint mPaint;
	// 当前进度， 可以通过setProgress 函数进行设置
	private float mProgress = 0.0f;

	/**
	 * Stroke width in pixels, copied into all three paints in the constructor and used for the
	 * oval inset; changing it afterwards does not update the paints.
	 */
	private int mProgressStrokeWidth = 20;


	/**
	 * Single instance filled in place by getCurGrade and getCurColor; onDraw reads its colors and
	 * the setters copy its mProgress.
	 */
	private GradeInfo mGradeInfo = null;
	
	/**
	 * Upper bound for the band above grade 7 in getGradeExperence and part of the grade-8 divisor.
	 */
	private final int MAX_EXPERENCE = 99999999;
	/**
	 * Each threshold is the exclusive upper bound of its grade: grade 1 covers 0 to 114, grade 2
	 * covers 115 to 399, and so on up to grade 7 below 10375.
	 */
	private final int GRADE_1 = 115;
	private final int GRADE_2 = 400;
	private final int GRADE_3 = 856;
	private final int GRADE_4 = 1711;
	private final int GRADE_5 = 3421;
	private final int GRADE_6 = 5131;
	private final int GRADE_7 = 10375;
	private final int GRADE_1_COLOR = 0x8886f0;
	private final int GRADE_2_COLOR = 0x319cff;
	private final int GRADE_3_COLOR = 0x49d4ae;
	private final int GRADE_4_COLOR = 0x8bcd2d;
	private final int GRADE_5_COLOR = 0xe4ca38;
	private final int GRADE_6_COLOR = 0xff983d;
	private final int GRADE_7_COLOR = 0xff4848;
	
	private float mMaxProgress = 360;
	
	/**
	 * Hex strings parsed by Color.parseColor in onDraw as the gradient's start and end colors.
	 */
	private final String GRADE_1_COLOR_STR = "#8886f0";
	private final String GRADE_2_COLOR_STR = "#319cff";
	private final String GRADE_3_COLOR_STR = "#49d4ae";
	private final String GRADE_4_COLOR_STR = "#8bcd2d";
	private final String GRADE_5_COLOR_STR = "#e4ca38";
	private final String GRADE_6_COLOR_STR = "#ff983d";
	private final String GRADE_7_COLOR_STR = "#ff4848";
	
	/**
	 * When true, onDraw paints only a full dark gray ring and no progress arc.
	 */
	private boolean isSingleColor;
	private int mSingleColor = 0;
	/**
	 * Visitor mode uses the 0 to 48 scale and draws a gray arc instead of the gradient.
	 */
	private boolean mIsVisitor = false;
	/**
	 * Set by startAngleAnimation and cleared when the falling pass reaches mKeepExperence or by
	 * resetAnimation; while set, each onDraw advances the animation one step.
	 */
	private boolean mIsAnimation = false;
	private Paint mVisitorPaint;
	/**
	 * Experience that fills the whole ring in visitor mode: 12 maps to 90 degrees.
	 */
	private float maxVisitor = 48;
	private Paint bgPaint;
	/**
	 * Target the animation starts from or returns to; set by setCircleProgress,
	 * setExpCircleProgress and setAniCircleProgress.
	 */
	private float mKeepExperence;

	/**
	 * The three paints differ only in the color onDraw gives them; the initial grade-1-to-grade-2
	 * colors let the gradient be built before any progress is set.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mOval = new RectF();

		this.mPaint = new Paint();

		this.mPaint.setAntiAlias(true);
		this.mPaint.setStrokeWidth(mProgressStrokeWidth);
		this.mPaint.setStyle(Paint.Style.STROKE);
		this.mVisitorPaint = new Paint();
		this.mVisitorPaint.setAntiAlias(true);
		this.mVisitorPaint.setStrokeWidth(mProgressStrokeWidth);
		this.mVisitorPaint.setStyle(Paint.Style.STROKE);
		this.bgPaint = new Paint();
		this.bgPaint.setAntiAlias(true);
		this.bgPaint.setStrokeWidth(mProgressStrokeWidth);
		this.bgPaint.setStyle(Paint.Style.STROKE);
		isSingleColor = false;
		mIsVisitor = false;
		mIsAnimation = false;
		mKeepExperence = 0;
		mExperence = 0;
		mGradeInfo = new GradeInfo();
		mGradeInfo.mGradeStartColor = GRADE_1_COLOR_STR;
		mGradeInfo.mGradeEndColor = GRADE_2_COLOR_STR;
	}


	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		int width = getWidth();
		int height = getHeight();

		// Uses the shorter side so the ring stays circular: a 200x300 view gives a 200-pixel
		// square anchored at the top left.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}

		// Half of the 20-pixel stroke is 10, so for that square the oval spans 10 to 190 and the
		// stroke's outer edge touches the bounds.
		mOval.left = mProgressStrokeWidth / 2; // 左上角x
		mOval.top = mProgressStrokeWidth / 2; // 左上角y
		mOval.right = width - mProgressStrokeWidth / 2; // 右下角x
		mOval.bottom = height - mProgressStrokeWidth / 2; // 右下角y

		if (isSingleColor) {
			mPaint.setColor(Color.argb(0xFF, 0x33, 0x33, 0x33));
			// Start angle -90 is twelve o'clock, since Android measures angles clockwise from
			// three o'clock.
			canvas.drawArc(mOval, -90, 360, false, mPaint);
		} else {
			bgPaint.setColor(Color.BLACK);
			// setAlpha after setColor makes the background ring black at 0x99, about 60% opaque.
			bgPaint.setAlpha(0x99);
			canvas.drawArc(mOval, -90, 360, false, bgPaint);
			if (mIsVisitor) {
				mVisitorPaint.setColor(Color.argb(0xFF, 0xAA, 0xAA, 0xAA));
				mVisitorPaint.setAlpha(0xFF);
				canvas.drawArc(mOval, -90, mProgress, false, mVisitorPaint);
				// Each step ends in setAnimationProgress, whose invalidate schedules the next
				// onDraw, so drawing and stepping alternate until the animation ends.
				if (mIsAnimation) {
					if (aniIsIncrease) {
						aniAngleIncrease();
					} else {
						aniAngleDecrease();
					}
				}
			} else {
				canvas.save();
				// The square's center, nudged 0.2 pixels, serves as both x and y because the
				// drawing area is square.
				float pivotX = (float) (width/2.0 - 0.2);
				canvas.rotate(-90, pivotX, pivotX); // 旋转坐标系到与当前期望的绘制位置起始位置一致
				mPaint.setAlpha(0xFF);
		
				// 渐变色
				SweepGradient sg = new SweepGradient(pivotX, pivotX, Color.parseColor(mGradeInfo.mGradeStartColor), Color.parseColor(mGradeInfo.mGradeEndColor));
				// A SweepGradient begins at three o'clock; after the -90 rotation that direction
				// points up, so the colors run clockwise from the top, matching an arc drawn from
				// angle 0.
				mPaint.setShader(sg);
		
		        VivaLog.d("CircleProgressBar", "mProgress: " + mProgress);
				//根据对应等级显示不同颜色的圆弧
				canvas.drawArc(mOval, 0, mProgress, false, mPaint); 
		
				canvas.restore(); // 恢复到原有投影坐标系
				if (mIsAnimation) {
					if (aniIsIncrease) {
						aniAngleIncrease();
					} else {
						aniAngleDecrease();
					}
				}
			}
		}

	}



	/**
	 * Leaves mKeepExperence untouched, so a later animation still uses the previous target.
	 */
	public void setProgress(float experence) {
		// Anything at or above GRADE_7 is clamped to GRADE_7 - 1, so the ring shows at most the end of
		// grade 7; e.g. 20000 becomes 10374 and draws about 359.9 degrees.
		experence = (experence >= GRADE_7 ? (GRADE_7 - 1) : experence);
		mExperence = experence;
		// getCurGrade mutates the current mGradeInfo and returns it. Example: 200 lies in grade 2,
		// rest 200 - 115 + 1 = 86, sweep 360 * 86 / 285 ≈ 108.6 degrees.
		mGradeInfo = getCurGrade(experence);
		mProgress = mGradeInfo.mProgress;
		invalidate();
	}

	/**
	 * Stores the target, caps it at 48 in visitor mode (100 becomes 48, a full ring) and applies
	 * it without animation; mIsVisitor is set first because getCurGrade reads it.
	 */
	public void setCircleProgress(int experence, boolean isVisitor) {
		mKeepExperence = experence;
		mIsVisitor = isVisitor;
		if (mIsVisitor && experence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		setProgress(mKeepExperence);
	}

	/**
	 * Like setCircleProgress but routed through setAnimationProgress, which performs the same
	 * clamp and recompute as setProgress.
	 */
	public void setExpCircleProgress(int experence, boolean isVisitor) {
		mKeepExperence = experence;
		mIsVisitor = isVisitor;
		if (mIsVisitor && experence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		setAnimationProgress(mKeepExperence);
	}

	/**
	 * Finds the first threshold the value is below, stores the grade, the experience into the band
	 * counted from 1, and the sweep angle, with a gradient from this grade's color to the next
	 * one's. Visitor mode sets grade 1 and the 48-based sweep and keeps the previous colors.
	 */
	private GradeInfo getCurGrade(float experence) {
		GradeInfo info = this.mGradeInfo;
		if (mIsVisitor) {
			info.mCurGrade = 1;
			info.mRestExperence = experence;
			info.mProgress = (float) (360) * experence / maxVisitor;
		} else {
			if (experence < GRADE_1) {
			    
				info.mCurGrade = 1;
				info.mRestExperence = experence;
				// Grade 1 divides by 114, so 57 gives 180 degrees and 114 a full ring; other
				// grades divide by their band width.
				info.mProgress = (float) (360) * experence / (GRADE_1-1);
				info.mGradeStartColor = GRADE_1_COLOR_STR;
				info.mGradeEndColor = GRADE_2_COLOR_STR;
			} else if( experence < GRADE_2) {
				info.mCurGrade = 2;
				info.mRestExperence = (experence - GRADE_1) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_2 - GRADE_1);
				info.mGradeStartColor = GRADE_2_COLOR_STR;
				info.mGradeEndColor = GRADE_3_COLOR_STR;
			} else if( experence < GRADE_3) {
				info.mCurGrade = 3;
				info.mRestExperence = (experence - GRADE_2) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_3 - GRADE_2);
				info.mGradeStartColor = GRADE_3_COLOR_STR;
				info.mGradeEndColor = GRADE_4_COLOR_STR;
			} else if( experence < GRADE_4) {
				info.mCurGrade = 4;
				info.mRestExperence = (experence - GRADE_3) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_4 - GRADE_3);
				info.mGradeStartColor = GRADE_4_COLOR_STR;
				info.mGradeEndColor = GRADE_5_COLOR_STR;
			}else if( experence < GRADE_5) {
				info.mCurGrade = 5;
				info.mRestExperence = (experence - GRADE_4) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_5 - GRADE_4);
				info.mGradeStartColor = GRADE_5_COLOR_STR;
				info.mGradeEndColor = GRADE_6_COLOR_STR;
			} else if( experence < GRADE_6) {
				info.mCurGrade = 6;
				info.mRestExperence = (experence - GRADE_5) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_6 - GRADE_5);
				info.mGradeStartColor = GRADE_6_COLOR_STR;
				info.mGradeEndColor = GRADE_7_COLOR_STR;
			} else if( experence < GRADE_7) {
				info.mCurGrade = 7;
				info.mRestExperence = (experence - GRADE_6) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_7 - GRADE_6);
				info.mGradeStartColor = GRADE_7_COLOR_STR;
				info.mGradeEndColor = GRADE_7_COLOR_STR;
			} else {
				info.mCurGrade = 8;
				info.mRestExperence = (experence - GRADE_7) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (MAX_EXPERENCE - GRADE_7 + 1);
				info.mGradeStartColor = GRADE_7_COLOR_STR;
				info.mGradeEndColor = GRADE_7_COLOR_STR;
			}
		}
		
		return info;
	}
	
	/**
	 * Sets the paint to the color of the grade after the current one, staying at 0xff4848 from
	 * grade 6 on; leaves the paint as it is when mGradeInfo is null.
	 */
	private void setGradeBackgroundColor(Paint p) {
		if(mGradeInfo != null) {
			switch(mGradeInfo.mCurGrade) {
		    case 1:
		    	p.setColor(0x319cff);
		    	break;
		    case 2:
		    	p.setColor(0x49d4ae);
		    	break;
		    case 3:
		    	p.setColor(0x8bcd2d);
		    	break;
		    case 4:
		    	p.setColor(0xe4ca38);
		    	break;
		    case 5:
		    	p.setColor(0xff983d);
		    	break;
		    case 6:
		    	p.setColor(0xff4848);
		    	break;
		    case 7:
		    	p.setColor(0xff4848);
		    	break;
		    default:
		    	p.setColor(0xff4848);
		    	break;
			}
		}
	}
	
	/**
	 * Sets the paint to the current grade's own color; grade 8 and any other value fall back to
	 * the grade-7 color.
	 */
	private void setGradeColor(Paint p) {
		if(mGradeInfo != null) {
			switch(mGradeInfo.mCurGrade) {
		    case 1:
		    	p.setColor(0x8886f0);
		    	break;
		    case 2:
		    	p.setColor(0x319cff);
		    	break;
		    case 3:
		    	p.setColor(0x49d4ae);
		    	break;
		    case 4:
		    	p.setColor(0x8bcd2d);
		    	break;
		    case 5:
		    	p.setColor(0xe4ca38);
		    	break;
		    case 6:
		    	p.setColor(0xff983d);
		    	break;
		    case 7:
		    	p.setColor(0xff4848);
		    	break;
		    default:
		    	p.setColor(0xff4848);
		    	break;
			}
		}
	}


	/**
	 * Toggles the plain dark-ring mode and redraws.
	 */
	public void setSignleColor(boolean isSingle, int color) {
		this.isSingleColor = isSingle;
		this.mSingleColor = color;
		invalidate();
	}

	/**
	 * Last clamped value passed to a progress setter; toString reports it.
	 */
	private float mExperence = 0;
	/**
	 * startAngleAnimation and both step methods push every frame through here.
	 */
	public void setAnimationProgress(float experence) {
		experence = (experence >= GRADE_7 ? (GRADE_7 - 1) : experence);
		mExperence = experence;
		mGradeInfo = getCurGrade(experence);
		mProgress = mGradeInfo.mProgress;
		invalidate();
	}
	
	/**
	 * Returns the band around the value: 200 gives 115 and 400, visitor mode always 0 and 48, and
	 * 10375 or more gives 10375 and MAX_EXPERENCE. A new object is built on each call.
	 */
	private GradeExperence getGradeExperence(float experence)
	{
		GradeExperence ge = new GradeExperence();
		if (mIsVisitor) {
			ge.mInitialExp = 0;
			ge.mNextExp = maxVisitor;
		} else {
			if (experence < GRADE_1) {

				ge.mInitialExp = 0;
				ge.mNextExp = GRADE_1;
			} else if (experence < GRADE_2) {

				ge.mInitialExp = GRADE_1;
				ge.mNextExp = GRADE_2;
			} else if (experence < GRADE_3) {
				ge.mInitialExp = GRADE_2;
				ge.mNextExp = GRADE_3;
			} else if (experence < GRADE_4) {
				ge.mInitialExp = GRADE_3;
				ge.mNextExp = GRADE_4;
			} else if (experence < GRADE_5) {
				ge.mInitialExp = GRADE_4;
				ge.mNextExp = GRADE_5;
			} else if (experence < GRADE_6) {
				ge.mInitialExp = GRADE_5;
				ge.mNextExp = GRADE_6;
			} else if (experence < GRADE_7) {
				ge.mInitialExp = GRADE_6;
				ge.mNextExp = GRADE_7;
			} else {
				ge.mInitialExp = GRADE_7;
				ge.mNextExp = MAX_EXPERENCE;
			}
		}
		return ge;
	}
	
	/**
	 * aniCurExp is the value shown this frame, aniScaleExp how far above mKeepExperence the swing
	 * may reach, aniExpPerDegree the experience one degree of the band stands for.
	 */
	private float aniCurExp;
	private float aniScaleExp;
	private boolean aniIsIncrease;
	private float aniExpPerDegree;
	private GradeExperence aniGradeExp;
	private float aniGradeTotalExp;

	/**
	 * Ignored while running. With isWhole the value rises from the band start to the band end and
	 * falls to the target; otherwise it swings up from the target by a sixth of the band. Example:
	 * target 200 in band 115 to 400 gives 285 total, about 0.79 per degree and a 47.5 swing, so it
	 * climbs to about 247.5 and returns to 200.
	 */
	public void startAngleAnimation(boolean isWhole)
	{
	    if (mIsAnimation == false)
	    {
    		mIsAnimation = true;
    		aniGradeExp = getGradeExperence(mKeepExperence);
    		aniGradeTotalExp = aniGradeExp.mNextExp - aniGradeExp.mInitialExp;
    		aniExpPerDegree = aniGradeTotalExp / 360;
    		if(isWhole)
    		{
    		    aniScaleExp = aniGradeTotalExp;
    		    aniCurExp = aniGradeExp.mInitialExp;
    		}
    		else
    		{
    	        aniScaleExp = aniGradeTotalExp / 6;
    		    aniCurExp = mKeepExperence;
    		}
    		aniIsIncrease = true;
    		// The invalidate in this first frame starts onDraw calling the step methods.
    		setAnimationProgress(aniCurExp);
	    }
	}
	/**
	 * Steps 2 degrees' worth once past two thirds of the swing, otherwise 10 degrees' worth for a
	 * whole-band run or 4 for a partial one.
	 */
	public void aniAngleIncrease() {
		if (aniCurExp > mKeepExperence + aniScaleExp * 2/3) {
			aniCurExp = aniCurExp + aniExpPerDegree * 2;
		} else {
		    if(aniScaleExp == aniGradeTotalExp)
		        aniCurExp = aniCurExp + aniExpPerDegree * 10;
		    else
		        aniCurExp = aniCurExp + aniExpPerDegree * 4;
		}
		VivaLog.d("CircleProgressBar", "aniCurExp: " + aniCurExp);
		// Turns at the band end or the top of the swing and takes the first falling step in the
		// same frame, so the band end itself is never drawn; 400 would already count as grade 3
		// with an almost empty arc. In the whole-band example the value starts at 115 and meets
		// 400 before 200 + 285 = 485.
		if (aniCurExp >= aniGradeExp.mNextExp || aniCurExp >= mKeepExperence+aniScaleExp) {
			aniCurExp =aniCurExp>=aniGradeExp.mNextExp?aniGradeExp.mNextExp:aniCurExp;
			aniIsIncrease = false;
			aniAngleDecrease();
		} else {
			setAnimationProgress(aniCurExp);
		}
				
	}
	/**
	 * Uses the same step sizes as the rising pass, in the other direction.
	 */
	public void aniAngleDecrease() {
		if(aniCurExp > mKeepExperence + aniScaleExp * 2/3) {
			aniCurExp = aniCurExp - aniExpPerDegree * 2;
		} else {
		    if(aniScaleExp == aniGradeTotalExp)
		        aniCurExp = aniCurExp - aniExpPerDegree * 10;
		    else
		        aniCurExp = aniCurExp - aniExpPerDegree * 4;
		}
		// Reaching or passing the target stops the animation and snaps the arc exactly to
		// mKeepExperence, so the last step's overshoot never shows.
		if (aniCurExp <= mKeepExperence) {
			mIsAnimation = false;
			setAnimationProgress(mKeepExperence);
		} else {
			setAnimationProgress(aniCurExp);
		}
	}
	/**
	 * Stores the target and visitor flag without redrawing; startAngleAnimation builds its band
	 * and swing from these.
	 */
	public void setAniCircleProgress(int experence, boolean isVisitor) {
		mKeepExperence = experence;
		if (isVisitor && experence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		mIsVisitor = isVisitor;
	}

	/**
	 * Only clears the flag: the next onDraw stops stepping and the arc stays where the last frame
	 * left it until a setter runs.
	 */
	public void resetAnimation()
	{
	    mIsAnimation = false;
	}
	
	/**
	 * Keeps the gradient path but uses getCurColor, so the arc is one solid grade color;
	 * isSingleColor is not changed.
	 */
	public void setSignleColor(float experence, boolean isVisitor) {
		experence = (experence >= GRADE_7 ? (GRADE_7 - 1) : experence);
		mExperence = experence;
		mIsVisitor = isVisitor;
		if (mIsVisitor && experence > maxVisitor) {
			mKeepExperence = maxVisitor;
		}
		mGradeInfo = getCurColor(mExperence);

		mProgress = mGradeInfo.mProgress;
		invalidate();
	}
	
	
	/**
	 * Same bands and sweep as getCurGrade, but both gradient colors are the grade's own color.
	 */
	private GradeInfo getCurColor(float experence) {
		GradeInfo info = mGradeInfo;
		if (mIsVisitor) {
			info.mCurGrade = 1;
			info.mRestExperence = experence;
			info.mProgress = (float) (360) * experence / maxVisitor;
		} else {
			if (experence < GRADE_1) {
				info.mCurGrade = 1;
				info.mRestExperence = experence;
				info.mProgress = (float) (360) * experence / (GRADE_1-1);
				info.mGradeStartColor = GRADE_1_COLOR_STR;
				info.mGradeEndColor = GRADE_1_COLOR_STR;
			} else if( experence < GRADE_2) {
				info.mCurGrade = 2;
				info.mRestExperence = (experence - GRADE_1) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_2 - GRADE_1);
				info.mGradeStartColor = GRADE_2_COLOR_STR;
				info.mGradeEndColor = GRADE_2_COLOR_STR;
			} else if( experence < GRADE_3) {
				info.mCurGrade = 3;
				info.mRestExperence = (experence - GRADE_2) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_3 - GRADE_2);
				info.mGradeStartColor = GRADE_3_COLOR_STR;
				info.mGradeEndColor = GRADE_3_COLOR_STR;
			} else if( experence < GRADE_4) {
				info.mCurGrade = 4;
				info.mRestExperence = (experence - GRADE_3) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_4 - GRADE_3);
				info.mGradeStartColor = GRADE_4_COLOR_STR;
				info.mGradeEndColor = GRADE_4_COLOR_STR;
			}else if( experence < GRADE_5) {
				info.mCurGrade = 5;
				info.mRestExperence = (experence - GRADE_4) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_5 - GRADE_4);
				info.mGradeStartColor = GRADE_5_COLOR_STR;
				info.mGradeEndColor = GRADE_5_COLOR_STR;
			} else if( experence < GRADE_6) {
				info.mCurGrade = 6;
				info.mRestExperence = (experence - GRADE_5) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_6 - GRADE_5);
				info.mGradeStartColor = GRADE_6_COLOR_STR;
				info.mGradeEndColor = GRADE_6_COLOR_STR;
			} else if( experence < GRADE_7) {
				info.mCurGrade = 7;
				info.mRestExperence = (experence - GRADE_6) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (GRADE_7 - GRADE_6);
				info.mGradeStartColor = GRADE_7_COLOR_STR;
				info.mGradeEndColor = GRADE_7_COLOR_STR;
			} else {
				info.mCurGrade = 8;
				info.mRestExperence = (experence - GRADE_7) + 1;
				info.mProgress = (float) (360) * info.mRestExperence / (MAX_EXPERENCE - GRADE_7 + 1);
				info.mGradeStartColor = GRADE_7_COLOR_STR;
				info.mGradeEndColor = GRADE_7_COLOR_STR;
			}
		}
		
		return info;
	}
	
	/**
	 * Filled by getGradeExperence; mNextExp is the band's exclusive upper bound.
	 */
	public class GradeExperence{		// 当前阶位经验值
			public float mNextExp;
			public float mInitialExp;			// 维持阶位的经验值

	}
	/**
	 * One instance is reused and overwritten by each lookup, so any holder of a reference sees
	 * later updates.
	 */
	public class GradeInfo {
		public int mCurGrade;			// 当前阶位
		public float mProgress;			// 当前进度
		public float mRestExperence;		// 当前阶位内的经验值
		/**
		 * Consumed by Color.parseColor in onDraw, so they must be valid #RRGGBB text.
		 */
		public String mGradeStartColor;
		public String mGradeEndColor;
		@Override
		public String toString() {
			return "GradeInfo() grade:" + mCurGrade + " rest experence: " + mExperence + " progress:" + mProgress;
		}
	}
}
