package com.telsazo.utils.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.EditText;

/**
 * The editable text area of XmlEditerView: the lines of main.xml in a fixed-width font, dark on
 * white, with the cursor placed by setSelection.
 */
public class XmlView extends EditText {

	public XmlView(Context context) {
		super(context);
		// A fixed-width font keeps the XML columns lined up.
		setTypeface(Typeface.MONOSPACE);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
	}
}
