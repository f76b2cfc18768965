/*
 * Shows a horizontally scrolling strip of images that builds its own adapter. Each child is pushed
 * deeper along the camera's Z axis the farther it sits from the middle, with no rotation, and
 * neighbors overlap through negative spacing. addAttribute sets the position, size and image path
 * range. onSelect builds file paths from these, creates an adapter that makes one ActionImage per
 * path, adds the paths once, selects the middle item and sizes the view. Selecting an item shows
 * the matching ActionImage registered through addImage and hides the others, while onDestroy
 * recycles the same file list and clears the adapter.
 */
package com.telsazo.viewer.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.SimpleGallery_ActionHorizontalScroll;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.base.ActionGroup;

import java.util.ArrayList;

public class ActionCarouselRotaryScroll extends SimpleGallery_ActionHorizontalScroll implements ActionGroup
{

	private static final String TAG = "ActionCarouselScroll";
 
	private ArrayList<ActionGroup> mImageLists = new ArrayList<ActionGroup>() ;
	private int mCoveflowCenter;
	
	/**
	 * One Camera is shared by all instances. The initializer and every constructor each create a
	 * new one, so the last one built is used by all.
	 */
	private static Camera 	mCamera 		= new Camera();
	private int 			mMaxRotationAngle 	= 60;
	private int 			mMaxZoom 			= -120;

	/**
	 * A negative width or height, such as the default -1, makes onSelect use the first bitmap's
	 * size instead.
	 */
	private int mHeight = -1;	
	private int mWidth 	= -1;
	private int mBeginIndex = 0 ;
	private int mNumOfImage	= 0 ;


	private String mName 		= null ;
	private String mPath 		= null;	
	private float  mX			= 0 ;
	private float  mY			= 0 ; 
	public int selectedIndex = -1 ; 

    public ActionCarouselRotaryScroll(Context context, int idx)
    {
        super(context);
        init();
        mIdx = idx;
        mCamera = new Camera();
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

	///////////////////////////////////////////////////////////////////////////
    // Protected Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        
    	final int mCenter = getCenterOfCoverflow() ;
    	final int childCenter = child.getLeft() + child.getWidth() / 2 ; 
    	final int childWidth = child.getWidth() ;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        
        // Children further from the center are pushed further away

        final float IMAGE_SIZE_SCALE = Math.abs((float) (mCenter - childCenter) / childWidth) ;

        mCamera.save();
        final Matrix matrix = t.getMatrix();
        
        // The absolute value makes the depth symmetric. With center 500 and width 200, a child
        // centered at 300 or at 700 gets 1.0 and a depth of 150, while the centered child stays at
        // 0.
        final float zoomAmount = IMAGE_SIZE_SCALE * 150 ;

        // Only Z is translated, so children change size with distance but do not turn.
        mCamera.translate(0.0f, 0.0f, zoomAmount);
        // Calculate the projection based on the camera
        mCamera.getMatrix(matrix);

        // Scale about the child's center instead of its top-left corner
        matrix.preTranslate(-childWidth/2, -child.getHeight()/2);
        // For a 200 by 300 child, the matrix moves it by -100, -150 before the camera step and
        // back by 100, 150 after, so the depth change keeps the child centered in place.
        matrix.postTranslate(childWidth/2, child.getHeight()/2);
        // Restore the camera between children so the transforms don't accumulate
        mCamera.restore();
        
        return true ;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caches the padded horizontal center before the base class handles the new size.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

	private void init() {
		
		// Without this, the ViewGroup does not ask getChildStaticTransformation for each child,
		// and no depth effect would appear.
		this.setStaticTransformationsEnabled(true);
		
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					// Entries are cast to View and looked up by selection position. A position
					// past the end of the list changes nothing.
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
	 * Entries must be added in image order, because the selection listener looks them up by
	 * adapter position.
	 */
	public void addImage(ActionImage imageView) {
		mImageLists.add(imageView);
		
	}

	// Ignored; the selection is set through setSelection(int, boolean)
	@Override
	public void setSelection(int position) {
	}

	public ArrayList<ActionGroup> getImageList() {
		return mImageLists ;
	}
	
	@Override
	public void addAttribute(String name, String value) {
        // Keys match case-insensitively, and unknown keys are ignored. Height and width are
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
			// The fallback is a fresh WRAP_CONTENT params object that stays detached until
			// onSelect passes it to setLayoutParams.
			param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return param ;
	}

    public void setX(String x) {
		if(TextUtils.isEmpty(x)) {
			mX = 0;
		} else {
			// The parsed value is truncated before it is stored as a float, so a parsed 8.9
			// becomes 8.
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
		
		// The path list is built outside the try, so a failure here is not caught by this method.
		String[] imageFiles = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);


		try {
			// The adapter is created only once. Its resource id of 0 is not used, because the
			// overridden getView builds every child itself.
			if (getAdapter() == null) 
			setAdapter(new ArrayAdapter<String>(getContext(), 0) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					// Each call reads the bitmap size of the path and builds a new ActionImage,
					// ignoring convertView. The view is sized exactly to that bitmap and tagged
					// with its position.
					Size size = ImageUtils.getSizeOfBitmap(this.getItem(position));

					ActionImage iv = 
							new ActionImage(getContext());

					Gallery.LayoutParams param = 
							new Gallery.LayoutParams(size.Width, size.Height);
					param.width = size.Width;
					param.height = size.Height;

					iv.setLayoutParams(param);
					iv.setTag(position) ;
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					// Loads the image into the new view through ImageDownloader, and CENTER_INSIDE
					// fits it without cropping.
					ImageDownloader.download(getItem(position), iv, 3, false);
					return iv;
				}
			});

			// Paths are added only to an empty adapter, so a second onSelect keeps the existing
			// items.
			if (getAdapter().getCount() <= 0 )  {
					for(int loop = 0 ; loop < imageFiles.length ; loop++) {
						getAdapter().add(imageFiles[loop]);
					}
					
			}
			
			// Starts on the middle image, e.g. 5 files select index 2. This runs after items are
			// added.
			setSelection(imageFiles.length/2,  true);
			
			// An empty file list throws here, and the catch logs it, so the spacing and layout
			// steps are skipped.
			Size size = ImageUtils.getSizeOfBitmap(imageFiles[0]);
			
			// Negative spacing of a third of the first bitmap's width makes neighbors overlap; a
			// width of 300 gives spacing -100.
			setSpacing(-(size.Width / 3));
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();	
			
			param.width = getActionWidth(); 
			param.height = getActionHeight(); 
			
			if (param.width < 0) {
				param.width = size.Width;
			}
			
			if (param.height < 0) {
				param.height = size.Height;
			}
			
			// x and y become the left and top margins inside the RelativeLayout parent.
			param.setMargins((int) getActionX(), (int) getActionY(), 0, 0) ;

			setLayoutParams(param);
			
		} catch (Exception e) {
			MSLog.e(TAG, e) ;		
		}
    }

	@Override
	public void onDestroy() {

		// Rebuilds the path list that onSelect used and hands each path to doRecycleItem. Changing
		// the path attributes between onSelect and onDestroy would target different files.
		final String[] imageFiles = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);      

    	for (String image : imageFiles) {
    		ImageDownloader.doRecycleItem(image);
		}
		
    	// The null check is needed because onDestroy can run before onSelect has created the
    	// adapter.
    	if (getAdapter() != null) {
    		getAdapter().clear();
    	}

	}

	@Override
	protected boolean awakenScrollBars() {
		// None of the three overloads lets the scroll bars be woken.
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
		// Exceptions from the base draw are logged instead of propagating, leaving that frame
		// partly drawn.
		try {
		super.draw(canvas); 
	
		} catch (Exception e) {
			MSLog.e(TAG, e) ;		
			
		}
	}
}
