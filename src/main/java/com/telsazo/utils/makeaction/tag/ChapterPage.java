/*
 * Describes one page entry of a chapter list: its chapter, page number, thumbnail path, title and
 * description. There are four ways to build one: from a path format, from a fixed path, or from a
 * page element.
 */
package com.telsazo.utils.makeaction.tag;

import com.telsazo.utils.makeaction.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;

public class ChapterPage {
	public int mChapterIndex;
	public int mPage=0;
	public String mPath;
	public String mTitle;
	public String mDesc;
	
	/**
	 * path is a format string filled with the page number, for example "p%d.png" with page 3 gives
	 * "p3.png". Path and title are set per mode, and both are always set when main_content_version
	 * is below 4.041.
	 */
	public ChapterPage( int chapterIndex, int page, String path, String title,int mode) {
		mChapterIndex=chapterIndex;
		mPage=page;
		if(mode==ChapterList.MODE_ALL ||mode==ChapterList.MODE_IMAGE||Book.main_content_version<4.041f){
			mPath=String.format(path,mPage);
		}
		if(mode==ChapterList.MODE_ALL ||mode==ChapterList.MODE_TEXT||Book.main_content_version<4.041f){
			mTitle=title!=null?title:"";
		}
	}
	
	/**
	 * A chapter index of -1 marks a page that belongs to no chapter.
	 */
	public ChapterPage(int page,String path) {
		mChapterIndex=-1;
		mPage=page;
		mPath=path;
	}
	
	/**
	 * Attributes on the element win; a missing path falls back to the formatted path, and a
	 * missing title to the given title or "".
	 */
	public ChapterPage( int chapterIndex, String path, String title,int mode, XmlPullParser xpp){
		mChapterIndex=chapterIndex;
		mPage=XmlParserUtils.getAttr(xpp, "page",0);
		if(mode==ChapterList.MODE_ALL||mode==ChapterList.MODE_IMAGE){
			mPath=XmlParserUtils.getAttrString(xpp, "path");
			if(mPath==null)
				mPath=String.format(path, mPage);
		}
		if(mode==ChapterList.MODE_ALL||mode==ChapterList.MODE_TEXT){
			mTitle=XmlParserUtils.getAttrString(xpp, "title");
			if(mTitle==null && title!=null)
				mTitle=title;
			else if(mTitle==null)
				mTitle="";
		}
		mDesc=XmlParserUtils.getAttrString(xpp, "desc");
	}
	
	public ChapterPage( int chapterIndex, XmlPullParser xpp) {
		mChapterIndex=chapterIndex;
		// Unlike the other parser constructor, a missing page attribute defaults to 1 here.
		mPage=XmlParserUtils.getAttr(xpp, "page",1);
		mPath=XmlParserUtils.getAttrString(xpp, "path");
		mTitle=XmlParserUtils.getAttrString(xpp, "title");
		mDesc=XmlParserUtils.getAttrString(xpp, "desc");
	}
}
