/*
 * Inflates a tab layout holding a label and an icon into this frame, then lets callers fill the
 * label from a string resource or plain text, set the icon from a drawable resource, and switch
 * the inner content layout between vertical and horizontal stacking. Every setter finds its child
 * views by id on each call, so the inflated layout must contain those ids.
 */
package viva.reader.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.jcwb.R;

public class TabIndicator extends FrameLayout {

	public TabIndicator(Context context) {
		super(context);

		View v = View.inflate(getContext(), R.layout.tab_indicator, null);

		addView(v);

		// This call must come after addView, because setOrientation looks up the content layout by
		// id among this frame's children, and before addView there are none.
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setLabel(int resId, int redId) {
    
		TextView label = (TextView) findViewById(R.id.tab_indicator_label);
		ImageView icon = (ImageView) findViewById(R.id.tab_indicator_icon);

		// In this overload the first int is passed to TextView.setText(int), so it is read as a
		// string resource id, not as text.
		label.setText(resId);
		icon.setImageResource(redId);
	}

	public void setLabel(CharSequence labelText, int redId) {
		 
		TextView label = (TextView) findViewById(R.id.tab_indicator_label);
		ImageView icon = (ImageView) findViewById(R.id.tab_indicator_icon);

		label.setText(labelText);
		icon.setImageResource(redId);
	}

	public void setOrientation(int orientation) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_indicator_content);
		layout.setOrientation(orientation);
	}

	@Override
	public void setSelected(boolean selected) {

		View v = findViewById(R.id.tab_indicator_content);

		if (selected) {
			v.setBackgroundResource(0);
		} else {
			v.setBackgroundResource(0);
		}

		super.setSelected(selected);
	}
}
