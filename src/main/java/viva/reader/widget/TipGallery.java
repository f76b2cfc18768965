/*
 * Advances a Gallery to its next item every 5 seconds and also turns each fling into a single-item
 * step. A Timer task posts message 0 to the Handler. The Handler selects the next position and
 * wraps to 0. stopTimer() and startTimer() only pause or resume posting. stop() and the static
 * Config.isExit flag end auto-advance. The Timer is cancelled on detach and rebuilt by init() on
 * the next attach.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.Config;
import viva.reader.util.VivaLog;

public class TipGallery extends Gallery {

	/**
	 * Built at construction and set to null on detach or by cancelTimer(); init() then makes a new
	 * one.
	 */
	private Timer mTimer = new Timer();
	
	/**
	 * While true, ticks keep firing but post nothing, so resuming needs no rescheduling.
	 */
	private boolean isTimerStop = false;
	
	private TimerTask mTimerTask;
	private int mTouchSlop;
	
	public TipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Cancels only the task and keeps the Timer. It sets the static Config.isExit, so the handler
	 * of every TipGallery calls stop() on its next message.
	 */
	public void stop(){
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		Config.isExit = true;
	}

	public TipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TipGallery(Context context) {
		super(context);
		init();
	}
	
	public synchronized void init(){
		VivaLog.d("TipGallery", "init() " + mTimer);
		// Cancelling the previous task keeps repeated calls from stacking several tasks on one
		// Timer.
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		requestFocusFromTouch();
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
		
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isTimerStop) {
					handler.sendEmptyMessage(0);
				}				
			}
		};
		if(mTimer == null){
			mTimer = new Timer();
		}
		// First tick after 5000 ms, then every 5000 ms, on the Timer's own thread, which is why
		// the work goes through the Handler.
		mTimer.schedule(mTimerTask, 5000, 5000);
	}
	
	public void cancelTimer(){
		VivaLog.d("TipGallery", "cancelTimer() " + mTimer);
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * 停止定时器
	 */
	public void stopTimer(){
		isTimerStop  = true;
	}
	
	/**
	 * 开始定时器
	 */
	public void startTimer(){
		isTimerStop = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		VivaLog.d("TipGallery", "onDetachedFromWindow() " + mTimer);
		if(mTimer != null){
			VivaLog.d("TipGallery", "timer is cancled!!!");
			mTimer.cancel();
			mTimer = null;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		VivaLog.d("TipGallery", "onAttachedToWindow() " + mTimer);
		// After a detach the Timer is null, so reattaching restarts auto-advance. On the first
		// attach the constructor's Timer still exists and init() is skipped.
		if(mTimer == null){
			init();
		}
		super.onAttachedToWindow();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		// A finger moving right (e2 right of e1) maps to DPAD_LEFT, the previous item. A fling
		// moves exactly one item whatever its velocity.
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	
	
	public static final int count_offset = 500;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if(!Config.isExit){
					// With one item or none the target is 0.
					int count = (getCount() > 1) ? getSelectedItemPosition() + 1 : 0;
					// Wraps once the next position passes the last item, e.g. 10 items wrap once
					// the next position reaches 10.
					if (count >= getCount()) {
						count = 0;
					}
					setSelection(count, true);
					VivaLog.d("TipGallery", "handleMessage(). count: " + count);
				} else {
					stop();
				}				
			}
		};
	};
}
