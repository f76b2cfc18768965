/*
 * Each append adds a run with its own size, colour and style spans; the builder keeps growing, so
 * parse can be called again after further appends.
 */
package viva.reader.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds one styled text from pieces (size in px, colour, Typeface style) and puts it in a
 * TextView.
 */
public class TextParser {
	private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

	public void append(String text, int size, int color, int style) {
		// Skipping empty pieces also avoids zero-length spans.
		if (text == null || text.length() == 0) {
			return;
		}
		int start = mBuilder.length();
		mBuilder.append(text);
		int end = mBuilder.length();
		// EXCLUSIVE_EXCLUSIVE keeps later text from taking on this piece's spans; appending "ab"
		// then "c" styles [0,2) and [2,3) separately.
		mBuilder.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void parse(TextView textView) {
		textView.setText(mBuilder);
	}
}
