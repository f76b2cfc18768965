/*
 * Relative container of action views that passes each lifecycle call to every child implementing
 * ActionGroup. It can also download its own background image on select and keeps its own entry and
 * hide animations. Selecting it calls onSelect on the children first, then loads its background,
 * then starts its entry animation. Destroying it stops the entry animation's opacity timer and
 * clears the background before the children are destroyed.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;

import java.util.ArrayList;

public class ActionImageGroup extends ActionRelative {

	private static final String TAG = "ActionImageGroup";

    /**
     * -1 until an x or y attribute is set; an empty value sets 0.
     */
    private float mX = -1;
    private float mY = -1;
    private ActionAnimation mActionAnimation = null;	/** 컨텐츠 등장 애니메이션 */		
	private ActionAnimation mHideAnimation = null;					/** 컨텐츠 사라지는 애니메이션 */

	public ActionImageGroup(Context context) {  
		super(context);
		init();
	}
	
	public void init() {
	}

	/**
	 * The child must implement ActionGroup or the cast throws. Its x and y are written to the
	 * inherited fields just before addView, so those fields hold this child's position while it is
	 * being added.
	 */
	public void addImageView(View action_component) { 
		mLayoutXForChild = ((ActionGroup)action_component).getActionX();
		mLayoutYForChild = ((ActionGroup)action_component).getActionY();
		
		super.addView(action_component);
	}	

	/**
	 * Never null. Until params are set, each call returns a new MATCH_PARENT LinearLayout params
	 * object that the view does not keep; progressAnimation then reads it as Book.width by
	 * Book.height.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		ViewGroup.LayoutParams params = super.getLayoutParams();
		if(params == null)
		{
			 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);			
		}
		return params;
	}	

	
	public void addAttribute(String tag, String value)
	{
		// Only x and y are kept here; every other tag goes to ActionRelative.
		if( tag.equalsIgnoreCase( "x" ) ){
			setX( value );
		}else if( tag.equalsIgnoreCase( "y" ) ){
			setY( value );
		}else {
			super.addAttribute(tag, value);
		}
	}
	public void setX(String x)
	{
		if(TextUtils.isEmpty(x))
		{
			mX = 0;
			return;
		}
		mX = (int)Utils.parseFloat(x);
	}
	
	public void setY(String y)
	{
		if(TextUtils.isEmpty(y))
		{
			mY = 0;
			return;
		}
		mY = (int)Utils.parseFloat(y);
	}
	
	public float getActionX() {		
		return mX;
	}

	public float getActionY() {
		return mY;
	}
	
	public void onReady() {
		// Collects the children first and calls them afterwards, so the index loop is not affected
		// if a callback changes the child list.
		ArrayList<ActionGroup> actoinView = new ArrayList<ActionGroup>();
		for(int loop=0; loop< this.getChildCount(); loop++) {
			if(this.getChildAt(loop) instanceof ActionGroup) {
				actoinView.add((ActionGroup)this.getChildAt(loop));
			}
		}
		
		for(ActionGroup action : actoinView) {
			action.onReady();
		}
	}
	
	
	public void onSelect() {	
		ArrayList<ActionGroup> actoinView = new ArrayList<ActionGroup>();
		for(int loop=0; loop< this.getChildCount(); loop++) {
			if(this.getChildAt(loop) instanceof ActionGroup) {
				actoinView.add((ActionGroup)this.getChildAt(loop));
			}
		}
		
		for(ActionGroup action : actoinView) {
			action.onSelect();
		}
		
		// A failed background download is logged and not thrown, so the entry animation still
		// starts.
		try {
			if(getBackground() == null && !TextUtils.isEmpty(getPath())) {
				ImageDownloader.download(getPath(), this, 3, true);
			}
		} catch ( Exception ex ) {
			MSLog.e( TAG, ex );
		}		
		
		progressAnimation();
	}		
	
	protected Size getIntrinsicSize(){
		return ImageDownloader.getImageIntrinsicSize(getPath());
	}
	
	public void onDestroy() {
		// Stops the entry animation's opacity timer before the background and children are torn
		// down.
		if(getActionAnimation() != null)
			getActionAnimation().stopOpacityTimer();
		setBackgroundDrawable(null);
		
		ArrayList<ActionGroup> actoinView = new ArrayList<ActionGroup>();
		for(int loop=0; loop< this.getChildCount(); loop++) {
			if(this.getChildAt(loop) instanceof ActionGroup) {
				actoinView.add((ActionGroup)this.getChildAt(loop));
			}
		}
		
		for(ActionGroup action : actoinView) {
			action.onDestroy();
		}
		
	}
	
	public void onPause() {
		
		ArrayList<ActionGroup> actoinView = new ArrayList<ActionGroup>();
		for(int loop=0; loop< this.getChildCount(); loop++) {
			if(this.getChildAt(loop) instanceof ActionGroup) {
				actoinView.add((ActionGroup)this.getChildAt(loop));
			}
		}
		
		for(ActionGroup action : actoinView) {
			action.onPause();
		}
	}
	
	public void onResume() {
		ArrayList<ActionGroup> actoinView = new ArrayList<ActionGroup>();
		for(int loop=0; loop< this.getChildCount(); loop++) {
			if(this.getChildAt(loop) instanceof ActionGroup) {
				actoinView.add((ActionGroup)this.getChildAt(loop));
			}
		}
		
		for(ActionGroup action : actoinView) {
			action.onResume();
		}
	}	

    /**
     * ActionImageGroup는 ActionRelative를 상속 받아서 만들었음.
     * 기존 setVisibility 기능에 숨김 애니메이션 적용 기능을 덧붙임.
     */  
    @Override
	public void setVisibility(int visibility) {
    	Log.e(TAG, "KDS3393 visibility = "+visibility+" url = "+getPath());
    	// Same hide rule as ActionImage: the animation is added only when the view changes to a
    	// non-visible state.
    	if(visibility != View.VISIBLE && getVisibility() != visibility) {
    		Animation animation = getHideAnimation();
    		if(animation != null) {
    			animation.setFillAfter(false);
    			setAnimation(animation);
    		}
    	}
    	super.setVisibility(visibility);
    }   
    
	/**
	 * Uses the downloaded image size when it is known. Otherwise it uses the layout size, with
	 * MATCH_PARENT replaced by the Book size; for example, MATCH_PARENT width and a height of 300
	 * give Book.width by 300.
	 */
	private void progressAnimation() {
		
		Size imageSize = null;
		imageSize = ImageDownloader.getImageSize(getPath());
		Animation in_Animation;
		if (imageSize != null) {in_Animation = getActionAnimation(this, imageSize.Width, imageSize.Height); }
		else {
			int width;
			int height;
			if(getLayoutParams().width==LayoutParams.MATCH_PARENT) {
				width = Book.width;
			}
			else{
				width = getLayoutParams().width;
			}
			if(getLayoutParams().height==LayoutParams.MATCH_PARENT) {
				height = Book.height;
			}
			else {
				height = getLayoutParams().height;
			}			
			in_Animation = getActionAnimation(this, width, height);
		}
		
		
		if (in_Animation != null) {setAnimation(in_Animation);}
	}
	
	public ActionAnimation getActionAnimation() {			
		return mActionAnimation;
    }
    
    /**
     * Returns null when no entry animation has been set.
     */
    public Animation getActionAnimation(View v, int w, int h) {	
		if(mActionAnimation != null)
			return mActionAnimation.getAnimation(v, w , h);
		else
			return null;
    }		 
	
    /**
     * Builds the animation with no target view at the group's current size. Fill-after is off, so
     * the view does not stay in the animation's end state.
     */
    public Animation getHideAnimation() {
    	Animation ani = null;
    	if(mHideAnimation != null) {
    		ani = mHideAnimation.getAnimation(null, getWidth(), getHeight());
    		ani.setFillAfter(false);
    	}
		return ani;
    }		 
	
    @Override
    public void setActionAnimation(ActionAnimation animation) {
    	mActionAnimation = animation;
    }
    
    @Override
    public void setHideAnimation(ActionAnimation animation) {
    	mHideAnimation = animation;
    }
	
}
