/*
 * Builds a toolbar layer like D480X800Toolbar, but without the developer buttons or its own
 * setShowTitle. make() sets the viewer margins, creates the viewer, web layout and theme tools,
 * sets the title from the content id and issue date when enabled, and then calls the base make().
 * Page selections flow back through setCurrentPage. Thumbnails come from the chapter list, and the
 * path, start and max arguments are ignored.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.view.View;

import com.telsazo.spsviewer.PageViewer;

public class DToolbar extends ToolBarBase {

	private static final String TAG = "KToolbar";
	
	public DToolbar(Activity context) {
		super(context);
	}

	@Override
	public void make() {
		setPageViewerMargin();
		
		createPageViewer();
		createWebLayout();
		createThemeToolsLayout();
		
		if(mIsTitleShow){
			if(mContentId != null && mContentId.length() > 0){
				if(mContentYear < 0){
					mMainNavigator.setTitle(mContentId);
				}
				else{
					mMainNavigator.setTitle(mContentId + " " + mContentYear + "년 " + mContentMonth + "월호");
				}
			}
			else{
				mMainNavigator.setTitle("");
			}
		}
		
		super.make();
	}

	@Override
	public void setThumbnail(String path, int start, int max){
		mMainNavigator.setThumbnailLogo(mIsMSLogo);
		mMainNavigator.setThumbnail(mBook.mChapterList);
	}
	
	@Override
	protected void createPageViewer(){
		super.createPageViewer();
		mPageViewer.setOnPageSelectedListener(new PageViewer.OnPageSelectedListener() {
			
			@Override
			public void onPageSelected(View CurrentPage, int position){
				setCurrentPage(position);
			}
		});
	}
}
