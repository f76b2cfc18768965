/*
 * A RelativeLayout that acts as one ActionGroup: it passes onReady, onSelect, onDestroy, onPause
 * and onResume on to its children, plays a show animation when selected, and stores an index, a
 * show listener and a child position for its owner. Many of the interface methods return fixed
 * values or do nothing.
 */
package com.telsazo.viewer.action_popup;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telsazo.utils.Size;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

import java.util.ArrayList;

public class PopupChild extends RelativeLayout implements ActionGroup {
	private static final String TAG = "PopupChild";
	
	private float mLayoutXForChild = 0.0f;
	private float mLayoutYForChild = 0.0f;

	private OnShowListener mOnShowListener = null;
	
	public int mAdapterIndex; // 업데이트 될 아이템 뷰의 인덱스.
	
	
	private int mAccelerometerMaxOffset = 0;
	
	protected String mName = null;
	protected String mPathOff = null;
	protected String mPathOn = null;
	protected String mPath = null;
	/**
	 * Both start at -1 and are not assigned in this class, so getActionX and getActionY return -1
	 * unless a subclass sets them.
	 */
	protected float  mX = -1;
	protected float  mY = -1;

	
	private Animation mShowAnimation = null;
	
	private ArrayList<EditText> mEditTexts = new ArrayList<EditText>();
	
	private boolean mIsInSlide = false;

	public PopupChild(Context context)
	{
		super(context);
		
		// Fallback fade from transparent to opaque over 500 ms, which progressAnimation uses when
		// no action animation is set.
		mShowAnimation = new AlphaAnimation(0, 1);
		mShowAnimation.setDuration(500);
	}
	
	public float getLayoutXForChild() {
		return mLayoutXForChild;
	}

	public float getLayoutYForChild() {
		return mLayoutYForChild;
	}

	public void setChildPos(float x, float y) {
		mLayoutXForChild = x;
		mLayoutYForChild = y;
	}
	
	public void init()
	{
		
	}
	
	/**
	 * Index 설정 함수.
	 * @param index
	 */
	public void setIndex(int index)
	{
		mAdapterIndex = index;
	}
	
	public int getIndex() { return mAdapterIndex; }
	
	public void setOnShowListener(OnShowListener onShowListener) {
		mOnShowListener = onShowListener;
	}
	
	public OnShowListener getOnShowListener() { return mOnShowListener; }
	
	public void addAttribute(String key, String value)
	{
		
	}
	
	public void onReady() {
		for(int loop = 0; loop<getChildCount(); loop++){
			// Casts every child without a type check, so each child must implement ActionGroup or
			// this throws ClassCastException.
			ActionGroup action = (ActionGroup)getChildAt(loop);
			action.onReady();
		}
	}

	public void setInSlide(boolean isInSlide) {
		mIsInSlide = isInSlide;
	}
	
	
	@Override
	public void onSelect() {
		// Copies the children first, so a child whose onSelect adds or removes views doesn't shift
		// this loop.
		ArrayList<ActionGroup> actionList = new ArrayList<ActionGroup>();
		for(int loop = 0; loop<getChildCount(); loop++){
			if(getChildAt(loop) instanceof ActionGroup)
				actionList.add((ActionGroup)getChildAt(loop));
		}
		for(ActionGroup action : actionList){
			action.onSelect();
		}
		actionList.clear();
		progressAnimation();
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		// Clears the background before destroying the children.
		setBackgroundDrawable(null);
		for(int loop = 0; loop<getChildCount(); loop++){
			if(getChildAt(loop) instanceof ActionGroup){
				ActionGroup action = (ActionGroup)getChildAt(loop);
				action.onDestroy();
			}
		}
	}
	
	@Override
	public void onPause() {
		for(int loop = 0; loop<getChildCount(); loop++){
			if(getChildAt(loop) instanceof ActionGroup){
				ActionGroup action = (ActionGroup)getChildAt(loop);
				action.onPause();
			}
		}
	}


	@Override
	public void onFinish() {
		
	}
	
	public void onResume()
	{
		for(int loop = 0; loop<getChildCount(); loop++){
			if(getChildAt(loop) instanceof ActionGroup){
				ActionGroup action = (ActionGroup)getChildAt(loop);
				action.onResume();
			}
		}
	}
	
	@Override
	public float getActionX() {
		return mX;
	}
	
	@Override
	public float getActionY() {
		return mY;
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
	public int getValue(int type){
		// Max값 반환을 요청한 경우.
		if( type == 1 )
		{
			// Type 1 returns the accelerometer maximum, which starts at 0 and is not set anywhere
			// in this class; any other type gives 0.
			return mAccelerometerMaxOffset;
		}
		return 0;
	}
	
	@Override
	public void setActionAnimation(ActionAnimation animation)
	{
		// Ignores the animation. mActionAnimation and mHideAnimation are private and set nowhere
		// else, so both stay null and the animation getters below return null.
		return;
	}
	
	@Override
	public void setHideAnimation(ActionAnimation animation) {
		return;
	}
	
	@Override
	public void setSize(Size size) {
		
	}
	
	protected void  progressAnimation()
	{
		Animation animation = getActionAnimation(this, Size.DisplayWidth, Size.DisplayHeight);
		
		if( animation != null )
		{
			// setAnimation only attaches the animation to the view, while startAnimation starts
			// the fade at once.
			setAnimation(animation);
		}
		else
		{
			startAnimation(mShowAnimation);

		}


	}
	
	private ActionAnimation mActionAnimation = null;
	private ActionAnimation mHideAnimation = null;
	public  ActionAnimation getActionAnimation()
	{
		return mActionAnimation;
	}
	
	public String getAnimationX2()
	{
		// Returns null when there is no action animation, otherwise the end coordinate as text.
		return (mActionAnimation != null ? String.valueOf(mActionAnimation.getX2()) : null);
	}
	
	public String getAnimationY2()
	{
		return (mActionAnimation != null ? String.valueOf(mActionAnimation.getY2()) : null);
	}
	
	public Animation getActionAnimation(View view, int width, int height)
	{
		if(mActionAnimation != null)
		{
			return mActionAnimation.getAnimation(view, width, height);
		}
		return null;
	}

	public Animation getHideAnimation()
	{
		Animation ani = null;
		if (mHideAnimation != null)
		{
			ani = mHideAnimation.getAnimation(null, getWidth(), getHeight());
			// Fill-after is turned off so the view doesn't keep the animation's end state once it
			// finishes.
			ani.setFillAfter(false);
		}
		return ani;
	}
	
}
