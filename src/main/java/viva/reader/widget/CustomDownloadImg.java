package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class CustomDownloadImg extends ImageView {

	public final static String TAG = "CustomDownloadItem";

	int width = 0,height = 0;
	
	/**
	 * The size depends only on the screen width, so it is fixed when the view is constructed.
	 */
	public CustomDownloadImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// a third of the screen width minus a sixth of that, with a 3:4 aspect ratio
		width = dm.widthPixels / 3 - dm.widthPixels / 3 / 6;
		height = width * 4 / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(width, height);
	}
}
