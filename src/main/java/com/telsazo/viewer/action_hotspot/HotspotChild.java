/*
 * Holds a hotspot's position, name and image paths, taken from name/value attribute pairs, and
 * passes lifecycle calls down to child views that are ActionGroups. onSelect loads the background
 * image if none is set, selects every ActionGroup child, then plays an entrance animation: the
 * action animation if one was set, otherwise the fade built by the one-argument constructor.
 * onDestroy clears the background, so a later onSelect downloads it again. The hide animation is
 * only built when a caller asks for it.
 */
package com.telsazo.viewer.action_hotspot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

import java.util.ArrayList;

public class HotspotChild extends RelativeLayout implements ActionGroup
{
	private static final String TAG = "HotspotChild";
	public int mAdapterIndex;
	
	/**
	 * Stored by setChildPos and only read back through the getters; nothing in this class lays
	 * children out with them.
	 */
	private float mLayoutXForChild = 0;
	private float mLayoutYForChild = 0;
	
	private OnShowListener mOnShowListener = null;
	/**
	 * Read back through getValue(1); stays 0 unless an accelerometerMaxOffset attribute arrives.
	 */
	private int mAccelerometerMaxOffset = 0;

	protected String mName = null;	
	protected String mPathOff = null;	
	protected String mPathOn = null;
	protected String mPath = null;
	
	
	/**
	 * -1 means no x or y attribute was seen; an empty attribute value stores 0 instead, and
	 * getActionX/getActionY return these same values.
	 */
	protected float mX = -1;
	protected float mY = -1;

	public String mBackgroundFile = null;
	private ArrayList<EditText> mEditTexts = new ArrayList<EditText>();	
	private boolean mIsInSlide = false;
	private ActionAnimation mActionAnimation = null;
	private ActionAnimation mHideAnimation = null; 
	private Animation mShowAnimation;
	
	public HotspotChild(Context context) {
		super(context);
		// Fades from transparent to opaque over 500 ms; progressAnimation plays it only when no
		// action animation is set.
		mShowAnimation = new AlphaAnimation(0f, 1f);
		mShowAnimation.setDuration(500);
	}
	
	/**
	 * This constructor never builds mShowAnimation, so progressAnimation starts no animation when
	 * no action animation is set; the group index is kept both as the view tag and as the adapter
	 * index.
	 */
	public HotspotChild(Context context, String cachePath, int hotspotGroupIndex, int childCount)
	{
		super(context);
		mBackgroundFile = cachePath;
		this.setTag(hotspotGroupIndex);
		setIndex(hotspotGroupIndex);
	}

	public float getLayoutXForChild()
	{
		return mLayoutXForChild;
	}
	
	public float getLayoutYForChild()
	{
		return mLayoutYForChild;
	}
	
	public void setChildPos(float layoutXForChild, float layoutYForChild)
	{
		mLayoutXForChild = layoutXForChild;
		mLayoutYForChild = layoutYForChild;
	}
	
	public void setSize(Size size)
	{
	}
	
	public void init()
	{
	}

	public void setIndex(int index)
	{
		mAdapterIndex = index;
	}
	
	public int getIndex()
	{
		return mAdapterIndex;
	}

	public void setOnShowListener(OnShowListener onShowListener)
	{
		mOnShowListener = onShowListener;
	}
	
	public OnShowListener getOnShowListener()
	{
		return mOnShowListener;
	}
	
	/**
	 * Keys are matched ignoring case and unknown keys are dropped silently; name must not be null,
	 * since equalsIgnoreCase is called on it. Paths are kept in the tag form from
	 * TagUtils.getPathTag and only turned into full paths by the getters.
	 */
	public void addAttribute(String name, String value)
	{

		if (name.equalsIgnoreCase("x"))
		{
			setX(value);
		}
		else if (name.equalsIgnoreCase("y"))
		{
			setY(value);
		}
		else if (name.equalsIgnoreCase("path_on"))
		{
			mPathOn = TagUtils.getPathTag(name, value);
		}
		else if (name.equalsIgnoreCase("path_off"))
		{
			mPathOff = TagUtils.getPathTag(name, value);
		}
		else if (name.equalsIgnoreCase("name"))
		{
			setName(value);
		}
		else if (name.equalsIgnoreCase("path"))
		{
			setPath(TagUtils.getPathTag(name, value));
		} 
		else if (name.equalsIgnoreCase("accelerometerMaxOffset")) 
		{
			mAccelerometerMaxOffset = TagUtils.getIntTag(name, value, 0);
		}
	}	
	
	/**
	 * A String overload, separate from View.setX(float): it stores the parsed attribute and does
	 * not move the view; null or empty text gives 0.
	 */
	public void setX(String x)
	{
		if (TextUtils.isEmpty(x))
		{
			mX = 0;
		}
		else
		{
			mX = Utils.parseFloat(x);
		}
	}

	public void setY(String y)
	{
		if (TextUtils.isEmpty(y))
		{
			mY = 0;
		}
		else
		{
			mY = Utils.parseFloat(y);
		}
	}

	public void setName(String name)
	{
		mName = name;
	}

	public void setPath(String path)
	{
		mPath = path;
	}
	
	/**
	 * Overrides View.getX(), so callers get the parsed attribute (-1 before one is set), not the
	 * view's on-screen position.
	 */
	public float getX()
	{
		return mX;
	}

	public float getY()
	{
		return mY;
	}

	public String getName()
	{
		return mName;
	}
	
	public String getPath()
	{
		return TagUtils.getFullPath(mPath);
	}

	public String getPathOn()
	{
		return TagUtils.getFullPath(mPathOn);
	}

	public String getPathOff()
	{
		return TagUtils.getFullPath(mPathOff);
	}
	
	/**
	 * Each child is cast to ActionGroup without a check, so every child must be one when this
	 * runs.
	 */
	public void onReady()
	{
		for (int loop = 0; loop < this.getChildCount(); loop++)
		{
			ActionGroup action = (ActionGroup) getChildAt(loop);
			action.onReady();
		}

	}
	
	public int getValue(int type)
	{
		// type 1 requests the accelerometer max offset
		switch(type)
		{
			case 1:
				return mAccelerometerMaxOffset;
		}
		
		return 0;
	}
	
	@Override
	public void addView(View child)
	{
		super.addView(child);
	}

	public void setInSlide(boolean isInSlide)
	{
		mIsInSlide = isInSlide;
	}
	
	/**
	 * The background is downloaded only while none is set, so repeated selections don't reload it;
	 * an empty path skips the download.
	 */
	public void onSelect()
	{
		if (getBackground() == null)
		{
			if (!TextUtils.isEmpty(getPath()))
				ImageDownloader.download(getPath(), HotspotChild.this, 3, true);
		}

		// The ActionGroup children are collected first, so each one present at the start is
		// selected even if a child's onSelect changes this view's children.
		ArrayList<ActionGroup> actionList = new ArrayList<ActionGroup>();
		for (int loop = 0; loop < this.getChildCount(); loop++)
		{
			if (this.getChildAt(loop) instanceof ActionGroup)
			{
				actionList.add((ActionGroup)this.getChildAt(loop));
			}
		}
		
		for (ActionGroup action : actionList)
		{
			action.onSelect();
		}
		actionList.clear();
		progressAnimation();
	}

	public void onDestroy()
	{
		this.setBackgroundDrawable(null);

		for (int loop = 0; loop < this.getChildCount(); loop++)
		{
			if (this.getChildAt(loop) instanceof ActionGroup)
			{
				ActionGroup action = (ActionGroup) getChildAt(loop);
				action.onDestroy();
			}
		}
	}

	public void onFinish() {
		
	}
	
	public void onPause()	{

		for (int loop = 0; loop < this.getChildCount(); loop++)
		{
			if (this.getChildAt(loop) instanceof ActionGroup)
			{
				ActionGroup action = (ActionGroup) getChildAt(loop);
				action.onPause();
			}
		}
	}

	public void onResume()	{
		
		for (int loop = 0; loop < this.getChildCount(); loop++)
		{
			if (this.getChildAt(loop) instanceof ActionGroup)
			{
				ActionGroup action = (ActionGroup) getChildAt(loop);
				action.onResume();
			}
		}
	}
	
	public void setActionAnimation(ActionAnimation actionAnimation) {
		mActionAnimation = actionAnimation;
	}
	
	public void setHideAnimation(ActionAnimation hideAnimation) {
		mHideAnimation = hideAnimation;
	}
	
	@Override
	public float getActionX()
	{
		return mX;
	}

	@Override
	public float getActionY()
	{
		return mY;
	}

	@Override
	public int getActionWidth()
	{
		return 0;
	}

	@Override
	public int getActionHeight()
	{
		return 0;
	}

	/**
	 * The action animation is sized to the static display size rather than this view's size, and
	 * takes precedence over the fade.
	 */
	protected void progressAnimation()
	{
		Animation animation = getActionAnimation(this, Size.DisplayWidth, Size.DisplayHeight);
		if(animation != null)
			this.startAnimation(animation);
		else if (mShowAnimation != null)
			this.startAnimation(mShowAnimation);
	}
	
	public ActionAnimation getActionAnimation()
	{
		return mActionAnimation;
	}
	
	public String getAnimationX2()
	{
		return (mActionAnimation != null) ? String.valueOf(mActionAnimation.getX2()) : null;
	}
	
	public String getAnimationY2()
	{
		return (mActionAnimation != null) ? String.valueOf(mActionAnimation.getY2()) : null;	
	}
	
	public Animation getActionAnimation(View animationView, int width, int height)
	{
		return mActionAnimation != null ? mActionAnimation.getAnimation(animationView, width, height) : null;
	}
	
	/**
	 * Built with no view and this view's current width and height, so it should be requested after
	 * layout; fill-after is turned off so the view drops the animated state once it ends. Null
	 * when no hide animation is set.
	 */
	public Animation getHideAnimation()
	{
		Animation ani = null;
		
		if(mHideAnimation != null)
		{
			ani = mHideAnimation.getAnimation(null, getWidth(), getHeight());
			ani.setFillAfter(false);
		}
		return ani;
	}	
}
