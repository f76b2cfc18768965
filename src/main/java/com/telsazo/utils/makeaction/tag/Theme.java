/*
 * Holds the top-level groups of the theme section and a version value parsed from text. The
 * version is static, so every Theme instance shares one value.
 */
package com.telsazo.utils.makeaction.tag;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Theme {
	private static final String TAG 			= "Theme";
	public static final String ACTION_MAIN_TYPE = "ACTION_TYPE";
	public static final int MAIN_TYPE_VIEWER = 1;
	public static final int MAIN_TYPE_BACKGROUND = 2;
	public static final int MAIN_TYPE_TOOLS = 3;
	public static float version = 0;
	public int mSwipeParent = -1;

	private ArrayList<Info> mGroupCaches = new ArrayList<Info>();
	
	public Theme() {
	}
	
	public void addGroup(Group group) {
		mGroupCaches.add(group);
	}
	
	public ArrayList<Info> getGroup() {
		return mGroupCaches;
	}

	/**
	 * Returns null past the end of the list; a negative index still throws.
	 */
	public Info getGroup(int index) {
		return mGroupCaches.size() > index ? mGroupCaches.get(index) : null;
	}
	
	public int getCount() {
		return mGroupCaches == null ? 0 : mGroupCaches.size();
	}

	/**
	 * Text that is not numeric makes Float.parseFloat throw NumberFormatException. Because version
	 * is static, the new value affects every Theme.
	 */
	public void setVersion(String text){
		if (text != null){
			version = Float.parseFloat(text);
		} else {
			// no version given: treat as 4.0
			version = 4.0f;
		}
	}
	
	public void setInfoAttr(XmlPullParser xpp) {
		
	}
}
