/*
 * Reads one chapter element: its start page, path, description, blocked flag and thumbnail display
 * mode.
 */
package com.telsazo.utils.makeaction.tag;

import android.text.TextUtils;

import com.telsazo.utils.makeaction.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;

public class Chapter{
	public static final int SHOW_THUMB_ALL=-1;
	public static final int SHOW_THUMB_CHAPTER=0;
	public static final int SHOW_THUMB_HIDDEN=-2;
	
	/**
	 * Set from show_thumb: HIDDEN gives -2 and CHAPTER gives 0; an absent, empty or other value
	 * keeps -1.
	 */
	public int mShowThumb=SHOW_THUMB_ALL;
	public boolean mBlock=false;
	public int mPage;
	public String mPath;
	public String mDesc;
	/**
	 * Stays -1 until ChapterList.addChapter records the last page when the next chapter is added.
	 */
	public int mLastPage=-1;
	public Chapter(XmlPullParser xpp) {
		this.mPage=XmlParserUtils.getAttr(xpp, "page",0);
		this.mPath=XmlParserUtils.getAttrString(xpp, "path");
		this.mDesc=XmlParserUtils.getAttrString(xpp, "desc");
		String showThumb=XmlParserUtils.getAttrString(xpp, "show_thumb");
		if(showThumb!=null&&!TextUtils.isEmpty(showThumb)){
			if(showThumb.equalsIgnoreCase("HIDDEN")){
				mShowThumb=SHOW_THUMB_HIDDEN;
			}else if(showThumb.equalsIgnoreCase("CHAPTER")){
				mShowThumb=SHOW_THUMB_CHAPTER;
			}
		}
		this.mBlock=XmlParserUtils.getAttr(xpp, "block", false);
	}
	
}
