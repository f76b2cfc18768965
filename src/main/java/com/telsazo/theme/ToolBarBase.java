/*
 * Hosts a magazine-style page viewer inside a RelativeLayout and drives it from Activity intents,
 * broadcasts and link taps. The constructor shows a modal loading spinner. setActivityIntent
 * copies intent extras into the static ViewerInfo paths and the static edit flag. doParsing then
 * loads main.xml into mBook, works out the page margins and dismisses the spinner on success. The
 * protected create* builders place the theme background, page viewer, navigator and web overlay
 * from those margins, and make() fills in thumbnails and the start page. The receiver from
 * getBroadcastReveiver routes each intent to broadcastReceiver, and onGotoLink handles page and
 * web targets.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.standard.ThemeDefaultNaviView;
import com.telsazo.utils.DialogPopupManager;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.debug.XmlEditerView;
import com.telsazo.utils.makeaction.ContentParser;
import com.telsazo.utils.makeaction.PageMaker;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Chapter;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.action_media.ActionMovie;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.bookmarks.ActionBookmark;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ToolBarBase extends RelativeLayout implements Toolbar {
	private static final String TAG = "ToolBarBase";
	/**
	 * Static, so one value is shared by every instance. setActivityIntent sets it, and make(),
	 * showHideNavigator and IsEditMode read it.
	 */
	public static boolean mIsEditMode = false;
	/**
	 * Starts true and becomes false in doParsing as soon as any chapter has its block flag set.
	 */
	private boolean mIsSaveContinue = true;	
	public boolean mIsTitleShow;
	private ImageView mTitleImg;
	
	protected PageViewer mPageViewer;	
	protected Book mBook;
	protected int mBackButtonType = MODE_BACK;
	
	protected ThemeDefaultNaviView mMainNavigator;
	
	
	protected String mContentId;
	protected int mContentYear;
	protected int mContentMonth;	
	protected boolean mIsMSLogo = false;
	
	protected XmlEditerView mXmlEditer;
	protected Button mXmlEditerBtn;
	protected Button mLayoutTreeBtn;
	protected Button mBitmapListBtn;
	protected Button mReloadBtn;
	protected Button mReloadPageBtn;
	
	protected boolean isCanScrap = false;
	protected ProgressDialog mProgressDialog;
	protected ResourceManager mResource;
	
	/**
	 * Filled once, on the first onSelect, with the direct children that are ActionGroups. Children
	 * added after that call are never included.
	 */
	ArrayList<ActionGroup> mActionList = null;
	
	/**
	 * Where the page viewer's top-left corner sits. doParsing, setPageViewerMargin and
	 * createBackgroundTheme compute it, and createPageViewer and the shadow views read it, so it
	 * must be set before they run.
	 */
	int mViewerLeftMargin = 0;
	int mViewerTopMargin = 0;
	/**
	 * Stays -1 until setCurrentPage is first called, so getCurrentPage and the PREV/NEXT
	 * broadcasts see -1 before then.
	 */
	private int mCurrentPageIndex = -1;	
	
	private String mMapApiKey = "YOUR_MAP_API_KEY";
	
	public ToolBarBase(Activity context) {
		super(context);
				
		// Six frames at 150 ms each, so the looping spinner cycles every 900 ms.
		int animationDelay = 150;		
		AnimationDrawable ad = new AnimationDrawable();
		ad.addFrame(ResourceManager.getResourceDrawable(getContext(), "msv_loading_0"), animationDelay);
		ad.addFrame(ResourceManager.getResourceDrawable(getContext(), "msv_loading_1"), animationDelay);
		ad.addFrame(ResourceManager.getResourceDrawable(getContext(), "msv_loading_2"), animationDelay);
		ad.addFrame(ResourceManager.getResourceDrawable(getContext(), "msv_loading_3"), animationDelay);
		ad.addFrame(ResourceManager.getResourceDrawable(getContext(), "msv_loading_4"), animationDelay);
		ad.addFrame(ResourceManager.getResourceDrawable(getContext(), "msv_loading_5"), animationDelay);		
		ad.setOneShot(false);			

		// Non-cancelable and shown at once, so it blocks input until doParsing dismisses it on
		// success.
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminateDrawable(ad);
		mProgressDialog.setMessage("Viewer 초기화 중");
		mProgressDialog.show();
		
		ImageDownloader.doDestroy();
		
		Utils.setDensityScale(context);		
		ViewConfiguration vc = ViewConfiguration.get(context);
		// The swipe thresholds come from the platform's scaled touch slop and fling velocity, so
		// they follow the screen density.
		Size.mSwipeMinDistance = vc.getScaledTouchSlop();
		Size.mSwipeMinVelocity = vc.getScaledMinimumFlingVelocity();
		
		mResource = ResourceManager.getInstance(context);
		
		// Starts with an empty Book, which doParsing fills from main.xml.
		mBook = new Book();
	}
	
	@Override
	public void setMAGInfo(String contentsId, int year, int month)
	{
		// Runs before the assignments below, so it logs the previous values, not the new ones.
		MSLog.e(TAG, "KDS3393 mContentId = " + mContentId + " mContentYear = " + mContentYear + " mContentMonth = " + mContentMonth);
		mContentId = contentsId;
		mContentYear = year;
		mContentMonth = month;
	}
	
	@Override
	public void setMapKey(String mapApiKey)
	{
		mMapApiKey = mapApiKey;
	}
	
	@Override
	public void onDestroy() {	
		// Page viewer teardown only happens if createPageViewer has run.
		if (mPageViewer != null) {
			mPageViewer.onFinish();
		}
	}

	@Override
	public void setPageViewer(Book book, int pageNum) {				
		// Dereferences mPageViewer, so createPageViewer must run first. A null book keeps whatever
		// book the viewer already has.
		mPageViewer.setStartPageNum(pageNum);			
		if (book != null) {
			mPageViewer.setBook(book);
		}
	}
	
	@Override
	public PageViewer getPageViewer() {
		return mPageViewer;
	}

	@Override
	public void movePage(int pageNum) {
		mPageViewer.movePage(pageNum);		
	}

	@Override
	public int getCurrentPage() {
		return mCurrentPageIndex;
	}	
	
	@Override
	public BroadcastReceiver getBroadcastReveiver() {
		// Each call builds a new receiver, and each one delegates to broadcastReceiver on this
		// instance.
		BroadcastReceiver breceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcastReceiver(intent);				
			}
		};	
		
		return breceiver;
	}	
	
	@Override
	public void make() {		
		// Order matters: the navigator gets thumbnails, then the viewer gets mBook starting at
		// page 0, then the debug buttons are added in edit mode. A tap on the layout itself then
		// broadcasts the navigator show/hide action.
		setThumbnail(mBook.mThumbnailPath, mBook.beginIndex, mBook.numOfPage);		
		setPageViewer(mBook,  0);	
		if (mIsEditMode) {
			setEditMode();
		}
		
		setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));	
			}
		});
	}
	
	@Override
	public void setThumbnail(String path, int begin, int numOfPage) {
		// Does nothing until createThemeToolsLayout has built the navigator. It pushes the logo
		// flag and mBook's chapter list, not the arguments.
		if (mMainNavigator != null) {
			mMainNavigator.setThumbnailLogo(mIsMSLogo);
			mMainNavigator.setThumbnail(mBook.mChapterList);
		}
	}
	
	@Override
	public String getThumbPath(int page) {
		// Resolves the stored chapter-page path for the given page through TagUtils.getFullPath.
		return TagUtils.getFullPath(mBook.mChapterList.getChapterPage(page).mPath);
	}
	
	@Override
	public boolean isSaveContinue() {
		return mIsSaveContinue;
	}

	protected RelativeLayout mWebLayout;
	protected WebView mWebView;
	protected ImageButton mCloseWebBtn;
	@Override
	public boolean onBackPressed() {		
		// Needs createWebLayout to have run. The web overlay takes priority over the XML editor,
		// and true tells the caller the back press was consumed.
		if (mWebLayout.getVisibility() == View.VISIBLE) {
			mWebLayout.setVisibility(View.GONE);
			mWebView.stopLoading();
			mWebView.clearHistory();
			mWebView.removeAllViews();
			Utils.hideKeyboard(mWebView, getContext());
			return true;
		} else if (mXmlEditer != null && mXmlEditer.getVisibility() == View.VISIBLE) {
			mXmlEditer.setVisibility(View.GONE);
			Utils.hideKeyboard(mWebView, getContext());
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void showExternWebView(String link) {
		// Clears old history and child views before loading, then turns on JavaScript and DOM
		// storage. The overlay is shown before the load starts.
		mWebView.clearHistory();
		mWebView.removeAllViews();
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new Toolbar.DraptWebViewClient());
		mWebLayout.setVisibility(View.VISIBLE);
		mWebView.loadUrl(link);
	}
	
	@Override
	public void onPause() {
		if(mPageViewer != null){
			mPageViewer.onPause();
		}
	}	

	@Override
	public void onResume() {
		if(mPageViewer != null){
			mPageViewer.onResume();
		}
	}
	
	@Override
	public void onSelect(int selectedItemPosition) {
		// Lazily caches direct ActionGroup children. Every cached action gets onSelect on each
		// page selection, and the navigator is then told the new position.
		if(mActionList == null){
			mActionList = new ArrayList<ActionGroup>();
			for(int i = 0; i < getChildCount(); i++) {
				if(getChildAt(i) instanceof ActionGroup) {
					mActionList.add((ActionGroup)getChildAt(i));
				}
			}
		}
		
		for(ActionGroup action : mActionList) {
            action.onSelect();
		}
		
		if(mMainNavigator != null) {
			mMainNavigator.onSelected(selectedItemPosition);
		}
	}

	@Override
	public ActionBookmark makeBookmark(RelativeLayout parent) {
		ActionBookmark bookmarkImage = new ActionBookmark(getContext());
		// Fixed id 99, added to the given parent at offsets 20, 0 with wrap-content size.
		bookmarkImage.setId(99);
		parent.addView(bookmarkImage);
		LayoutUtils.setRelativeLayoutParams(bookmarkImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 20, 0, -1);
		return bookmarkImage;
	}
	
	public static boolean IsEditMode() {
		return mIsEditMode;
	}

	@Override
	public int setActivityIntent(Intent intent) {		
		// Returns 10 when an info dialog applies to the content id, -1 when no root folder was
		// given, and 1 otherwise. The dialog check comes first, so it wins even when the root
		// folder is missing.
		int result = 1;	
		ViewerInfo.ROOT_FOLDER = intent.getStringExtra("ROOT_FOLDER");
		ViewerInfo.FILE_TAIL = intent.getStringExtra("FILE_TAIL");
		// Drops one trailing slash, for example "content/" becomes "content", so that doParsing
		// can append "/main.xml" without doubling it.
		if (ViewerInfo.ROOT_FOLDER != null && ViewerInfo.ROOT_FOLDER.length() > 0
				&& ViewerInfo.ROOT_FOLDER.charAt(ViewerInfo.ROOT_FOLDER.length() - 1) == '/') {
			ViewerInfo.ROOT_FOLDER = ViewerInfo.ROOT_FOLDER.substring(0, ViewerInfo.ROOT_FOLDER.length() - 1);
		}							
		Log.e(TAG, "KDS3393 ViewerInfo.ROOT_FOLDER = " + ViewerInfo.ROOT_FOLDER);
		
		// A missing tail becomes empty so that string concatenation never inserts "null" into file
		// paths.
		if (ViewerInfo.FILE_TAIL == null) ViewerInfo.FILE_TAIL = "";
		
		mIsEditMode = intent.getBooleanExtra("EXTRA_MAG_EDIT_MODE", false);
		
		if (intent.getStringExtra("MAG_MAP_API_KEY") != null) {
			setMapKey(intent.getStringExtra("MAG_MAP_API_KEY"));	
		}		
		
		if (mIsEditMode) MSLog.SHOW_TEST_LOG =true;
		
		mContentId = intent.getStringExtra("MAG_CONTENT_NAME");
		mContentYear = intent.getIntExtra("MAG_CONTENT_YEAR", -1);
		mContentMonth = intent.getIntExtra("MAG_CONTENT_MONTH", -1);		
		// The back-button mode is kept for both navigator layouts. It defaults to MODE_BACK.
		mBackButtonType = intent.getIntExtra("EXTRA_MAG_BACK_BUTTON_MODE", MODE_BACK);		
		mIsMSLogo = intent.getBooleanExtra("MAG_IS_MSLOGO", false);			
		
		if (mContentId != null && DialogPopupManager.CheckInfoDialog(getContext(), mContentId)) {
			result = 10;
		} else if (ViewerInfo.ROOT_FOLDER == null || ViewerInfo.ROOT_FOLDER.length() <= 0) {
			result = -1;
		} else {
			result = 1;
		}
		return result;
	}
	
	@Override
	public void setShowTitle(boolean isShow){
		mIsTitleShow = isShow;
	}

	@Override
	public Book getBook() {
		return mBook;
	}
	
	@Override
	public void doParsing() {		
		this.mProgressDialog.setMessage("컨텐츠 생성 중...");	
		// Path is ROOT_FOLDER + "/main.xml" + FILE_TAIL. A failed book parse sets mIsError and
		// nulls mBook, skipping everything else.
		String xmlPath = ViewerInfo.ROOT_FOLDER + "/main.xml" + ViewerInfo.FILE_TAIL;
		
		mIsError = !ContentParser.BookParser(getContext(), mBook, xmlPath,  mIsEditMode); 
		
		if(!mIsError) {				
			mIsError = !ContentParser.doThumbnail(getContext(), mBook);
			
			// One blocked chapter is enough to turn off isSaveContinue, so the loop stops at the
			// first one.
			for(Chapter chapter : mBook.mChapterList.getChapters()) {
				if(chapter.mBlock == true) {
					mIsSaveContinue = false;
					break;
				}
			}				
			ContentParser.doThemeParsing(getContext(), mBook);
			
			if(mBook == null) {
				mIsError = true;
			}
			else {
				int orientation = getResources().getConfiguration().orientation;
				// When the book's orientation matches the current configuration, the page is
				// centred directly. For example, display 800x1280 and book 768x1024 give left
				// (800-768)/2 = 16 and top (1280-1024)/2 = 128. Otherwise display width and height
				// are swapped in the formula.
				if(mBook.isPortraitOrientation == (orientation == Configuration.ORIENTATION_PORTRAIT))
				{
					mViewerLeftMargin = (Size.DisplayWidth - Book.width) / 2;
					mViewerTopMargin = (Size.DisplayHeight - Book.height) / 2;
				}
				else
				{
					mViewerLeftMargin = (Size.DisplayHeight - Book.width) / 2;
					mViewerTopMargin = (Size.DisplayWidth - Book.height) / 2;
				}			
				
				// Creates the scrap and SNS folders if they are not already directories.
				File path = new File(ViewerInfo.SCRAP_PATH);
				if (!path.isDirectory()) path.mkdirs();
				
				path = new File(ViewerInfo.SNS_PATH);
				if (!path.isDirectory()) path.mkdirs();
				
				// Only the success path dismisses the dialog opened in the constructor.
				mProgressDialog.dismiss();
			}
		}
		else {
			mBook = null;
		}
	}
	
	protected void setPageViewerMargin() {
		// Centres the page on the display. Because any top margin above 33 doubles past 66, every
		// such margin is pinned to 66. For example, 128 becomes 66 while 20 stays 20.
		mViewerLeftMargin = (Size.DisplayWidth - Book.width) / 2;
		mViewerTopMargin = (Size.DisplayHeight - Book.height) / 2;
		
		// 네비게이션이 더 큰 경우라서 아이템에서 설정한 정상적인 위치보다 더 위로 올라갔을때 그 위치를 네비게이션 아래로 설정함
		if ((mViewerTopMargin > 66 && mViewerTopMargin < 120)  ||  mViewerTopMargin * 2 > 66 ) {
			mViewerTopMargin = 66;
		}		
	}
	
	protected void createBackgroundTheme() {
		Log.e(TAG, "KDS3393 createBackgroundTheme");
		// Uses the same centring and 66 clamp as setPageViewerMargin.
		mViewerLeftMargin = (Size.DisplayWidth - Book.width) / 2;
		mViewerTopMargin = (Size.DisplayHeight - Book.height) / 2;
		
		// 네비게이션이 더 큰 경우라서 아이템에서 설정한 정상적인 위치보다 더 위로 올라갔을때 그 위치를 네비게이션 아래로 설정함
		if ((mViewerTopMargin > 66 && mViewerTopMargin < 120)  ||  mViewerTopMargin * 2 > 66 ) {
			mViewerTopMargin = 66;
		}
		
		
		// Theme background actions are only built when the book has at least one. They are drawn
		// straight into this layout with adapter index -2 and no page viewer.
		if (mBook.mThemeBackground != null) {
			PageMaker action = new PageMaker(getContext(), null, null, this);
			if (mBook.mThemeBackground.getCount() > 0) {				
				action.setAdapterIndex(-2);
				action.doMakeActionTheme(mBook.mThemeBackground, this, 0.0f, 0.0f, PageMaker.TYPE_NORMAL);		
			}
		}
		
		setBackgroundResource(mResource.s_viewer_bg);		
		
		// The first shadow sits 29 px before the page: above it in portrait, to its left in
		// landscape. For example, top margin 66 puts the portrait shadow at y 37.
		ImageView topShadow = new ImageView(getContext());
		addView(topShadow);
		if (mBook.isPortraitOrientation) {
			topShadow.setImageResource(mResource.s_viewer_top_shadow_port);
			LayoutUtils. setRelativeLayoutParams(topShadow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, mViewerTopMargin - 29, -1);
		} else {
			topShadow.setImageResource(mResource.s_viewer_top_shadow_land);
			LayoutUtils. setRelativeLayoutParams(topShadow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mViewerLeftMargin - 29, 0, -1);
		}		
		
		// The second shadow sits just past the page: at y top+Book.height in portrait, or at x
		// left+Book.width-1 in landscape.
		ImageView bottomShadow = new ImageView(getContext());
		addView(bottomShadow);				
		if (mBook.isPortraitOrientation) {
			bottomShadow.setImageResource(mResource.s_viewer_bottom_shadow_port);
			LayoutUtils.setRelativeLayoutParams(bottomShadow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, mViewerTopMargin + Book.height, -1);
		} else {
			bottomShadow.setImageResource(mResource.s_viewer_bottom_shadow_land);
			LayoutUtils.setRelativeLayoutParams(bottomShadow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mViewerLeftMargin + Book.width - 1, 0, -1);
		}
	}
	
	protected void createPageViewer() {
		// Sized to the book and placed at the current margins, so those must be computed first.
		// The block covers pages 0 to numOfPage.
		mPageViewer = new PageViewer(getContext(), this);
		addView(mPageViewer);
		mPageViewer.setBlock(0, getBook().numOfPage);
		LayoutUtils.setRelativeLayoutParams(mPageViewer, Book.width , Book.height, mViewerLeftMargin, mViewerTopMargin, -1);
	}
	
	protected void setCurrentPage(int index) {
		// Also reports the page to StatisticsUtils, so every page change should go through here.
		mCurrentPageIndex = index;
		StatisticsUtils.StartPages(mCurrentPageIndex);
	}
	
	protected void createWebLayout() {
		// A full-screen, semi-transparent black overlay that starts hidden. onBackPressed and
		// onGotoLink depend on it existing.
		mWebLayout = new RelativeLayout(getContext());
		mWebLayout.setBackgroundColor(Color.parseColor("#77000000"));
		addView(mWebLayout);
		LayoutUtils.setRelativeLayoutParams(mWebLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, -1);
		mWebLayout.setVisibility(View.GONE);
		
		mWebView = new WebView(getContext());
		mWebLayout.addView(mWebView);
		
		// Fixed web view sizes: 750x1000 in portrait, 1000x700 in landscape. Both are centred, so
		// an 800x1280 display gives margins 25 and 140.
		int webViewWidth = mBook.isPortraitOrientation ? 750 : 1000;
		int webViewHeight = mBook.isPortraitOrientation ? 1000 : 700;
		int webViewMarginX = (Size.DisplayWidth - webViewWidth) / 2;
		int webViewMarginY = (Size.DisplayHeight - webViewHeight) / 2;
		
		LayoutUtils.setRelativeLayoutParams(mWebView, webViewWidth, webViewHeight, webViewMarginX, webViewMarginY, -1);
		
		mCloseWebBtn = new ImageButton(getContext());		
		mCloseWebBtn.setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_close_off"));
		mWebLayout.addView(mCloseWebBtn);
		
		// The close button uses the same fixed position in both orientations.
		LayoutUtils.setRelativeLayoutParams(mCloseWebBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 705, 120, -1);
		mCloseWebBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mWebLayout.setVisibility(View.GONE);
				// Closing with the button loads about:blank, whereas the back press stops loading
				// and clears history instead.
				mWebView.loadUrl("about:blank");
				Utils.hideKeyboard(mWebView, getContext());
			}
		});
	}
	
	protected void createNavigatorLayout() {		
		// Expects mMainNavigator to have been constructed already, as createThemeToolsLayout does.
		mMainNavigator.createDefaultNavigatorLayout(mBackButtonType);		
		addView(mMainNavigator);	
	}
	
	protected void createThemeToolsLayout() {
		mMainNavigator = new ThemeDefaultNaviView(getContext(), this);		
		addView(mMainNavigator);
		
		// A non-empty theme-tools list builds a custom navigator filled by PageMaker from the
		// current mPageViewer. Otherwise the default navigator is built with the back-button mode.
		if (mBook.mThemeTools != null && mBook.mThemeTools.getCount() > 0) {
			mMainNavigator.createCustomNavigatorLayout();
			PageMaker action = new PageMaker(getContext(), this.mPageViewer, null, this);
			action.setAdapterIndex(-2);
			action.doMakeActionTheme(mBook.mThemeTools, mMainNavigator, 0.0f, 0.0f, PageMaker.TYPE_NORMAL);
		} else {
			mMainNavigator.createDefaultNavigatorLayout(mBackButtonType);
		}
	}
	
	@Override
	public void setEditMode() {
				
		// Five hidden 100x100 debug buttons follow. In portrait they form a row at y 1100 (x 80,
		// 190, 300, 570, 680); in landscape they form a column at x 10 (y 100, 220, 320, 440,
		// 560). showHideNavigator shows and hides them together with the navigator.
		mReloadPageBtn = new Button(getContext());
		addView(mReloadPageBtn);
		if (mBook.isPortraitOrientation) {
			LayoutUtils.setRelativeLayoutParams(mReloadPageBtn, 100, 100, 80, 1100, -1);
		} else {
			LayoutUtils.setRelativeLayoutParams(mReloadPageBtn, 100, 100, 10, 100, -1);
		}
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
		if (mBook.isPortraitOrientation) {
			LayoutUtils.setRelativeLayoutParams(mLayoutTreeBtn, 100, 100, 190, 1100, -1);
		} else {
			LayoutUtils.setRelativeLayoutParams(mLayoutTreeBtn, 100, 100, 10, 220, -1);
		}
		mLayoutTreeBtn.setText("Layout Tree");
		mLayoutTreeBtn.setVisibility(View.GONE);
		mLayoutTreeBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				mPageViewer.ViewTreeLog(ToolBarBase.this, "");
			}
		});
		
		mBitmapListBtn = new Button(getContext());
		addView(mBitmapListBtn);
		if (mBook.isPortraitOrientation) {
			LayoutUtils.setRelativeLayoutParams(mBitmapListBtn, 100, 100, 300, 1100, -1);
		} else {
			LayoutUtils.setRelativeLayoutParams(mBitmapListBtn, 100, 100, 10, 320, -1);
		}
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
		if (mBook.isPortraitOrientation) {
			LayoutUtils.setRelativeLayoutParams(mXmlEditerBtn, 100, 100, 570, 1100, -1);
		} else {
			LayoutUtils.setRelativeLayoutParams(mXmlEditerBtn, 100, 100, 10, 440, -1);
		}
		mXmlEditerBtn.setText("XML Editer");
		mXmlEditerBtn.setVisibility(View.GONE);
		mXmlEditerBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showXmlEditer(true);
			}
		});
		
		mReloadBtn = new Button(getContext());
		addView(mReloadBtn);
		if (mBook.isPortraitOrientation) {
			LayoutUtils.setRelativeLayoutParams(mReloadBtn, 100, 100, 680, 1100, -1);
		} else {
			LayoutUtils.setRelativeLayoutParams(mReloadBtn, 100, 100, 10, 560, -1);
		}
		mReloadBtn.setText("Reload main.xml");
		mReloadBtn.setVisibility(View.GONE);
		mReloadBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hands the current item position and reload type 2 back to the calling Activity
				// as RESULT_OK, then finishes, so the caller can reopen the content.
				Intent intent = new Intent();	
				intent.putExtra("EXTRA_MAG_RELOAD_CONTENT", mPageViewer.getSelectedItemPosition());	
				intent.putExtra("EXTRA_MAG_RELOAD_TYPE", 2);
				Log.e(TAG, "KDS3393 Activity.RESULT_OK = " + Activity.RESULT_OK);
				((Activity)getContext()).setResult(Activity.RESULT_OK, intent);			
				((Activity)getContext()).finish();	
			}
		});
		
	}
	
	protected void showXmlEditer(boolean show) {
		// The editor is created once, full screen, and reused on later calls.
		if (mXmlEditer == null) {
			mXmlEditer = new XmlEditerView(getContext(), this);
			addView(mXmlEditer);
			LayoutUtils.setRelativeLayoutParams(mXmlEditer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, -1);
		}
		
		if (show) {
			mXmlEditer.setVisibility(View.VISIBLE);
		} else {
			mXmlEditer.setVisibility(View.GONE);
		}
	}
	
	protected void showHideNavigator() {		
		if (mMainNavigator.getVisibility() == View.VISIBLE) {
			mMainNavigator.setVisibility(View.GONE);
			// The debug buttons exist only when setEditMode has run, which is why they are touched
			// only in edit mode.
			if (mIsEditMode) {
				mReloadBtn.setVisibility(View.GONE);
				mXmlEditerBtn.setVisibility(View.GONE);
				mLayoutTreeBtn.setVisibility(View.GONE);
				mBitmapListBtn.setVisibility(View.GONE);
				mReloadPageBtn.setVisibility(View.GONE);
			}
		}
		else {
			mMainNavigator.setVisibility(View.VISIBLE);
			if (mIsEditMode) {
				mReloadBtn.setVisibility(View.VISIBLE);
				mXmlEditerBtn.setVisibility(View.VISIBLE);
				mLayoutTreeBtn.setVisibility(View.VISIBLE);
				mBitmapListBtn.setVisibility(View.VISIBLE);
				mReloadPageBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public Bitmap getCaptureImageBitmap() {
		// Takes the current page's drawing cache, then paints a still image over each movie that
		// is playing, in list order.
		View v = mPageViewer.getCurrentView();
		Bitmap captureBitmap = null;		
		ArrayList<ActionMovie> movieList = new ArrayList<ActionMovie>();
		v.buildDrawingCache();		
		captureBitmap = v.getDrawingCache();
		getActionMovie(movieList, v);
		
		Log.e(TAG, "KDS3393 movieList size = " + movieList.size());
		if (movieList.size() > 0) {
			for (ActionMovie action : movieList) {
				if (action.isPlaying()) {
					captureBitmap = CompositeBitmap(captureBitmap, action);	
				}
			}
		}
				
		return captureBitmap;
	}
	
	private Bitmap CompositeBitmap(Bitmap captureBitmap, ActionMovie action) {		
		Bitmap originBitmap = null;
		
		// Tries the name from Utils.getOnlyFilename with ".png" plus FILE_TAIL first, then ".jpg"
		// plus FILE_TAIL. With neither file present, the capture comes back unchanged.
		String isOriginImg = TagUtils.getFullPath(action.mPath);
		isOriginImg = Utils.getOnlyFilename(isOriginImg);
		String imgPath = isOriginImg + ".png" + ViewerInfo.FILE_TAIL;
		Log.e(TAG, "KDS3393 imgPath = " + imgPath);
		
		File file = new File(imgPath);
		if (file.exists()) {
			Log.e(TAG, "KDS3393 imgPath 1 = " + imgPath);
			originBitmap = ImageUtils.getImageBitmap(imgPath);
		}
		
		if (originBitmap == null) {
			isOriginImg = TagUtils.getFullPath(action.mPath);
			isOriginImg = Utils.getOnlyFilename(isOriginImg);
			imgPath = isOriginImg + ".jpg" + ViewerInfo.FILE_TAIL;
			Log.e(TAG, "KDS3393 imgPath 2 = " + imgPath);
			file = new File(imgPath);
			if (file.exists()) {
				Log.e(TAG, "KDS3393 imgPath 3 = " + imgPath);
				originBitmap = ImageUtils.getImageBitmap(imgPath);
			}
		}
		
		Log.e(TAG, "KDS3393 bitmap 3 = " + originBitmap);
		if (originBitmap != null) {
			// Draws onto the capture bitmap itself, scaled to the movie's width and height at its
			// x and y. The loaded source bitmap is recycled afterwards.
			Canvas cavas = new Canvas(captureBitmap);
			Paint mPaint = new Paint();
	        mPaint.setDither(true);
	        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	        
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, action.getActionWidth(), action.getActionHeight(), true);
			cavas.drawBitmap(scaledBitmap, action.getActionX(), action.getActionY(), mPaint);
			originBitmap.recycle();
		}
		
		return captureBitmap;
	}

	private void getActionMovie(ArrayList<ActionMovie> movieList, View v) {
		// Depth-first search. A child that is a ViewGroup is only searched, never added itself,
		// even if it is also an ActionMovie. The root is added only when it is not a ViewGroup.
		if (v instanceof ViewGroup) {
			for (int i=0; i<((ViewGroup)v).getChildCount(); i++) {
				if (((ViewGroup)v).getChildAt(i) instanceof ViewGroup) {
					getActionMovie(movieList, ((ViewGroup)v).getChildAt(i));
				} else if (((ViewGroup)v).getChildAt(i) instanceof ActionMovie) {
					movieList.add((ActionMovie)((ViewGroup)v).getChildAt(i));
				}
			}
		} else if (v instanceof ActionMovie) {
			movieList.add((ActionMovie)v);
		}
	}
	
	private boolean mIsKeyguard = false;		
	@Override
	public void setIsKeyguard(boolean isKeyguard) {
		mIsKeyguard = isKeyguard;
	}

	protected boolean broadcastReceiver(Intent intent) {
		boolean isActionBroadcast = false;
		
		// Actions are compared case-insensitively. The show/hide toggle returns false, and every
		// other handled action returns true.
		if (intent.getAction().equalsIgnoreCase("ACTION_MAG_SHOW_HIDE_NAVIGATOR")) {
			
			showHideNavigator();
			
		} else if (intent.getAction().equalsIgnoreCase("ACTION_MAG_MOVE_PAGE")) {
			int position = intent.getIntExtra(ViewerActivity.EXTRA_MOVE_PAGE, -1);
			movePage(position);
			isActionBroadcast = true;
			
		} else if (intent.getAction().equalsIgnoreCase("ACTION_MOVE_PREV")) {
			// The previous and next positions come from mCurrentPageIndex and are not clamped
			// here. From page 0, PREV passes -1 on to movePage.
			int position = getCurrentPage() - 1;
			movePage(position);
			isActionBroadcast = true;
			
		} else if (intent.getAction().equalsIgnoreCase("ACTION_MOVE_NEXT")) {
			int position = getCurrentPage() + 1;
			movePage(position);
			isActionBroadcast = true;
			
		} else if (intent.getAction().equalsIgnoreCase("ACTION_MAG_FORCE_FINISH")) {
			((Activity)getContext()).finish();
			
			isActionBroadcast = true;
		} else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
			// Resumes only if setIsKeyguard marked the screen as locked. The flag is then cleared,
			// so a repeated unlock does not resume twice.
			if (mIsKeyguard) {
				onResume();
			}
			mIsKeyguard = false;
			isActionBroadcast = true;
		}
		
		return isActionBroadcast;
	}

	protected boolean mIsError = false;	
	@Override
	public boolean isError() {
		return mIsError;
	}
	
	@Override
	public View onLoadCustomPage(int currentPageIndex) {
		return null;
	}

	@Override
	public void onGotoLink(ActionGroup action, int targetType, Object targetData) {			
		// Target types other than page and web links are ignored.
		switch (targetType) {			
			// go to page
			case ActionButtonGroup.PAGE_LINK_TYPE:				
				movePage((Integer)targetData);
				break;
				
			// web link: { url, extern browser flag }
			case ActionButtonGroup.WEB_LINK_TYPE:
				String url = ((String[])targetData)[0];
				String externBrowser = ((String[])targetData)[1];				
				
				// Only a URL that starts with "rtsp" is parsed as an intent URI.
				if(url.startsWith("rtsp")) {
					Intent intent;
					try {
						// Flag 1 is Intent.URI_INTENT_SCHEME. The browsable category, together
						// with the cleared component and selector, limits resolution to browsable
						// activities. Parse or launch failures are only printed.
						intent = Intent.parseUri(url, 1);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						getContext().startActivity(intent);
					} catch (URISyntaxException e) {						
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}			
				} 
				
				else if (!TextUtils.isEmpty(externBrowser) && !externBrowser.equalsIgnoreCase("NO")) {
					Intent intent;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));		
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					showExternWebView(url);					
				}

				break;
		}		
	}
	
	@Override
	public int getVersionCode() {
		return -1;
	}

	@Override
	public void updateApplication() {				
	}
}
