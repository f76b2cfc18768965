/*
 * Lays out two children diagonally: one marked right-top in the upper right corner and one marked
 * left-bottom in the lower left, with the pair centred as a block. onMeasure measures the
 * right-top child first and gives the left-bottom child only the space that remains, adding both
 * children's sizes and margins on each axis. onLayout then reads those measured sizes and margins
 * to place them. Each child's role comes from the location attribute parsed into the nested
 * LayoutParams, which generateLayoutParams supplies for XML-inflated children.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import viva.jcwb.R;

public class CornerLayout extends ViewGroup{
	private final static String TAG = CornerLayout.class.getSimpleName();
	
	public CornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only children whose location is right-top or left-bottom are picked up; when several
		// share a location, the last one in child order is kept by this loop.
		View rightTopView = null;
		View leftBottomView = null;
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			View childView = getChildAt(i);
			LayoutParams lp = (LayoutParams) childView.getLayoutParams();
			if(lp.location == LayoutParams.LOCATION_RIGHT_TOP){
				rightTopView = childView;
			}else if (lp.location == LayoutParams.LOCATION_LEFT_BOTTOM) {
				leftBottomView = childView;
			}
		}
		// Both corner children are needed here, because their margins and measured sizes feed
		// every position computed below.
		LayoutParams LPleftBottomChildView = (LayoutParams) leftBottomView.getLayoutParams();
		LayoutParams LPtopRightChildView = (LayoutParams) rightTopView.getLayoutParams();
		
		int widthTotal, heightTotal,offsetX,offsetY;
		// Widths and heights are added across both children because they sit diagonally, so the
		// block spans both of them on each axis.
		widthTotal = LPleftBottomChildView.leftMargin + leftBottomView.getMeasuredWidth()+ LPleftBottomChildView.rightMargin +LPtopRightChildView.leftMargin + rightTopView.getMeasuredWidth() + LPtopRightChildView.rightMargin;
		heightTotal = LPleftBottomChildView.topMargin + leftBottomView.getMeasuredHeight() + LPleftBottomChildView.bottomMargin +LPtopRightChildView.topMargin + rightTopView.getMeasuredHeight() + LPtopRightChildView.bottomMargin;
		
		// center both children as a block inside the available space
		offsetX = Math.max(0, (getMeasuredWidth() - widthTotal)/2);
		// Example: a 300-px-wide layout holding children 100 and 80 wide with no margins gives
		// widthTotal 180 and offsetX 60. A block larger than the layout clamps the offset to 0
		// instead of letting it go negative.
		offsetY = Math.max(0, (getMeasuredHeight() - heightTotal)/2);
		
		// The right-top child is anchored from the right edge inward. With the numbers above, its
		// right edge is 300 - 60 = 240 and its left edge is 140.
		int cl = getMeasuredWidth() - offsetX - LPtopRightChildView.rightMargin - rightTopView.getMeasuredWidth();
		int ct = offsetY+ LPtopRightChildView.topMargin;
		int cr = getMeasuredWidth() - offsetX - LPtopRightChildView.rightMargin;
		int cb = ct + rightTopView.getMeasuredHeight();
		rightTopView.layout(cl, ct, cr, cb);

		
		// The left-bottom child is anchored from the left and bottom edges. In the example it
		// spans 60 to 140, so it meets the right-top child's left edge on the horizontal axis.
		cl = LPleftBottomChildView.leftMargin + offsetX;
		cb = getMeasuredHeight()-offsetY - LPleftBottomChildView.bottomMargin;
		cr = cl + leftBottomView.getMeasuredWidth();
		ct = cb - leftBottomView.getMeasuredHeight();
		leftBottomView.layout(cl, ct, cr, cb);
	}
	
	/**
	 * Turns a child's layout width or height into a measure spec capped by totalSize. Fill-parent
	 * gives exactly totalSize and wrap-content gives at most totalSize. A fixed size is clamped,
	 * so 200 against 150 becomes exactly 150.
	 */
	private int getChildMeasureSpec(int size, int totalSize){
		int childSpec = 0;
		if(size == LayoutParams.FILL_PARENT || size == LayoutParams.FILL_PARENT){
			childSpec = MeasureSpec.makeMeasureSpec(totalSize, MeasureSpec.EXACTLY);
		}else if(size == LayoutParams.WRAP_CONTENT){
			childSpec = MeasureSpec.makeMeasureSpec(totalSize, MeasureSpec.AT_MOST);
		}else{
			childSpec = MeasureSpec.makeMeasureSpec(Math.min(totalSize, size), MeasureSpec.EXACTLY);
		}
		return childSpec;
	}
	
	/**
	 * Like getChildMeasureSpec, but lets children take their own size when the parent is
	 * unbounded, and never passes a negative remaining space.
	 */
	private int getChildSpecForMode(int size, int totalSize, int mode){
		// With no bound from the parent, a fixed size is kept exactly, while wrap and fill, which
		// are negative constants, let the child size itself.
		if(mode == MeasureSpec.UNSPECIFIED){
			return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return getChildMeasureSpec(size, Math.max(0, totalSize));
	}
	
	/**
	 * Picks the layout's own size on one axis: the parent's size when exact, the children's total
	 * capped by the parent's size when at-most, and the children's total alone when unspecified.
	 */
	private int getMeasureSize(int mode,int childTakeUp,int parentTakeTotal){
		int measureSize = parentTakeTotal;
		switch (mode) {
		case MeasureSpec.EXACTLY:
			measureSize = parentTakeTotal;
			break;
		case MeasureSpec.AT_MOST:
			measureSize = Math.min(childTakeUp, parentTakeTotal);
			break;
		case MeasureSpec.UNSPECIFIED:
			measureSize = childTakeUp;
			break;
		}
		return measureSize;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpace = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpace = MeasureSpec.getSize(heightMeasureSpec);
		
		int widthTakeUp = 0;
		int heightTakeUp = 0;
		
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			View childView = getChildAt(i);
			LayoutParams lp = (LayoutParams) childView.getLayoutParams();
			if (lp.location == LayoutParams.LOCATION_RIGHT_TOP) {
				if (childView.getVisibility() != View.GONE) {
					// The right-top child is measured against the space left after its margins.
					// Its measured size is then subtracted, so the left-bottom child gets only
					// what remains; that remainder can go negative and is clamped to 0 by
					// getChildSpecForMode.
					widthSpace -= lp.leftMargin + lp.rightMargin;
					heightSpace -= lp.topMargin + lp.bottomMargin;
					childView.measure(getChildSpecForMode(lp.width, widthSpace, widthMode), getChildSpecForMode(lp.height, heightSpace, heightMode));
					widthSpace -= childView.getMeasuredWidth();
					heightSpace -= childView.getMeasuredHeight();
					widthTakeUp += childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
					heightTakeUp += childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				}
				// The loop stops at the first right-top child, visible or not, so at most one
				// right-top child is measured.
				break;
			}
		}
		
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			View childView = getChildAt(i);
			LayoutParams lp = (LayoutParams) childView.getLayoutParams();
			if (lp.location == LayoutParams.LOCATION_LEFT_BOTTOM) {
				if (childView.getVisibility() != View.GONE) {
					widthSpace -= lp.leftMargin + lp.rightMargin;
					heightSpace -= lp.topMargin + lp.bottomMargin;
					childView.measure(getChildSpecForMode(lp.width, widthSpace, widthMode), getChildSpecForMode(lp.height , heightSpace, heightMode));
					widthTakeUp += childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
					heightTakeUp += childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				}
				break;
			}
		}
		
		// The original spec sizes are used here, not the reduced widthSpace and heightSpace.
		int measureWidth = getMeasureSize(widthMode,widthTakeUp,MeasureSpec.getSize(widthMeasureSpec));
		int measureHeight = getMeasureSize(heightMode, heightTakeUp, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(measureWidth, measureHeight);
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	/**
	 * Each child carries a location of none, left-bottom or right-top. Children left at none are
	 * neither measured nor placed.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		
		public static final int LOCATION_NONE = 0;
		
		public static final int LOCATION_LEFT_BOTTOM = 1;
		
		public static final int LOCATION_RIGHT_TOP = 2;
		
		private int location;
		
		public LayoutParams(Context context , AttributeSet attr) {
			super(context, attr);
			// The location is read as an integer from the first attribute of the CornerLayout
			// styleable and defaults to none. The TypedArray is recycled in finally, even if
			// reading fails.
			TypedArray tArray = context.getTheme().obtainStyledAttributes(attr, R.styleable.CornerLayout, 0, 0);
			try {
				location = tArray.getInt(0,LOCATION_NONE);
			} finally {
				tArray.recycle();
			}
		}
	}
}
