/*
 * Shows a horizontally scrolling cover-flow of images, tilting and zooming each child by its
 * distance from the center. The image paths come from a path attribute plus a begin index and a
 * count. Attributes arrive through addAttribute before onSelect builds the adapter, sizes and
 * places the view from the first image, and then selects the middle item. Selecting an item also
 * shows the matching view added through addImage and hides the others. onSizeChanged keeps the
 * cached center that getChildStaticTransformation reads, and onDestroy empties the adapter.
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

public class ActionCarouselScroll extends SimpleGallery_ActionHorizontalScroll implements ActionGroup {
    private static final String TAG = "ActionCarouselScroll";
    /**
     * One Camera is shared by every instance, and each constructor replaces it;
     * transformImageBitmap saves and restores it around each use, so no transform carries over
     * from one child to the next.
     */
    private static Camera mCamera = new Camera();
    private ArrayList<ActionGroup> mImageLists;
    private String[] mImageFiles;
    private Size mImageSize;
    private int mMaxRotationAngle;
    private int mMaxZoom;
    private int mCoveflowCenter;
    private int mHeight;
    private int mWidth;
    private int mBeginIndex;
    private int mNumOfImage;
    private String mName;
    private String mPath;
    private float mX;
    private float mY;

    public int selectedIndex;

    public ActionCarouselScroll(Context context, int idx) {
        super(context);

        mImageLists = new ArrayList<ActionGroup>();
        // Defaults: children tilt at most 60 degrees, and -120 is the base zoom offset for a child
        // below that angle.
        mMaxRotationAngle = 60;
        mMaxZoom = -120;

        // -1 means no width or height attribute was given; onSelect then falls back to the first
        // image's size.
        mHeight = -1;
        mWidth = -1;

        mBeginIndex = 0;
        mNumOfImage = 0;

        mName = null;
        mPath = null;

        mX = 0;
        mY = 0;

        selectedIndex = -1;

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

    /**
     * Midpoint of the content area: a width of 500 with paddings 10 and 30 gives 460 / 2 + 10 =
     * 240.
     */
    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * Runs for each child because init enables static transformations. The angle is the child's
     * offset from the center, as a fraction of its width, times the maximum, then truncated and
     * clamped. With center 240, child center 340 and width 200, this gives -100 / 200 * 60 = -30;
     * a child center of 540 gives -90, clamped to -60. The ActionImage cast holds because the
     * adapter's getView only creates ActionImage children.
     */
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childCenter = getCenterOfView(child);
        int childWidth = child.getWidth();
        int rotationAngle = 0;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == mCoveflowCenter) {
            transformImageBitmap((ActionImage) child, t, 0);
        } else {
            rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
            if (Math.abs(rotationAngle) > mMaxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
            }
            transformImageBitmap((ActionImage) child, t, rotationAngle);
        }

        return true;
    }

    /**
     * The camera is first pushed 100 along z, then moved by mMaxZoom plus 1.5 per degree for
     * angles below the maximum. At 0 degrees the net is 100 - 120 = -20, at 30 it is 100 - 75 =
     * 25, and at the clamped 60 no zoom is added, so it stays 100.
     */
    private void transformImageBitmap(ActionImage child, Transformation t, int rotationAngle) {
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);

        mCamera.translate(0.0f, 0.0f, 100.0f);

        if (rotation < mMaxRotationAngle) {
            float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }

        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(imageMatrix);
        // Pre- and post-translating by half the layout size makes the rotation pivot on the
        // child's center instead of its top-left corner.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        mCamera.restore();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached here because it only changes with the size; getChildStaticTransformation reads it
        // for every child.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void init() {
        setStaticTransformationsEnabled(true);

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guarded because the gallery can hold more items than images were added. The cast
                // requires each added ActionGroup to be a View.
                if (mImageLists.size() > position) {
                    for (int loop = 0; loop < mImageLists.size(); loop++) {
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
     * Single-argument selection requests are ignored; onSelect selects through setSelection(int,
     * boolean) instead.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Names match case-insensitively, and unknown names are ignored. Width and height are
     * truncated to int, so "120.9" becomes 120. beginIndex and numOfImage are parsed with 0 as the
     * default argument.
     */
    @Override
    public void addAttribute(String name, String value) {
        if (name.equalsIgnoreCase("x")) {
            setX(value);
        } else if (name.equalsIgnoreCase("y")) {
            setY(value);
        } else if (name.equalsIgnoreCase("name")) {
            setName(value);
        } else if (name.equalsIgnoreCase("path")) {
            setPath(TagUtils.getPathTag(name, value));
        } else if (name.equalsIgnoreCase("height")) {
            mHeight = (int) Utils.parseFloat(value);
        } else if (name.equalsIgnoreCase("width")) {
            mWidth = (int) Utils.parseFloat(value);
        } else if (name.equalsIgnoreCase("beginIndex")) {
            mBeginIndex = Utils.parseInt(value, 0);
        } else if (name.equalsIgnoreCase("numOfImage")) {
            mNumOfImage = Utils.parseInt(value, 0);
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

    public String getName() {
        return mName;
    }

    @Override
    public int getActionWidth() {
        return mWidth;
    }

    @Override
    public int getActionHeight() {
        return mHeight;
    }

    /**
     * Never returns null: with no params set yet, it returns a new wrap-content
     * RelativeLayout.LayoutParams, which is not stored. onSelect casts the result to
     * RelativeLayout.LayoutParams.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams param = super.getLayoutParams();

        if (param == null) {
            param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        return param;
    }

    /**
     * The parsed value is truncated to a whole number before being stored as a float, so "12.7"
     * gives 12.0; an empty or null string gives 0.
     */
    public void setX(String x) {
        if (TextUtils.isEmpty(x)) {
            mX = 0;
        } else {
            mX = (int) Utils.parseFloat(x);
        }
    }

    public void setY(String y) {
        if (TextUtils.isEmpty(y)) {
            mY = 0;
        } else {
            mY = (int) Utils.parseFloat(y);
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public void onSelect() {
        // The path list is built once and kept even after onDestroy clears the adapter, so a later
        // onSelect refills from the same list.
        if (mImageFiles == null) {
            mImageFiles = TagUtils.getFullPathArrays(this.mPath, mBeginIndex, mNumOfImage);
        }

        try {
            if (getAdapter() == null) {
                setAdapter(new ArrayAdapter<String>(getContext(), 0) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Only the first requested item is measured; every later child reuses that
                        // size, so all items are laid out at that image's dimensions.
                        if (mImageSize == null) {
                            mImageSize = ImageUtils.getSizeOfBitmap(getItem(position));
                        }

                        ActionImage iv = new ActionImage(getContext());
                        Gallery.LayoutParams param = new Gallery.LayoutParams(mImageSize.Width, mImageSize.Height);

                        iv.setLayoutParams(param);
                        iv.setTag(mIdx);
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ImageDownloader.download(getItem(position), iv, 3, false);
                        return iv;
                    }
                });
            }

            // Filling only an empty adapter keeps repeated onSelect calls from adding duplicate
            // entries. With an empty path list, mImageFiles[0] throws, and the catch below logs
            // it.
            if (getAdapter().getCount() <= 0) {
                for (int loop = 0; loop < mImageFiles.length; loop++) {
                    getAdapter().add(mImageFiles[loop]);
                }

                mImageSize = ImageUtils.getSizeOfBitmap(mImageFiles[0]);
                // Negative spacing of a third of the image width makes neighbours overlap: a
                // 300-pixel-wide image gives a spacing of -100.
                setSpacing(-(mImageSize.Width / 3));

                RelativeLayout.LayoutParams scrollParam = ((RelativeLayout.LayoutParams) getLayoutParams());

                scrollParam.width = getActionWidth();
                scrollParam.height = getActionHeight();

                // A negative width or height, such as the -1 default, falls back to the first
                // image's size.
                if (scrollParam.width < 0) {
                    scrollParam.width = mImageSize.Width;
                }

                if (scrollParam.height < 0) {
                    scrollParam.height = mImageSize.Height;
                }

                scrollParam.setMargins((int) this.getActionX(), (int) this.getActionY(), 0, 0);

                setLayoutParams(scrollParam);
            }

            // Selection is posted with a 50 ms delay rather than run at once. The middle index is
            // length / 2, so both 5 files and 4 files select index 2.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelection(mImageFiles.length / 2, true);
                }
            }, 50);
        } catch (Exception ex) {
            MSLog.e(TAG, ex);
        }
    }

    @Override
    public void onDestroy() {
        // Only the items are removed; the adapter stays set, so the next onSelect reuses it and
        // refills it.
        if (getAdapter() != null) {
            getAdapter().clear();
        }
    }

    /**
     * Exceptions thrown while drawing are logged and swallowed rather than propagated.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception ex) {
            MSLog.e(TAG, ex);
        }
    }

    /**
     * All three overloads return false without calling super, so scroll bars are never awakened.
     */
    @Override
    protected boolean awakenScrollBars() {
        return false;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay) {
        return false;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return false;
    }

    /**
     * Views added here are the ones that item selection toggles; their index order must match the
     * gallery positions.
     */
    public void addImage(ActionGroup image) {
        mImageLists.add(image);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect selection handling.
     */
    public ArrayList<ActionGroup> getImageList() {
        return mImageLists;
    }
}
