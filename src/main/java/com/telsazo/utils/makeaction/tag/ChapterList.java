/*
 * Holds a book's table of contents: chapters in insertion order and chapter pages keyed by page
 * number in a TreeMap. Both constructors set only the display mode and type; on the XML path,
 * unrecognised values keep MODE_ALL and TYPE_ALL. addChapter and addChapterPage share pageCount,
 * which lets each chapter learn its last page. That only works when callers add a chapter, then
 * its pages, then the next chapter. The list getters return pages ordered by page number.
 */
package com.telsazo.utils.makeaction.tag;

import android.util.Log;

import com.telsazo.utils.makeaction.XmlParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class ChapterList {
	private static final String TAG="ChapterList";
	public static final int TYPE_CHAPTER=1;
	public static final int TYPE_PAGE=2;
	public static final int TYPE_ALL=3;
	
	public static final int MODE_IMAGE=1;
	public static final int MODE_TEXT=2;
	public static final int MODE_ALL=3;
	
	private TreeMap<Integer,ChapterPage> mPagesCaches=new TreeMap<Integer,ChapterPage>();
	private ArrayList<Chapter> mChaptersCaches=new ArrayList<Chapter>();
	public int mMode=MODE_ALL;
	public int mType=TYPE_ALL;
	/**
	 * Page number of the most recently added page since the last chapter was added.
	 */
	private int pageCount=0;
	public ChapterList(XmlPullParser xpp) {
		String mode=XmlParserUtils.getAttrString(xpp, "mode");
		if(mode.equalsIgnoreCase("IMAGE")){
			mMode=MODE_IMAGE;
		}else if(mode.equalsIgnoreCase("TEXT")){
			mMode=MODE_TEXT;
		}
		String type=XmlParserUtils.getAttrString(xpp, "type");
		if(type.equalsIgnoreCase("CHAPTER")){
			mType=TYPE_CHAPTER;
		}else if(type.equalsIgnoreCase("PAGE")){
			mType=TYPE_PAGE;
		}
	}

	public ChapterList(int mode,int type) {
		mMode=mode;
		mType=type;
	}
	
	/**
	 * For example, with chapter A and pages 1 to 5 added, pageCount is 5; adding chapter B sets
	 * A.mLastPage to 5 and resets pageCount to 0. The newest chapter's mLastPage is not set here.
	 */
	public void addChapter(Chapter chapter){
		if(mChaptersCaches.size()>0){
			mChaptersCaches.get(mChaptersCaches.size()-1).mLastPage=pageCount;
			pageCount=0;
		}
		mChaptersCaches.add(chapter);
	}
	
	public int getChaptersCount(){	return mChaptersCaches.size();}
	
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public Chapter getChapter(int chapterIndex){
		if(chapterIndex>=0&&chapterIndex<mChaptersCaches.size())
			return mChaptersCaches.get(chapterIndex); 
		else return null;
	}
	
	public ArrayList<Chapter> getChapters(){
		return mChaptersCaches;
	}
	
//	chapterPage
	
	public void addChapterPage(ChapterPage pageThumb){
		// A repeated page number replaces the earlier entry, and pageCount takes the last added
		// number, not the largest.
		pageCount=pageThumb.mPage;
		mPagesCaches.put(pageThumb.mPage, pageThumb);
	}
	
	public int getChapterPagesCount(){	return mPagesCaches.size();}
	
	/**
	 * Returns null when no page has that number.
	 */
	public ChapterPage getChapterPage(int page){
		return mPagesCaches.get(page); 
	}
	
	public TreeMap<Integer,ChapterPage> getChapterPages(){
		return mPagesCaches;
	}
	
	/**
	 * A negative chapter index selects every page; otherwise only pages whose mChapterIndex
	 * matches are kept.
	 */
	public ArrayList<ChapterPage> getChapterInPages(int chapterIndex){
		ArrayList<ChapterPage> chapters=new ArrayList<ChapterPage>();
		Iterator<Integer> iter=mPagesCaches.keySet().iterator();
		while(iter.hasNext()){
			Integer key=iter.next();
			ChapterPage pageThumb=mPagesCaches.get(key);
			if(pageThumb!=null){ 
				if(chapterIndex<0 ||(pageThumb.mChapterIndex==chapterIndex)){
					chapters.add(mPagesCaches.get(key)); 
				}
			}
		}
		Collections.sort(chapters, new ValueComparator());
		return chapters; 
	}
	
	
	/**
	 * Each number is narrowed to int for the lookup; unknown pages are skipped, and a number given
	 * twice is added twice.
	 */
	public ArrayList<ChapterPage> getChapterInPages(ArrayList<Long> pages){
		ArrayList<ChapterPage> chapters=new ArrayList<ChapterPage>();
		for(long index:pages){
			ChapterPage pageThumb=mPagesCaches.get((int)index);
			if(pageThumb!=null){ 
				chapters.add(pageThumb); 
			}
		}
		Collections.sort(chapters, new ValueComparator());
		return chapters; 
	}
	
	public ArrayList<ChapterPage> getChapterPageList(){
		Iterator<Integer> iter=mPagesCaches.keySet().iterator();
		ArrayList<ChapterPage> keys=new ArrayList<ChapterPage>();
		while(iter.hasNext()){
			Integer key=iter.next();
			keys.add(mPagesCaches.get(key));
		}
		Collections.sort(keys, new ValueComparator());
		return keys;
	}

	/**
	 * Orders Chapters or ChapterPages by ascending mPage; a mixed pair always compares as -1.
	 */
	protected class ValueComparator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
        	int result=-1;
        	if(lhs instanceof Chapter && rhs instanceof Chapter){
	            Chapter chapterthumb_lhs=(Chapter)lhs;
	            Chapter chapterthumb_rhs=(Chapter)rhs;
	            result=chapterthumb_lhs.mPage-chapterthumb_rhs.mPage;
        	} 
        	else if(lhs instanceof ChapterPage && rhs instanceof ChapterPage){
	        	ChapterPage pageThumb_lhs=(ChapterPage)lhs;
	        	ChapterPage pageThumb_rhs=(ChapterPage)rhs;
	        	result=pageThumb_lhs.mPage-pageThumb_rhs.mPage;
        	} 
            return result;
        }
	}

	/**
	 * Nests pages under a chapter when the page's mChapterIndex equals the chapter's mPage.
	 */
	public void treeLog() {
		ArrayList<Chapter> chapterlist=getChapters();
		ArrayList<ChapterPage> pagelist=getChapterPageList();
		for(Chapter chapter:chapterlist){
			Log.e(TAG,"CHAPTER"+" page = "+chapter.mPage+" path = "+chapter.mPath+" desc = "+chapter.mDesc+" show_thumb = "+chapter.mShowThumb +" block = "+chapter.mBlock);
			for(ChapterPage page:pagelist){
				if(chapter.mPage==page.mChapterIndex){
					Log.e(TAG,"    "+"PAGE"+" page = "+page.mPage+" path = "+page.mPath+" title = "+page.mTitle+" desc = "+page.mDesc);
				}
			}
		}
	}
	
}
