/*
 * Plays one video file full screen in its own activity and returns RESULT_OK when the user closes
 * it, playback completes or the player reports an error. onCreate builds the views in code and
 * reads the path from the "VIDEO_PLAY_FILE" extra; a file with a mov extension is not played. On
 * each resume, or on the first user-present broadcast while the keyguard is up, the activity runs
 * init if the state is still VIDEO_INIT and then schedules playVideo, which restarts from the
 * position that onPause saved. mVideoState is the state that all of these callbacks read and
 * write.
 */
package com.telsazo.viewer.action_media;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.DialogPopupManager;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;

public class FullScreenMovie extends Activity implements
		OnErrorListener, OnCompletionListener{
	private static final String TAG = "FullScreenMovie";
	private VideoView mVideoView = null;
	private ImageView mStopBtn = null;
	private String mFilePath;
	private BroadcastReceiver mReceiver = null;
	/**
	 * State codes kept in mVideoState: init sets VIDEO_PLAYING on the first resume, onPause sets
	 * VIDEO_PAUSE, and the stop button sets VIDEO_STOP before finishing.
	 */
	private static int VIDEO_INIT = 1;
	private static int VIDEO_STOP = 2;
	private static int VIDEO_PAUSE = 3;
	private static int VIDEO_PLAYING = 4;
	private int mVideoState = VIDEO_INIT;
	/**
	 * Playback position in milliseconds; onPause saves it only when the video was playing, and
	 * playVideo seeks back to it.
	 */
	private int mCurrentPosition = 0;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Sensor orientation lets the screen rotate, which is why onConfigurationChanged places
		// the stop button again.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		RelativeLayout main = new RelativeLayout(this);
		main.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setContentView(main);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		main.addView(layout);
		
		Intent i = getIntent();
		mFilePath = i.getStringExtra("VIDEO_PLAY_FILE");
		
		// For a mov file no playback views are made: in edit mode an error dialog is shown,
		// otherwise the activity closes at once.
		if (Utils.getExtension(mFilePath).equalsIgnoreCase("mov")) {
			if(ToolBarBase.IsEditMode()){
				DialogPopupManager.ContentErrorDialog(this, DialogPopupManager.CONTENT_ERROR_MOV_PLAY);
			}else{
				finish();
			}
		} else {
			mVideoView = new VideoView(this);
			
			layout.addView(mVideoView);
			mStopBtn = new ImageView(this);
			
			// The button must be added to the RelativeLayout before buttonLayoutChange runs,
			// because that method casts its layout params to RelativeLayout.LayoutParams.
			main.addView(mStopBtn);
			buttonLayoutChange();
			mStopBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(this,"msv_close_on"));
			
			mStopBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mVideoView != null) {
						// Stops playback and clears the view before finishing, so later callbacks
						// that check mVideoView for null do nothing.
						mVideoView.stopPlayback();
						mVideoState = VIDEO_STOP;
						mVideoView = null;
					}
					Intent result = new Intent();
					setResult(RESULT_OK, result);
					finish();
				}
			});
			
	        getWindow().setFormat(PixelFormat.TRANSPARENT);
	        
			mVideoView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            		
	                // Restarts only a paused video, meaning the position is above zero and it is
	                // not playing, so a tap before playback starts or while it runs is ignored.
	                if (mVideoView != null && mVideoView.getCurrentPosition() > 0 && !mVideoView.isPlaying())
	                {
	    				Log.e(TAG, "KDS3393 = onClick");
	                	mVideoView.start();
	                    
	    				mVideoState = VIDEO_PLAYING; 

	                }
	            }
	        });
		}
	}
	
	private void buttonLayoutChange()
	{
		// Puts the close button near the top right: the left margin is the display width minus
		// 100, so a display 1280 wide gives 1180, and the top margin is 10.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mStopBtn.getLayoutParams();
		param.leftMargin = Utils.getDisplaySize(this).Width - 100;
		param.topMargin = 10;
		mStopBtn.setLayoutParams(param);		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the margin because the display width changes when the device rotates.
		buttonLayoutChange();
		super.onConfigurationChanged(newConfig);
	}
	
	private void init() {
		// When mVideoView exists, as onCreate makes it, it is started and the state becomes
		// VIDEO_PLAYING before the path is set, so the playVideo call that follows does not start
		// it again.
		if (mVideoView == null) {
			mVideoView = new VideoView(this);
		}else
		{
			mVideoView.start();
			mVideoState = VIDEO_PLAYING;
		}
				 	
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);

		try {
			Log.e(TAG, "KDS3393 mFilePath = " + mFilePath);
			// Turns URL-encoded spaces back into spaces, so "clip%20one.mp4" becomes "clip
			// one.mp4"; argument and state exceptions are only logged.
			mVideoView.setVideoPath(mFilePath.replace("%20", " "));
		} catch (IllegalArgumentException e) {
			MSLog.e(TAG, e);
		} catch (IllegalStateException e) {
			MSLog.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			Log.e(TAG, "KDS3393 = " + "onPause");
			// Saves the position before pausing so playVideo can seek back to it; a video that is
			// not playing keeps its old state.
			mCurrentPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
			mVideoState = VIDEO_PAUSE;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// While the lock screen restricts input, playback waits for ACTION_USER_PRESENT instead of
		// starting now.
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			Log.e(TAG, "KDS3393 = " + "onResume " + mVideoState);			

			if(mVideoState == VIDEO_INIT)
			{
				init();
			}
			// Posted on the video view with a 10 ms delay so it runs after onResume returns.
			mVideoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					playVideo();
				}
			}, 10);

		} else {
			// Drops any receiver left from an earlier locked resume so only one is registered at a
			// time.
			if (mReceiver != null)
				unregisterReceiver(mReceiver);

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction()
							.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
						
						if(mVideoState == VIDEO_INIT)
						{
							
							init();
						}
						mVideoView.postDelayed(new Runnable() {
							@Override
							public void run() {
								playVideo();
							}
						}, 10);
					}
				}
			};

			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "KDS3393 = onStop " + mVideoState);
	}

	/**
	 * Resumes according to the state: VIDEO_PAUSE seeks to mCurrentPosition and then starts,
	 * VIDEO_STOP starts from where the view is, and VIDEO_PLAYING starts nothing; each case ends
	 * as VIDEO_PLAYING. The work runs on a new thread, and if making or starting that thread
	 * throws, the view is stopped and dropped.
	 */
	private void playVideo() {
		try {

			Runnable r = new Runnable() {
				@Override
				public void run() {

					if (mVideoView != null) {
						
						if(mVideoState == VIDEO_PAUSE)
						{
							Log.e(TAG, "KDS3393 mVideoView.resume()");
							
							mVideoView.seekTo(mCurrentPosition);
							mVideoView.start();
						}else if(mVideoState == VIDEO_STOP)
						{
							Log.e(TAG, "KDS3393 mVideoView.start()");
							
							mVideoView.start();	
						}					
						
						mVideoState = VIDEO_PLAYING;
					}
				}
			};
			new Thread(r).start();
		} catch (Exception e) {
			MSLog.e(TAG, e);
			if (mVideoView != null) {
				mVideoView.stopPlayback();
				mVideoState = VIDEO_STOP;
				mVideoView = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the user-present receiver left from a locked resume.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "KDS3393 onError what = " + what + " extra = " + extra);
		if(mVideoView != null){
			mVideoView.stopPlayback();
		}
		Intent result = new Intent();
		setResult(RESULT_OK, result);
		finish();
		// Reports RESULT_OK just like a normal close; returning false tells the player the error
		// was not handled here.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Intent result = new Intent();
		setResult(RESULT_OK, result);
		finish();
	}
}
