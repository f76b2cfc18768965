/*
 * Frame preset that selects all of its children 300 ms after it is itself selected, running the
 * selection on the handler's thread. onReady and onDestroy cancel any pending selection, and
 * onDestroy also destroys every child.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionDefault;
import com.telsazo.viewer.base.ActionFrame;
import com.telsazo.viewer.base.ActionGroup;

import java.util.Timer;
import java.util.TimerTask;

public class ActionPresetDragSlide extends  ActionFrame {
	private FrameLayout mFrameLayout = null;
	/**
	 * Holds the pending delayed selection; each cancellation site sets it back to null so the next
	 * check starts clean.
	 */
	Timer mTimer = null;
	/**
	 * Created when the preset is constructed, so posted work runs on the constructing thread's
	 * looper, normally the UI thread.
	 */
	private Handler mHandler = new Handler();
	

	public ActionPresetDragSlide(Context context) {
		super(context);
	}



	@Override public void onReady() {
        if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
        }
	}


	    @Override public void onSelect() {

	        // Cancelling the earlier timer means that repeated selections within 300 ms select the
	        // children only once.
	        if (mTimer != null) {
	            mTimer.cancel();
	            mTimer = null;
	        }
	 
	        // select the children after a short delay, on the UI thread
	        mTimer = new Timer();
	        mTimer.schedule(new TimerTask() {
	            public void run() {
	                // TimerTask runs on the Timer's own background thread, so the child selection
	                // is handed to mHandler rather than touching views there.
	                mHandler.post(new Runnable() {
	                    public void run() {
	                		for (int i = 0; i < getChildCount(); i++) {
	                			ActionGroup child = (ActionGroup)getChildAt(i);
	                			child.onSelect();
	                		}

	                    }
	                });
	            }
	        }, 300);
		
	}
	    
	    @Override public void onDestroy() {
	    	if(mTimer != null) {
	    		mTimer.cancel();
	    		mTimer = null;
	    	}
	    	
			for (int i = 0; i < getChildCount(); i++) {
				ActionGroup child = (ActionGroup)getChildAt(i);
				child.onDestroy();
			}
		}


	
	    /**
	     * Targets only the last child, which must be an ActionDefault.
	     */
	    @Override public void setActionAnimation(ActionAnimation aa) {
			ActionDefault g = (ActionDefault)getChildAt(getChildCount()-1);
			g.setActionAnimation(aa);
		}

	@Override public void addView(View view) {
		super.addView(view);
	}
}
