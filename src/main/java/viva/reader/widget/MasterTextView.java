/*
 * Paints a rounded rectangle behind the first line of text, colored by the band that the stored
 * experience value falls in. onMeasure caches the layout and padding offsets, and draw uses them
 * to paint the rectangle before the text. setProgressNotUi stores a new value, rebuilds the paint
 * and requests a redraw.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.jcwb.R;

/**
 * Shows the mastering value of a user. The experience value is divided into levels,
 * each drawn with its own background color behind the first line of text.
 */
public class MasterTextView extends TextView {
	
	/**
	 * Sizes in dp, multiplied by display density in init.
	 */
	private static final float CORNER_RADIUS = 7.0f;
	private static final float PADDING_H = 5.0f;
	private static final float PADDING_V = 1.0f;
	
	private final RectF mRect = new RectF();
	private float mCornerRadius;
	private float mPaddingH;
	private float mPaddingV;
	private Paint mPaint;

	/**
	 * Exclusive upper bounds of the bands; 400 fails exp < GRADE_2 but passes exp < GRADE_3,
	 * giving color_3.
	 */
	private final int GRADE_1 = 115;
	private final int GRADE_2 = 400;
	private final int GRADE_3 = 856;
	private final int GRADE_4 = 1711;
	private final int GRADE_5 = 3421;
	private final int GRADE_6 = 5131;
	private final int GRADE_7 = 10375;
	
	/**
	 * Null until the first onMeasure, so draw skips the rectangle until then.
	 */
	Layout layout;
	int experence;
	int left;
	int top;
	
	public MasterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public MasterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MasterTextView(Context context) {
		super(context);
		init();
	}
	
	public void setProgressNotUi(int exp){
		this.experence = exp;
		// init is rerun through move so the paint color follows the new value.
		getCurGrade(experence);
		move();
		invalidate();
	}

	private void move(){
		init();
	}
	
	/**
	 * Returns a color resource id, not a color value; negative values map to color_0 and values of
	 * GRADE_6 or more map to color_7.
	 */
	private int getCurGrade(int exp) {
		int color;
		if (exp < 0) {
        	color = R.color.color_0;
        } else if (exp < GRADE_1) {
        	color = R.color.color_1;
        } else if (exp < GRADE_2) {
        	color = R.color.color_2;
        } else if (exp < GRADE_3) {
        	color = R.color.color_3;
        } else if (exp < GRADE_4) {
        	color = R.color.color_4;
        } else if (exp < GRADE_5) {
        	color = R.color.color_5;
        } else if (exp < GRADE_6) {
        	color = R.color.color_6;
        } else {
        	color = R.color.color_7;
        }
        return color;
	}
	
	private void init() {
		setFocusable(false);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// During construction experence is still 0, so the first color is color_1.
		mPaint.setColor(getContext().getResources().getColor(getCurGrade(experence)));
		// At density 2.0 the corner radius is 7 * 2.0 = 14 px.
		final float density = getContext().getResources().getDisplayMetrics().density;
		mCornerRadius = CORNER_RADIUS * density;
		mPaddingH = PADDING_H * density;
		mPaddingV = PADDING_V * density;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // The line bounds are relative to the layout, so the padding offsets are cached to convert
	    // them into view coordinates.
	    layout = getLayout();
	    left = getCompoundPaddingLeft();
	    top = getExtendedPaddingTop();
	}
	
	@Override
    public void draw(Canvas canvas) {
		RectF r = mRect;
		// The color is resolved on every draw, so it matches experence even if only the field
		// changed.
		mPaint.setColor(getContext().getResources().getColor(getCurGrade(experence)));
		if(layout != null){
	        r.set(left + layout.getLineLeft(0) - mPaddingH,
	              top + layout.getLineTop(0) - mPaddingV,
	              left + layout.getLineRight(0) + mPaddingH,
	              top + layout.getLineBottom(0) + mPaddingV);
	        canvas.drawRoundRect(r, mCornerRadius, mCornerRadius, mPaint);
		}
        // Drawn after the rectangle so the text appears on top of it.
        super.draw(canvas);
    }
	
	
	
}
