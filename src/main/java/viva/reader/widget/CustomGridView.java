package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示全部行的 GridView (我的订阅-最新)
 */
public class CustomGridView extends FixedGridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
