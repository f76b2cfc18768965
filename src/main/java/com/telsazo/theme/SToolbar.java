/*
 * Builds a reader toolbar theme on top of ToolBarBase: a navigator overlay with scrap, page-list
 * and bookmark buttons, a page-scrub seek bar with a thumbnail preview box, and an optional
 * screen-brightness panel. The constructor starts a background HTTP update check whose parsed
 * version code reaches the listener through mUpdateHandler, and it installs DRM files when the
 * version check fails. setActivityIntent stores book ids and DRM credentials, which doParsing then
 * passes to an SDRMManager before parsing the book. make creates mMainNavigator and mPageSeekBar,
 * and setThumbnail needs both. setThumbnail fills mChapterPageInfos, which the seek bar,
 * getThumbPath and the preview index by zero-based page. When the base class does not consume
 * back, the activity finishes with the book id, the page count and a one-based current page.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import code.samsung.IMSUtil;
import code.samsung.drm.SDRMManager;
import code.samsung.drm.SDRMManagerUtils;
import code.samsung.drm.SDRMUtil;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.spsviewer.ViewerActivity;
import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.theme.standard.ThemeDefaultNaviView;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.PreferencesUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.ContentParser;
import com.telsazo.utils.makeaction.tag.ChapterPage;
import com.telsazo.viewer.bookmarks.ActionBookmark;
import com.telsazo.viewer.bookmarks.Bookmark;
import com.telsazo.viewer.bookmarks.ThumbGridViewerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SToolbar extends ToolBarBase implements Toolbar {
	private static final String TAG = "SToolbar";
	/**
	 * When false, make skips createBrightnessLayout, so the brightness panel and its preference
	 * keys are never used.
	 */
	private static final boolean IS_BRIGHTNESS_UI = false;
	private static final boolean IS_DRM = true;
	/**
	 * App-preference keys the brightness panel uses to save the chosen brightness mode and its
	 * seek-bar value between sessions.
	 */
	private static final String PREFERENCE_BRIGHTNESS_MODE = "PREFERENCE_BRIGHTNESS_MODE";
	private static final String PREFERENCE_BRIGHTNESS_VALUE = "PREFERENCE_BRIGHTNESS_VALUE";
	
	/**
	 * Intent extra keys read in setActivityIntent; the device, user, order, BS version, license
	 * URL and secure-time URL values go through IMSUtil.decrypt first.
	 */
	public static final String EXTRA_DEVICE_ID = "Device_Id";
	public static final String EXTRA_USER_ID = "User_Id";
	public static final String EXTRA_ORDER_ID = "OrderId";
	public static final String EXTRA_BS_VERSION = "BS_Version";
	public static final String EXTRA_LICENSE_URL = "License_Server_Url";
	public static final String EXTRA_BOOK_ID = "Book_Id";
	public static final String EXTRA_NEXT_BOOK_ID = "Next_Book_Id";
	public static final String EXTRA_PRODUCT_ID = "Product_Id";
	public static final String EXTRA_POST_PRODUCT_ID = "Post_Product_Id";
	public static final String EXTRA_OPEN_PAGE = "Open_Page";
	public static final String EXTRA_SECURE_URL = "Secure_Time_Server_Url";
	public static final String EXTRA_LIGHTING_TIME = "Lighting_Time";
	public static final String EXTRA_PAGE_TURN_SOUND = "Page_Turn_Sound";
	public static final String EXTRA_VIEWER_FONT = "Viewer_Font";
	public static final String EXTRA_PURCHASE_PAGE_URL = "Purchase_Page_Url";
	public static final String EXTRA_IS_SERISE = "Is_Serise";
	
	/**
	 * Keys of the result intent that onBackPressed hands back to the calling activity.
	 */
	public static final String TOTAL_PAGE_COUNT = "Total_Page_Count";
	public static final String CURRENT_PAGE = "Current_Page";
	/**
	 * Thumbnail path format given to setThumbnail, forwarded unchanged to the thumbnail grid
	 * activity.
	 */
	private String mPath;
	
	public static final int UPDATE_NO_APPLICATION = 0;
	public static final int UPDATE_NOT_UPDATABLE = 1;
	public static final int UPDATE_CAN_UPDATE = 2;
	
	protected OnUpdateCheckListener mOnUpdateCheckListener;
	/**
	 * Stays -1 until the background check finds a resultCode after a matching appId; it is written
	 * on the worker thread and read by getVersionCode and the posted callback.
	 */
	private int mResultVersionCode = -1;
	/**
	 * A Handler created with no arguments binds to the looper of the constructing thread, so the
	 * update callback runs there and not on the network thread.
	 */
	Handler mUpdateHandler = new Handler();
	
	private LinearLayout mScrapBtn; 
	private LinearLayout mBookmarkBtn;
	/**
	 * Progress is a zero-based index into mChapterPageInfos; setThumbnail sets its maximum to the
	 * list size minus one.
	 */
	private SeekBar mPageSeekBar;
	private TextView mPageInfo ;
	private TextView mPageTitle;
	private LinearLayout mBrightnessLayout;
	private ImageView mThumbnailImg;
	/**
	 * Layout params of the description text, widened to fit the text each time the seek-bar
	 * preview changes.
	 */
	private RelativeLayout.LayoutParams mPageInfoParams;
	private LinearLayout mNavigator;
	
	private RelativeLayout mScrollThumbnailLayout;
	
	private String mDeviceId;
	private String mUserId;
	private String mLicenseUrl;
	private String mSecureUrl;	
	private String mOrderId;
	private String mBSVersion;
	private String mViewerFont;
	private String mPurchasePageUrl;
	
	/**
	 * Page count derived in setThumbnail as max - start + 1, e.g. start 3 and max 20 give 18; sent
	 * with the start page to the grid viewer and on back.
	 */
	private int mMaxPageNum = 0;
	private int mStartPageNum = 0;
	/**
	 * One entry per page in page order, so page n sits at index n - 1; chapter entries carry a
	 * title and description, plain ones only a thumbnail path.
	 */
	private ArrayList<ChapterPage> mChapterPageInfos = new ArrayList<ChapterPage>();
	private long mBookId = -1;
	private long mNextBookId = -1;
	private long mProductId = -1;
	private long mPostProductId = -1;
	private long mLightingTime = 1;
	private boolean mIsPageTurnSound = false;
	private int mIsSerise = 0;
	
	/**
	 * Set to -480 in landscape and added to the fixed y offsets of the preview box and seek bar,
	 * e.g. 1145 - 480 = 665 for the seek bar.
	 */
	private int mTopPadding = 0;
	
	@Override
	public int getVersionCode() {
		return mResultVersionCode;
	}
	
    /**
     * Receives the version code from the constructor's update check on the handler's thread, -1
     * when none was found.
     */
    public interface OnUpdateCheckListener {
        void onUpdate(int versionCode);
    }
    
	@Override
	public void updateApplication() {
		// Launches the store client activity by explicit package and class name, with extras
		// naming this viewer's package; startActivity throws ActivityNotFoundException if that app
		// is absent.
		Intent intent = new Intent();
		intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", "com.telsazo.spsviewer");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }
    
	public SToolbar(Activity context, OnUpdateCheckListener listener) {
		super(context);
		
		mOnUpdateCheckListener = listener;
		// Overwrites the shared static key so the page extra sent to the grid viewer uses the same
		// name as EXTRA_OPEN_PAGE.
		ViewerActivity.EXTRA_MOVE_PAGE = "Open_Page";
		
		// The update check does blocking network I/O, so it runs on its own thread and only
		// reports back through mUpdateHandler.
		new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				String s1 = getContext().getPackageName();
				String s2 = "&deviceId=" + Utils.getDeviceId(getContext());
				String s3 = "&mcc=" + Utils.getMCC(getContext());
				String s4 = "&mnc=" + Utils.getMNC(getContext());
				Log.e(TAG, "KDS3393 getContext().getPackageName() = " + getContext().getPackageName());
				// The query sends the package name with a fixed version suffix plus device id, MCC
				// and MNC, so the reply describes this package.
				String sAppVolley = "http://hub.samsungapps.com/product/appCheck.as?appInfo=" + s1 + "@1.0.0" + s2 + s3 + s4 + "&csc=kor&pd=1";
				HttpGet get = new HttpGet(sAppVolley);
				try {
					HttpResponse response = client.execute(get);
					HttpEntity resEntity = response.getEntity();
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new InputStreamReader(resEntity.getContent()));
					
					// Guards the resultCode: it is taken only after an appId equal to this
					// package, ignoring case, has been seen earlier in the document.
					boolean isEqualPackage = false;
					// next() advances the parser and getEventType reports that same event; the
					// breaks below leave only the switch, so the loop runs to END_DOCUMENT.
					while (xpp.next() != XmlPullParser.END_DOCUMENT) {
						switch (xpp.getEventType()) {
							case XmlPullParser.START_TAG: {
								String name = xpp.getName();
								if (name != null && name.equals("appId")) {
									// nextText reads the element's text and moves to its end tag,
									// so the parser stays aligned for the next call to next().
									String code = xpp.nextText();
									
									if(code.equalsIgnoreCase(getContext().getPackageName()))
										isEqualPackage = true;
									
									break;
								}
								if (name != null && name.equals("resultCode")) {
									if(isEqualPackage) {
										final String code = xpp.nextText();
										// A non-numeric code parses to -1 through the default, the
										// same as no answer.
										mResultVersionCode = Utils.parseInt(code, -1);
										
										Log.e(TAG, "KDS3393_name = " + name + " code = " + code);
									}
									break;
								} else
									break;
							}
						}
					}
				} catch (Exception e) {
					// Any network or parse failure lands here, leaving the last stored value; the
					// listener is still called below.
					MSLog.e(TAG, e);
				}
				Log.e(TAG, "KDS3393_mResultVersionCode = " + mResultVersionCode);
				
				// Posting hands the result back to the handler's thread so the listener can touch
				// views.
				mUpdateHandler.post(new Runnable() {
					public void run() {
						if (mOnUpdateCheckListener != null)
							mOnUpdateCheckListener.onUpdate(mResultVersionCode);
					}
				});
			}

		}).start();
		
		// DRM 버전이 맞지 않으면 VSC와 인증서를 설치한다.
		try {
			// When the DRM version check fails, the VSC and certificate are installed; failures
			// are only logged and construction goes on.
			if (!SDRMUtil.CheckVersion(getContext())) {
				SDRMUtil.InstallVSC(getContext());
				SDRMUtil.InstallCert(getContext());
			}
		} catch (IOException e) {
			MSLog.e(TAG, e);
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
	}
	
	@Override
	public void make() {
		
		// The order matters: createNavigatorLayout builds mMainNavigator, which the scroll and
		// brightness layouts add their views to, so it has to come first.
		mProgressDialog.setMessage("Layout 생성 중...");
		
		createBackgroundTheme();
		createPageViewer();
		createWebLayout();
		createNavigatorLayout();
		createBottomPageScrollLayout();
		
		if (IS_BRIGHTNESS_UI)
			createBrightnessLayout();
		
		super.make();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true when the base class consumed back; otherwise it schedules the result and
		// finish on the view's queue and returns false.
		boolean ret = true;
		if (super.onBackPressed()) {
			ret = true;
		} else {
			post(new Runnable() {
				public void run() {
					Intent result = new Intent();
					result.putExtra(EXTRA_BOOK_ID, mBookId);
					result.putExtra(TOTAL_PAGE_COUNT, (long) mMaxPageNum);
					// getCurrentPage is zero-based, so one is added, e.g. index 4 is reported as
					// page 5.
					result.putExtra(CURRENT_PAGE, getCurrentPage() + 1L);
					((Activity) getContext()).setResult(Activity.RESULT_OK,
							result);
					((Activity) getContext()).finish();
				}
			});
			ret = false;
		}
		return ret;
	}

	@Override
	public void onDestroy() {

	}
	
	/*
	 * @param int max 썸네일의 최대 개수
	 */
	@Override
	public void setThumbnail(String path, int start, int max) {
		// Must run after make, since it writes to mPageSeekBar; entries are appended, so each call
		// adds to the existing list.
		mMaxPageNum = max - start + 1;
		mStartPageNum = start;
		mPath = path;
		// With a chapter list, a cursor walks the chapter pages in order: when page i equals the
		// next chapter's mPage that chapter entry is used, otherwise a plain entry is built from
		// mBook.mThumbnailPath; e.g. chapters at pages 1 and 5 with max 6 give chapter, plain,
		// plain, plain, chapter, plain.
		if(mBook.mChapterList != null){
			ArrayList<ChapterPage>tempArray = mBook.mChapterList.getChapterPageList();
			int chapterlistCount =0;
			for (int i = 1; i <= max; i++) {
				// The cursor only moves forward, so the chapter list has to be sorted by page
				// ascending for later chapters to match.
				if(tempArray.size() > chapterlistCount && i == tempArray.get(chapterlistCount).mPage){
					mChapterPageInfos.add(tempArray.get(chapterlistCount));
					chapterlistCount++;
				}
				else{
					ChapterPage tempPage = new ChapterPage(i, String.format(mBook.mThumbnailPath, i));
					mChapterPageInfos.add(tempPage);
				}
				
				// A plain entry for every page is also appended to the book's own chapter list,
				// whether or not page i was a chapter.
				ChapterPage tempPage = new ChapterPage(i, String.format(mBook.mThumbnailPath, i));
				mBook.mChapterList.addChapterPage(tempPage);
			}
		}
		else{
			// Without a chapter list, path is a format pattern filled with the one-based page
			// number for each of the max pages.
			for (int i = 1; i <= max; i++) {
				String thumbFullPath=String.format(path, i);
				ChapterPage page = new ChapterPage(i, thumbFullPath);
				mChapterPageInfos.add(page);
				
			}
		}
		// An empty list gets a zero maximum and the plain track image; otherwise the track gets a
		// dot per page from combineImage.
		if(mChapterPageInfos.size() <= 0){
			mPageSeekBar.setMax(0);
			mPageSeekBar.setProgressDrawable(getContext().getResources().getDrawable(mResource.s_pdf_viewer_scrollbox_bg));
		}
		else{
			mPageSeekBar.setMax(mChapterPageInfos.size() - 1);
			mPageSeekBar.setProgressDrawable(combineImage(mChapterPageInfos.size()));
		}
	}
	
	@Override
	protected void createPageViewer() {
		Log.e(TAG, "KDS3393 createPageViewer");
		
		super.createPageViewer();
		// The base viewer's background drawable is removed.
		mPageViewer.setBackgroundDrawable(null);
		
		mPageViewer.setBookmark(
				Bookmark.TYPE_INNER_DB, 
				ViewerInfo.ROOT_FOLDER);
		
		mPageViewer.setOnPageSelectedListener(new PageViewer.OnPageSelectedListener() {
			
			@Override
			public void onPageSelected(View CurrentPage, int position) {
				
				// Keeps the current page and the seek bar on the selected position; setProgress
				// also fires onProgressChanged, which loads the preview thumbnail while the
				// preview box stays hidden.
				setCurrentPage(position);
				mPageSeekBar.setProgress(position);
				// The bookmark button is hidden on an already bookmarked page, where the
				// ActionBookmark overlay from makeBookmark handles removal.
				if(mPageViewer.isBookmark())
					mBookmarkBtn.setVisibility(View.INVISIBLE);
				else
					mBookmarkBtn.setVisibility(View.VISIBLE);
				
			}
		});		
	}
	
	@Override
	protected void createWebLayout() {
		super.createWebLayout();

		// The close button is hidden; a tap anywhere on the web layout hides it instead.
		mCloseWebBtn.setVisibility(View.GONE);
		mWebLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mWebLayout.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void createNavigatorLayout() {

		// Full-screen navigator overlay, hidden until showHideNavigator toggles it; the scroll and
		// brightness layouts are later added to it.
		mMainNavigator = new ThemeDefaultNaviView(getContext(), this);
		addView(mMainNavigator);
		LayoutUtils.setRelativeLayoutParams(mMainNavigator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mMainNavigator.setVisibility(View.GONE);

		mNavigator = new LinearLayout(getContext());
		mMainNavigator.addView(mNavigator);
		// A 66-high bar split into two halves of equal weight; the buttons sit in the right half,
		// aligned right.
		LayoutUtils.setRelativeLayoutParams(mNavigator, LayoutParams.MATCH_PARENT, 66, LayoutParams.MATCH_PARENT);
		mNavigator.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout mLeftNavi = new LinearLayout(getContext());
		mNavigator.addView(mLeftNavi);
		LayoutUtils.setLinearLayoutParams(mLeftNavi, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutUtils.setLinearWeight(mLeftNavi, 1);
		mLeftNavi.setGravity(Gravity.LEFT);
		
		LinearLayout mRightNavi = new LinearLayout(getContext());
		mNavigator.addView(mRightNavi);
		LayoutUtils.setLinearLayoutParams(mRightNavi, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutUtils.setLinearWeight(mRightNavi, 1);
		mRightNavi.setGravity(Gravity.RIGHT);
		
		mScrapBtn = new LinearLayout(getContext());
		mScrapBtn.setBackgroundResource(mResource.s_btn_common_selector);
		mRightNavi.addView(mScrapBtn);
		LayoutUtils.setLinearLayoutParams(mScrapBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
		mScrapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the current page as a bitmap and saves it under SCRAP_PATH named by
				// content id, year, month and page position; nothing more happens when the save
				// returns null.
				String filepath = ImageUtils.saveScrapBitmapImage(
						ViewerInfo.SCRAP_PATH,
						getCaptureImageBitmap(),
						mContentId,
						mContentYear,
						mContentMonth,
						mPageViewer.getSelectedItemPosition());
				Log.e(TAG, "KDS3393 filepath = " + filepath);
				if (filepath != null) {
					
					showHideNavigator();
					
                    // On success the navigator is closed and an external my-page activity is
                    // started by explicit class name with the image path, book id, content id as
                    // title and the page as a float.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.putExtra("intent_flag_path", filepath);
                    intent.putExtra("intent_flag_from_viewer", true);
                    intent.putExtra("intent_flag_book_id", mBookId);
                    intent.putExtra("intent_flag_book_title", mContentId);
                    intent.putExtra("viewer_type", 1115);
                    intent.putExtra("page", (float) getCurrentPage());
                    intent.putExtra("spine_id", -1L);
                    intent.setClassName("com.sec.readershub", "com.sec.readershub.common.view.mypage.activity.MyPageActivity");
					getContext().startActivity(intent);
				}
			}
		});
		ImageView mScrapImg = new ImageView(getContext());
		mScrapImg.setBackgroundResource(mResource.msv_scrap_on_Draw);
		mScrapBtn.addView(mScrapImg);
		LayoutUtils.setLinearLayoutParams(mScrapImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		LinearLayout MagThumbnailShowBtn = new LinearLayout(getContext());
		MagThumbnailShowBtn.setBackgroundResource(mResource.s_btn_common_selector);
		mRightNavi.addView(MagThumbnailShowBtn);
		LayoutUtils.setLinearLayoutParams(MagThumbnailShowBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 10, 0, Gravity.CENTER_VERTICAL);
		MagThumbnailShowBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showHideNavigator();
				// Opens the thumbnail grid for a result under REQUEST_GRID_VIEWER_CODE, passing
				// the path pattern, start page, page count, orientation, content identifiers and
				// current page.
				Intent intent = new Intent(getContext(),
						ThumbGridViewerActivity.class);
				intent.putExtra("EXTRA_THUMB_PATH", mPath);
				intent.putExtra("EXTRA_THUMB_START", mStartPageNum);
				intent.putExtra("EXTRA_THUMB_MAX", mMaxPageNum);
				intent.putExtra("EXTRA_IS_PORTRAIT", mBook.isPortraitOrientation);
				intent.putExtra("MAG_CONTENT_NAME", mContentId);
				intent.putExtra("MAG_CONTENT_YEAR", mContentYear);
				intent.putExtra("MAG_CONTENT_MONTH", mContentMonth);
				intent.putExtra(ViewerActivity.EXTRA_MOVE_PAGE, getCurrentPage());
				((Activity) getContext()).startActivityForResult(intent, ResourceManager.REQUEST_GRID_VIEWER_CODE);
			}
		});
		ImageView mThumbnailShowImg = new ImageView(getContext());
		mThumbnailShowImg.setBackgroundResource(mResource.msv_magazine_page_list_Draw);
		MagThumbnailShowBtn.addView(mThumbnailShowImg);
		LayoutUtils.setLinearLayoutParams(mThumbnailShowImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		mBookmarkBtn = new LinearLayout(getContext());
		mBookmarkBtn.setBackgroundResource(mResource.s_btn_common_selector);
		mRightNavi.addView(mBookmarkBtn);
		LayoutUtils.setLinearLayoutParams(mBookmarkBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 33, 0, Gravity.CENTER_VERTICAL);
		mBookmarkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the bookmark: a bookmarked page is unmarked, otherwise the page capture
				// is saved under BOOKMARK_IMAGE_PATH and that file is stored with the new
				// bookmark.
				if(mPageViewer.isBookmark()){
					mPageViewer.removeBookmarkPage();
				}
				else{
					String filepath = ImageUtils.saveScrapBitmapImage(
							ViewerInfo.BOOKMARK_IMAGE_PATH,
							getCaptureImageBitmap(),
							mContentId,
							mContentYear,
							mContentMonth,
							mPageViewer.getSelectedItemPosition());
					mPageViewer.addBookmarkPage(filepath);
					mBookmarkBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		ImageView mBookmarkImg = new ImageView(getContext());
		mBookmarkImg.setBackgroundResource(mResource.s_btn_bookmark);
		mBookmarkBtn.addView(mBookmarkImg);
		LayoutUtils.setLinearLayoutParams(mBookmarkImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}
	
	/**
	 * 페이지 스크롤 레이아웃 만들기 
	 */
	private void createBottomPageScrollLayout() {
		///////////////////////////////////////////////////////////////////////////////
		// Create Small Thumbnail and Check Dialog
		///////////////////////////////////////////////////////////////////////////////
		mScrollThumbnailLayout= new RelativeLayout(getContext());
		mMainNavigator.addView(mScrollThumbnailLayout);
		
		// Landscape shifts the preview box and seek bar up by 480, so the box's y becomes 895 -
		// 480 = 415.
		if (!mBook.isPortraitOrientation) {
			mTopPadding = -480;
		}
		
		if(mBook.isPortraitOrientation)
		{
			// Full preview box, thumbnail plus title and description, is 323 wide in portrait and
			// 390 in landscape; it stays hidden until a drag starts.
			LayoutUtils.setRelativeLayoutParams(mScrollThumbnailLayout, 323, 237, 0, mTopPadding+895, RelativeLayout.CENTER_HORIZONTAL);
		}else
		{
			LayoutUtils.setRelativeLayoutParams(mScrollThumbnailLayout, 390, 237, 0, mTopPadding+895, RelativeLayout.CENTER_HORIZONTAL);
		}
		
		mScrollThumbnailLayout.setBackgroundResource(mResource.s_pdf_infobox);
		mScrollThumbnailLayout.setVisibility(View.GONE);
		
		mThumbnailImg = new ImageView(getContext());
		mScrollThumbnailLayout.addView(mThumbnailImg);
		
		if(mBook.isPortraitOrientation)
		{
			LayoutUtils.setRelativeLayoutParams(mThumbnailImg, 135, 179, 22, 21, -1);
		}else
		{
			LayoutUtils.setRelativeLayoutParams(mThumbnailImg, 179, 135, 22, 46, -1);
		}
		mThumbnailImg.setTag(-1);
		
		mPageTitle = new TextView(getContext()); 
		mScrollThumbnailLayout.addView(mPageTitle);
		
		if(mBook.isPortraitOrientation)
		{
			// mPageInfoParams is first set to the title's params, then replaced below by the
			// description's, so only the description width is adjusted later.
			mPageInfoParams = LayoutUtils.setRelativeLayoutParams(mPageTitle, 122, 22, 169, 29, -1);
		}else
		{
			mPageInfoParams = LayoutUtils.setRelativeLayoutParams(mPageTitle, 122, 22, 213, 29, -1);
		}
		
		mPageTitle.setTextColor(Color.parseColor("#FFFFFF"));
		mPageTitle.setTextSize(Utils.PixelFromDP(20));
		mPageTitle.setGravity(Gravity.LEFT);
		
		mPageInfo = new TextView(getContext());
		mScrollThumbnailLayout.addView(mPageInfo);
		
		if(mBook.isPortraitOrientation)
		{
			mPageInfoParams = LayoutUtils.setRelativeLayoutParams(mPageInfo,  122, 118, 169, 69, -1);
		}else
		{
			mPageInfoParams =LayoutUtils.setRelativeLayoutParams(mPageInfo,  122, 118, 213, 69, -1);
		}
		
		mPageInfo.setTextColor(Color.parseColor("#FFFFFF"));
		mPageInfo.setTextSize(Utils.PixelFromDP(16));
		mPageInfo.setGravity(Gravity.LEFT);
		
		//////////////////////////////////////////////////////////
		// Page scroll Seek bar
		//////////////////////////////////////////////////////////
		mPageSeekBar = new SeekBar(getContext());
		mMainNavigator.addView(mPageSeekBar);
		
		if(mBook.isPortraitOrientation)
		{
			LayoutUtils.setRelativeLayoutParams(mPageSeekBar, 426, LayoutParams.WRAP_CONTENT, 0, mTopPadding+1145, RelativeLayout.CENTER_HORIZONTAL);
		}else
		{
			LayoutUtils.setRelativeLayoutParams(mPageSeekBar, 1130, LayoutParams.WRAP_CONTENT, 0, mTopPadding+1145, RelativeLayout.CENTER_HORIZONTAL);
		}
		
		mPageSeekBar.setThumb(getContext().getResources().getDrawable(mResource.s_viewer_scrollbox_point));
		mPageSeekBar.setThumbOffset(-1);
		
		mPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mScrollThumbnailLayout.setVisibility(View.GONE);
				movePage(seekBar.getProgress());
				showHideNavigator();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mScrollThumbnailLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// The thumbnail for the index under the thumb is loaded into the preview; the
				// index is valid because setThumbnail caps the maximum at the list size minus one.
				String thumbnailPath = getThumbPath(progress);
				ImageDownloader.download(thumbnailPath, mThumbnailImg, 3, true);
				
				// A page with neither title nor description shrinks the box to thumbnail size, 195
				// by 237 in portrait or 237 by 195 at y offset 945 in landscape with the thumbnail
				// moved to top 21, and clears both texts.
				if(mChapterPageInfos.get(progress).mTitle == null && mChapterPageInfos.get(progress).mDesc == null)
				{
					if(mBook.isPortraitOrientation)
					{
						LayoutUtils.setRelativeLayoutParams(mScrollThumbnailLayout, 195, 237, 0, mTopPadding+895, RelativeLayout.CENTER_HORIZONTAL);
					}else
					{
						LayoutUtils.setRelativeLayoutParams(mScrollThumbnailLayout, 237, 195, 0, mTopPadding+945, RelativeLayout.CENTER_HORIZONTAL);
						LayoutUtils.setRelativeLayoutParams(mThumbnailImg, 179, 135, 22, 21, -1);
					}
					mPageTitle.setText("");
					mPageInfo.setText("");
				}
				else
				{
					if(mChapterPageInfos.get(progress).mTitle != null)
						mPageTitle.setText(mChapterPageInfos.get(progress).mTitle);
					else
						mPageTitle.setText("");
					
					if(mChapterPageInfos.get(progress).mDesc != null){
						mPageInfo.setText(mChapterPageInfos.get(progress).mDesc);
					}
					else
						mPageInfo.setText("");
					// 설명 글자 길이에 맞춰 너비를 조정한다.
					mPageInfoParams.width = Utils.textWidth(mPageInfo.getText().toString(), mPageInfo.getPaint()) + 15;
					
					mPageInfo.setLayoutParams(mPageInfoParams);
					
					if(mBook.isPortraitOrientation)
					{
						// Pages with a title or description restore the full-width box.
						LayoutUtils.setRelativeLayoutParams(mScrollThumbnailLayout, 323, 237, 0, mTopPadding+895, RelativeLayout.CENTER_HORIZONTAL);
					}else
					{
						LayoutUtils.setRelativeLayoutParams(mScrollThumbnailLayout, 390, 237, 0, mTopPadding+895, RelativeLayout.CENTER_HORIZONTAL);
					}
				}
			}
		});
	}
	
	
	@Override
	public ActionBookmark makeBookmark(RelativeLayout pv) {
		// Bookmark marker with id 99, aligned to the right of the page view; tapping it removes
		// the bookmark and shows the navigator's bookmark button again.
		ActionBookmark bookmarkImg = new ActionBookmark(getContext());
		bookmarkImg.setId(99);
		pv.addView(bookmarkImg);
		LayoutUtils.setRelativeLayoutParams(bookmarkImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT);
		bookmarkImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageViewer.removeBookmarkPage();
				mBookmarkBtn.setVisibility(View.VISIBLE);
			}
		});
		return bookmarkImg;
	}
	
	private Drawable combineImage(int max) {
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inDither=true;
		option.inPurgeable = true;
		
		// The track is drawn into a 626 by 18 bitmap and each dot is 4 by 4, so a dot at y 7
		// leaves 7 pixels above and below.
		Bitmap Backgroung = ImageUtils.DrawableToBitmap(getContext().getResources().getDrawable(mResource.s_pdf_viewer_scrollbox_bg),new Size(626,18));
		Bitmap dot = ImageUtils.DrawableToBitmap(getContext().getResources().getDrawable(mResource.s_viewer_scrollbox_dot),new Size(4,4));

		Canvas c = new Canvas(Backgroung);
		Paint p = new Paint();
		p.setDither(true);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// At most 90 dots are drawn, so long books get evenly spaced markers instead of one per
		// page.
		if (max > 90) {
			max = 90;
		}
		
		// Dots span 590 pixels starting at x 16, so the last lands at 606; e.g. 11 pages give a
		// 59-pixel step and dots at 16, 75, 134 through 606.
		float offset = 590.f / (max - 1);
		
		c.drawBitmap(dot, 16, 7, p);
		for (int i = 1; i < max; i++) {
			c.drawBitmap(dot,  (int)(offset*i) +16, 7, p);
		}
					
		
		// Only the dot bitmap is recycled; the background bitmap lives on inside the returned
		// drawable.
		dot.recycle();
		
		return ImageUtils.BitmapToDrawable(Backgroung);
	}
		
	/**
	 * Brightness panel: a title bar, a 0 to 255 seek bar that sets this window's brightness, and
	 * an auto-brightness checkbox that writes the system setting and a preference.
	 */
	private void createBrightnessLayout() {
		////////////////////////////////////////////////////////////////
		// Brightness layout
		////////////////////////////////////////////////////////////////
		mBrightnessLayout = new LinearLayout(getContext());
		mMainNavigator.addView(mBrightnessLayout);
		LayoutUtils.setRelativeLayoutParams(mBrightnessLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				305, 50, -1);
		mBrightnessLayout.setVisibility(View.GONE);
		mBrightnessLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout mUpperLayout = new RelativeLayout(getContext());
		mBrightnessLayout.addView(mUpperLayout);
		LayoutUtils.setLinearLayoutParams(mUpperLayout, LayoutParams.MATCH_PARENT, 56);

		LinearLayout upperRoundLayout = new LinearLayout(getContext());
		mUpperLayout.addView(upperRoundLayout);
		LayoutUtils.setRelativeLayoutParams(upperRoundLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, -1);
		upperRoundLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout mUpperLeftLayout = new LinearLayout(getContext());
		mUpperLeftLayout.setBackgroundResource(mResource.s_ebook_popup_title_bg_left);
		upperRoundLayout.addView(mUpperLeftLayout);
		LayoutUtils.setLinearLayoutParams(mUpperLeftLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutUtils.setLinearWeight(mUpperLeftLayout, 1);

		LinearLayout mUpperRightLayout = new LinearLayout(getContext());
		mUpperRightLayout.setBackgroundResource(mResource.s_ebook_popup_title_bg_right);
		upperRoundLayout.addView(mUpperRightLayout);
		LayoutUtils.setLinearLayoutParams(mUpperRightLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutUtils.setLinearWeight(mUpperRightLayout, 1);

		ImageView mUpperCenterImg = new ImageView(getContext());
		mUpperCenterImg.setBackgroundResource(mResource.s_ebook_list_popup_picker);
		mUpperLayout.addView(mUpperCenterImg);
		LayoutUtils.setRelativeLayoutParams(mUpperCenterImg, 48, LayoutParams.MATCH_PARENT, 240, 0, -1);
		
		TextView BritnessTitle = new TextView(getContext());
		mUpperLayout.addView(BritnessTitle);
		LayoutUtils.setRelativeLayoutParams(BritnessTitle, LayoutParams.WRAP_CONTENT, 23, 18, 27, -1);
		BritnessTitle.setTextColor(Color.parseColor("#ffffff"));
		BritnessTitle.setShadowLayer(1, 0, 1, Color.WHITE);
		BritnessTitle.setTextSize(Utils.PixelFromDP(18));
		BritnessTitle.setText(mResource.s_brightness_str);

		LinearLayout mBottomLayout = new LinearLayout(getContext());
		mBottomLayout.setBackgroundResource(mResource.s_ebook_popup_bg_brightness_02);
		mBrightnessLayout.addView(mBottomLayout);
		LayoutUtils.setLinearLayoutParams(mBottomLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mBottomLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout mSeekBarLayout = new LinearLayout(getContext());
		mBottomLayout.addView(mSeekBarLayout);
		LayoutUtils.setLinearLayoutParams(mSeekBarLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mSeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		Button minBtn = new Button(getContext());
		minBtn.setBackgroundResource(mResource.s_popup_icon_brightness_less);
		mSeekBarLayout.addView(minBtn);
		LayoutUtils.setLinearLayoutParams(minBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 28, 30);
		minBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SeekBar mBrightnessSeekBar = (SeekBar) inflater.inflate(mResource.s_custom_seekbar, null);
		mSeekBarLayout.addView(mBrightnessSeekBar);
		LayoutUtils.setLinearLayoutParams(mBrightnessSeekBar, 343, 36, 6, 32);
		mBrightnessSeekBar.setThumb(getContext().getResources().getDrawable(mResource.s_custom_seekbar_thumb));
		mBrightnessSeekBar.setMax(255);
		mBrightnessSeekBar.setThumbOffset(0);
		
		int currentBrightMode = 0;
		int currentBrightness = 0;
		
		// A negative stored mode switches the system to automatic brightness and reads the system
		// mode and brightness instead; writing Settings.System needs the WRITE_SETTINGS
		// permission.
		currentBrightMode = PreferencesUtils.getIntAppPreferences((Activity) getContext(), PREFERENCE_BRIGHTNESS_MODE);
		currentBrightness = PreferencesUtils.getIntAppPreferences((Activity) getContext(), PREFERENCE_BRIGHTNESS_VALUE);
		
		if (currentBrightMode < 0) {
			Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			try {
				currentBrightMode = Settings.System.getInt(getContext().getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
				currentBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
				
				Log.e(TAG, "KDS3393 screenBrightness = " + ((Activity)getContext()).getWindow().getAttributes().screenBrightness + " currentBrightness = " + currentBrightness);
				
			} catch (Settings.SettingNotFoundException e1) {
				MSLog.e(TAG, e1);
			}
		}
		
		// The 0 to 255 range matches the system SCREEN_BRIGHTNESS scale, so either stored or
		// system values fit directly.
		mBrightnessSeekBar.setProgress(currentBrightness);
		
		mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved only when the drag ends, not on every step.
				PreferencesUtils.setAppPreferences((Activity) getContext(), PREFERENCE_BRIGHTNESS_VALUE,
						seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				WindowManager.LayoutParams layoutParams = ((Activity) getContext()).getWindow().getAttributes();
				
				// Progress maps to a window fraction, e.g. 128 gives about 0.502; progress 0
				// becomes 0.01 so the window is never set to zero brightness.
				if (progress == 0) {
					layoutParams.screenBrightness = 0.01f;
				} else {
					layoutParams.screenBrightness = progress / 255f;
				}
				
				Log.e(TAG, "KDS3393 layoutParams.screenBrightness = " + layoutParams.screenBrightness);
				((Activity) getContext()).getWindow().setAttributes(layoutParams);
			}
		});
		
		Button maxBtn = new Button(getContext());
		maxBtn.setBackgroundResource(mResource.s_popup_icon_brightness_more);
		mSeekBarLayout.addView(maxBtn);
		LayoutUtils.setLinearLayoutParams(maxBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 7, 30);
		maxBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		CheckBox autoBrightnessCheck = new CheckBox(getContext());
		mBottomLayout.addView(autoBrightnessCheck);
		LayoutUtils.setLinearLayoutParams(autoBrightnessCheck, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 19, 25);
		autoBrightnessCheck.setText(mResource.s_brightness_auto_str);
		autoBrightnessCheck.setTextColor(Color.parseColor("#FFFFFF"));
		autoBrightnessCheck.setTextSize(Utils.PixelFromDP(16));
		
		// Mode 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC, so the box is checked when automatic
		// brightness is in effect.
		autoBrightnessCheck.setChecked(currentBrightMode == 1);
		
		autoBrightnessCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change writes both the system brightness mode and the matching preference,
				// so the panel's next build shows the same state.
				if (isChecked) {
					Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					PreferencesUtils.setAppPreferences((Activity) getContext(), PREFERENCE_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					PreferencesUtils.setAppPreferences((Activity) getContext(), PREFERENCE_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			}
		});
	}
	
	@Override
	public int setActivityIntent(Intent intent) {
		int ret = super.setActivityIntent(intent);
		// Extras are copied only when the base class returns 1; ids default to -1 when absent.
		if (ret == 1) {
			mBookId = intent.getLongExtra(EXTRA_BOOK_ID, -1);
			mNextBookId = intent.getLongExtra(EXTRA_NEXT_BOOK_ID, -1);
			mProductId = intent.getLongExtra(EXTRA_PRODUCT_ID, -1);
			mPostProductId = intent.getLongExtra(EXTRA_POST_PRODUCT_ID, -1);
			try {
				// If any decrypt throws, the catch rereads all six values as plain strings, so the
				// credentials never mix decrypted and raw values.
				mDeviceId = IMSUtil.decrypt(intent.getStringExtra(EXTRA_DEVICE_ID));
				mUserId = IMSUtil.decrypt(intent.getStringExtra(EXTRA_USER_ID));
				mLicenseUrl = IMSUtil.decrypt(intent.getStringExtra(EXTRA_LICENSE_URL));
				mSecureUrl = IMSUtil.decrypt(intent.getStringExtra(EXTRA_SECURE_URL));
				mOrderId = IMSUtil.decrypt(intent.getStringExtra(EXTRA_ORDER_ID));
				mBSVersion = IMSUtil.decrypt(intent.getStringExtra(EXTRA_BS_VERSION));
			} catch (Exception e) {
				mDeviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
				mUserId = intent.getStringExtra(EXTRA_USER_ID);
				mLicenseUrl = intent.getStringExtra(EXTRA_LICENSE_URL);
				mSecureUrl = intent.getStringExtra(EXTRA_SECURE_URL);
				mOrderId = intent.getStringExtra(EXTRA_ORDER_ID);
				
				// In the plain fallback an empty order id becomes null.
				if (TextUtils.isEmpty(mOrderId))
					mOrderId = null;
				
				mBSVersion = intent.getStringExtra(EXTRA_BS_VERSION);
				MSLog.e(TAG, e);
			}
			// An absent lighting-time extra gives -1, replacing the field's initial 1.
			mLightingTime = intent.getLongExtra(EXTRA_LIGHTING_TIME, -1);
			
			// A missing extra defaults to 1, so the page-turn sound is on unless another value is
			// sent.
			mIsPageTurnSound = intent.getIntExtra(EXTRA_PAGE_TURN_SOUND, 1) == 1 ? true : false;
			mViewerFont = intent.getStringExtra(EXTRA_VIEWER_FONT);
			mPurchasePageUrl = intent.getStringExtra(EXTRA_PURCHASE_PAGE_URL);
			mIsSerise = intent.getIntExtra(EXTRA_IS_SERISE, 0);
		}
		return ret;
	}
	
	@Override
	public void doParsing() {		
		
		mProgressDialog.setMessage("컨텐츠 생성 중...");
		// The book XML path is ROOT_FOLDER plus "/main.xml" plus FILE_TAIL, the same suffix
		// getThumbPath adds.
		String xmlPath = ViewerInfo.ROOT_FOLDER + "/main.xml" + ViewerInfo.FILE_TAIL;		
		MSLog.e(TAG, "KDS3393 mDeviceId = " + mDeviceId + " mUserId = " + mUserId + " mLicenseUrl = " + mLicenseUrl);
		// Needs the credentials stored by setActivityIntent, so that call must come first.
		SDRMManager drmManager = new SDRMManager(getContext(), mDeviceId, mUserId, mLicenseUrl, mSecureUrl, mBSVersion, mOrderId);
		
		// Registering the manager with ImageDownloader lets later image loads, including seek-bar
		// thumbnails, use it.
		ImageDownloader.setDRMManager(drmManager);
		
		// A true result marks an error from the DRM status and skips all parsing below.
		mIsError = SDRMManagerUtils.DRMErrorDialog(getContext(), drmManager.getDrmStatus());
		
		if (!mIsError) {
			// A failed thumbnail parse sets the error flag but does not stop book and theme
			// parsing.
			mIsError = !ContentParser.doThumbnail(getContext(), mBook);
			ContentParser.BookParser(getContext(), mBook, xmlPath, mIsEditMode);
			ContentParser.doThemeParsing(getContext(), mBook);
			
			// A book parse error shows the DRM dialog for the downloader's manager status and
			// returns before the folders are created.
			if(mBook.mIsError) {
				mIsError = true;
				
				SDRMManagerUtils.DRMErrorDialog(getContext(), ImageDownloader.getDRMManager().getDrmStatus());
				return ;
			}
			
			// Scrap, SNS and bookmark-image folders are created when missing, since the scrap and
			// bookmark buttons save into them.
			File path;
			String FolderPath = ViewerInfo.SCRAP_PATH;
			path = new File(FolderPath);
			
			if (!path.isDirectory()) {
				path.mkdirs();
			}
			
			FolderPath = ViewerInfo.SNS_PATH;
			path = new File(FolderPath);
			
			if (!path.isDirectory()) {
				path.mkdirs();
			} 
			
			FolderPath = ViewerInfo.BOOKMARK_IMAGE_PATH;
			path = new File(FolderPath);
			
			if (!path.isDirectory()) {
				path.mkdirs();
			} 
		}
		mProgressDialog.dismiss();
	}
	
	@Override
	public String getThumbPath(int page) {
		// page is a zero-based index into mChapterPageInfos, with ROOT_FOLDER before the stored
		// path and FILE_TAIL after it; an index outside the list throws IndexOutOfBoundsException.
		return ViewerInfo.ROOT_FOLDER + mChapterPageInfos.get(page).mPath + ViewerInfo.FILE_TAIL;
	}
}
