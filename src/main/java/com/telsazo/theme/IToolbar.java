/*
 * Builds a toolbar layer with a top navigation bar and a side thumbnail panel over a
 * bookmark-enabled page viewer. make() creates the viewer, the web layout and the navigator in
 * that order, and then calls the base make(). The right-hand buttons toggle a bookmark on the
 * current page and open one shared ThumbVerticalList, filled either with bookmarked pages or with
 * page thumbnails. showHideNavigator hides the panel along with the bar.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.viewer.bookmarks.Bookmark;
import com.telsazo.viewer.bookmarks.ThumbVerticalList;

public class IToolbar extends ToolBarBase {
	
	private static final String TAG = "IToolbar";
	
	/**
	 * Kept as a field, unlike the other bar buttons, which are locals; its background starts with
	 * the off drawable.
	 */
	private Button mBookmarkBtn;
	private LinearLayout mNavigatorRight;
	/**
	 * One list serves both contents, and the handlers compare getType() with 1 and 2 to decide
	 * whether a press switches the content or closes the panel.
	 */
	private ThumbVerticalList mThumbPageList;
	private LinearLayout mNavigator;
	
	public IToolbar(Activity context) {
		super(context);
	}

	@Override
	public void make() {
		createPageViewer();
		createWebLayout();
		createNavigatorLayout();
		super.make();
	}
	
	@Override
	public void setThumbnail(String path, int start, int max){
		mMainNavigator.setThumbnailLogo(mIsMSLogo);
		// Only path and max reach the list; start is ignored and the chapter list is not used
		// here.
		mThumbPageList.setThumbnail(path, max);
	}
	
	@Override
	protected void createPageViewer(){
		super.createPageViewer();
		// Bookmarks are enabled on the viewer before any page selection can fire, using the
		// Bookmark and ViewerInfo constants for the storage type and folder.
		mPageViewer.setBookmark(Bookmark.TYPE_XML, ViewerInfo.ROOT_FOLDER);
		mPageViewer.setOnPageSelectedListener(new PageViewer.OnPageSelectedListener() {
			
			@Override
			public void onPageSelected(View CurrentPage, int position){
				setCurrentPage(position);
			}
		});
	}

	@Override
	protected void createNavigatorLayout() {
		mNavigator = new LinearLayout(getContext());
		addView(mNavigator);
		mNavigator.setBackgroundResource(mResource.top_bar_Draw);
		// The bar is 66 high, the same 66 used by the thumbnail panel further down, and it starts
		// hidden until showHideNavigator(true).
		LayoutUtils.setRelativeLayoutParams(mNavigator, -1, 66, -1);
		mNavigator.setVisibility(View.GONE);
		mNavigator.setGravity(Gravity.CENTER_VERTICAL);
		
		{
			//left
			LinearLayout mLeftNavi = new LinearLayout(getContext());
			mNavigator.addView(mLeftNavi);
			LayoutUtils.setLinearLayoutParams(mLeftNavi, -1, -1, 0, 0);
			// Each of the three sections gets weight 1 so they share the bar's width; the center
			// section holds no buttons.
			LayoutUtils.setLinearWeight(mLeftNavi, 1);
			mLeftNavi.setGravity(Gravity.LEFT);
			{// study book
				Button mStudyBtn = new Button(getContext());
				mStudyBtn.setBackgroundResource(mResource.i_studybook_Draw);
				mLeftNavi.addView(mStudyBtn);
				LayoutUtils.setLinearLayoutParams(mStudyBtn, -2, -2, 10, 0, Gravity.CENTER_VERTICAL);
				mStudyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(getContext(), "미구현 기능", Toast.LENGTH_SHORT).show();
					}
				});
			}
			{// search
				Button mSearchBtn = new Button(getContext());
				mSearchBtn.setBackgroundResource(mResource.i_search_Draw);
				mLeftNavi.addView(mSearchBtn);
				LayoutUtils.setLinearLayoutParams(mSearchBtn, -2, -2, 10, 0, Gravity.CENTER_VERTICAL);
				mSearchBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Acts as a toggle: a visible web layout is hidden, otherwise the external
						// web view is opened at a fixed address.
						if(mWebLayout.getVisibility() == View.VISIBLE){
							mWebLayout.setVisibility(View.GONE);
						}
						else{
							showExternWebView("http://www.naver.com");
						}
					}
				});
			}
			{//note book
				Button mNoteBtn = new Button(getContext());
				mNoteBtn.setBackgroundResource(mResource.i_note_Draw);
				mLeftNavi.addView(mNoteBtn);
				LayoutUtils.setLinearLayoutParams(mNoteBtn, -2, -2, 10, 0, Gravity.CENTER_VERTICAL);
				mNoteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(getContext(), "미구현 기능", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
		}
		
		{//center
			LinearLayout mCenterNavi = new LinearLayout(getContext());
			mNavigator.addView(mCenterNavi);
			LayoutUtils.setLinearLayoutParams(mCenterNavi, -1, -1, 0, 0);
			LayoutUtils.setLinearWeight(mCenterNavi, 1);
			mCenterNavi.setGravity(Gravity.CENTER);
		}
		
		{ //right
			LinearLayout mRightNavi = new LinearLayout(getContext());
			mNavigator.addView(mRightNavi);
			LayoutUtils.setLinearLayoutParams(mRightNavi, -1, -1, 0, 0);
			LayoutUtils.setLinearWeight(mRightNavi, 1);
			mRightNavi.setGravity(Gravity.RIGHT);
			{//bookmark list show
				Button mBookmarkListBtn = new Button(getContext());
				mBookmarkListBtn.setBackgroundResource(mResource.i_bookmark_list_Draw);
				mRightNavi.addView(mBookmarkListBtn);
				LayoutUtils.setLinearLayoutParams(mBookmarkListBtn, -2, -2, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
				mBookmarkListBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isShow;
						// A hidden panel is always shown. An open panel stays open and reloads the
						// bookmarks only when getType() is 1; otherwise the press closes it.
						if(mNavigatorRight.getVisibility() == View.VISIBLE){
							if(mThumbPageList.getType() == 1){
								isShow = true;
							}
							else {
								isShow = false;
							}
						}
						else{
							isShow = true;
						}
						
						if(isShow){
							mThumbPageList.setBookmark(mPageViewer.getBookmarkPages());
							mNavigatorRight.setVisibility(View.VISIBLE);
						}
						else{
							mNavigatorRight.setVisibility(View.GONE);
						}
					}
				});
				
			}
			{// bookmark toggle
				mBookmarkBtn = new Button(getContext());
				mBookmarkBtn.setBackgroundResource(mResource.i_bookmark_off_Draw);
				mRightNavi.addView(mBookmarkBtn);
				LayoutUtils.setLinearLayoutParams(mBookmarkBtn, -2, -2, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
				mBookmarkBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the current page. An existing bookmark is removed; otherwise a
						// screen capture is saved under BOOKMARK_IMAGE_PATH with the content id,
						// year, month and page position, and the returned file path is stored with
						// the new bookmark.
						if(mPageViewer.isBookmark()){
							mPageViewer.removeBookmarkPage();
						}
						else{
							String filepath = ImageUtils.saveScrapBitmapImage(ViewerInfo.BOOKMARK_IMAGE_PATH
									, getCaptureImageBitmap(), mContentId, mContentYear, mContentMonth, mPageViewer.getSelectedItemPosition());
							mPageViewer.addBookmarkPage(filepath);
						}
						
						// Refreshes the open list only when getType() is 2, keeping it in step
						// with the toggle without opening the panel.
						if(mNavigatorRight.getVisibility() == View.VISIBLE
								&& mThumbPageList.getType() == 2){
							mThumbPageList.setBookmark(mPageViewer.getBookmarkPages());
						}
					}
				});
			}
			{//magazine page list show
				Button MagPageListShowBtn = new Button(getContext());
				MagPageListShowBtn.setBackgroundResource(mResource.msv_magazine_page_list_Draw);
				mRightNavi.addView(MagPageListShowBtn);
				LayoutUtils.setLinearLayoutParams(MagPageListShowBtn, -2, -2, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
				MagPageListShowBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isShow;
						if(mNavigatorRight.getVisibility() == View.VISIBLE){
							// Mirrors the bookmark-list button with the types swapped: from an
							// open panel, type 2 reloads the page thumbnails and any other type
							// closes it.
							if(mThumbPageList.getType() == 2){
								isShow = true;
							}
							else {
								isShow = false;
							}
						}
						else{
							isShow = true;
						}
						if(isShow){
							mThumbPageList.ReloadThumbnail(-1);
							int pos = mPageViewer.getSelectedItemPosition();
							int centerPos;
							// Before the list has laid out any rows, both positions can be 0, so a
							// default half-span of 3 is used; otherwise half the visible span is
							// used.
							if(mThumbPageList.getLastVisiblePosition() + mThumbPageList.getFirstVisiblePosition() <= 0){
								centerPos = 3;
							}
							else {
								centerPos = (mThumbPageList.getLastVisiblePosition() - mThumbPageList.getFirstVisiblePosition()) / 2;
							}
							// Scrolls so the current page lands near the middle. First 10 and last
							// 16 give centerPos 3, so page 20 selects 17; page 1 would give -2,
							// which is clamped to 0.
							int selectPos = pos - centerPos;
							if(selectPos < 0){
								selectPos = 0;
							}
							mThumbPageList.setCurrentPage(pos);
							mThumbPageList.setSelection(selectPos);
							mNavigatorRight.setVisibility(View.VISIBLE);
						}
						else{
							mNavigatorRight.setVisibility(View.GONE);
						}
					}
				});
			}
			{// content list show
				Button mContentListBtn = new Button(getContext());
				mContentListBtn.setBackgroundResource(mResource.i_content_list);
				mRightNavi.addView(mContentListBtn);
				LayoutUtils.setLinearLayoutParams(mContentListBtn, -2, -2, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
				mContentListBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Toast.makeText(getContext(), "미구현 기능", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		//--------------------------------- < paste thumb list view >
		mNavigatorRight = new LinearLayout(getContext());
		mNavigatorRight.setBackgroundColor(Color.parseColor("#77000000"));
		addView(mNavigatorRight);
		LayoutUtils.setRelativeLayoutParams(mNavigatorRight, -2, -1, 0, 66, 11);
		mNavigatorRight.setGravity(Gravity.CENTER_HORIZONTAL);
		mNavigatorRight.setVisibility(View.GONE);
		//list
		mThumbPageList = new ThumbVerticalList(getContext(), this);
		mNavigatorRight.addView(mThumbPageList);
	}
	
	protected void showHideNavigator(boolean isShow){
		// The base no-argument version runs first, then visibility is set explicitly; hiding the
		// bar also hides the thumbnail panel.
		showHideNavigator();
		if(isShow){
			mNavigator.setVisibility(View.VISIBLE);
		}
		else{
			mNavigator.setVisibility(View.GONE);
			mNavigatorRight.setVisibility(View.GONE);
		}
	}
}
