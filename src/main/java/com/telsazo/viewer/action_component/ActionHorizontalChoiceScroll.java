/*
 * A horizontal gallery of numbered images that lets the user pick one and shows it enlarged in a
 * separate ActionImage. addAttribute fills position, size, image range and display flags from tag
 * attributes. onSelect then loads the image paths into the adapter once, overlaps the items with
 * negative spacing and lays the view out from the attributes or the first image's size. The
 * selection listener tracks the current position. On touch-up, that position's image is downloaded
 * into the choice image at a fixed size and placement, so setChoiceImageView has to be called
 * before any touch-up that has a chosen item.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.SimpleGallery_ActionHorizontalScroll;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionGroup;

public class ActionHorizontalChoiceScroll extends SimpleGallery_ActionHorizontalScroll implements ActionGroup
{
	private static final String TAG = "ActionHorizontalChoiceScroll";

	/**
	 * Holds -1 until the gallery reports a selection; touch-up only acts on values of 0 or above.
	 */
	private int mChoicePosition = -1;

	private ActionImage mChoiceImage;

	private String mDir = null;

	private int mHeight = -1;
	private int mWidth = -1;

	private int mBeginIndex = 0;

	private boolean mTopLayer = false;

	private boolean mTouchAtTopLayer = false;

	private boolean mPaging = false;

	private boolean mBounding = false;

	private boolean mShowIndicator = true;

	private boolean mDelaysContentTouches = false;

	private int mNumOfImage = 0;

	private boolean mShowPageControl = false;

	private int mPageControlSelectedColor = 0;

	private int mPageControlDeselectedColor = 0;

	private int mPageControlX = 0;

	private int mPageControlY = 0;

	private String mName = null;

	private String mPath = null;

	private float mX = 0;
	private float mY = 0;

	public int selectedIndex = -1;

	public ActionHorizontalChoiceScroll(Context context, int idx)
	{
		super(context);
		init();
		// mIdx is set after init and labels the tag errors shown in the colour error dialogs.
		mIdx = idx;
	}

	private void init()
	{
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				mChoicePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// On press the view goes half transparent and moves above its siblings; on release it
			// becomes fully transparent again.
			setMove();
			setAlpha(0.5f);
			bringToFront();
			break;

		case MotionEvent.ACTION_UP:
			// setSelection does nothing in this class, so this call leaves the gallery position
			// unchanged.
			setSelection(getSelectedItemPosition());
			setAlpha(0f);
			if (mChoicePosition >= 0)
			{
				// The cast below needs the choice image to sit in a RelativeLayout. Positions
				// other than 0 to 3 keep the margins it already had, and only the size is set.
				ImageDownloader.download(getAdapter().getItem(mChoicePosition), mChoiceImage, 3, true);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mChoiceImage.getLayoutParams();
				params.width = Utils.PixelFromDP(553);
				params.height = Utils.PixelFromDP(680);

				// Fixed placement of the chosen image for each position
				if (mChoicePosition == 0)
				{
					params.leftMargin = Utils.PixelFromDP(123);
					params.topMargin = Utils.PixelFromDP(302);
				}
				else if (mChoicePosition == 1)
				{
					params.leftMargin = Utils.PixelFromDP(120);
					params.topMargin = Utils.PixelFromDP(304);
				}
				else if (mChoicePosition == 2)
				{
					params.leftMargin = Utils.PixelFromDP(124);
					params.topMargin = Utils.PixelFromDP(301);
				}
				else if (mChoicePosition == 3)
				{
					params.leftMargin = Utils.PixelFromDP(125);
					params.topMargin = Utils.PixelFromDP(301);
				}
				mChoiceImage.setLayoutParams(params);

				// Only a hidden or gone choice image is shown again; an already visible one is
				// left alone.
				if (mChoiceImage.getVisibility() != View.VISIBLE)
				{
					mChoiceImage.setVisibility(View.VISIBLE);
				}
			}

			break;
		}
		return super.onTouchEvent(event);
	}

	public void setChoiceImageView(ActionImage image)
	{
		mChoiceImage = image;
	}

	@Override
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
		else if (name.equalsIgnoreCase("name"))
		{
			setName(value);
		}
		else if (name.equalsIgnoreCase("path"))
		{
			setPath(TagUtils.getPathTag(name, value));
		}
		else if (name.equalsIgnoreCase("dir"))
		{
			mDir = value;
		}
		else if (name.equalsIgnoreCase("height"))
		{
			// Fractional sizes are truncated, e.g. 120.9 gives 120; the default -1 or any value of
			// 0 or less leaves onSelect to use the first image's size.
			mHeight = (int) Utils.parseFloat(value);
		}
		else if (name.equalsIgnoreCase("width"))
		{
			mWidth = (int) Utils.parseFloat(value);
		}
		else if (name.equalsIgnoreCase("beginIndex"))
		{
			mBeginIndex = Utils.parseInt(value, 0);
		}
		else if (name.equalsIgnoreCase("topLayer"))
		{
			mTopLayer = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("touchAtTopLayer"))
		{
			mTouchAtTopLayer = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("paging"))
		{
			mPaging = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("bounding"))
		{
			mBounding = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("showIndicator"))
		{
			mShowIndicator = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("delaysContentTouches"))
		{
			mDelaysContentTouches = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("numOfImage"))
		{
			mNumOfImage = Utils.parseInt(value, 0);
		}
		else if (name.equalsIgnoreCase("showPageControl"))
		{
			mShowPageControl = TagUtils.getBooleanTag(name, value);
		}
		else if (name.equalsIgnoreCase("pageControlSelectedColor"))
		{
			// On a colour that fails to parse, an error dialog is shown and the previous colour
			// stays, 0 by default.
			try
			{
				mPageControlSelectedColor = Color.parseColor(TagUtils.getColorTag(name, value));
			} catch (Exception e)
			{
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx, name, value);
			}
		}
		else if (name.equalsIgnoreCase("pageControlDeselectedColor"))
		{
			try
			{
				mPageControlDeselectedColor = Color.parseColor(TagUtils.getColorTag(name, value));
			} catch (Exception e)
			{
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx, name, value);
			}
		}
		else if (name.equalsIgnoreCase("pageControlX"))
		{
			mPageControlX = Utils.parseInt(value, 0);
		}
		else if (name.equalsIgnoreCase("pageControlY"))
		{
			mPageControlY = Utils.parseInt(value, 0);
		}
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

	public String getName()
	{
		return mName;
	}

	@Override
	public int getActionWidth()
	{
		return mWidth;
	}

	@Override
	public int getActionHeight()
	{
		return mHeight;
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		ViewGroup.LayoutParams lp = super.getLayoutParams();
		// Never returns null: before any params are attached, a WRAP_CONTENT RelativeLayout params
		// is built, and onSelect casts it and then attaches it.
		if (lp == null)
		{
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	public void setX(String x)
	{
		// Empty or null gives 0; otherwise the value is truncated to whole pixels, e.g. 10.7
		// becomes 10.0.
		if (TextUtils.isEmpty(x))
		{
			this.mX = 0;
		}
		else
		{
			this.mX = (int) Utils.parseFloat(x);
		}
	}

	public void setY(String y)
	{
		if (TextUtils.isEmpty(y))
		{
			this.mY = 0;
		}
		else
		{
			this.mY = (int) Utils.parseFloat(y);
		}
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public void setPath(String path)
	{
		this.mPath = path;
	}

	public void onSelect()
	{
		// Starts fully transparent, the same state a release leaves behind.
		setAlpha(0f);

		String[] full_arr = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);
		int loop = 0;

		try
		{
			super.onSelect();

			int count = this.getAdapter().getCount();
			// Items are added only while the adapter is empty, so a second onSelect does not add
			// them twice.
			if (count <= 0)
			{
				for (loop = 0; loop < full_arr.length; loop++)
				{
					this.getAdapter().add(full_arr[loop]);
					this.setSelection(0);
				}
			}

			// Negative spacing makes neighbouring items overlap by 250 pixels.
			this.setSpacing(-250);

			// A width or height of 0 or less from the attributes falls back to this bitmap's size,
			// e.g. no width tag and a 300x200 image give a width of 300. An empty path array
			// throws here, and the catch then skips the rest of the layout.
			Size image_size = ImageUtils.getSizeOfBitmap(full_arr[0]);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.width = getActionWidth();
			lp.height = getActionHeight();
			if (lp.width <= 0)
				lp.width = image_size.Width;
			if (lp.height <= 0)
				lp.height = image_size.Height;
			// x and y become the left and top margins; the right and bottom margins are 0.
			lp.setMargins((int) getActionX(), (int) getActionY(), 0, 0);
			this.setLayoutParams(lp);

			super.onSelect();
		} catch (Exception e)
		{
			MSLog.e(TAG, e);
		}
	}

	// Selection changes are deliberately ignored.
	@Override
	public void setSelection(int position)
	{
	}

	public void onRecyle()
	{

	}

	public void onDestroy()
	{

	}

	@Override
	public void draw(Canvas canvas)
	{
		// Drawing exceptions are logged instead of being passed on.
		try
		{
			super.draw(canvas);
		} catch (Exception e)
		{
			MSLog.e(TAG, e);
		}
	}

	@Override
	protected boolean awakenScrollBars()
	{
		// With showIndicator off, each of the three overloads returns false without showing
		// scrollbars, so none of them awakens the indicator.
		if (!mShowIndicator)
		{
			return false;
		}
		else
		{
			return super.awakenScrollBars();
		}
	}

	@Override
	protected boolean awakenScrollBars(int startDelay)
	{
		if (!mShowIndicator)
		{
			return false;
		}
		else
		{
			return super.awakenScrollBars(startDelay);
		}
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate)
	{
		if (!mShowIndicator)
		{
			return false;
		}
		else
		{
			return super.awakenScrollBars(startDelay, invalidate);
		}
	}

}
