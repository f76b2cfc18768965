/*
 * Plays a numbered image sequence as a frame animation on an ActionWidget. Attributes set the
 * first index, frame count, repeat count and total duration, and initAttribute turns the duration
 * into seconds per frame. onSelect starts one background load per frame into the shared mImages
 * map. It then starts a Timer that hands over to statrGif, which posts each frame index to
 * mHandler. onPause and onResume gate posting, and onDestroy stops the timer and recycles the
 * loaded bitmaps on another thread.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;

import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionWidget;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActionGif extends ActionWidget
{
	private static final String TAG = "ActionGif";
	/**
	 * Bound to the thread that constructs the view, so frames posted from the Timer thread are
	 * applied there. msg.what is the frame index, and a frame not loaded yet sets a null drawable.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			setImageDrawable(mImages.get(msg.what));
			invalidate();
		};
	};

	private int mBeginIndex = 0;
	private int mNumOfImage = 0;
	private int mRepeatCount = 1;
	private float mDuration = 1.0f;
	private int mCurrentImage = 0;
	private int mCurrentCount = 0;

	private HashMap<Integer, BitmapDrawable> mImages = new HashMap<Integer, BitmapDrawable>();

	private int mViewPosition = 0;

	private Timer mImageChanger = null;

	/**
	 * Set while onDestroy's background thread recycles bitmaps; the startup task in onSelect holds
	 * back until it is clear again.
	 */
	private boolean isRecycling = false;

	private boolean mIsPause = false;

	public ActionGif(Context context)
	{
		super(context);
		init();
	}

	protected void init()
	{

	}

	@Override
	public void addAttribute(String name, String value)
	{
		super.addAttribute(name, value);
		if (name.equalsIgnoreCase("beginIndex"))
		{
			mBeginIndex = TagUtils.getIntTag(name, value, 0);
		}
		else if (name.equalsIgnoreCase("numOfImage"))
		{
			mNumOfImage = TagUtils.getIntTag(name, value, 0);
		}
		else if (name.equalsIgnoreCase("repeatCount"))
		{
			mRepeatCount = TagUtils.getIntTag(name, value, 0);
		}
		else if (name.equalsIgnoreCase("duration"))
		{
			mDuration = TagUtils.getFloatTag(name, value);
		}
	}

	public void initAttribute()
	{
		// Must run after addAttribute has set duration and numOfImage. It turns the total into
		// seconds per frame, e.g. 2.0 over 4 images gives 0.5.
		mDuration = mDuration / mNumOfImage;
	}

	public void onDraw(android.graphics.Canvas canvas)
	{
		super.onDraw(canvas);
	};

	@Override
	public void onReady()
	{
	}

	@Override
	public void onSelect()
	{
		mCurrentImage = mBeginIndex;
		mCurrentCount = 0;
		mIsPause = false;
		// Loads indices beginIndex to beginIndex+numOfImage-1, e.g. 5, 6 and 7 for beginIndex 5
		// and 3 images.
		for (int i = mBeginIndex; i < mNumOfImage + mBeginIndex; i++)
		{
			new ImageAsyncTask().execute(getPath(), i);
		}

		if (mImageChanger != null)
		{
			mImageChanger.cancel();
			mImageChanger = null;
		}

		mImageChanger = new Timer();
		// Waits one frame, then checks every 100 ms until no recycling is under way; on the first
		// clear pass it cancels itself and starts statrGif on the same Timer.
		mImageChanger.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (!isRecycling)
				{
					cancel();
					statrGif();
				}
			}
		}, (int) (mDuration * 1000), 100);

	}

	private void statrGif()
	{
		mImageChanger.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// A tick while paused or with no path posts nothing and does not advance.
				if (!TextUtils.isEmpty(getPath()) && !mIsPause)
				{
					Message msg = new Message();
					msg.what = mCurrentImage;
					mHandler.sendMessage(msg);
					mCurrentImage++;

					// Past the last index it wraps to beginIndex until repeatCount passes are
					// shown, e.g. beginIndex 1, 3 images and repeatCount 2 show 1,2,3,1,2,3 then
					// stop; a repeatCount of 0 or 1 plays once.
					if (mCurrentImage >= mNumOfImage + mBeginIndex)
					{
						if (mCurrentCount < mRepeatCount - 1)
						{
							mCurrentCount++;
							mCurrentImage = mBeginIndex;
						}
						else
						{
							mCurrentCount = 0;
							mImageChanger = null;
							cancel();
						}
					}

				}
			}
		}, 0, (int) (mDuration * 1000));
	}

	@Override
	public void onDestroy()
	{
		if (mImageChanger != null)
		{
			mImageChanger.cancel();
			mImageChanger = null;
		}

		setImageDrawable(null);
		// Drops queued frame messages so none sets an image after the drawables are cleared.
		mHandler.removeCallbacksAndMessages(null);

		final HashMap<Integer, BitmapDrawable> images;
		// Swaps the map out under its lock, so the recycle thread works on its own copy while
		// mImages starts empty.
		synchronized (mImages)
		{
			images = new HashMap<Integer, BitmapDrawable>(mImages);
			mImages.clear();
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				isRecycling = true;
				for (Integer key : images.keySet())
				{
					if (images.get(key) != null)
					{
						images.get(key).getBitmap().recycle();
						images.put(key, null);
					}
				}
				images.clear();

				isRecycling = false;
			}
		}).start();
	}

	@Override
	public void onPause()
	{
		mIsPause = true;
	}

	@Override
	public void onResume()
	{
		mIsPause = false;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Only a hide that changes visibility attaches the hide animation; fillAfter false keeps
		// the view from holding the animation's end state.
		if (visibility != VISIBLE)
		{
			if (getVisibility() != visibility)
			{
				Animation animation = getHideAnimation();
				if (animation != null)
				{
					animation.setFillAfter(false);
					setAnimation(animation);
				}
			}
		}

		super.setVisibility(visibility);
	}

	protected void progressAnimation()
	{
		Animation animation = getActionAnimation(this, 0, 0);
		if (animation != null)
		{
			setAnimation(animation);
		}
	}

	protected class ImageAsyncTask extends AsyncTask<Object, Object, BitmapDrawable>
	{
		private int mPosition = 0;

		@Override
		protected BitmapDrawable doInBackground(Object... params)
		{
			BitmapDrawable drawable = null;
			mPosition = (Integer) params[1];
			BitmapDrawable cached;
			synchronized (mImages)
			{
				cached = mImages.get(mPosition);
			}
			if (cached == null)
			{
				String fileName = String.format((String) params[0], mPosition);
				Log.v(TAG, "fileName : " + fileName);
				drawable = new BitmapDrawable(fileName);
			}
			else
			{
				drawable = cached;
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result)
		{
			if (mImages != null)
			{
				synchronized (mImages)
				{
					mImages.put(mPosition, result);
				}
			}
		}
	}
}
