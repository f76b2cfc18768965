package com.telsazo.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsazo.viewer.base.ActionGroup;

/**
 * Builds and sets the layout params of a view in one call. A rule or gravity of -1 means none.
 */
public class LayoutUtils {
	private static final String TAG = "LayoutUtils";

	public static RelativeLayout.LayoutParams setRelativeLayoutParams(View v, int width, int height, int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// The check is >= 0 because RelativeLayout rule constants start at 0, so 0 is a real rule
		// and -1 means none.
		if (rule >= 0)
			params.addRule(rule);
		v.setLayoutParams(params);
		return params;
	}

	public static RelativeLayout.LayoutParams setRelativeLayoutParams(View v, int width, int height, float leftMargin, float topMargin, int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Float margins are truncated toward zero: 12.9 becomes 12.
		params.leftMargin = (int)leftMargin;
		params.topMargin = (int)topMargin;
		if (rule >= 0)
			params.addRule(rule);
		v.setLayoutParams(params);
		return params;
	}

	public static RelativeLayout.LayoutParams setRelativeLayoutParams(View v, int width, int height, int left, int top, int right, int bottom, int rule) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		if (rule >= 0)
			params.addRule(rule);
		v.setLayoutParams(params);
		return params;
	}

	public static LinearLayout.LayoutParams setLinearLayoutParams(View v, int width, int height) {
		// The shorter overloads pass 0 for any margin they lack and -1 for gravity.
		return setLinearLayoutParams(v, width, height, 0, 0, 0, 0, -1);
	}

	public static LinearLayout.LayoutParams setLinearLayoutParams(View v, int width, int height, int gravity) {
		return setLinearLayoutParams(v, width, height, 0, 0, 0, 0, gravity);
	}

	public static LinearLayout.LayoutParams setLinearLayoutParams(View v, int width, int height, int left, int top) {
		return setLinearLayoutParams(v, width, height, left, top, 0, 0, -1);
	}

	public static LinearLayout.LayoutParams setLinearLayoutParams(View v, int width, int height, int left, int top, int gravity) {
		return setLinearLayoutParams(v, width, height, left, top, 0, 0, gravity);
	}

	public static LinearLayout.LayoutParams setLinearLayoutParams(View v, int width, int height, int left, int top, int right, int bottom) {
		return setLinearLayoutParams(v, width, height, left, top, right, bottom, -1);
	}

	public static LinearLayout.LayoutParams setLinearLayoutParams(View v, int width, int height, int left, int top, int right, int bottom, int gravity) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		// -1 is also the default gravity of LinearLayout.LayoutParams, so skipping the assignment
		// leaves the default.
		if (gravity != -1)
			params.gravity = gravity;
		v.setLayoutParams(params);
		return params;
	}

	/**
	 * Sets the weight on the view's linear params, creating them when the view has none.
	 */
	public static void setLinearWeight(View v, int weight) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Existing linear params keep their size and margins. Any other kind is replaced by
		// MATCH_PARENT params, which drops its size and margins.
		LinearLayout.LayoutParams params = lp instanceof LinearLayout.LayoutParams
				? (LinearLayout.LayoutParams)lp
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The weight only takes effect inside a LinearLayout parent.
		params.weight = weight;
		v.setLayoutParams(params);
	}

	/**
	 * Places the action at its x, y with its own size; a width or height of 0 or less takes the
	 * size of the image at imgPath, which is then kept as the action's size.
	 */
	public static RelativeLayout.LayoutParams setLayoutRelative(ActionGroup action, String imgPath) {
		int width = action.getActionWidth();
		int height = action.getActionHeight();
		// If either dimension is missing and a path is given, both dimensions come from the image.
		if ((width <= 0 || height <= 0) && !TextUtils.isEmpty(imgPath)) {
			Size size = ImageUtils.getSizeOfBitmap(imgPath);
			// An unreadable image keeps the action's own size, even if that is 0 or less.
			if (size != null) {
				width = size.Width;
				height = size.Height;
				action.setSize(size);
			}
		}
		// The action must be a View, or this cast throws.
		return setRelativeLayoutParams((View)action, width, height, action.getActionX(), action.getActionY(), -1);
	}

	/**
	 * As above; the size comes from the off image, or from path when there is none.
	 */
	public static RelativeLayout.LayoutParams setLayoutRelative(ActionGroup action, String pathOff, String path) {
		// An empty off path falls back to path.
		return setLayoutRelative(action, TextUtils.isEmpty(pathOff) ? path : pathOff);
	}
}
