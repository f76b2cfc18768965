/*
 * Shows a horizontally scrolling strip of images whose paths come from markup attributes. Each
 * child gets a camera-based 3D tilt and a depth that grows with its distance from the middle, and
 * the selected child is drawn on top. addAttribute stores the position, size and path range.
 * onSelect turns that range into file paths, fills the adapter once, then sizes and places the
 * view from the stored values or from the first image's bitmap size. Selecting an item shows the
 * matching registered ActionGroup and hides the rest, and onDestroy rebuilds the same path list to
 * recycle those images and empty the adapter.
 */
package com.telsazo.viewer.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.SimpleGallery_ActionHorizontalScroll;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionGroup;

import java.util.ArrayList;

public class ActionCarouselCustomScroll extends SimpleGallery_ActionHorizontalScroll implements ActionGroup
{
    private final static String TAG = "ActionCarouselScroll"; 
    private ArrayList<ActionGroup> 	mImageLists 	= new ArrayList<ActionGroup>();
	/**
	 * One Camera is shared by every instance, and each constructor replaces it, so the most
	 * recently built one is used by all.
	 */
	private static Camera mCamera 		= null;

	/**
	 * A width or height below zero, such as the default -1, makes onSelect fall back to the first
	 * image's bitmap size.
	 */
	private int mHeight 		= -1 ;
	private int mWidth 			= -1 ;
	/**
	 * Together with mPath, these are passed to TagUtils.getFullPathArrays to build the image file
	 * list in both onSelect and onDestroy.
	 */
	private int mBeginIndex 	= 0 ;
	private int mNumOfImage		= 0 ;
	

	private String mName		= null ;
	private String mPath 		= null ;
	private float  mX			= 0 ;
	private float  mY			= 0 ; 

	public int selectedIndex = -1 ; 
	
    public ActionCarouselCustomScroll(Context context, int idx)
    {
        super(context);
        init();
        mIdx = idx ;
        mCamera = new Camera();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

    	int mCenter = getCenterOfCoverflow() ;
    	int childCenter = child.getLeft() + child.getWidth() / 2 ; 
    	int childWidth = child.getWidth() ;
    	int childHeight = child.getHeight() ;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        

        // This is the offset of the child's center from the strip's center, measured in child
        // widths. With center 500, child center 300 and width 200 it gives 1.0, so zoomAmount is
        // 600. A child centered at 700 gives -1.0 and -600.
        final float IMAGE_SIZE_SCALE = (float) (mCenter - childCenter) / childWidth ;

        mCamera.save();
        final Matrix matrix = t.getMatrix();
        
        final float zoomAmount = IMAGE_SIZE_SCALE * 600 ;

        // Every child gets the same 20 degree turn about Y, so only the depth varies with
        // position.
        mCamera.rotateY(20);
        mCamera.translate(0.0f, 0.0f, zoomAmount);
        // Calculate the projection based on the camera
        mCamera.getMatrix(matrix);

        // Shift the projection relative to the child's size
        
        float preX = childWidth / 4 ;
        // The ints are divided before conversion, so width 200 and height 320 give preX 50, preY
        // -100, postX 33 and postY 100.
        float preY = (float) -(childHeight / 3.2) ;
        float postX = childWidth  / 6 ;
        float postY = (float) (childHeight / 3.2) ;
        
        matrix.preTranslate(preX, preY); 
        matrix.postTranslate(postX, postY);
        

        // Restore the camera between children so the transforms don't accumulate
        mCamera.restore();
        
        return true ;
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
    	//Get position of selected Item from Gallery
    	 
    	int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
    	// Logs at error level on each call.
    	Log.e(TAG, "KDS3393 childCount = " + childCount + " i = " + i + " selectedIndex = " + selectedIndex);
    	// A value outside the visible children means the selected item is scrolled out of view, so the
    	// default order is kept.
    	if (selectedIndex < 0 || selectedIndex >= childCount)
    			return i;

    	// Draw slot i maps to a child index. The last slot takes the selected child, and slots
    	// from the selection onward shift up by one. With 5 children and selection 2, the order is
    	// 0, 1, 3, 4, 2.
    	if (i == childCount -1) {
    		//Selected Item will draw last 
    		return selectedIndex;
    	} else if (i >= selectedIndex) {
    		return i+1;
    	}

    	return i;
    }
    
    private int getCenterOfCoverflow() {
        // Horizontal middle of the area inside the left and right padding; width 1000 with padding
        // 20 and 40 gives (1000 - 60) / 2 + 20 = 490.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

	private void init() {
	
		// The listener casts each ActionGroup to View, so every entry added through addImage must
		// be a View. A position without a matching entry leaves all visibilities unchanged.
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					if (mImageLists.size() > position) {
						for (int loop = 0; loop < mImageLists.size() ; loop++) {
							((View) mImageLists.get(loop)).setVisibility(View.INVISIBLE);
						}
						((View) mImageLists.get(position)).setVisibility(View.VISIBLE);
					}	

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}
	
	/**
	 * Entries are looked up by adapter position in the selection listener, so the order they are
	 * added in must match the image order.
	 */
	public void addImage(ActionGroup imageView) {
		mImageLists.add(imageView);
		
	}

	public ArrayList<ActionGroup> getImageList() {
		return mImageLists ;
	}
	
	@Override
	public void addAttribute(String name, String value) {
        // Keys match case-insensitively, and unknown keys are ignored. Width and height are
        // truncated to whole numbers.
        if ( name.equalsIgnoreCase("x")) {
			setX(value);
		} else if ( name.equalsIgnoreCase("y")) {
			setY(value);
		} else if ( name.equalsIgnoreCase("name")) {
			setName(value);
		} else if ( name.equalsIgnoreCase("path")) {
			setPath(TagUtils.getPathTag(name, value));
		} else if (name.equalsIgnoreCase("height")) {
			mHeight = (int) Utils.parseFloat(value);
		}else if (name.equalsIgnoreCase("width")) {
			mWidth = (int) Utils.parseFloat(value);

		}else if (name.equalsIgnoreCase("beginIndex")) {
			mBeginIndex  = Utils.parseInt(value, 0) ;

		}		else if (name.equalsIgnoreCase("numOfImage")) {
			mNumOfImage  = Utils.parseInt(value, 0) ;		}
	}

    public float getActionX() {
        return mX ;
    }
    public float getActionY() {
    	return mY ;
    }

    public String getName() {
        return mName ;
    }
	
    public int getActionWidth() {
    	return mWidth; 
    }

    public int getActionHeight() {
    	return mHeight ;
    }

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		ViewGroup.LayoutParams param = super.getLayoutParams() ;
		if ( param == null) {
			// When no params are attached yet, a new WRAP_CONTENT RelativeLayout params object is
			// returned but not attached. onSelect casts the result and attaches it through
			// setLayoutParams.
			param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return param ;
	}

    public void setX(String x) {
		if(TextUtils.isEmpty(x)) {
			mX = 0;
		} else {
			// The parsed value is cut to a whole number before it is stored in the float field, so
			// a parsed 12.7 becomes 12.
			mX = (int) Utils.parseFloat(x); 	
		}			
    }

    public void setY(String y) {
		if(TextUtils.isEmpty(y)) {
			mY = 0;
		} else {
			mY = (int) Utils.parseFloat(y);
		}    	
    }

    public void setName(String name) {
        mName = name ;
    }

    public void setPath(String path) {
        mPath = path ;
    }

	@Override
	public void onSelect() {
		// The paths are computed before the try, so an exception from getFullPathArrays is not
		// caught by this method.
		String[] imageFiles = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);		

		try {
		
			super.onSelect();

			// Files are added only while the adapter is empty, so repeated onSelect calls do not
			// duplicate them. setSelection(0) runs after each add.
			if (getAdapter().getCount() <= 0 )  {
					for(int loop = 0 ; loop < imageFiles.length ; loop++) {
						getAdapter().add(imageFiles[loop]);
						setSelection(0);
					}
					
			}

			// An empty file list throws here, and the catch below logs it, so sizing and placement
			// are skipped.
			Size size = ImageUtils.getSizeOfBitmap(imageFiles[0]);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();	
			
			param.width = getActionWidth(); 
			param.height = getActionHeight(); 
			
			// Stored width and height are used when set. A negative value, such as the default -1,
			// takes the first bitmap's size instead.
			if (param.width < 0) {
				param.width = size.Width;
			}
			
			if (param.height < 0) {
				param.height = size.Height;
			}
			
			// x and y become the left and top margins inside a RelativeLayout parent.
			param.setMargins((int) getActionX(), (int) getActionY(), 0, 0) ;

			setLayoutParams(param);
			// The base onSelect runs once before the adapter is filled and again after the new
			// layout params are set.
			super.onSelect();
		} catch (Exception e) {
			MSLog.e(TAG, e) ;		
		}
    }

	@Override
	public void onDestroy() {

		// Recomputes the list that onSelect used, so changing path, beginIndex or numOfImage
		// between the two calls would recycle different files.
		final String[] imageFiles = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);      
    	for (String image : imageFiles) {
    		ImageDownloader.doRecycleItem(image);
		}
		
    	if (getAdapter() != null) {
    		getAdapter().clear();
    	}
    	
		
	}

	@Override
	protected boolean awakenScrollBars() {
		// All three overloads return false, so the scroll bars are never woken.
		return false ;
	}

	@Override
	protected boolean awakenScrollBars(int startDelay) {
		return false ;
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		return false ;	
	}
	

	@Override
	public void draw(Canvas canvas) {
		// Any exception thrown while drawing is logged and swallowed rather than propagated,
		// leaving that frame partly drawn.
		try {
		super.draw(canvas); 
		} catch (Exception e) {
			MSLog.e(TAG, e) ;		
			
		}
	}
}
