/*
 * Group is an Info node that holds an ordered list of child Info entries, which are nested groups
 * or components, and classifies itself from the parser's current tag into grouptype and sub_type.
 * Children are appended with addComponent and walked with a shared cursor, mCurrentCacheIndex,
 * which starts at -1 and means "before the first child". The usual walk is first(), then
 * nextInfo() to advance, then currentInfo() to read. treeLog and InitGroup recurse through nested
 * groups, for logging and for resetting every cursor.
 */
package com.telsazo.utils.makeaction.tag;

import android.util.Log;

import com.telsazo.utils.makeaction.XmlParserUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Group extends Info {
	private static final String TAG 			= "Group";
	public static final int ACTION_PRESET = 1;
	public static final int ACTION_THEME = 2;
	public static final int ACTION_UI = 3;
	public static final int ACTION_CHILD = 99;
	
	public static final int PRESET_IMAGE1 = 0;
	public static final int PRESET_TEXT = 1;
	public static final int PRESET_BUTTON_LINK = 2;
	public static final int PRESET_SLIDE= 3;
	public static final int PRESET_CAROUSEL= 4;
	public static final int PRESET_MOVIE = 5;
	public static final int PRESET_HOTSPOT= 6;
	public static final int PRESET_HOTSPOT2= 7;
	public static final int PRESET_HOTSPOT_SLIDE= 8;
	public static final int PRESET_POPUP= 9;
	public static final int PRESET_POPUP1= 10;
	public static final int PRESET_POPUP2= 11;
	public static final int PRESET_POPUP3= 12;
	public static final int PRESET_POPUP4= 13;
	public static final int PRESET_POPUP5= 14;
	public static final int PRESET_DRAG_SLIDE = 15;
	public static final int PRESET_WEB = 16;
	public static final int PRESET_GIF= 17;
	public static final int PRESET_MAP= 18;
	public static final int PRESET_hotspot= 19;
	public static final int PRESET_CHOICE_SLIDE= 20;
	
	public static final int PRESET_SLIDE_GROUP= 21;
	public static final int PRESET_TRACKING= 22;
	public static final int PRESET_ACCELEROMETER= 23;
	public static final int PRESET_PHYSICS= 24;
	public static final int PRESET_BUTTON_MP3= 25;
	public static final int PRESET_BUTTON_MP3_GROUP= 26;
	public static final int PRESET_IMAGE_MASK= 27;
	public static final int PRESET_TIMER= 28;
	
	public static final int PRESET_BACKGROUND= 100;
	public static final int PRESET_TOOLS= 101;
	public static final int PRESET_BACKBUTTON= 102;
	
	public static final int CHILD= 99;
	
	/**
	 * Stays ACTION_PRESET when an "action" tag has an unrecognised type.
	 */
	public int grouptype = ACTION_PRESET;
	public int sub_type;
	
	/**
	 * The position of each name is the sub_type value it produces, so the array order must match
	 * the PRESET_* constants above.
	 */
	private static String[] mPresetDataSet = {"PRESET_IMAGE1", "PRESET_TEXT", "PRESET_BUTTON_LINK", "PRESET_SLIDE", 
		"PRESET_CAROUSEL", "PRESET_MOVIE", "PRESET_HOTSPOT", "PRESET_HOTSPOT2","PRESET_HOTSPOT_SLIDE", 
		"PRESET_POPUP", "PRESET_POPUP1", "PRESET_POPUP2", "PRESET_POPUP3", "PRESET_POPUP4", "PRESET_POPUP5", 
		"PRESET_DRAG_SLIDE", "PRESET_WEB", "PRESET_GIF","PRESET_MAP","PRESET_hotspot", "PRESET_CHOICE_SLIDE", 
		"PRESET_SLIDE_GROUP","PRESET_TRACKING","PRESET_ACCELEROMETER","PRESET_PHYSICS","PRESET_BUTTON_MP3", 
		"PRESET_BUTTON_MP3_GROUP","PRESET_IMAGE_MASK", "PRESET_TIMER","CHILD"};
	
	/**
	 * The position of each name plus 100 gives the sub_type, which lines up with PRESET_BACKGROUND
	 * through PRESET_BACKBUTTON.
	 */
	private static String[] mPresetThemeSet = {"PRESET_BACKGROUND", "PRESET_TOOLS", "PRESET_BACKBUTTON",};
	private ArrayList<Info> mGroupCaches = new ArrayList<Info>();
	/**
	 * A value of -1 means no child has been visited yet; nextInfo moves it to 0.
	 */
	private int mCurrentCacheIndex = -1;
	
	/**
	 * The parser must be positioned on a start tag, since getName is read for classification. Type
	 * and sub_type names match case-insensitively. For example, sub_type "preset_slide" gives 3,
	 * and theme "PRESET_TOOLS" gives 1 + 100 = 101. If no name matches, or the type is ACTION_UI,
	 * sub_type keeps its default of 0.
	 */
	public Group(XmlPullParser xpp, Group parent) {
		String type_tag = "";
		String sub_type_tag = "";
		type = INFO_TYPE_GROUP;
		mParent = parent;
		
		if (xpp.getName().equalsIgnoreCase("action")) {
			type_tag = XmlParserUtils.getAttrString(xpp, "type");
			sub_type_tag = XmlParserUtils.getAttrString(xpp, "sub_type");
			if (type_tag.equalsIgnoreCase("ACTION_PRESET")){
				grouptype = ACTION_PRESET;
				for (int i = 0; i < mPresetDataSet.length; i++) {
					if (sub_type_tag.equalsIgnoreCase(mPresetDataSet[i])) {
						sub_type = i;
						return;
					}
				}
			} 
			else if (type_tag.equalsIgnoreCase("ACTION_THEME"))	{
				grouptype = ACTION_THEME;
				for (int i = 0; i < mPresetThemeSet.length; i++) {
					if (sub_type_tag.equalsIgnoreCase(mPresetThemeSet[i])) {
						sub_type = i + 100;
						return;
					}
				}
			} else if (type_tag.equalsIgnoreCase("ACTION_UI"))	{
				grouptype = ACTION_UI;
			} 
		} else if (xpp.getName().equalsIgnoreCase("hotspot")) {
			grouptype = ACTION_PRESET;
			sub_type = PRESET_HOTSPOT;
		} else {
			// Any tag other than "action" or "hotspot" marks both fields CHILD, and treeLog checks
			// either one.
			grouptype = CHILD;
			sub_type = CHILD;
		}
		
	}

	/**
	 * Only sub_type is set here; type stays -1, mParent stays null and grouptype stays
	 * ACTION_PRESET.
	 */
	public Group(boolean isChild) {
		if(isChild)	sub_type = CHILD;
	}

	public void first() {
		mCurrentCacheIndex = -1;
	}
	
	/**
	 * Returns true for any index from -1 to count-1, so an empty group right after first() still
	 * reports true.
	 */
	public boolean hasItem() {
		return ((mCurrentCacheIndex >= getCount()) || (mCurrentCacheIndex < -1))? false : true;
	}
	
	/**
	 * With 3 children, starting from -1, this returns true three times (index 0, 1, 2) and then
	 * false, leaving the index at 2.
	 */
	public boolean nextInfo() {
		if ((mCurrentCacheIndex + 1 )< getCount()) {
			mCurrentCacheIndex ++; 
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Moves back before reading. At index 0 or -1 it returns null and leaves the cursor unchanged.
	 */
	public Info prevInfo() {
		if (mCurrentCacheIndex > 0)
			return mGroupCaches.get(-- mCurrentCacheIndex);
		else
			return null;
	}
	
	/**
	 * Treats "before first" as the first child. On an empty group, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public Info currentInfo() {
		if (mCurrentCacheIndex < 0)
			mCurrentCacheIndex = 0;
		
		return mGroupCaches.get(mCurrentCacheIndex);
	}
	
	public void addComponent(Info component) {
		// The index records the child's position, so the third child added gets 2. The parent link
		// is not set here.
		component.index = mGroupCaches.size();
		mGroupCaches.add(component);
	}
	
	public int getCount() {
		return mGroupCaches.size();
	}
	
	public Info getComponent(int index) {
		return mGroupCaches.get(index);
	}

	/**
	 * Returns the live list; anything added through it skips the index assignment.
	 */
	public ArrayList<Info> getComponents() {
		return mGroupCaches;
	}
	
	public void treeLog(int depth) {
		String tab = "";
		
		// Indents by three spaces per depth level.
		for (int i = 0; i < depth; i++) tab += "   "; 
		if(grouptype == CHILD || sub_type == CHILD)
			Log.e("TREE", tab + "Child ");
		else if (sub_type >= PRESET_BACKGROUND)
			Log.e("TREE", tab + "Action " + mPresetThemeSet[sub_type - PRESET_BACKGROUND]);
		else
			Log.e("TREE", tab + "Action " + mPresetDataSet[sub_type]);
		
		for (Info info : mGroupCaches) {
			if (info instanceof Group) 
				((Group)info).treeLog(depth + 1);
			else
				((Component)info).treeLog(depth + 1);
		}
	}

	/**
	 * Resets this cursor and those of all nested groups, so each walk restarts before the first
	 * child.
	 */
	public void InitGroup(){
		first();
		for (Info info : mGroupCaches) {
			if (info instanceof Group)
				((Group)info).InitGroup();
		}
	}
}
