package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 杂志汇轮播图的页码圆点, 与 CountView 相同
 */
public class MagPageView extends CountView {

	public MagPageView(Context context) {
		super(context);
	}

	public MagPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
