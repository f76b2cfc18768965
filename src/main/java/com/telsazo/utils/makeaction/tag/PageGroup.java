/*
 * Collects the pages of one page set. The first page added supplies mPageIndex, and adding any
 * later page marks the set as a swipe.
 */
package com.telsazo.utils.makeaction.tag;

import java.util.ArrayList;

public class PageGroup {
	public String mChapter;	//Chapter 정보
	public int mPageIndex = -1;	
	public boolean mIsSwipe = false;
	public boolean mIsCustomPage = false;
	
	private ArrayList<Page> mPageCaches = new ArrayList<Page>();
	
	/**
	 * Adding pages with idx 5 and then 6 leaves mPageIndex 5 and mIsSwipe true.
	 */
	public void addPage(Page page) {
		if (getPageCount() == 0) {
			mPageIndex = page.idx;
		} else {
			mIsSwipe = true;
		}

		mPageCaches.add(page);
	}
	
	public int getPageCount() {
		return mPageCaches.size();
	}
	
	public ArrayList<Page> getPages() {
		return mPageCaches;
	}
}
