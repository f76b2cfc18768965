/*
 * Draws a progress bar with a movable arrow marker and a percent label. setMax must be called
 * before setProgress, since both the arrow position and the percent are divided by the stored max.
 * The arrow is placed by changing its left margin in pixels from the bar's current width and left
 * edge. Before the bar has been laid out, its width is 0 and the arrow sits at the bar's left.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.jcwb.R;

public class TaskProgressBarRed extends RelativeLayout {

	private ProgressBar mProgressBar = null;
	private TextView mProgressTxt = null;
	private ImageView mArrowImg = null;
	/**
	 * Per instance, so each bar keeps its own max for the arrow and percent maths.
	 */
	private float PROGRESS_MAX = 0.0f;

	public TaskProgressBarRed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initArrowProgressBar(context);

	}

	public TaskProgressBarRed(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArrowProgressBar(context);
	}

	public TaskProgressBarRed(Context context) {
		super(context);

		initArrowProgressBar(context);
	}

	@SuppressLint("InflateParams")
	private void initArrowProgressBar(Context context) {
		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.task_progress_bar_layout_for_red,
					null);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.task_downloadProgressId_red);
		mProgressTxt = (TextView) view
				.findViewById(R.id.task_progressTxtId_red);
		mArrowImg = (ImageView) view.findViewById(R.id.task_arrowImgId_red);

		addView(view);
	}

	public void setMax(int max) {
		PROGRESS_MAX = max;

		mProgressBar.setMax(max);

	}

	public void setProgress(int progress) {

		// This is a float comparison against the stored max. Any progress equal to or above the
		// max takes the else branch and pins the arrow to an edge.
		if (progress < PROGRESS_MAX) {
			mArrowImg.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams mRLParams = (LayoutParams) mArrowImg
					.getLayoutParams();
			// The offset is proportional to the bar's width. With a width of 300 px, a max of 10
			// and a progress of 4, the offset is 300 / 10 * 4 = 120, and with the bar's left at 20
			// the margin becomes 140.
			float offset = mProgressBar.getWidth()
					/ PROGRESS_MAX
					* progress;
			float mP = offset + mProgressBar.getLeft();

			mRLParams.leftMargin = (int) Math.ceil(mP);

			mArrowImg.setLayoutParams(mRLParams);
		} else {
			mArrowImg.setVisibility(View.VISIBLE);
			// When both the progress and the max are 0, the arrow is placed 3 px inside the bar's
			// left edge. In every other at-or-over-max case, it is placed 3 px inside the right
			// edge.
			if(progress == PROGRESS_MAX && progress == 0&& PROGRESS_MAX ==0.0f){
						RelativeLayout.LayoutParams mRLParams = (LayoutParams) mArrowImg
								.getLayoutParams();
						float offset = 3;
						float mP = mProgressBar.getLeft() + offset;

						mRLParams.leftMargin = (int) Math.ceil(mP);
						mArrowImg.setLayoutParams(mRLParams);
			}else {
				RelativeLayout.LayoutParams mRLParams = (LayoutParams) mArrowImg
						.getLayoutParams();
				float offset = mProgressBar.getWidth();
				float mP = offset + mProgressBar.getLeft() - 3;

				mRLParams.leftMargin = (int) Math.ceil(mP);
				mArrowImg.setLayoutParams(mRLParams);
			}
		}
		mProgressBar.setProgress(progress);
		// Float division by this bar's max; with max 0 this gives NaN or infinity before rounding
		// to an int percent.
		double per = progress / PROGRESS_MAX * 100.00;
		// Math.rint rounds halves to the even neighbour. For example, 1 of 8 gives 12.5, which
		// rounds to 12, so the label shows "12%".
		int percent = (int) Math.rint(per);
		mProgressTxt.setText(percent + "%");
	}
}
