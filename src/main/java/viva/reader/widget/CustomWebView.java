package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView of a magazine page, inside a CustomScrollView. */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
