/*
 * Linear container that reads position, size and accelerometer offset from attributes. On onReady
 * it loads its background image through ImageDownloader, sizes itself to the image size that
 * ImageDownloader reports, and readies its children. The other lifecycle calls reach only children
 * that implement ActionGroup.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;

import java.util.ArrayList;

public class ActionLinear extends LinearLayout implements ActionGroup {
    private static final String TAG = "ActionLinear";

    /**
     * Stored by setChildPos for callers to read; this class does not use it for its own layout.
     */
    private float mLayoutXForChild = 0;
    private float mLayoutYForChild = 0;
    
    private ActionGroup.OnShowListener mOnShowListener = null;
    
    private int mAccelerometerMaxOffset = 0;
    
    public int mAdapterIndex;
    
    protected float mX = 0;
    protected float mY = 0;
    /**
     * These stay -1 until a width or height attribute or setSize arrives, and the getters return
     * them as they are.
     */
    private int     mWidth = -1;
    private int     mHeight = -1;
    
    public String mBackgroundFile = null;
    
    public ActionLinear(Context context) {
        super(context);
    }
    
    public ActionLinear(Context context, String backgroundFileName , int index , int w) {
        super(context);
        mBackgroundFile = backgroundFileName;
        // The index is kept both as the view tag, as a boxed Integer, and in mAdapterIndex.
        setTag(index);
        setIndex(index);
    }
    
    public float getLayoutXForChild(){
    	return mLayoutXForChild;
    }
    
    public float getLayoutYForChild(){
    	return mLayoutYForChild;
    }
    
    public void setChildPos( float x , float y){
    	mLayoutXForChild = x;
    	mLayoutYForChild = y;
    }
    
    public void init() {
       
    }
    
    /**
     * Records the file and asks ImageDownloader to fill this view's background only when no
     * background is set yet.
     */
    private void setBackground(String backgroundFileName){
        mBackgroundFile = backgroundFileName;
        if(getBackground() == null)
            ImageDownloader.download(mBackgroundFile, this , 3, false);
    }
    
    public void setIndex(int index){
        mAdapterIndex = index;
    }
    public int getIndex(){
        return mAdapterIndex;
    }
    
    public void setOnShowListener(OnShowListener onShowListener){
        mOnShowListener = onShowListener;
    }
    public OnShowListener getOnShowListener(){
        return mOnShowListener;
    }
    /**
     * Keys match without regard to case, and unknown keys are ignored; the integer values pass 0
     * to TagUtils as the fallback.
     */
    public void addAttribute(String key, String value) {
    	
    	if(key.equalsIgnoreCase("accelerometerMaxOffset")){
            mAccelerometerMaxOffset = TagUtils.getIntTag(key, value, 0);
    	}else if(key.equalsIgnoreCase("x")){
    		mX = TagUtils.getFloatTag(key, value);
    	}else if(key.equalsIgnoreCase("y")){
    		mY = TagUtils.getFloatTag(key, value);
    	}else if(key.equalsIgnoreCase("height")){
    		mHeight = TagUtils.getIntTag(key, value, 0);
    	}else if(key.equalsIgnoreCase("width")){
    		mWidth = TagUtils.getIntTag(key, value, 0);
    	}
    }
    
    

    @Override
    public void onReady() {
    	// This runs only while a file is known and no background is set, so later onReady calls
    	// skip the download and resize. When ImageDownloader has no size for the file, the current
    	// width and height are kept and the same params are reapplied.
    	if(mBackgroundFile != null && getBackground() == null){
            setBackground(mBackgroundFile);
            
            final ViewGroup.LayoutParams lp = getLayoutParams();
            final Size imageSize = ImageDownloader.getImageSize(mBackgroundFile);

            if(imageSize != null){
                lp.width = imageSize.Width;
                lp.height= imageSize.Height;
            }
            setLayoutParams(lp);
        }
    	
    	
        // Every child must implement ActionGroup here, because this cast is unchecked, unlike in
        // the other lifecycle methods.
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
            actionGroup.onReady();
        }
    }
    
    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onSelect() {
        // Children are collected first and selected afterwards, so a child that adds or removes
        // views during its onSelect does not change which children this pass reaches.
        ArrayList<ActionGroup> actionList = new ArrayList<ActionGroup>();
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            if(getChildAt(loop) instanceof ActionGroup){
                ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
                actionList.add(actionGroup);
            }
        }
        
        for(ActionGroup action : actionList){
            action.onSelect();
        }
        actionList.clear();
    }

    @Override
    public void onDestroy() {
    	// Clearing the background lets a later onReady find it null and download it again.
    	setBackgroundDrawable(null);
    	for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            if(getChildAt(loop) instanceof ActionGroup){
                ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
                actionGroup.onDestroy();
            }
        }
    }
    @Override
    public void onPause() {
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            if(getChildAt(loop) instanceof ActionGroup){
                ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
                actionGroup.onPause();
            }
        }
    }
    
    @Override
    public void onResume() {
    	for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            if(getChildAt(loop) instanceof ActionGroup){
                ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
                actionGroup.onResume();
            }
        }
    }
    
    @Override
    public void setActionAnimation(ActionAnimation actionAnimation) {
        
    }

    @Override
    public void setHideAnimation(ActionAnimation actionAnimation) {
        
    }
    
    @Override
    public void onFinish() {
        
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
        return mWidth;
    }

    @Override
    public int getActionHeight() {
        return mHeight;
    }
    @Override
    public int getValue( int key ){
        return key==ACCELEROMETER_MAX_OFFSET?mAccelerometerMaxOffset:0;
    }

    @Override
    public void setSize(Size size) {
        // This overwrites any width and height taken from attributes.
        mWidth = size.Width;
        mHeight = size.Height;
    }
}
