/*
 * Holds the settings of one parsed book and its page groups and chapter list. setInfoAttr fills
 * the layout fields from an info element, and the set*Version methods fill the format versions.
 * The versions, width and height are static, so the most recently parsed book sets them for all
 * readers; ChapterPage, for example, reads main_content_version. getScaleNum converts layout
 * numbers by Size.Scale for the tag classes that store coordinates.
 */
package com.telsazo.utils.makeaction.tag;

import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.XmlParserUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Book {
	/**
	 * Page groups in the order they were added; getPageGroups returns this same list, not a copy.
	 */
	private ArrayList<PageGroup> mPageGroupCaches=new ArrayList<PageGroup>();
	public ChapterList mChapterList;
	public static float theme_version=0.0f;
	public static float main_version=0.0f;
	public static float main_content_version=0.0f;
	
	public void addPageGroup(PageGroup Group)
	{
		mPageGroupCaches.add(Group);
	}
	
	public int getCount()
	{
		return mPageGroupCaches.size();
	}
	
	public PageGroup getPageGroup(int index)
	{
		return mPageGroupCaches.get(index);
	}
	
	public ArrayList<PageGroup> getPageGroups()
	{
		return mPageGroupCaches;
	}
	
	/**
	 * Defaults to 1, which equals TYPE_IMAGE.
	 */
	public int type=1;
	public String path;
	public int numOfPage;
	public int beginIndex;
	public boolean useZoom = false;
	public int curl_type = CURL_SLIDE;
	public boolean rotateOrientation = false;
	public boolean isPortraitOrientation = true;
	public static int width = 0;
	public static int height = 0;
	
	/**
	 * A missing version defaults to 4.0; a non-numeric string makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public void setVersion(String xml_version){
		if(xml_version!=null)
			main_version=Float.parseFloat(xml_version);
		else
			main_version=4.0f;
	}
	
	public void setMainContentVersion(String xml_content_version){
		if(xml_content_version!=null)
			main_content_version=Float.parseFloat(xml_content_version);
		else
			main_content_version=4.0f;
	}
	
	/**
	 * Unlike the other two versions, a missing theme version defaults to 1.0.
	 */
	public void setThemeVersion(String xml_theme_version){
		if(xml_theme_version!=null)
			theme_version=Float.parseFloat(xml_theme_version);
		else
			theme_version=1.0f;
	}
	
	public String mThumbnailPath=null;
	public String mTitle=null;
	public int mYear=-1;
	public int mMonth=-1;
	public boolean mIsError=false;
	public void setMainContentInfo(XmlPullParser xpp){
		// Prefixes the path attribute with a slash.
		mThumbnailPath="/"+XmlParserUtils.getAttrString(xpp, "path");
		mTitle=XmlParserUtils.getAttrString(xpp, "title");
		mYear=XmlParserUtils.getAttrInt(xpp, "year");
		mMonth=XmlParserUtils.getAttrInt(xpp, "month");
	}
	
	public Theme mThemeBackground=null;
	public Theme mThemeTools=null;
	
	/**
	 * Reads the info element's attributes; type, curl_type and orientation keep their current
	 * values when the text is unrecognised.
	 */
	public void setInfoAttr(XmlPullParser xpp) {
		this.setType(xpp);
		this.path = XmlParserUtils.getAttrString(xpp, "path");
		this.numOfPage = XmlParserUtils.getAttr(xpp, "numOfPage", 0);
		this.beginIndex = XmlParserUtils.getAttr(xpp, "beginIndex", 0);
		this.useZoom = XmlParserUtils.getAttr(xpp, "useZoom", false);
		this.setCurlType(xpp);
		this.rotateOrientation = XmlParserUtils.getAttr(xpp, "rotateOrientation", false);
		this.setOrientation(xpp);
		// width and height are static, so these assignments change them for every Book; the
		// defaults are 768 by 1024.
		this.width = XmlParserUtils.getAttr(xpp, "width", 768);
		this.height = XmlParserUtils.getAttr(xpp, "height", 1024);
	}
	
	/**
	 * Maps TYPE_IMAGE, TYPE_HTML or TYPE_PDF (any case) to the matching constant.
	 */
	private void setType(XmlPullParser xpp) {
		String att = XmlParserUtils.getAttrString(xpp, "type");
		if(att!= null){
			if(att.equalsIgnoreCase("TYPE_IMAGE")){
				this.type=TYPE_IMAGE;
			}else if(att.equalsIgnoreCase("TYPE_HTML")){
				this.type=TYPE_HTML;
			}else if(att.equalsIgnoreCase("TYPE_PDF")){
				this.type=TYPE_PDF;
			}
		}
	}
	
	public static final int CURL_SLIDE = 1;
	public static final int CURL_PAGE = 2;
	private void setCurlType(XmlPullParser xpp) {
		String att = XmlParserUtils.getAttrString(xpp, "curl_type");
		if(att!= null){
			if(att.equalsIgnoreCase("CURL_SLIDE")){
				this.curl_type=CURL_SLIDE;
			}else if(att.equalsIgnoreCase("CURL_PAGE")){
				this.curl_type=CURL_PAGE;
			}
		}
		
	}

	
	private void setOrientation(XmlPullParser xpp) {
		String att = XmlParserUtils.getAttrString(xpp, "orientation");
		if(att!= null){
			if(att.equalsIgnoreCase("ORIENTATION_PORTRAIT")){
				this.isPortraitOrientation = true;
			}else if(att.equalsIgnoreCase("ORIENTATION_LANDSCAPE")){
				this.isPortraitOrientation = false;
			}
		}
		
	}

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_HTML = 2;
	public static final int TYPE_PDF = 3;
	

	/**
	 * Logs each page with the page count of the group that holds it.
	 */
	public void treeLog() {
		for(PageGroup pages: mPageGroupCaches){
			for(Page page: pages.getPages()){
				page.treeLog(pages.getPageCount());
			}
		}
	}
	
	/**
	 * Returns the scaled number as text, for example "10" with Scale 1.5 becomes "15.0".
	 */
	public static String getScaleNum(String str){
		float value=Utils.parseFloat(str);
		value=value*Size.Scale;
		return ""+value;
	}
	
	/**
	 * Truncates toward zero, so 5 with Scale 1.5 gives 7.
	 */
	public static int getScaleNum(int value){
		value=(int)(((float)value)*Size.Scale);
		return value;
	}
	

}
