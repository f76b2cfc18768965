package com.telsazo.viewer.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

/**
 * Carousel whose images stand on the side of a cylinder: each child turns about the vertical axis
 * by its distance from the centre and moves back as it turns. Attributes, images and selection are
 * those of ActionCarouselRotaryScroll.
 */
public class ActionCarouselCylinder extends ActionCarouselRotaryScroll
{
	private static final String TAG = "ActionCarouselCylinder";

	private final Camera mCylinderCamera = new Camera();
	private int mMaxAngle = 60;
	private int mRadius = 300;

	public ActionCarouselCylinder(Context context, int idx)
	{
		super(context, idx);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		final int childCenter = child.getLeft() + child.getWidth() / 2;
		final int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// A zero width would divide by zero below; this returns the cleared, identity transform.
		if (childWidth <= 0)
			return true;

		// One image width from the centre turns the child by the full angle.
		float angle = ((float) (childCenter - center) / childWidth) * mMaxAngle;
		// Limited to twice mMaxAngle. Example: a child 150 px right of centre with width 100 gives
		// 1.5 × 60 = 90 degrees.
		if (Math.abs(angle) > mMaxAngle * 2)
			angle = angle < 0 ? -mMaxAngle * 2 : mMaxAngle * 2;
		// Depth grows as the child turns: 90 degrees gives 300 × (1 − 0) = 300, and 60 degrees
		// gives 150.
		final float depth = (float) (mRadius * (1 - Math.cos(Math.toRadians(angle))));

		final Matrix matrix = t.getMatrix();
		mCylinderCamera.save();
		mCylinderCamera.translate(0.0f, 0.0f, depth);
		mCylinderCamera.rotateY(-angle);
		mCylinderCamera.getMatrix(matrix);
		mCylinderCamera.restore();

		final int childHeight = child.getHeight();
		// Pivot at the child's own centre, in child coordinates.
		matrix.preTranslate(-childWidth / 2, -childHeight / 2);
		matrix.postTranslate(childWidth / 2, childHeight / 2);
		return true;
	}
}
