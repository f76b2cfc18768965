/*
 * Frame container whose optional background image file is decoded on a background task, after
 * which the frame's layout size is set to the bitmap's pixel size. onSelect, onDestroy, onPause
 * and onResume forward to every child; onReady only handles the background. onFinish detaches and
 * recycles the bitmap, so a later onSelect decodes it again. The position, size and value queries
 * all return 0, and the attribute, size and animation setters do nothing.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsazo.utils.Size;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.viewer.action_animation.ActionAnimation;

public class ActionFrame extends FrameLayout implements ActionGroup {
    
    private static final String TAG = "ActionFrame";
    
    /**
     * Set only by the two-argument constructor; it stays -1 otherwise.
     */
    private int mindex = -1;
    private ActionGroup.OnShowListener mOnShowListener = null;

    public String mBackgroundFile = null;
    private BitmapDrawable mBitmap = null;
    
    /**
     * Holds the latest decode task; a new one is created and started on every onReady call made
     * while mBitmap is still null.
     */
    private AsyncTask<String, Object, BitmapDrawable> mGetBackground = null;

    public ActionFrame(Context context) {
        super(context);
    }
    
    public ActionFrame(Context context,String backgroundFileName , int index) {
        super(context);
        mBackgroundFile = backgroundFileName;
        mindex = index;
    }
    
    public int getIndex() {
        return mindex;
    }
    
    public void setOnShowListener(OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
    }
    public OnShowListener getOnShowListener() {
        return mOnShowListener;
    }
    

    @Override
    public void addAttribute(String arg1, String arg2) {
    
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onReady() {
        if(mBackgroundFile != null){

            // Clearing the background first makes the second call apply even when the same
            // drawable is already the background.
            if((mBitmap != null))
            {
                setBackgroundDrawable(null);
                setBackgroundDrawable(mBitmap);
            }else{

                // Decode the background off the UI thread, then size the frame to the bitmap
                mGetBackground = new AsyncTask<String, Object, BitmapDrawable>(){
                    @Override
                    protected BitmapDrawable doInBackground(String... params) {
                        // BitmapDrawable(String) decodes the file at that path; the field is read
                        // rather than params.
                        return new BitmapDrawable(mBackgroundFile);
                    }
                    
                    @Override
                    protected void onPostExecute(BitmapDrawable drawable) {
                        mBitmap = drawable;
                        
                        // onPostExecute runs on the UI thread, so the layout can be changed here.
                        // If the decode produced no bitmap, getBitmap() is null; the resulting
                        // exception is logged and the frame keeps its previous size.
                        final ViewGroup.LayoutParams lp = getLayoutParams();
                        try {
                            lp.width = mBitmap.getBitmap().getWidth();
                            lp.height = mBitmap.getBitmap().getHeight();
                        } catch (Exception e) {
                            MSLog.e(TAG, e);
                        }
                        setLayoutParams(lp);
                        
                        setBackgroundDrawable(mBitmap);
                    }
                };
                mGetBackground.execute(mBackgroundFile);
            }

        }
    }
    
    @Override
    public void addView(View child) {
        super.addView(child);
    }

    

    @Override
    public void onSelect() {
        // A null bitmap means the background is not yet decoded or was released by onFinish, so
        // decoding starts again before the children are selected.
        if(mBitmap == null)
            onReady();
        
        // Every child must implement ActionGroup, because this cast, like those in the other
        // lifecycle methods, is not checked and throws ClassCastException for a plain view.
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
            actionGroup.onSelect();
        }
    }

    @Override
    public void onDestroy() {
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
            actionGroup.onDestroy();
        }
    }
    
    @Override
    public void onPause() {
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
            actionGroup.onPause();
        }
    }
    
    @Override
    public void onResume() {
        for(int loop = 0 ; loop <getChildCount() ; loop ++ ){
            ActionGroup actionGroup = (ActionGroup)getChildAt(loop);
            actionGroup.onResume();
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
        // The background is detached before the bitmap is recycled so the view never draws a
        // recycled bitmap; nulling mBitmap makes the next onSelect decode again.
        setBackgroundDrawable(null);
        if(mBitmap != null){
            if(mBitmap.getBitmap() != null)
                mBitmap.getBitmap().recycle();
            mBitmap = null;
        }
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
    public int getValue(int key) {
        return 0;
    }

    @Override
    public void setSize(Size size) {
        
    }
}
