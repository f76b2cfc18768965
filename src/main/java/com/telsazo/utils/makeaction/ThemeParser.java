/*
 * Reads a theme XML file with a pull parser and stores the result on a Book. Every top-level
 * action element is parsed into a Group tree through actionParser. Those with the background
 * sub_type are collected into one Theme and those with the tools sub_type into another, and text
 * inside a version element becomes the book's theme version. Parsing advances through
 * XmlParserUtils.next, whose shared error counter is reset at the start of each file. Exceptions
 * are logged, and the reader is closed in finally.
 */
package com.telsazo.utils.makeaction;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.telsazo.utils.DialogPopupManager;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.AnimationTag;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Component;
import com.telsazo.utils.makeaction.tag.Group;
import com.telsazo.utils.makeaction.tag.Theme;

import java.io.FileReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeParser {
	private static final String TAG = "ViewerParser";
	
	public static int RELATIVE_WIDTH = LayoutParams.WRAP_CONTENT;
	public static int RELATIVE_HEIGHT = LayoutParams.WRAP_CONTENT;
	public static boolean IS_SLIDE_BLOCK = true;

	private Context mContext;

	// ----------------------------------------------------------------------
	// * constructor & destructor part
	// ----------------------------------------------------------------------
	public ThemeParser(Context context) {
		mContext = context;
	}

	// ----------------------------------------------------------------------
	// * Make Rule(RuleInfoArrayList) Part
	// ----------------------------------------------------------------------
	public void doThemeParser(Book book, String fileFullPath) {
		FileReader fr = null;
		XmlPullParser xpp = null;
		Group groupTemp;
		Theme actionTheme = null;
		Theme toolsTheme = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();

			fr = new FileReader(fileFullPath);
			xpp.setInput(fr);
			boolean bTextIsVersion = false;

			// The error counter is static and shared, so it is reset here so that each file gets
			// its own error budget.
			XmlParserUtils.mExceptionCount = 0;

			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG:
					// The data element is only a wrapper and is skipped.
					if (xpp.getName().equalsIgnoreCase("data")) {
						break;
					} else if (xpp.getName().equalsIgnoreCase("version")) {
						// Marks the next TEXT event as the version value; whitespace-only text is
						// already skipped by XmlParserUtils.next.
						bTextIsVersion = true;
						break;
					}
					else if (xpp.getName().equalsIgnoreCase("action")) {
						// The Group reads its attributes from the current start tag, so it must be
						// built before the parser advances.
						groupTemp = new Group(xpp, null);
						if (!XmlParserUtils.next(xpp)) {
							// Too many parse errors end the parse here, and the book's theme
							// fields are left unassigned.
							DialogPopupManager.ErrorDialog(mContext, DialogPopupManager.ERROR_INVALID_CONTENT);
							return;
						}

						// sub_type 100 is the background theme, 101 the tools theme
						if(groupTemp.sub_type == Group.PRESET_BACKGROUND) {
							// Each Theme is created only when its first matching action appears,
							// so a file without one leaves that field null; actions with other
							// sub_types are still parsed but not stored.
							if(actionTheme == null) {
								actionTheme = new Theme();
							} 
							actionTheme.addGroup(groupTemp);
						}
						else if(groupTemp.sub_type == Group.PRESET_TOOLS) {
							if(toolsTheme == null) {
								toolsTheme = new Theme();
							} 
							toolsTheme.addGroup(groupTemp);
						}
						
						actionParser(xpp, groupTemp, false);

						// actionParser has already consumed the action's end tag and advanced past
						// it, so the next() at the bottom of the loop is skipped.
						continue;
					}
					
					break;

				case XmlPullParser.TEXT:
					if(bTextIsVersion) {
						// Surrounding whitespace and line breaks are removed, e.g. "\n 1.2 \n"
						// becomes "1.2".
						String version = xpp.getText().trim()
								.replace("\n", "").replace("\r", "");
						book.setThemeVersion(version);
						bTextIsVersion = false;
					}
					break;
				default:
					break;
				}

				if (!XmlParserUtils.next(xpp)) {
					DialogPopupManager.ErrorDialog(mContext, DialogPopupManager.ERROR_INVALID_CONTENT);
					return;
				}
			}
			
			// These are only reached when END_DOCUMENT is hit normally; an exception or an early
			// return skips both assignments.
			book.mThemeBackground = actionTheme;
			book.mThemeTools = toolsTheme;


		} catch (Exception e) {
			MSLog.e(TAG, e);
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {
					MSLog.e(TAG, e);
				}
			}
		}
	}

	/**
	 * Expects the parser to be just past an action start tag, and fills parentGroup with that
	 * action's children until the matching end tag. It returns with the parser on the event after
	 * that tag. Errors are logged and end this level.
	 */
	public void actionParser(XmlPullParser xpp, Group parentGroup, boolean binner) {
		Group groupTemp = null;
		Component compTemp = null;

		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG:
					
					String tag = xpp.getName();
					if (tag.equalsIgnoreCase("action")) {
						groupTemp = new Group(xpp, parentGroup);
						// A nested action becomes a child Group, and the recursive call leaves the
						// parser past its end tag, hence the continue.
						parentGroup.addComponent(groupTemp);
						if (!XmlParserUtils.next(xpp)) {
							return;
						}

						actionParser(xpp, groupTemp, true);
						continue;
					} else if (tag.equalsIgnoreCase("animation")
							|| tag.equalsIgnoreCase("animation_slide") 
							|| tag.equalsIgnoreCase("animation_show") 
							|| tag.equalsIgnoreCase("animation_hide")) {
						// Animation tags attach to the most recent component at this level; an
						// animation appearing before any component is dropped.
						if(compTemp != null) {
							compTemp.addAnimation(new AnimationTag(xpp));
						}
					} else {
						// Any other tag becomes a Component only if it has attributes; tags
						// without attributes are ignored.
						if (xpp.getAttributeCount() > 0) {
							compTemp = new Component(xpp, parentGroup, false);
							parentGroup.addComponent(compTemp);
						}
					}
					break;
				case XmlPullParser.END_TAG:

					if (xpp.getName().equalsIgnoreCase("action")) {
						// Steps past the closing action tag so that the caller continues from the
						// following event.
						XmlParserUtils.next(xpp);
						return;
					}
					break;
				}

				if (!XmlParserUtils.next(xpp)) {
					return;
				}
			}

		} catch (Exception e) {
			MSLog.e(TAG, e);
		} 
	}
}
