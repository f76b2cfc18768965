/*
 * Draws an integer in place of the TextView's text and animates changes with random digits on a
 * low-priority background thread. handleHeat adds a delta and scrambles only the trailing digits
 * that differ, while perfromWholeAnim counts the leading digit up and scrambles the rest. The
 * thread stores each frame in mFrameNumber and calls postInvalidate; onDraw paints that frame, and
 * the real total is restored when the duration ends. setTotalNumber sets the value without
 * animation.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * 定义数字增长控件,主要用于替代默认Textview,
 * 当数字变化时,数字变化有动画效果;
 */
public class HeatNumberView extends TextView implements Runnable{
	
	private static final String TAG = HeatNumberView.class.getSimpleName();
	private static final int ANIM_TYPE_PART = 1, ANIM_TYPE_WHOLE = 2;
	/**
	 * Durations in milliseconds; a part animation leaves mAnimDuration at 800 for later runs.
	 */
	public static final int DEFAULT_ANIM_DURATION = 1500, PART_ANIM_DURATION = 800;
	
	private boolean isAnimating;
	//总共需要数字
	private int mTotalNumber;
	//有变化数字
	private int mChangedDigits;
	//当前的帧
	private int mFrameNumber;
	//动画类型：ANIM_TYPE_PART OR ANIM_TYPE_WHOLE
	private int mAnimType = ANIM_TYPE_WHOLE;
	//动画持续时间
	private int mAnimDuration = DEFAULT_ANIM_DURATION;
	//动画开始时间
	private long mAnimStartTime;
	//文字之间距离
	private String DRAWING_SPACE = "  ";

	public HeatNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// -1 is what onDraw shows until a total is set.
		mFrameNumber = -1;
	}

	/**
	 * 当控件的值需要改变时,调用此方法
	 * @param deltaHot
	 */
	public void handleHeat(int deltaHot) {
		int newTotalNumber = mTotalNumber + deltaHot;
		// Digits are compared against the old total before it is replaced.
		mChangedDigits = computeChangedDigits(mTotalNumber, newTotalNumber);
		mTotalNumber = newTotalNumber;
		performPartAnim();
	}
	
	private int computeChangedDigits(int oldNum, int newNum)  {
		String oldStrNum = String.valueOf(oldNum);
		String newStrNum = String.valueOf(newNum);
		int changedDigits = 0;
		// Counts trailing digits from the first differing position, e.g. 1234 to 1240 first differ
		// at index 2, giving 2; equal values give 0, and a length change counts every digit of the
		// new number.
		if (oldStrNum.length() == newStrNum.length()) {
			int len = newStrNum.length();
			for (int i = 0; i < len; i++) {
				if (newStrNum.charAt(i) != oldStrNum.charAt(i)) {
					changedDigits = len - i;
					break;
				}
			}
		} else {
			changedDigits = newStrNum.length();
		}
		return changedDigits;
	}
	
	private int buildFrameForPartAnimation(int changedDigits) {
		Random random = new Random();
		// Keeps the digits above the changed ones and randomises the rest, e.g. total 1240 with 2
		// changed gives 1200 plus 0 to 99; with 0 changed the frame equals the total.
		int digits = (int)Math.pow(10, changedDigits);
		int rand = random.nextInt(digits);
		return (mTotalNumber / digits) * digits + rand;
	}
	
	private int buildFrameForWholeAnimation(long passedMillis) {
		Random random = new Random();
		if (mTotalNumber > 0) {
			String strNum = String.valueOf(mTotalNumber);
			// The leading digit steps from 0 up to its real value over the duration, e.g. 523 over
			// 1500 ms gives 300 ms per step, so at 650 ms it shows 2; each other digit becomes a
			// random digit unlike its real one.
			int digitCount = strNum.charAt(0) - 0x30;
			int digitTime = mAnimDuration / digitCount;
			StringBuffer sb = new StringBuffer(strNum);
			int digit = (int)(passedMillis / digitTime);
			sb.setCharAt(0, (char)(0x30 + digit));
			for (int i = 1; i < strNum.length(); i++) {
				int old = sb.charAt(i) - 0x30;
				int digit2;
				do {
					digit2 = random.nextInt(10);
				} while (digit2 == old);
				sb.setCharAt(i, (char)(digit2 + 0x30));
			}
			return Integer.parseInt(format(sb.toString()));
		} else {
			return mTotalNumber;
		}
	}
	
	private String format(String input) {
		return input.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
	}
	
	private void performPartAnim() {
		mAnimType = ANIM_TYPE_PART;
		mAnimDuration = PART_ANIM_DURATION;
		startAnimation();
	}
	
	public void perfromWholeAnim() {
		mAnimType = ANIM_TYPE_WHOLE;
		startAnimation();
	}
	
	@Override
	public void run() {
		isAnimating = true;
		mAnimStartTime = System.currentTimeMillis();
		// Busy loop: it rebuilds a frame and posts a redraw as fast as it can until the duration
		// passes or a frame is negative, then onAnimEnd shows the real total.
		while (true) {
			int passedMillis = (int)(System.currentTimeMillis() - mAnimStartTime);
			if (passedMillis > mAnimDuration) {
				break;
			}
			switch (mAnimType) {
				case ANIM_TYPE_PART:
					mFrameNumber = buildFrameForPartAnimation(mChangedDigits);
					break;
				case ANIM_TYPE_WHOLE:
					mFrameNumber = buildFrameForWholeAnimation(passedMillis);
					break;
			}
			if (mFrameNumber < 0){
				break;
			}
			postInvalidate();
		}
		isAnimating = false;
		mAnimStartTime = 0;
		onAnimEnd();
	}
	
	private void onAnimEnd() {
		mFrameNumber = mTotalNumber;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int paddingLeft = getPaddingLeft();
		int y = getHeight() - paddingTop - paddingBottom;
		TextPaint paint = getPaint();
		paint.setColor(getTextColors().getDefaultColor());
	
		// The frame number, not the TextView text, is drawn at the left padding with its baseline
		// 2 px above height minus both paddings.
		String drawStr = String.valueOf(mFrameNumber);
		if (!TextUtils.isEmpty(drawStr)) {
			canvas.drawText(drawStr, paddingLeft, y - 2, paint);
		}
	}
	
	public int getTotalNumber() {
		return mTotalNumber;
	}
	
	public void setTotalNumber(int totalNumber) {
		mTotalNumber = totalNumber;
		mFrameNumber = mTotalNumber;
		// The text plus trailing spaces only sizes the TextView; onDraw does not call super, so it
		// is never drawn itself.
		setText(String.valueOf(mTotalNumber) + DRAWING_SPACE);
	}
	
	private void startAnimation() {
		// Calls during a run start no new thread; the new total still shows when that run ends,
		// since onAnimEnd reads mTotalNumber.
		if (!isAnimating){
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}
	
}
