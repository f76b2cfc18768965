/*
 * Plays one audio file through a MediaPlayer behind an image button whose picture switches between
 * an idle image and a playing image. Attributes supply the two images, the audio path, a repeat
 * count, auto-play and a start delay. onSelect creates or resets the player and prepares it, after
 * the delay when auto-playing; the prepared listener starts playback only for auto-play, and
 * otherwise a single tap toggles play and pause. Touches go through a GestureDetector, which also
 * turns a fast horizontal fling into a left or right key press on the page viewer. onDestroy
 * releases the player.
 */
package com.telsazo.viewer.action_media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.action_component.ActionButtonBase;
import com.telsazo.viewer.action_control.AudioGroupController;
import com.telsazo.viewer.listener.OnActionButtonClickListener;

import java.io.IOException;

public class ActionAudioButton extends ActionButtonBase
{
	private static final String TAG = "ActionAudioButton";
	private AudioGroupController mAudioGroupController;
	private MediaPlayer mAudio = null;
	public int mGroupIndex = -1;
	private boolean mIsSelected = false;
	public boolean mAutoPlay = false;
	private long mDelay = 0;
	/**
	 * Total number of plays, not extra plays: 3 plays the file three times, while 0 or 1 plays it
	 * once.
	 */
	private int mRepeatCount = 0;
	private int mCurrentRepeat = 0; 
	private String mPath = null;
	private boolean mPressedState = false;
	private OnActionButtonClickListener mOnActionClickListener;
	private PageViewer mGallery;
	private String mImagePath = null;
	public GestureDetector mGestureDetector;
	
	public void setActionButtonClickListener(OnActionButtonClickListener l)
	{
		mOnActionClickListener = l;
	}
	
	public void setController(AudioGroupController audioGroupController, int groupIndex)
	{
		mAudioGroupController = audioGroupController;
		audioGroupController.addAudio(this, groupIndex);
		this.mGroupIndex = groupIndex;
	}
	
	public ActionAudioButton(Context context) 
	{
		super(context);
		mGestureDetector = new GestureDetector(context, new GestureListener());
	}
	
	public void setMainGallery(PageViewer mainGallery)
	{
		mGallery = mainGallery;
	}
	
	@Override
	public void addAttribute(String key, String value)
	{
		super.addAttribute(key, value);
		// path_play fills mPathOff and path_stop fills mPathOn; since musicPlay shows the on image
		// and musicPause the off image, the stop picture shows while audio plays and the play
		// picture while it is idle.
		if(key.equalsIgnoreCase("path_play"))
		{
			mPathOff = TagUtils.getPathTag(key, value);
		} 
		else if(key.equalsIgnoreCase("path_stop"))
		{
			mPathOn = TagUtils.getPathTag(key, value);
		}		
		else if(key.equalsIgnoreCase("path_mp3"))
		{
			mPath = TagUtils.getPathTag(key, value);
		}			
		else if(key.equalsIgnoreCase("repeatCount"))
		{		
			mRepeatCount = TagUtils.getIntTag(key, value, 0);
		}			
		else if(key.equalsIgnoreCase("autoplay"))
		{		
			mAutoPlay = TagUtils.getBooleanTag(key, value);
		}		
		else if(key.equalsIgnoreCase("delay"))
		{		
			mDelay = TagUtils.getTimeTag(key, value);
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		try
		{
			// While pressed but not selected, the play image (or the stop image if no play path is
			// set) is drawn from the cache over the button with the grayscale paint; an uncached
			// image draws nothing and any exception is only logged.
			if (mIsSelected == false && getPressedState())
			{
				Bitmap indicator = null;
					if (TextUtils.isEmpty(TagUtils.getFullPath(mPathOff)))
					{
						indicator = ImageDownloader.getBitmapInCache(TagUtils.getFullPath(mPathOn));
					}
					else
					{
						indicator = ImageDownloader.getBitmapInCache(TagUtils.getFullPath(mPathOff));
					}
				
				if (indicator != null)
				canvas.drawBitmap(indicator, 0, 0, mGrayScalePaint);
			}
		}
    	catch(Exception e)
    	{
    		MSLog.e(TAG, e);
    	}

	}
	
	protected boolean getPressedState() {
		return mPressedState;
	}
	
	
	public void setPressedState(boolean pressedState) {
		mPressedState = pressedState;
	}
	
	@Override
	public void setButtonState(boolean state)
	{
		// The on image needs both a selected button and a true state; every other combination
		// shows the off image and clears the pressed flag.
		if (mIsSelected && state)
		{
			ImageDownloader.download(TagUtils.getFullPath(mPathOn), ActionAudioButton.this, 3, true);
			setPressedState(true);
		}
		else
		{
			ImageDownloader.download(TagUtils.getFullPath(mPathOff), ActionAudioButton.this, 3, true);
			setPressedState(false);
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;
		switch (event.getAction())
		{
			// No break here: ACTION_DOWN falls through into ACTION_MOVE, so the detector gets the
			// down event a second time.
			case MotionEvent.ACTION_DOWN:
			{
				setPressedState(true);
				ImageDownloader.download(TagUtils.getFullPath(mPathOn), ActionAudioButton.this, 3, true);
				
				mGestureDetector.onTouchEvent(event);
			}
			case MotionEvent.ACTION_MOVE:
			{
				mGestureDetector.onTouchEvent(event);
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				mGestureDetector.onTouchEvent(event);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			{
				setPressedState(false);
				ImageDownloader.download(TagUtils.getFullPath(mPathOff), ActionAudioButton.this, 3, true);
				break;
			}			
		}
		
		// Always true, so the button consumes every touch sequence and keeps receiving its later
		// events.
		return result;
	}

	@Override
	public void onReady() {
		if (TextUtils.isEmpty(mBackgroundColor))
		{
			ImageDownloader.preDownload(getPath(), ActionAudioButton.this, 101);
			ImageDownloader.preDownload(getPathOn(), ActionAudioButton.this, 101);
			ImageDownloader.preDownload(getPathOff(), ActionAudioButton.this, 101);
		}
	}
	
	@Override
	public void onSelect() {
		mCurrentRepeat = 0;
		// The player is created once and reused; on later selections reset returns it to the idle
		// state, where setDataSource may be called again.
		if (mAudio == null)
		{
			mAudio = new MediaPlayer();
			mAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer arg0)
				{
					if (mAutoPlay)
					{
						musicPlay();
					}
				}
			});
			mAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0)
				{
					// With mRepeatCount 3: completions raise the counter to 1 and 2 and replay;
					// the third gives 3, which fails 3 > 3, so the counter resets and the idle
					// image returns.
					mCurrentRepeat++;
					if (mRepeatCount > mCurrentRepeat)
					{
						musicPlay();
					}
					else
					{
						mCurrentRepeat = 0;
						ImageDownloader.download(getPathOff(), ActionAudioButton.this, 103, true);
					}
				}
			});
			mAudio.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int arg1, int arg2) {

					MSLog.e(TAG, "Audio onError arg1 = " + arg1 + " arg2 = " + arg2);
					// Returning false tells MediaPlayer the error was not handled, so it then
					// calls the completion listener.
					return false;
				}
			});	
		}
		else
		{
			mAudio.reset();
		}
				
		try {
			if(mAutoPlay)
			{
				// The Handler binds to the calling thread's Looper, so onSelect must run on a
				// thread that has one, such as the UI thread.
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						firstPlay();
					}
				}, mDelay);
			}
			else
			{
				firstPlay();
			}
		}
		catch(Exception e)
		{
			MSLog.e(TAG, e);
		}

		
		// Auto-play marks the button selected at once; otherwise the current selected flag decides
		// which image shows.
		if (mAutoPlay)
		{
			mIsSelected = true;
			if (!TextUtils.isEmpty(TagUtils.getFullPath(mPathOn)))
			{
				ImageDownloader.download(getPathOn(), this, 103, true);
				mImagePath = TagUtils.getFullPath(mPathOn);
			}
		}
		else
		{
			if (mIsSelected)
			{
				ImageDownloader.download(getPathOn(), this, 103, true);
				mImagePath = getPathOn();
			}
			else
			{
				ImageDownloader.download(getPathOff(), this, 103, true);
				mImagePath = getPathOff();
			}
		}
		progressAnimation();
	}

	/**
	 * prepareAsync returns at once and the prepared listener fires later; if setDataSource or
	 * prepareAsync throws, the error is only logged and the player stays unprepared, so no
	 * playback follows.
	 */
	private void firstPlay()
	{
		if (mAudio != null)
		{
			try
			{
				String path = TagUtils.getFullPath(mPath); 
				mAudio.setDataSource(path);				
				mAudio.prepareAsync();
			}
			catch (IllegalArgumentException e)
			{
				MSLog.e(TAG, e);
			}
			catch (IllegalStateException e)
			{
				MSLog.e(TAG, e);
			}
			catch (IOException e)
			{
				MSLog.e(TAG, e);
			}
		}
	}

	/**
	 * Releasing and nulling the player makes the next onSelect build a fresh one with new
	 * listeners.
	 */
	@Override
	public void onDestroy() {
		setPressedState(false);
		setBackgroundDrawable(null);
		if (mAudio != null)
		{
			mAudio.reset();
			mAudio.release();
			mAudio = null;
		}
	}

	@Override
	public void onPause()
	{
		musicPause();
	}

	@Override
	public void onResume() {
	}
	
	public void musicPlay()
	{
		if (mAudio != null)
		{			
			if (mAudio.isPlaying() == false)
			{
				mAudio.start();
				ImageDownloader.download(getPathOn(), ActionAudioButton.this, 103, true);
			}
		}
	}
	
	
	public void musicPause()
	{
		if (mAudio != null)
		{			
			if (mAudio.isPlaying() == true)
			{
				mAudio.pause();
				ImageDownloader.download(getPathOff(), ActionAudioButton.this, 103, true);
			}
		}
	}	
	
	public void musicStop()
	{
		if(mAudio != null){			
			if(mAudio.isPlaying() == true){				
				// After stop the player must be prepared again before it can start, so it is
				// re-prepared synchronously and rewound to the start; this only happens while
				// audio is playing.
				mAudio.stop();
						
				try {
					mAudio.prepare();
					mAudio.seekTo(0);
					ImageDownloader.download(getPathOff(), ActionAudioButton.this, 103, true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
	}
	
	// Handles fling page turns and tap play/pause
	private class GestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) 
		{
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY)
		{
        	if(mGallery != null)
        	{
		    	// Flings slower than 1200 pixels per second are consumed without a page turn.
		    	// Faster ones send a key to the page viewer: a finger moving right (e2 x greater
		    	// than e1 x) sends KEYCODE_DPAD_LEFT, one moving left sends KEYCODE_DPAD_RIGHT.
		    	if(Math.abs(velocityX) < 1200)
		    	{
		    		return true;
		    	}
		    	else
		    	{
		    		Log.e(TAG, "DEV1024 onFling velocityX = " + velocityX);
		    		int keyCode = 0;
		    		if(e2.getX() > e1.getX())
		    			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		    		else
		    			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		    		
		    		mGallery.onKeyDown(keyCode, null);
		    	}
        	}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// A long press only drops the pressed look; it does not toggle playback.
			setPressedState(false);
			ImageDownloader.download(TagUtils.getFullPath(mPathOff), ActionAudioButton.this, 3, true);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) 
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			setPressedState(false);
			// The selected flag flips on every tap, and setButtonState(true) then shows the on
			// image only if the flag is now set.
			mIsSelected = !mIsSelected;
			setButtonState(true);
			
			Log.e(TAG, "DEV1024 mOnActionClickListener = " + mOnActionClickListener);
			
			if(mOnActionClickListener != null)
				mOnActionClickListener.onClick(ActionAudioButton.this);
			
			if (mAudio != null)
			{
				if (mAudio.isPlaying()) 
				{	
					musicPause();
				} 
				else
				{
					if(mAudioGroupController != null)
						mAudioGroupController.otherStopAudio(mGroupIndex);
					
					musicPlay();
				}
			}

			// The view tag must hold an Integer for this cast.
			StatisticsUtils.setUnit((Integer)getTag(), mName);
			return false;
		}
		
    }
	
	@Override
	public int getValue(int type)
	{
		return 0;
	}
}
