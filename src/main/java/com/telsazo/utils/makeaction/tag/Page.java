/*
 * Holds the top-level groups of one page, together with the idx, numOfSwipe and slideBlock values
 * read from its XML tag. treeLog prints the page header and each group's subtree, but only when
 * MSLog.SHOW_TEST_LOG is set.
 */
package com.telsazo.utils.makeaction.tag;

import android.util.Log;

import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Page {
	private static final String TAG 			= "Page";
	public int idx = 1;
	public int numOfSwipe = 0;
	public boolean slideBlock = true;

	/**
	 * Printed in the swipe header of treeLog.
	 */
	public int mSwipeParent = -1;
	
	private ArrayList<Group> mGroupCaches = new ArrayList<Group>();

	public Page() {
		
	}
	
	public void addGroup(Group group) {
		mGroupCaches.add(group);
	}
	
	public Group getGroup(int index) {
		return mGroupCaches.get(index);
	}

	public int getCount() {
		return mGroupCaches.size();
	}
	
	/**
	 * Only attributes present on the tag replace the field defaults (idx 1, numOfSwipe 0,
	 * slideBlock true). Names match case-insensitively.
	 */
	public void setInfoAttr(XmlPullParser xpp) {
		int count = xpp.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (xpp.getAttributeName(i).equalsIgnoreCase("idx")) {
				idx = XmlParserUtils.getAttr(xpp, "idx", -1);
			} else if (xpp.getAttributeName(i).equalsIgnoreCase("numOfSwipe")) {
				numOfSwipe = XmlParserUtils.getAttr(xpp, "numOfSwipe", 0);
			} else if (xpp.getAttributeName(i).equalsIgnoreCase("slideBlock")) {
				slideBlock = XmlParserUtils.getAttr(xpp, "slideBlock", true);
			}
		}
	}
	
	/**
	 * A pageCount of 1 prints the plain header; any other count prints the swipe header with
	 * mSwipeParent. Groups start at depth 0.
	 */
	public void treeLog(int pageCount) {
		if(MSLog.SHOW_TEST_LOG) {
			if (pageCount == 1) {
				Log.e("TREE", idx + "Page ------[" + "]");
			} else {
				Log.e("TREE", idx + "Page Swipe Parent = " + mSwipeParent + " ----------------------");
			}
			
			for (Group group : mGroupCaches) {
				group.treeLog(0);
			}
		}
	}
}
