/*
 * Base for image-view actions set up from key/value attributes. addAttribute parses position,
 * size, image paths, a name and an accelerometer offset into fields that the ActionGroup getters
 * then report. The class also holds the show listener, a list of click listeners, and optional
 * show and hide ActionAnimation objects, from which Android Animations are built on request.
 * Subclasses must supply init, which the constructor calls.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;

import java.util.ArrayList;

public abstract class ActionDefault extends ImageView implements ActionGroup  {
    
    private static final String TAG = "ActionDefault";
    
    public  static final int ACTION_TYPE_MOVE_TO_PAGE    = 0;
    public  static final int ACTION_TYPE_MOVIE_PLAY      = 1;
    public  static final int ACTION_TYPE_WEB_VIEW        = 2;
    public  static final int ACTION_TYPE_HOTSPOT         = 3;
    public  static final int ACTION_TYPE_SHOW_POPUP      = 4;
    public  static final int ACTION_TYPE_HIDE_POPUP      = 5;
    
    private ActionGroup.OnShowListener mOnShowListener = null;
    /**
     * Each setActionClickListener call appends to this list, so adding the same listener twice
     * stores it twice; subclasses read the list through getActionClickListener.
     */
    private ArrayList<OnActionClickListener> mOnActionClickListener = new ArrayList<OnActionClickListener>();
    private int mAccelerometerMaxOffset = 0;
    
    protected int mWidth = 0;
    protected int mHeight = 0;
    
    protected String mName = null;
    protected String mPathOff = null;
    protected String mPathOn = null;
    protected String mPath = null;
    
    /**
     * These stay -1 until setX or setY is called; an empty value passed there stores 0 instead.
     */
    protected float mX = -1;
    protected float mY = -1;
    
    private ActionAnimation mActionAnimation = null;
    private ActionAnimation mHideAnimation = null;
    
    public interface OnActionClickListener{
    	public void onClick( ActionGroup actionGroup , int actionType , Object appendData );
    }
    
    public ActionDefault(Context context) {
        super(context);
        
        // init runs before any subclass field initialisers, so a subclass's init cannot rely on
        // its own initialised fields, and those initialisers run afterwards over whatever init
        // assigned.
        init();
    }
    
    protected abstract void init();
    
    public void setOnShowListener(ActionGroup.OnShowListener onShowListener){
        mOnShowListener = onShowListener;
    }
    public ActionGroup.OnShowListener getOnShowListener(){
        return mOnShowListener;
    }
    
    public void setActionClickListener( OnActionClickListener onActionListener ){
    	mOnActionClickListener.add(onActionListener);
    }
    
    protected ArrayList<OnActionClickListener> getActionClickListener(){
    	return mOnActionClickListener;
    }
    
    /**
     * Keys match without regard to case, and unknown keys are ignored. Width and height are parsed
     * as floats and cast to int, which drops any fraction. Path values pass through
     * TagUtils.getPathTag here, and the getters later expand them with TagUtils.getFullPath.
     */
    public void addAttribute(String key, String value) {
        if(key.equalsIgnoreCase("x")){
            setX(value);
        }else if(key.equalsIgnoreCase("y")){
            setY(value);
        }else if(key.equalsIgnoreCase("height")){
            mHeight = (int)Utils.parseFloat(value);
        }else if(key.equalsIgnoreCase("width")){
            mWidth = (int)Utils.parseFloat(value);
        }else if(key.equalsIgnoreCase("path_on")){
            mPathOn = TagUtils.getPathTag(key, value);
        }else if(key.equalsIgnoreCase("path_off")){
            mPathOff = TagUtils.getPathTag(key, value);
        }else if (key.equalsIgnoreCase("name")){
            setName(value);
        }else if(key.equalsIgnoreCase("path")){
            setPath(TagUtils.getPathTag(key, value));
        }else if(key.equalsIgnoreCase("accelerometerMaxOffset")){
            mAccelerometerMaxOffset = TagUtils.getIntTag(key, value, 0);
        }
    }
    
    public float getX(){
        return mX;
    }
    
    public float getY(){
        return mY;
    }
    
    public String getName(){
        return mName;
    }
    
    public String getPath(){
        return TagUtils.getFullPath(mPath);
    }
    
    public String getPathOn(){
        return TagUtils.getFullPath(mPathOn);
    }
    
    public String getPathOff(){
        return TagUtils.getFullPath(mPathOff);
    }
    
    /**
     * When no params are set, a new WRAP_CONTENT RelativeLayout.LayoutParams is returned so
     * callers never get null; it is not attached to the view, so edits to it take effect only when
     * passed to setLayoutParams.
     */
    public ViewGroup.LayoutParams getLayoutParams(){
    	 ViewGroup.LayoutParams lp = super.getLayoutParams();
         if(lp == null){
             lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         }
         return lp;
    }
    
    public float getActionX(){
        return mX;
    }
    
    public float getActionY(){
        return mY;
    }
    
    /**
     * A null or empty string stores 0; otherwise the parsed value is cast to int first, so "10.7"
     * is stored as 10.0.
     */
    public void setX(String x){
        if(TextUtils.isEmpty(x))
            mX = 0;
        else{
            mX = (int)Utils.parseFloat(x);
        }
    }
    
    public void setY(String y){
        if(TextUtils.isEmpty(y))
            mY = 0;
        else{
            mY = (int)Utils.parseFloat(y);
        }
    }
    
    public void setName(String name){
        mName = name;
    }
    
    public void setPath(String path){
        mPath = path;
    }
    
    /**
     * These return the show animation's end coordinates as text, or null when no show animation is
     * set.
     */
    public String getAnimationX2(){
        return (mActionAnimation != null) ? String.valueOf(mActionAnimation.getX2()) : null;
    }
    
    public String getAnimationY2(){
        return (mActionAnimation != null) ? String.valueOf(mActionAnimation.getY2()): null;
    }
    
    public Animation getActionAnimation(View sourceView , int width , int height ){
        return (mActionAnimation != null) ? mActionAnimation.getAnimation(sourceView , width, height) : null;
    }
    
    /**
     * The animation is built with no source view and the view's current laid-out size. Fill-after
     * is switched off so the view does not keep the animation's end state once it finishes.
     * Returns null when no hide animation is set.
     */
    public Animation getHideAnimation(){
    	Animation ani = null;
        if(mHideAnimation != null){
            ani = mHideAnimation.getAnimation(null , getWidth(), getHeight());
            ani.setFillAfter(false);
        }
        
        return ani;
    }
    
    public ActionAnimation getActionAnimation(){
    	return mActionAnimation;
    }
    
    public void setActionAnimation(ActionAnimation actionAnimation){
        mActionAnimation = actionAnimation;
    }
    
    public void setHideAnimation(ActionAnimation hideAnimation){
        mHideAnimation = hideAnimation;
    }
    
    public void onFinish() {
    	
    }
    
    public int getActionWidth(){
        return mWidth;
    }
    
    public int getActionHeight(){
        return mHeight;
    }
    
    /**
     * Only ACCELEROMETER_MAX_OFFSET gets an answer, namely the parsed offset, which defaults to 0;
     * any other key yields 0.
     */
    public int getValue( int key ){
        return key==ACCELEROMETER_MAX_OFFSET?mAccelerometerMaxOffset:0;
    }
    
    /**
     * This overwrites any width and height taken from attributes.
     */
    public void setSize(Size size) {
        mWidth = size.Width;
        mHeight = size.Height;
    }
}
