/*
 * A page element with no view that, once its page is selected, waits mDelay milliseconds and then
 * broadcasts a page-move intent carrying mPage. onReady must run before onSelect or onResume,
 * because runTimer(true) starts the timer without checking it exists. Pause, destroy and finish
 * cancel the countdown, and select or resume start it again.
 */
package com.telsazo.viewer.action_control;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

public class ActionTimer implements ActionGroup {
	private Context mContext = null;
	private CountDownTimer mTimer = null;
	/**
	 * Gates the broadcast in onFinish, so a countdown that ends after the element was stopped
	 * sends nothing.
	 */
	private boolean mIsRunTimer = false;

	/**
	 * Both stay -1 when the attribute is missing, and -1 is also the fallback for a value that
	 * cannot be parsed.
	 */
	int mDelay = -1;
	int mPage = -1;

	public ActionTimer(Context context) {
		mContext = context;
	}

	@Override
	public void onReady() {
		// The timer is built once, so the delay is fixed at the first onReady, and later delay
		// attributes do not change it.
		if (mTimer == null) {
			// Ticks come each second but do nothing; only the end matters. A delay of 0 or less,
			// such as the default -1, makes start() finish at once and broadcast immediately.
			mTimer = new CountDownTimer(mDelay, 1000) {			    
			    public void onTick(long millisUntilFinished) {
			    }

			    public void onFinish() {
			    	Intent intent = new Intent();
			    	intent.setAction("ACTION_MAG_MOVE_PAGE");
			    	intent.putExtra(ViewerActivity.EXTRA_MOVE_PAGE, mPage);
			    	if (mIsRunTimer) {						
						mContext.sendBroadcast(intent);
					}
			    }
			};			
		}
	}

	private void runTimer(boolean isRun) {
		mIsRunTimer = isRun;
		if (mIsRunTimer) {
			// Throws NullPointerException if onReady has not created the timer yet.
			mTimer.start();
		}
		// A neighbour page is destroyed before its first onReady, when no timer exists yet.
		else if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onSelect() {
		runTimer(true);
	}

	@Override
	public void onDestroy() {
		runTimer(false);
	}

	@Override
	public void onFinish() {
		runTimer(false);
	}

	@Override
	public void onPause() {
		runTimer(false);
	}

	@Override
	public void onResume() {
		runTimer(true);
	}

	@Override
	public void addAttribute(String name, String value) {
		if (name.equalsIgnoreCase("delay")) {
			mDelay = TagUtils.getIntTag(name, value, -1);
		} else if (name.equalsIgnoreCase("page")) {
			mPage = TagUtils.getIntTag(name, value, -1);
		}
	}

	@Override
	public void setActionAnimation(ActionAnimation mActionAnimation) {

	}
	
	@Override
	public void setHideAnimation(ActionAnimation mActionHideAnimation) {
	}

	@Override
	public float getActionX() {
		return 0;
	}

	@Override
	public float getActionY() {
		return 0;
	}

	@Override
	public int getActionWidth() {
		return 0;
	}

	@Override
	public int getActionHeight() {
		return 0;
	}

	@Override
	public int getValue(int type) {
		return 0;
	}

	@Override
    public void setSize(Size size) {
    }
}
