/*
 * Builds a hidden navigation overlay for the page viewer. Its top bar has three equal-weight
 * columns holding an optional back/home button, a one-line title, and a button that toggles a
 * thumbnail panel along the right edge. One of the two create methods must run before the
 * thumbnail and selection calls work. onSelected takes the current page and uses that page's
 * chapter to show or hide the thumbnail button and to limit the viewer's page range. Hiding this
 * view also closes the thumbnail panel.
 */
package com.telsazo.theme.standard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsazo.theme.Toolbar;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.Chapter;
import com.telsazo.utils.makeaction.tag.ChapterList;
import com.telsazo.viewer.bookmarks.ThumbVerticalList;

public class ThemeDefaultNaviView extends RelativeLayout {
	protected ResourceManager mResource;
	protected LinearLayout mNavigator;
	protected LinearLayout mNavigatorRight;
	protected Button mMagThumbnailShowBtn;
	protected TextView mMagTitle;
	protected ThumbVerticalList mThumbPageList;
	protected Toolbar mToolbar;
	/**
	 * This call reaches the setVisibility override below before any child exists, which is why
	 * that override checks for a null panel.
	 */
	public ThemeDefaultNaviView(Context context, Toolbar tb) {
		super(context);
		mResource = ResourceManager.getInstance(context);
		mToolbar = tb;
		setVisibility(RelativeLayout.GONE);
	}
	
	public void setTitle(String title){
		if (mMagTitle != null){
			mMagTitle.setText(title);
		}
	}
	/**
	 * Must follow createCustomNavigatorLayout or createDefaultNavigatorLayout, because
	 * mThumbPageList is only created there.
	 */
	public void setThumbnail(String path, int currentpage) {
		mThumbPageList.setThumbnail(path, currentpage);
	}
	public void setThumbnail(ChapterList chapterList) {
		mThumbPageList.setThumbnail(chapterList);
	}
	public void setThumbnailLogo(boolean show) {
		mThumbPageList.setThumbnailLogo(show);
	}
	/**
	 * Does nothing before a layout is built. A chapter whose mShowThumb is -2 hides the thumbnail
	 * button and closes the panel, and a blocked chapter restricts the viewer to setBlock(mPage,
	 * mLastPage). With no chapter for the page, the button is shown, the panel is closed and the
	 * range is reset to setBlock(0, numOfPage). A chapter that is not blocked leaves the previous
	 * range in place.
	 */
	public void onSelected(int page) {
		if ( mMagThumbnailShowBtn != null ){
			Chapter chapter = mThumbPageList.getCurrentChapter(page);
			if ( chapter != null ){
				if ( chapter.mShowThumb == -2 ){
					mMagThumbnailShowBtn.setVisibility(GONE);
					mNavigatorRight.setVisibility(GONE);
				}else{
					mMagThumbnailShowBtn.setVisibility(VISIBLE);
				}
				
				if ( chapter.mBlock == true ){
					mToolbar.getPageViewer().setBlock(chapter.mPage, chapter.mLastPage);
				}
			}else{
				mMagThumbnailShowBtn.setVisibility(VISIBLE);
				mNavigatorRight.setVisibility(GONE);
				mToolbar.getPageViewer().setBlock(0, mToolbar.getBook().numOfPage);
			}
		}
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Keeps the panel from staying open while the bar is hidden, so the next reveal starts
		// with it closed.
		if ( visibility == View.GONE && mNavigatorRight != null ){
			mNavigatorRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the same bar as createDefaultNavigatorLayout, except that the left column stays empty
	 * and has no back button.
	 */
	public void createCustomNavigatorLayout(){
		mNavigator = new LinearLayout(getContext());
		this.addView(mNavigator);
		{
			mNavigator.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_top_800_bg"));
			// The 66 here reappears in the thumbnail panel's layout params below, so the two
			// values are normally changed together.
			LayoutUtils.setRelativeLayoutParams(mNavigator, RelativeLayout.LayoutParams.FILL_PARENT, 66, -1);
			mNavigator.setGravity(Gravity.CENTER_VERTICAL);
			
			//Left
			{
				LinearLayout mLeftNavi = new LinearLayout(getContext());
				mNavigator.addView(mLeftNavi);
				{
					LayoutUtils.setLinearLayoutParams(mLeftNavi, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0, 0);
					LayoutUtils.setLinearWeight(mLeftNavi, 1);
					mLeftNavi.setGravity(Gravity.LEFT);
				}
			}
			
			{
				//Center
				LinearLayout mCenterNavi = new LinearLayout(getContext());
				mNavigator.addView(mCenterNavi);
				{
					LayoutUtils.setLinearLayoutParams(mCenterNavi, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0, 0);
					LayoutUtils.setLinearWeight(mCenterNavi, 1);
					mCenterNavi.setGravity(Gravity.CENTER);
				}

				mMagTitle = new TextView(getContext());
				mCenterNavi.addView(mMagTitle);
				LayoutUtils.setLinearLayoutParams(mMagTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, Gravity.CENTER);
				mMagTitle.setTextColor(Color.parseColor("#FFFFFF"));
				mMagTitle.setGravity(Gravity.CENTER);
				mMagTitle.setTextSize(Utils.PixelFromDP(16));
				mMagTitle.setText("");
				mMagTitle.setLines(1);
			}
			
			//Right
			{
				LinearLayout mRightNavi = new LinearLayout(getContext());
				mNavigator.addView(mRightNavi);
				{
					LayoutUtils.setLinearLayoutParams(mRightNavi, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0, 0);
					LayoutUtils.setLinearWeight(mRightNavi, 1);
					mRightNavi.setGravity(Gravity.RIGHT);
				}
				
	
				mMagThumbnailShowBtn = new Button(getContext());
				mMagThumbnailShowBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_page_list"));
				mRightNavi.addView(mMagThumbnailShowBtn);
				{
					LayoutUtils.setLinearLayoutParams(mMagThumbnailShowBtn, 44, 45, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
					mMagThumbnailShowBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles the panel. On opening, the list is reloaded around the
							// viewer's current page and scrolled so that page sits near the middle
							// of the visible rows.
							if ( mNavigatorRight.getVisibility() == View.VISIBLE ){
								mNavigatorRight.setVisibility(View.GONE);
							}else{

								int currentPage = mToolbar.getPageViewer().getSelectedItemPosition();
								mThumbPageList.ReloadThumbnail(currentPage);
								int firstItem = 0;
								// Before the list has been laid out, both visible positions are 0,
								// so a fixed offset of 2 rows (portrait) or 3 rows (landscape) is
								// used. Otherwise the offset is half the visible span: rows 10 to
								// 16 give 3.
								if (mThumbPageList.getLastVisiblePosition() + mThumbPageList.getFirstVisiblePosition() <= 0){
									if ( mToolbar.getBook().isPortraitOrientation ){
										firstItem = 2;
									}else {
										firstItem = 3;
									}
								}else{
									firstItem = (mThumbPageList.getLastVisiblePosition() - mThumbPageList.getFirstVisiblePosition()) / 2;
								}
								Chapter chapter = mThumbPageList.getCurrentChapter(currentPage);
								int selectPos;
								// When mShowThumb is 0, the list is indexed from the chapter's
								// first page, so that page is subtracted: page 20, chapter start
								// 12 and offset 3 give row 5. Otherwise page 20 gives row 17, and
								// any result below 0 becomes row 0.
								if ( chapter == null || chapter.mShowThumb != 0 ){
									selectPos = currentPage - firstItem;
								}else{
									selectPos = currentPage - chapter.mPage - firstItem;
								}
								
								if (selectPos < 0 ){
									selectPos = 0;
								}
								
								mThumbPageList.setCurrentPage(currentPage);
								mThumbPageList.setSelection(selectPos);
								
								mNavigatorRight.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				
			}
		}

		//RIGHT MENU
		mNavigatorRight = new LinearLayout(getContext());
		// Created after the bar, yet the click listener above can use it, because clicks only
		// arrive after this method has returned. The ARGB colour is a partly transparent black
		// behind the thumbnails.
		mNavigatorRight.setBackgroundColor(Color.parseColor("#77000000"));
		this.addView(mNavigatorRight);
		{
			LayoutUtils.setRelativeLayoutParams(mNavigatorRight, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0, 66, RelativeLayout.ALIGN_PARENT_RIGHT);
			mNavigatorRight.setGravity(Gravity.CENTER_HORIZONTAL);
			// Starts hidden, and only the thumbnail button's click makes it visible; every other
			// path here only hides it.
			mNavigatorRight.setVisibility(View.GONE);
			
			mThumbPageList = new ThumbVerticalList(getContext(), mToolbar);
			mNavigatorRight.addView(mThumbPageList);
		}
	}
	
	/**
	 * Adds a ThemeBackButton on the left of the same bar. Toolbar.MODE_BACK gives the FINSIH type,
	 * which ThemeBackButton accepts as FINISH and wires to the activity's back press. Any other
	 * mode gives COVER, which selects position 0 in the page viewer.
	 */
	public void createDefaultNavigatorLayout(int typeBackButton){
		mNavigator = new LinearLayout(getContext());
		this.addView(mNavigator);
		{
			mNavigator.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_top_800_bg"));
			LayoutUtils.setRelativeLayoutParams(mNavigator, RelativeLayout.LayoutParams.FILL_PARENT, 66, -1);
			mNavigator.setGravity(Gravity.CENTER_VERTICAL);
			
			//Left
			{
				LinearLayout mLeftNavi = new LinearLayout(getContext());
				mNavigator.addView(mLeftNavi);
				{
					LayoutUtils.setLinearLayoutParams(mLeftNavi, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0, 0);
					LayoutUtils.setLinearWeight(mLeftNavi, 1);
					mLeftNavi.setGravity(Gravity.LEFT);
				}
				
				ThemeBackButton mHomeBtn = new ThemeBackButton(getContext(), mToolbar);
				if (typeBackButton == Toolbar.MODE_BACK){
					mHomeBtn.addAttribute("type", "FINSIH");
				}else{
					mHomeBtn.addAttribute("type", "COVER");
				}
					mLeftNavi.addView(mHomeBtn);
				{
					// No path is set, so onSelect only picks the built-in drawable, msv_back or
					// msv_home, according to the type chosen above.
					mHomeBtn.onSelect();
					LayoutUtils.setLinearLayoutParams(mHomeBtn, 80, 45, 10, 10);
				}
			}
			
			{
				//Center
				LinearLayout mCenterNavi = new LinearLayout(getContext());
				mNavigator.addView(mCenterNavi);
				{
					LayoutUtils.setLinearLayoutParams(mCenterNavi, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0, 0);
					LayoutUtils.setLinearWeight(mCenterNavi, 1);
					mCenterNavi.setGravity(Gravity.CENTER);
				}

				mMagTitle = new TextView(getContext());
				mCenterNavi.addView(mMagTitle);
				LayoutUtils.setLinearLayoutParams(mMagTitle, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, Gravity.CENTER);
				mMagTitle.setTextColor(Color.parseColor("#FFFFFF"));
				mMagTitle.setGravity(Gravity.CENTER);
				mMagTitle.setTextSize(Utils.PixelFromDP(16));
				mMagTitle.setText("");
				mMagTitle.setLines(1);
			}
			
			//Right
			{
				LinearLayout mRightNavi = new LinearLayout(getContext());
				mNavigator.addView(mRightNavi);
				{
					LayoutUtils.setLinearLayoutParams(mRightNavi, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0, 0);
					LayoutUtils.setLinearWeight(mRightNavi, 1);
					mRightNavi.setGravity(Gravity.RIGHT);
				}
				
	
				mMagThumbnailShowBtn = new Button(getContext());
				mMagThumbnailShowBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_page_list"));
				mRightNavi.addView(mMagThumbnailShowBtn);
				{
					LayoutUtils.setLinearLayoutParams(mMagThumbnailShowBtn, 44, 45, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
					mMagThumbnailShowBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// This handler is identical to the one in createCustomNavigatorLayout,
							// so an edit to either one affects only that layout.
							if ( mNavigatorRight.getVisibility() == View.VISIBLE ){
								mNavigatorRight.setVisibility(View.GONE);
							}else{

								int currentPage = mToolbar.getPageViewer().getSelectedItemPosition();
								mThumbPageList.ReloadThumbnail(currentPage);
								int firstItem = 0;
								if (mThumbPageList.getLastVisiblePosition() + mThumbPageList.getFirstVisiblePosition() <= 0){
									if ( mToolbar.getBook().isPortraitOrientation ){
										firstItem = 2;
									}else {
										firstItem = 3;
									}
								}else{
									firstItem = (mThumbPageList.getLastVisiblePosition() - mThumbPageList.getFirstVisiblePosition()) / 2;
								}
								Chapter chapter = mThumbPageList.getCurrentChapter(currentPage);
								int selectPos;
								if ( chapter == null || chapter.mShowThumb != 0 ){
									selectPos = currentPage - firstItem;
								}else{
									selectPos = currentPage - chapter.mPage - firstItem;
								}
								
								if (selectPos < 0 ){
									selectPos = 0;
								}
								
								mThumbPageList.setCurrentPage(currentPage);
								mThumbPageList.setSelection(selectPos);
								
								mNavigatorRight.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				
			}
		}

		//RIGHT MENU
		mNavigatorRight = new LinearLayout(getContext());
		mNavigatorRight.setBackgroundColor(Color.parseColor("#77000000"));
		this.addView(mNavigatorRight);
		{
			LayoutUtils.setRelativeLayoutParams(mNavigatorRight, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 0, 66, RelativeLayout.ALIGN_PARENT_RIGHT);
			mNavigatorRight.setGravity(Gravity.CENTER_HORIZONTAL);
			mNavigatorRight.setVisibility(View.GONE);
			
			mThumbPageList = new ThumbVerticalList(getContext(), mToolbar);
			mNavigatorRight.addView(mThumbPageList);
		}
	}
}
