/*
 * Builds the reader's toolbar layer. make() sets the page-viewer margins, creates the page viewer,
 * web layout and theme tools, sets the navigator title when enabled, and then calls the base
 * make(). The page viewer reports each page selection back through setCurrentPage, and thumbnails
 * come from the book's chapter list. setEditMode adds five hidden developer buttons placed
 * according to the book's orientation; one of them ends the hosting activity with a result asking
 * the caller to reload content.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.LayoutUtils;

public class D480X800Toolbar extends ToolBarBase {

	private static final String TAG = "D480X800Toolbar";
	
	public D480X800Toolbar(Activity context) {
		super(context);
	}
	
	@Override
	public void setShowTitle(boolean isShow){
		// The flag is only stored here and is read in make(), so it must be set before make() to
		// affect the title.
		mIsTitleShow = isShow;
	}

	@Override
	public void make() {
		setPageViewerMargin();
		
		createPageViewer();
		createWebLayout();
		createThemeToolsLayout();
		
		if(mIsTitleShow){
			if(mContentId != null && mContentId.length() > 0){
				// A negative year leaves the title as the id alone; otherwise, for id "M", year 15
				// and month 4, the title becomes "M 15년 4월호".
				if(mContentYear < 0){
					mMainNavigator.setTitle(mContentId);
				}
				else{
					mMainNavigator.setTitle(mContentId + " " + mContentYear + "년 " + mContentMonth + "월호");
				}
			}
			else{
				// A null or empty id sets an empty title instead of leaving an earlier one in
				// place.
				mMainNavigator.setTitle("");
			}
		}
		
		super.make();
	}

	@Override
	public void setThumbnail(String path, int start, int max){
		// path, start and max are ignored; the list is built from mBook.mChapterList.
		mMainNavigator.setThumbnailLogo(mIsMSLogo);
		mMainNavigator.setThumbnail(mBook.mChapterList);
	}
	
	@Override
	protected void createPageViewer(){
		super.createPageViewer();
		// Registered after the base call has created mPageViewer, so each page change updates the
		// toolbar through setCurrentPage.
		mPageViewer.setOnPageSelectedListener(new PageViewer.OnPageSelectedListener() {
			
			@Override
			public void onPageSelected(View CurrentPage, int position){
				setCurrentPage(position);
			}
		});
	}
	
	// Developer buttons, created hidden
	@Override
	public void setEditMode(){
		//개발자를 위한 페이지 reload
		mReloadPageBtn = new Button(getContext());
		addView(mReloadPageBtn);
		// In portrait most buttons share 700 as the fifth argument and differ in the fourth; in
		// landscape the fourth stays 10 and the fifth varies.
		if(mBook.isPortraitOrientation){
			LayoutUtils.setRelativeLayoutParams(mReloadPageBtn, 90, 80, 10, 700, -1);
		}
		else {
			LayoutUtils.setRelativeLayoutParams(mReloadPageBtn, 90, 80, 10, 100, -1);
		}
		mReloadPageBtn.setTextSize(10.0f);
		mReloadPageBtn.setText("Reload page");
		mReloadPageBtn.setVisibility(View.GONE);
		mReloadPageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageViewer.reloadPage();
			}
		});
		
		mLayoutTreeBtn = new Button(getContext());
		addView(mLayoutTreeBtn);
		if(mBook.isPortraitOrientation){
			LayoutUtils.setRelativeLayoutParams(mLayoutTreeBtn, 90, 80, 110, 700, -1);
		}
		else {
			LayoutUtils.setRelativeLayoutParams(mLayoutTreeBtn, 90, 80, 10, 220, -1);
		}
		mLayoutTreeBtn.setTextSize(10.0f);
		mLayoutTreeBtn.setText("Layout Tree");
		mLayoutTreeBtn.setVisibility(View.GONE);
		mLayoutTreeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageViewer.ViewTreeLog(D480X800Toolbar.this, "");
			}
		});
		
		mBitmapListBtn = new Button(getContext());
		addView(mBitmapListBtn);
		if(mBook.isPortraitOrientation){
			LayoutUtils.setRelativeLayoutParams(mBitmapListBtn, 90, 80, 210, 700, -1);
		}
		else {
			LayoutUtils.setRelativeLayoutParams(mBitmapListBtn, 90, 80, 10, 220, -1);
		}
		mBitmapListBtn.setTextSize(10.0f);
		mBitmapListBtn.setText("Bitmap List");
		mBitmapListBtn.setVisibility(View.GONE);
		mBitmapListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDownloader.logImageCacheUrl();
			}
		});

		
		mXmlEditerBtn = new Button(getContext());
		addView(mXmlEditerBtn);
		if(mBook.isPortraitOrientation){
			LayoutUtils.setRelativeLayoutParams(mXmlEditerBtn, 100, 100, 570, 1100, -1);
		}
		else {
			LayoutUtils.setRelativeLayoutParams(mXmlEditerBtn, 100, 100, 10, 440, -1);
		}
		mXmlEditerBtn.setText("Reload full content");
		mXmlEditerBtn.setVisibility(View.GONE);
		mXmlEditerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showXmlEditer(true);
			}
		});
		
		mReloadBtn = new Button(getContext());
		addView(mReloadBtn);
		if(mBook.isPortraitOrientation){
			LayoutUtils.setRelativeLayoutParams(mReloadBtn, 90, 80, 350, 700, -1);
		}
		else {
			LayoutUtils.setRelativeLayoutParams(mReloadBtn, 90, 80, 10, 560, -1);
		}
		mReloadBtn.setTextSize(10.0f);
		mReloadBtn.setText("Reload main.xml");
		mReloadBtn.setVisibility(View.GONE);
		mReloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hand the current page back to the caller and close so it reloads the content
				Intent resultIntent = new Intent();
				// The result carries the current page position and reload type 2. The casts rely
				// on getContext() being the Activity given to the constructor, and finish()
				// delivers the result to whichever activity started this one for a result.
				resultIntent.putExtra("EXTRA_MAG_RELOAD_CONTENT", mPageViewer.getSelectedItemPosition());
				resultIntent.putExtra("EXTRA_MAG_RELOAD_TYPE", 2);
				
				Log.e(TAG, "KDS3393 Activity.RESULT_OK = " + Activity.RESULT_OK);
				((Activity)getContext()).setResult(Activity.RESULT_OK
						, resultIntent);
				((Activity)getContext()).finish();
			}
		});
	}

}
