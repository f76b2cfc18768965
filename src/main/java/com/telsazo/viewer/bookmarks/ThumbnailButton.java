/*
 * An ImageView thumbnail that fades to half opacity while pressed and reports single taps to a
 * listener through a GestureDetector. onTouchEvent sets the pressed state and feeds down, move and
 * up events to the detector, whose onSingleTapUp calls the listener. The position field is an
 * index the caller stores and reads back. setThumbnailImage loads the image into the view itself.
 */
package com.telsazo.viewer.bookmarks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telsazo.utils.ImageDownloader;

public class ThumbnailButton extends ImageView
{
	@SuppressWarnings("unused")
	private static final String TAG = "ActionButton";

    /**
     * Receives the tapped button, so one listener can serve many thumbnails and tell them apart by
     * getPosition.
     */
    public interface OnThumbnailButtonClickListener {
    	void onClick(ThumbnailButton thumbButton);
    }
    
    private int mPosition = 0;
    private boolean mPressedState = false;
    
    private int mWidth = 0;
    private int mHeight = 0;
    
    private OnThumbnailButtonClickListener mOnThumbnailClickListener;
    
    private String mThumbnailPath;
    
    public void setActionButtonClickListener(OnThumbnailButtonClickListener listener)
    {
    	mOnThumbnailClickListener = listener;
    }

    //gesture 선언
	public GestureDetector mGestureDetector;
    
    public ThumbnailButton(Context context) 
    {
        super(context);
        
        //gesture 객체 생성
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener(){

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				if(mOnThumbnailClickListener != null)
        			mOnThumbnailClickListener.onClick(ThumbnailButton.this);
				
				return true;
			}
        	
        });
  
    }

    public int getPosition()
    {
    	return mPosition;
    }
    
    public void setPosition(int position)
    {
    	mPosition = position;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Every event is consumed by returning true, so the up event arrives after the down event
        // and the detector can recognise a tap.
        switch(event.getAction())
        {
            // Falls through to the move case, so the down event also reaches the detector.
            case MotionEvent.ACTION_DOWN:
            	setPressedState(true);
            	
            case MotionEvent.ACTION_MOVE:
        		mGestureDetector.onTouchEvent(event);
            	break;
        
            // The pressed look is cleared before the detector sees the up event, which may call
            // the listener.
            case MotionEvent.ACTION_UP:
            	setPressedState(false);
            	
            	mGestureDetector.onTouchEvent(event);
            	break;
        	// Cancel falls through to outside, so both events clear the pressed look and redraw
        	// without reaching the detector.
        	case MotionEvent.ACTION_CANCEL:
        		
        	case MotionEvent.ACTION_OUTSIDE:
        		setPressedState(false);    
        		invalidate();
        	default:
        		break;
        }
        
        return true;
    }
    
    public void setThumbnailImage(String path) {
    	
    	mThumbnailPath = path;
    	
    	ImageDownloader.download(mThumbnailPath, (ImageView)this, 3, true);    	
    }

    protected boolean getPressedState()
    {
    	return mPressedState;
    }
    
	/**
	 * Half opacity marks the pressed look and full opacity the normal look.
	 */
	public void setPressedState(boolean isPress)
	{
		mPressedState = isPress;
		
        if (mPressedState) {
        	setAlpha(0.5f);
        }
        else {
        	setAlpha(1f);
        }
        
        invalidate();
	}
	
	public void setSize(int width,int height)
	{
		mWidth = width;
		mHeight = height;
	}
}
