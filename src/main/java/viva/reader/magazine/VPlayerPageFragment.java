/*
 * Shows one magazine page in a web view inside a scroll view, with a footer holding a heat
 * counter, related news or galleries, a short comment list and an optional ad view. newInstance
 * packs the page parameters, onCreate reads them and registers two local broadcast receivers, and
 * onCreateView builds the web view and footer; the host then hands a page uri to onLoadFinished,
 * and WebClient moves mContentState from WAIT to OK or FAIL. Heat input comes from the ad view: a
 * press starts a Timer that posts UPDATE_TOAST ticks to handleMessage, and release posts
 * UPDATE_TOAST_LENGTH, which animates, sends the total through heat() and HeatTask, then may show
 * a toast. heatCount, toastStyle and the ad flags are the state shared along that path.
 */
package viva.reader.magazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.jcwb.R;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.NewsMeta;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CustomScrollView;
import viva.reader.widget.CustomWebView;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/**
 * Several listener interfaces land on this one object: the activity's page changer, the scroll
 * view, the settings fragment, and its own handler, which receives the messages posted by
 * longClickStart and longClickEnd.
 */
public class VPlayerPageFragment extends VPlayerBaseFragment
                                 implements OnPageLoadFinishedListener,
                                            View.OnClickListener,
                                            ArticleSettingFragment.OnBackGroundChangedListener,
                                            CustomScrollView.OnScrollChangedListener,
                                            AdapterView.OnItemClickListener, Handler.Callback{
	private static final String TAG = VPlayerPageFragment.class.getName();
	/**
	 * Message codes for handleMessage: UPDATE_TOAST is posted on each timer tick while the heat
	 * control is held, UPDATE_TOAST_LENGTH once on release.
	 */
	private static final int UPDATE_TOAST_LENGTH = 3;
	private static final int UPDATE_TOAST = 4;
	private ExpandableListView commentListView;
	private CommentAdapter mCommentAdapter;
	private CommentListNewModel listNewModel;
	private CustomScrollView mScrollview;
	private LinearLayout mPopularize_Container;
	private RelativeLayout mLabel_Relative_Realtivealyout;
	private ViewGroup mProgressBarContainer;
	private CustomWebView mWebView;
	private WebSettings settings;
	private ChangerPage changer;
	private JsInterface mJsInterface;
	private TextsizeChangedReceiver mTextsizeChangedReceiver;
	private BackgroundChangedReceiver mBackgroundChangedReceiver;
	private IntentFilter mStatusIntentFilter;
	private IntentFilter mBackgroundIntentFilter;
	private HeatButton mVplayerHeatButton;
	private HeatNumberView mVplayerHeatLabel;
	private RelativeLayout mHeat_Container;
	private LinearLayout mRelative_Mag_Linear;
	private LinearLayout mRelative_Mag_Linearlayout;
	private LinearLayout mSource_Uri_Container_Mag;
	private LinearLayout mVplayerCon_Linear_New;
	private RelativeLayout rlHeatContainer;
	private ViewGroup mVplayerRelativeContainer;
	private LinearLayout mVplayerLinearlayout;
	/**
	 * Set when the activity shows its own heat task animation; the next heat toast is then skipped
	 * and the flag cleared.
	 */
	private boolean taskTipShow = false;
	private Toast toast;
	/**
	 * 0 until the first non-100 heat toast; after that 1, which picks the second image of the
	 * toast layout for later heats.
	 */
	private int toastStyle;
	private int numCount;
	/**
	 * True until setUserVisibleHint(true) runs; while true, onResume loads the heat numbers
	 * itself.
	 */
	private boolean isComeOne = true;
	/**
	 * Overwritten by onLoadFinished and by TextsizeChangedReceiver before it is sent to the page.
	 */
	private int fontSize = 9;
	private TextView toastNum;
	private TextView toastNumD;
	private LinearLayout llCommentContainer;
	private VPlayerActivity vPlayerActivity;
	/**
	 * When empty, the heat sound is loaded from the bundled raw resource instead of a file path.
	 */
	private String musicPath = "";
	private int resId;
	private SoundPool sp;
	private int music;
	private boolean isADImage = false;
	/**
	 * True once an ad view sits in the heat container; while true no sound is played on heat
	 * ticks.
	 */
	private boolean isAdShow;
	/**
	 * Set when the ad view reports a popup; suppresses the heat toast and is cleared at the end of
	 * the release animation.
	 */
	private boolean isAdPopViewShow;
	private String mArticleId;
	private String mArticleType;
	private ImageDownloader imgDowner;
	private boolean mReadLine;
	private ArticleMoreMetaInterface mArticleMoreMeta;
	private Handler mVplayerHandler;
	private Zine mZine;
	private int mHot;
	private int mBaseHot;
	private int mTotalComents;
	/**
	 * Inflated once and reused by every heat toast, so image visibility from the previous toast
	 * carries over and each branch in handleMessage resets the three images.
	 */
	LayoutInflater toastInflater ;
	View toastView;
	/**
	 * Day and night background colors for Color.parseColor; the index saved in preferences picks
	 * the same slot in whichever array matches the theme, so both arrays must keep four entries in
	 * matching order.
	 */
	private String[] white = {"#f5f5f5","#fff1e0","#f2efd7","#eeebf4"};
	private String[] black = {"#2e2e2e","#392e2b","#3c3a33","#2e2f39"};
	private RelativeLayout scrollContentView;
	boolean hasAnimated;
	/**
	 * Kept in a field so onKeyDown can ask it whether a fullscreen custom view is showing.
	 */
	private UnbelievableChromeClient chromeClient = new UnbelievableChromeClient();
	@Override
	public int getContentState() {
		return mContentState;
	}

	/**
	 * Starts at STATE_WAIT; onPageFinished sets STATE_OK, an empty uri or a load error sets
	 * STATE_FAIL.
	 */
	private int mContentState = STATE_WAIT;
	/**
	 * CSS padding in px pushed into the page so its content starts below the top banner; computed
	 * in onCreateView.
	 */
	private int topWebViewContentTop = 0;
	private View mLayout;
	/**
	 * -1 means no page number was passed in the arguments.
	 */
	private int mPageNum = -1;
	private int mPosition = 0;
	private int mPageCount = 0;
	private int mType = 0;
	/**
	 * Ticks counted during the current press; raised by UPDATE_TOAST, zeroed by longClickStart and
	 * after the release animation.
	 */
	private int heatCount;

	/**
	 * Parameters go into the argument bundle so they survive fragment re-creation; onCreate reads
	 * them back with the same keys, so the meta object must be Serializable.
	 */
	public static VPlayerPageFragment newInstance(int pageNum , int pageCount,
			int type , boolean readline ,ArticleMoreMetaInterface vplayerMoreMeta,int position) {
		VPlayerPageFragment f = new VPlayerPageFragment();

		Bundle b = new Bundle();
		b.putSerializable("vplayerRelativeMeta", vplayerMoreMeta);
		b.putInt("pageNum", pageNum);
		b.putInt("pageCount", pageCount);
		b.putInt("pageType", type);
		b.putBoolean("readline", readline);
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			changer = (ChangerPage)activity;
		}catch(ClassCastException e) {
			changer = null;
		}

		try{
			mJsInterface = (JsInterface)activity;
		} catch(ClassCastException e) {
			mJsInterface = null;
		}

		try {
			vPlayerActivity = (VPlayerActivity)activity;
		}catch (Exception e){
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mJsInterface = null;
		changer = null;
		vPlayerActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			mPageNum = b.getInt("pageNum" ,-1);
			mPageCount = b.getInt("pageCount" ,0);
			mType = b.getInt("pageType");
			mPosition = b.getInt("position",0);
			mReadLine = b.getBoolean("readline");
			mArticleMoreMeta = (ArticleMoreMetaInterface)b.getSerializable("vplayerRelativeMeta");
		}
		imgDowner = new ImageDownloader(getActivity(), FileUtil.instance()
				.getImgDir());

		// Local broadcasts carrying these actions reach TextsizeChangedReceiver and
		// BackgroundChangedReceiver.
		mStatusIntentFilter = new IntentFilter("broadcast.action.textsize.changed");
		mBackgroundIntentFilter = new IntentFilter("broadcast.action.backgroud.changed");
		mTextsizeChangedReceiver = new TextsizeChangedReceiver();
		mBackgroundChangedReceiver = new BackgroundChangedReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTextsizeChangedReceiver, mStatusIntentFilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBackgroundChangedReceiver, mBackgroundIntentFilter);

		mTotalComents = 0;
		listNewModel = new CommentListNewModel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTextsizeChangedReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBackgroundChangedReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_vplayer_page_new, container , false);
		mVplayerHandler = new Handler(this);
		mWebView = (CustomWebView) mLayout.findViewById(R.id.page_webview);
		mProgressBarContainer = (ViewGroup) mLayout
				.findViewById(R.id.progress_container);
		scrollContentView = (RelativeLayout) mLayout.findViewById(R.id.vp_page_scrollview_content);
		mScrollview = (CustomScrollView) mLayout.findViewById(R.id.vplayer_scroll_view);
		mScrollview.setOnScrollChangedListener(this);
		initWebView();
		initBottomView();
		// A catalog page has no previous page and the last position has no next; if both hold,
		// only the up button is disabled.
		if (mType == PageMapping.TYPE_CATALOG){
			mLayout.findViewById(R.id.vplayer_up).setEnabled(false);
		} else if (mPosition == mPageCount - 1){
			mLayout.findViewById(R.id.vplayer_down).setEnabled(false);
		}
		// For readline pages, page 0 and inserted ad pages hide the whole footer; outside readline
		// the footer is hidden always. Page 1 and back covers get a web view that fills its parent
		// in both cases.
		if (mReadLine) {
			if (mPageNum == 0 || mType == PageMapping.TYPE_INSERT_PAGE_AD) {
				mPopularize_Container.setVisibility(View.GONE);
				mRelative_Mag_Linear.setVisibility(View.GONE);
				mRelative_Mag_Linearlayout.setVisibility(View.GONE);
				mSource_Uri_Container_Mag.setVisibility(View.GONE);
				mVplayerCon_Linear_New.setVisibility(View.GONE);
				mVplayerRelativeContainer.setVisibility(View.GONE);
				mHeat_Container.setVisibility(View.GONE);
				mLabel_Relative_Realtivealyout.setVisibility(View.GONE);
				mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			}
			if (mPageNum == 1 || mType == PageMapping.TYPE_BACKCOVER) {
				mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		} else {
			mPopularize_Container.setVisibility(View.GONE);
			mRelative_Mag_Linear.setVisibility(View.GONE);
			mRelative_Mag_Linearlayout.setVisibility(View.GONE);
			mSource_Uri_Container_Mag.setVisibility(View.GONE);
			mVplayerCon_Linear_New.setVisibility(View.GONE);
			mVplayerRelativeContainer.setVisibility(View.GONE);
			mHeat_Container.setVisibility(View.GONE);
			mLabel_Relative_Realtivealyout.setVisibility(View.GONE);
			mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
			if (mPageNum == 1 || mType == PageMapping.TYPE_BACKCOVER) {
				mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		topWebViewContentTop = getResources().getDimensionPixelSize(R.dimen.top_ad_baner_height);
		// Divides the banner height in pixels by density minus 0.5; for example 150 px at density
		// 3.0 gives 150 / 2.5 = 60. onPageFinished sends this value to the page's setPadding
		// script.
		topWebViewContentTop = (int) (topWebViewContentTop / (dm.density - 0.5));
		// Related items, touch forwarding to the activity and the heat sound are set up only when
		// meta was supplied; without it sp stays null.
		if (mArticleMoreMeta != null){
			showRelative(true);
			if(vPlayerActivity != null){
				mVplayerRelativeContainer.setOnTouchListener(vPlayerActivity);
				mLayout.setOnTouchListener(vPlayerActivity);
				mVplayerHeatButton.setOnTouchListener(vPlayerActivity);
			}
			if(VivaApplication.config.isNightMode()){
				resId = R.drawable.night_default_loading_internest;
			}else{
				resId = R.drawable.day_default_loading_internest;
			}
			 // Up to 10 simultaneous streams on the system stream; handleMessage plays the loaded
			 // sound id on each tick.
			 sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

			if(TextUtils.isEmpty(musicPath)){
				music = sp.load(getActivity(), R.raw.hott, 1);
			}else{
				music = sp.load(musicPath, 1);
			}

		}

		// Cleared so only readline pages past page 0 carry an article id; page N maps to article
		// N-1 of the activity.
		mArticleId = null;
		mArticleType = null;
		if (mReadLine && getActivity() != null && getActivity() instanceof VPlayerActivity && mPageNum>0) {
			mArticleId = ((VPlayerActivity)getActivity()).getArticleId(mPageNum - 1);
			mArticleType = ((VPlayerActivity)getActivity()).getArticleType();
			// Fetches the first comments in the background; the result reaches onSucceed or
			// onError on the UI thread.
			AppUtil.startTask(new HttpTask());
		}
		// Runs last so the heat container and button it uses are already bound.
		addSdkHeatView();
		return mLayout;
	}

	@Override
	public void onPause(){
		if(toast != null) {
			toast.cancel();
			toast = null;
		}
		if(sp != null){
			sp.stop(music);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isComeOne) {
			if (mArticleMoreMeta == null) {
				return;
			}
			int hot = mArticleMoreMeta.getHot();
			if (hot < 0) {
				hot = 0;
			}
			// The base heat count comes from the logged-in user's record and is passed to the
			// button together with the page's hot value.
			int baseHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
			mVplayerHeatButton.setHot(hot, baseHot);
			mVplayerHeatLabel.setTotalNumber(hot);
		}
		if (mReadLine) {
			if (getActivity() != null) {
				((VPlayerActivity) getActivity()).setCommentCount();
				((VPlayerActivity) getActivity()).setCommentListNewModel();
			}
			if (mCommentAdapter != null) {
				mCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
		if(vPlayerActivity != null && vPlayerActivity.isOldMagazine() && mPageNum == 0){
			settings.setUseWideViewPort(true);
			if(VivaApplication.config.getDensity() == 2.5 ||VivaApplication.config.getDensity() == 4 ||VivaApplication.config.getDensity() == 1.5){
				if(Build.MODEL.equals("vivo Xplay3S")){
					mWebView.setInitialScale(175);
				}else{
					mWebView.setInitialScale(100);
				}
			}else if(VivaApplication.config.getDensity() == 3 ){
				mWebView.setInitialScale(225);
			}else if(VivaApplication.config.getDensity() == 2 ){
				if(Build.MODEL.equals("LG-D855")){
					mWebView.setInitialScale(150);
				}else{
					mWebView.setInitialScale(100);
				}
			}
		}

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		// Color 0 is transparent, so the scroll content color set later shows behind the page.
		mWebView.setBackgroundColor(0);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		mWebView.setWebViewClient(new WebClient());
		mWebView.setWebChromeClient(chromeClient);

		// The bridge is exposed to page scripts as Android only when the activity implements
		// JsInterface.
		if (mJsInterface !=null) {
			mWebView.addJavascriptInterface(mJsInterface, "Android");
		}
	}

	/**
	 * Binds all footer views and wires the up, down, heat and background clicks to onClick; the
	 * heat button also gets this fragment's handler.
	 */
	private void initBottomView(){
		mVplayerHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
		mVplayerHeatButton = (HeatButton)mLayout.findViewById(R.id.button_heat);
		mVplayerLinearlayout = (LinearLayout) mLayout.findViewById(R.id.articlemore_background);
		mVplayerCon_Linear_New = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);
		mPopularize_Container = (LinearLayout) mLayout.findViewById(R.id.popularize_container);
		mRelative_Mag_Linear = (LinearLayout) mLayout.findViewById(R.id.relative_mag_linear);
		mRelative_Mag_Linearlayout = (LinearLayout) mLayout.findViewById(R.id.relative_mag_linearlayout);
		mSource_Uri_Container_Mag = (LinearLayout) mLayout.findViewById(R.id.source_uri_container_mag);
		mLabel_Relative_Realtivealyout = (RelativeLayout) mLayout.findViewById(R.id.label_relative_realtivealyout);
		mVplayerRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);
		mHeat_Container = (RelativeLayout) mLayout.findViewById(R.id.heat_container);
		toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
		toastNumD = (TextView)mLayout.findViewById(R.id.label_heat_degree_textview_da);
		rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);
		llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
		commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);
		mVplayerLinearlayout.setOnClickListener(this);
		mVplayerHeatButton.setOnClickListener(this);
		mLayout.findViewById(R.id.source_uri_container).setVisibility(View.GONE);
		mLayout.findViewById(R.id.vplayer_source_uri_container).setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.vplayer_up).setOnClickListener(this);
		mLayout.findViewById(R.id.vplayer_down).setOnClickListener(this);
		mVplayerHeatButton.setHandler(mVplayerHandler);
	}
	/**
	 * Posts through the handler so the script calls run on the thread that created it in
	 * onCreateView; must not be called before onCreateView, since mVplayerHandler is null until
	 * then. Stops all page videos and calls the page's viewToBack.
	 */
	public void pauseVideo(){
		mVplayerHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mWebView != null){
					try{
						mWebView.loadUrl("javascript:stopAllVideos();");
						mWebView.loadUrl("javascript:viewToBack();");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Same posting pattern as pauseVideo; tells the page script viewToFront.
	 */
	public void initVideo(){
		mVplayerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					try {
						mWebView.loadUrl("javascript:viewToFront();");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Only asks the page script videoIsPlaying; no result comes back through this method.
	 */
	public void isPause(){
		mVplayerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					try {
						mWebView.loadUrl("javascript:" + "videoIsPlaying();");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Consumes Back only while a fullscreen custom view is showing, closing it; otherwise returns
	 * false so the key is left to the caller.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && chromeClient.canBack()){
			chromeClient.goBack();
			handled = true;
		}
		return handled;
	}

	class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("isplayer")){
				pauseVideo();
			}else if( url.contains("onpause") || url.contains("null")){

			}else if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1 || url.indexOf(".flv") != -1) {
				Intent intent  =new Intent("android.intent.action.VIEW", Uri.parse(url));
				view.getContext().startActivity(intent);
			} else {
				 WebActivity.invoke(view.getContext(),url,null);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			if (isDetached() || mWebView == null) {
				return;
			}
			mContentState = STATE_OK;

			webview.loadUrl("javascript:function setPadding(y){document.body.style.paddingTop=y+'px'}");
			webview.loadUrl("javascript:setPadding(" + topWebViewContentTop + ");");
			webview.loadUrl("javascript:switchVideo();");

			boolean isNightTheme = VivaApplication.config.isNightMode();
			if(mWebView != null ){
				if (isNightTheme) {
					int location = SharedPreferencesUtil.getBlackBackgound(getActivity());
					mVplayerLinearlayout.setBackgroundColor(Color.parseColor(black[location]));
					scrollContentView.setBackgroundColor(Color.parseColor(black[location]));
				} else  {
					int location = SharedPreferencesUtil.getWhiteBackgound(getActivity());
					mVplayerLinearlayout.setBackgroundColor(Color.parseColor(white[location]));
					scrollContentView.setBackgroundColor(Color.parseColor(white[location]));
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mContentState = STATE_FAIL;
		}
	}

	/**
	 * Content states reported by getContentState; OK is 4 and FAIL is 3, WAIT is the starting
	 * value.
	 */
	public static final int STATE_WAIT = 1;
	public static final int STATE_OK = 4;
	public static final int STATE_FAIL = 3;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mLayout = null;
		if (mWebView != null) {
			mWebView.loadUrl("about:blank");
			mWebView.stopLoading();
			mWebView = null;
		}

		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		if (sp != null) {
			sp.stop(music);
		}
	}

	@Override
	public void onLoadFinished(final String uri) {
		if (mWebView == null || getActivity() == null) {
			return;
		}
		if (TextUtils.isEmpty(uri)) {
			mContentState = STATE_FAIL;
		} else {
			StringBuilder builder = new StringBuilder();
			// Local paths need the file scheme; http and https URLs are used as given.
			if (!URLUtil.isNetworkUrl(uri)) {
				builder.append("file://");
			}
			builder.append(uri);
			// Falls back to the application context when detached.
			fontSize = VivaApplication.config.getDefaultFontSize(getActivity() == null ? VivaApplication.getAppContext() : getActivity());
			builder.append("?setFontSize#"+fontSize);
			int themeMode;
			if(VivaApplication.config.isNightMode()){
				themeMode = 1;
			}else{
				themeMode = 0;
			}
			builder.append("&setViewMode#"+themeMode);
			if(themeMode == 1){
				int location = SharedPreferencesUtil.getBlackBackgound(getActivity());
				builder.append("&changeBackground"+ black[location]);
			}else {
				int location = SharedPreferencesUtil.getWhiteBackgound(getActivity());
				builder.append("&changeBackground"+ white[location]);
			}
			mWebView.loadUrl(builder.toString());
		}
	}

	/**
	 * Stores the size from the textsize extra, 0 if missing, and pushes it to the page's
	 * setFontSize script through the handler.
	 */
	private class TextsizeChangedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent){

			fontSize = intent.getIntExtra("textsize", 0);
			mVplayerHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.loadUrl("javascript:setFontSize('"+fontSize+"')");
					}
				}
			});

		}
	}

	/**
	 * Re-reads the theme and palette index, sends the color to the page's changeBackground script
	 * and tints the footer; the scroll content gets a theme resource color here, not the palette
	 * color.
	 */
	private class BackgroundChangedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isNightTheme = VivaApplication.config.isNightMode();
			if (mWebView != null) {
				if (isNightTheme) {
					final int location = SharedPreferencesUtil.getBlackBackgound(getActivity());
					mVplayerHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:changeBackground('" + black[location] + "')");
						}
					});
					mVplayerLinearlayout.setBackgroundColor(Color.parseColor(black[location]));
				} else {
					final int location = SharedPreferencesUtil.getWhiteBackgound(getActivity());
					mVplayerHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:changeBackground('" + white[location] + "')");
						}
					});
					mVplayerLinearlayout.setBackgroundColor(Color.parseColor(white[location]));
				}
				scrollContentView.setBackgroundColor(!isNightTheme ? getResources().getColor(R.color.day_014) : getResources().getColor(R.color.night_014));
			}
		}
	}

	/**
	 * Tracks one fullscreen custom view, as web video players request; myView being non-null means
	 * fullscreen is showing, which canBack reports to onKeyDown.
	 */
	private class UnbelievableChromeClient extends WebChromeClient {
		private View myView = null;
		private CustomViewCallback myCallback = null;

		public boolean canBack() {
			return myView != null;
		}

		public void goBack() {
			onHideCustomView();
		}

		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress >= 100){
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						mProgressBarContainer.setVisibility(View.GONE);
					}
				}.sendEmptyMessageDelayed(1, 1000);

			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			FrameLayout contentView = (FrameLayout)mLayout.getRootView().findViewById(android.R.id.content);
			ViewGroup parent = (ViewGroup)contentView.findViewById(R.id.vp_root);
			parent.setVisibility(View.GONE);
			view.setBackgroundColor(Color.BLACK);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if(params == null) {
				params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			        }else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			view.setLayoutParams(params);
			contentView.addView(view);
			myView = view;
			myCallback = callback;
			chromeClient = this;
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				FrameLayout contentView = (FrameLayout)mLayout.getRootView().findViewById(android.R.id.content);
				ViewGroup parent = (ViewGroup)contentView.findViewById(R.id.vp_root);
				contentView.removeView(myView);
				parent.setVisibility(View.VISIBLE);
				myView = null;
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vplayer_up:
			if(changer != null){
				changer.CPage(1);
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						if(mScrollview != null){
							mScrollview.scrollTo(10, 10);
						}
					}
					}, 200);

			}
			break;
		case R.id.vplayer_down:
			if(changer != null){
				changer.CPage(2);
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						if(mScrollview != null){
							mScrollview.scrollTo(10, 10);
						}
					}
					}, 200);

			}
			break;
		case R.id.news_relative_item_container:
			NewsMeta meta = (NewsMeta)v.getTag();
			forwardArticle(meta);
			break;
		}
		pingback(v.getId());
	}

	/**
	 * Logs a fixed event bean for the up and down buttons when attached; other ids log nothing.
	 */
	private void pingback(int id){
		switch(id){
		case R.id.vplayer_up:{
			PingBackBean pbb2 = new PingBackBean("011300010", "", "01129", "");
			if(getActivity() != null) {
				PingBackUtil.JsonToString(pbb2, getActivity());
			}
			break;
		}
		case R.id.vplayer_down:{
			PingBackBean pbb2 = new PingBackBean("011300011", "", "01129", "");
			if(getActivity() != null) {
				PingBackUtil.JsonToString(pbb2, getActivity());
			};
		}
		break;
	}

	}

	/**
	 * Returns the loaded page's title, or an empty string once the web view is gone.
	 */
	public String getShareTitle(){
		if (mWebView != null)
			return mWebView.getTitle();
		return "";
	}

	public String getShareContent(){
		return "";
	}

	@Override
	public void onBackGroundChange(boolean isNightTheme, final int location) {
		if (mWebView != null) {
			if (isNightTheme) {
				mVplayerHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:changeBackground('" + black[location] + "')");
					}
				});
				mVplayerLinearlayout.setBackgroundColor(Color.parseColor(black[location]));
				scrollContentView.setBackgroundColor(Color.parseColor(black[location]));
			} else {
				mVplayerHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:changeBackground('" + white[location] + "')");
					}
				});
				mVplayerLinearlayout.setBackgroundColor(Color.parseColor(white[location]));
				scrollContentView.setBackgroundColor(Color.parseColor(white[location]));
			}
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		onScrollChangedT(l, t, oldl, oldt);
	}

	@Override
	public void onTouchScrollChanged(int l, int t, int oldl, int oldt) {

	}

	/**
	 * Category 1 shows related news rows, 2 a gallery grid, any other category nothing; isNew
	 * picks the latest list over the hottest.
	 */
	private void showRelative(boolean isNew){
		if (mArticleMoreMeta == null){
			return;
		}
		switch(mArticleMoreMeta.getCategory()){
		case 1:{
			showRelativeNews(isNew);
		}
		break;
		case 2:{
			showRelativeGallery(isNew);
		}
		break;
		}
	}

	/**
	 * Rebuilds the container on each call. An empty list hides the label and its container and the
	 * loop adds nothing. Each row's tag holds its NewsMeta for onClick; rows without an image hide
	 * the image view.
	 */
	private void showRelativeNews(boolean isNew){
		mVplayerRelativeContainer.removeAllViews();
		List<NewsMeta> relative;
		if (isNew){
			relative = (List<NewsMeta>) mArticleMoreMeta.getRelativeLatest();
		}else{
			relative = (List<NewsMeta>) mArticleMoreMeta.getRelativeHotest();
		}
		if (relative.size() == 0){
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			mVplayerCon_Linear_New.setVisibility(View.GONE);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		for (NewsMeta item : relative)
		{
			View view = inflater.inflate(R.layout.article_relative_layout, mVplayerRelativeContainer, false);
			view.setTag(item);
			view.setOnClickListener(this);
			TextView title = (TextView)view.findViewById(R.id.relative_list_item_title);
			title.setText(item.getTitle());
			ImageView relativeImg = (ImageView) view.findViewById(R.id.relative_imageview);
			if(StringUtil.isEmpty(item.getImg())){
				relativeImg.setVisibility(View.GONE);
			}else{
				relativeImg.setVisibility(View.VISIBLE);
				imgDowner.download(item.getImg(), relativeImg);
			}
			mVplayerRelativeContainer.addView(view);
			if(vPlayerActivity !=null){
				view.setOnTouchListener(vPlayerActivity);
				title.setOnTouchListener(vPlayerActivity);
			}
		}
	}

	/**
	 * Same empty-list handling as the news rows; items go into a two-column grid driven by
	 * GridAdapter.
	 */
	private void showRelativeGallery(boolean isNew){
		mVplayerRelativeContainer.removeAllViews();
		List<GalleryMeta> relative ;
		if (isNew){
			relative = (List<GalleryMeta>) mArticleMoreMeta.getRelativeLatest();
		}else{
			relative = (List<GalleryMeta>) mArticleMoreMeta.getRelativeHotest();
		}
		if (relative.size() == 0){
			mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
			mVplayerCon_Linear_New.setVisibility(View.GONE);
		}
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView gridview = (GridView)inflater.inflate(R.layout.article_relative_pic_layout, mVplayerRelativeContainer, false);
		gridview.setOnItemClickListener(this);
		gridview.setAdapter(new GridAdapter(relative));
		mVplayerRelativeContainer.addView(gridview);
	}

	/**
	 * Cell width and height are computed once in the constructor from the display metrics and sent
	 * with each cover download.
	 */
	class GridAdapter extends BaseAdapter{

		List<GalleryMeta> relative;
		LayoutInflater inflater;
		private int w;
		private int h;


		public GridAdapter(List<GalleryMeta> list){
			relative = (list);
			inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 105 dp tall; at density 3 that is 315 px.
			h = (int)(getActivity().getResources().getDisplayMetrics().density * 105);
			// Screen width minus 25 dp margins on both sides and a 10 dp gap, halved; for example
			// width 1080 at density 3 gives (1080 - 150 - 30) / 2 = 450 px.
			w = (getActivity().getResources().getDisplayMetrics().widthPixels
					- (int)(getActivity().getResources().getDisplayMetrics().density * 25) * 2
					- (int)(getActivity().getResources().getDisplayMetrics().density * 10)) / 2;
		}

		@Override
		public int getCount() {
			return relative.size();
		}

		@Override
		public Object getItem(int position) {
			return relative.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.article_relative_pic_item, parent, false);
			ImageView img = (ImageView)view.findViewById(R.id.imageview);
			TextView title = (TextView)view.findViewById(R.id.title);
			title.setText(relative.get(position).getTitle());
			Bundle bundle = new Bundle();
			bundle.putInt("width",w);
			bundle.putInt("height",h);
			imgDowner.download(relative.get(position).getCover(), img, bundle);
			view.setOnClickListener(getOnGalleryClickListener(relative.get(position) ,position));
			return view;
		}

	}
	/**
	 * Opens the picture viewer with the gallery's id and type as strings.
	 */
	private View.OnClickListener getOnGalleryClickListener(final GalleryMeta item , int position){
		View.OnClickListener li = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureActivity.invoke(getActivity(), String.valueOf(item.getId()),
						String.valueOf(item.getType()), true , "");
			}
		};
		return li;
	}

	/**
	 * Articles without a URL are not opened.
	 */
	private void forwardArticle(NewsMeta meta)
	{
		String url = meta.getUrl();
		if(!TextUtils.isEmpty(url)){
			VPlayerActivity.invokeOnline(getActivity(), url, meta.getId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	boolean inScreen=true;
	int indexScreen=0;
	/**
	 * Plays the heat button and label animation once, the first time the label lies inside the
	 * screen height after scrolling starts. The first call forces inScreen to false so a label
	 * already on screen still animates; hasAnimated blocks any repeat.
	 */
	public void onScrollChangedT(int l, int t, int oldl, int oldt) {
		if (indexScreen == 0) {
			inScreen = false;
			indexScreen++;
		}

		if (mVplayerHeatLabel != null && !hasAnimated) {
			int loc[] = new int[2];
			mVplayerHeatLabel.getLocationInWindow(loc);
			int screenH = getResources().getDisplayMetrics().heightPixels;
			if ( loc[1] > 0 && loc[1] < screenH) {
				if (!inScreen) {
					mVplayerHeatButton.setAnimDuration(1500);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mVplayerHeatButton.startAnimation();
							mVplayerHeatLabel.perfromWholeAnim();
						}
					});
					inScreen = true;
					hasAnimated = true;
				}
			} else {
				inScreen = false;
			}
		}
	}

	private long lastShowTime;
	/**
	 * Returns true for calls within 8 s of the last accepted one; only accepted calls move
	 * lastShowTime, so calls at 0 s, 5 s and 9 s give false, true, false.
	 */
	private boolean isFastDoubleClick(){
		long newTime = System.currentTimeMillis();
		long timeD = newTime - lastShowTime;
		if ( 0 < timeD && timeD < 8000) {
			return true;
		}
		lastShowTime = newTime;
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg == null) {
			return false;
		}
		switch(msg.what){
		case UPDATE_TOAST:{
			toastNum.setVisibility(View.VISIBLE);
			if (!isAdShow) {
				sp.play(music, 1, 1, 0, 0, 1);
			}
			heatCount ++;
			if(heatCount < 10){
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				toastNum.setTextSize(heatCount + 20);
			}			
			toastNum.setText(new StringBuilder(String.valueOf(heatCount)).toString());
			toastNumD.setText(new StringBuilder(String.valueOf(heatCount)).toString());
		}
		break;
		case UPDATE_TOAST_LENGTH:{
			// A release without any ticks does nothing.
			if(heatCount == 0){
				return true;
			}
			// If the activity shows its own heat animation, the next toast is skipped; the ad-show
			// flag is set for that call only when an ad popup appeared and is cleared right after.
			taskTipShow = false;
			if (isAdPopViewShow) {
				CommonUtils.getCommonInstance().setIfAdShow(true);
			}
			if (getActivity() instanceof VPlayerActivity &&
					((VPlayerActivity)getActivity()).showVplAnimation(CommonUtils.CommonAction.common_heat)) {
				taskTipShow = true;
			}
			CommonUtils.getCommonInstance().setIfAdShow(false);
			if (isAdPopViewShow) {
				taskTipShow = false;
			}
			// Swaps the live counter for the second label, which plays the closing animation and
			// keeps its end state.
			toastNum.setVisibility(View.GONE);
			toastNumD.setVisibility(View.VISIBLE);
			if(getActivity() != null){
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long);
				toastNumD.setAnimation(anim);
				anim.setFillAfter(true);
				anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationEnd(Animation arg0) {
							toastNumD.setVisibility(View.GONE);
							heat(heatCount);
							if(toast != null) {
								toast.cancel();
								toast = null;
							}

							// 100 is the most a press can reach, because longClickStart stops its
							// timer after 100 ticks.
							if(heatCount == 100){

									if(toastInflater == null){
										toastInflater = getActivity().getLayoutInflater();
									}
									if(toastView == null){
										toastView = toastInflater.inflate(R.layout.toast_font, null);
									}
									ImageView textone = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
									ImageView texttwo = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
									ImageView textthree = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
									if(textone.getVisibility() == View.GONE ){
										textone.setVisibility(View.VISIBLE);
									}
									if(textone.getVisibility() == View.VISIBLE){
										texttwo.setVisibility(View.GONE);
										textthree.setVisibility(View.GONE);
									}
									if(!taskTipShow && !isAdPopViewShow) {
										toast = new Toast(getActivity());
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.setView(toastView);
										toast.show();
									} else {
										taskTipShow = false;
									}
								toastStyle = 1;
							}else if(toastStyle == 0){

									if(toastInflater == null){
										toastInflater = getActivity().getLayoutInflater();
									}
									if(toastView == null){
										toastView = toastInflater.inflate(R.layout.toast_font, null);
									}
									toastView.findViewById(R.id.toast_font_imageview_three).setVisibility(View.GONE);
									toastView.findViewById(R.id.toast_font_imageview_two).setVisibility(View.GONE);
									toastView.findViewById(R.id.toast_font_imageview).setVisibility(View.VISIBLE);
									if(!taskTipShow && !isAdPopViewShow) {
										toast = new Toast(getActivity());
										toast.setDuration(Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.setView(toastView);
										toast.show();
									} else {
										taskTipShow = false;
									}
								toastStyle =  1;
							}else if(toastStyle == 1){
								if(toastInflater == null){
									toastInflater = getActivity().getLayoutInflater();
								}
								if(toastView == null){
									toastView = toastInflater.inflate(R.layout.toast_font, null);
								}
								ImageView textone = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
								ImageView texttwo = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
								ImageView textthree = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
								if(texttwo.getVisibility() == View.GONE ){
									texttwo.setVisibility(View.VISIBLE);
								}
								if(texttwo.getVisibility() == View.VISIBLE){
									textone.setVisibility(View.GONE);
									textthree.setVisibility(View.GONE);
								}
								if(!taskTipShow && !isAdPopViewShow) {
									toast = new Toast(getActivity());
									toast.setDuration(Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.setView(toastView);
									toast.show();
								} else {
									taskTipShow = false;
								}
								}
							// Clears the popup flag and the counter so the next press starts
							// fresh.
							isAdPopViewShow = false;
							heatCount = 0;
						}

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

					});
				}
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Adds num to the meta's hot count locally, animates button and label, and sends num to the
	 * server through HeatTask via numCount; with hot 120 and 15 ticks the meta becomes 135.
	 */
	private void heat(int num){
		if(mArticleMoreMeta != null){
			numCount = num;
			int cur = mArticleMoreMeta.getHot() + num;
			mArticleMoreMeta.setHot(cur);
			mVplayerHeatButton.setAnimDuration(800);
			mVplayerHeatButton.heat();
			mVplayerHeatLabel.handleHeat(num);

			AppUtil.startTask(new HeatTask());
		}
	}

	/**
	 * Skips the request once detached or after the view is gone; sends the article id, type and
	 * tick count as a string.
	 */
	private class HeatTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... args) {
			if(isDetached() == true || mWebView == null){
				return null;
			}
			HttpHelper httpHelper = new HttpHelper();
			httpHelper.heat(mArticleMoreMeta.getId(), mArticleMoreMeta.getType(), String.valueOf(numCount));
			return null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			if (mArticleMoreMeta == null) {
				return;
			}
			mHot = mArticleMoreMeta.getHot();
			if (mHot < 0) {
				mHot = 0;
			}
			mBaseHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
			mVplayerHeatButton.setHot(mHot, mBaseHot);
			mVplayerHeatLabel.setTotalNumber(mHot);
			isComeOne = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/*
     * 获取评论数据类
     */
    class HttpTask extends AsyncTask<Void, Void, viva.reader.network.Result<CommentListNewModel>>{
        @Override  
        protected void onPreExecute() { 

        	 super.onPreExecute();
        }  
  
        @Override  
        protected viva.reader.network.Result<CommentListNewModel>  doInBackground(Void... params) {  
        	
        	if(mArticleId==null || isDetached()){
                return null;
            }   

        	HttpHelper httpHelper = new HttpHelper();
        	return httpHelper.getCommentList(mArticleId ,mArticleType,"0","5",3);
        }  
  
        @Override  
        protected void onPostExecute(viva.reader.network.Result<CommentListNewModel> result) {            
        	if(isDetached() == true){
        		return;
        	}

    		if (result != null  && result.getCode() == 0) {
    		onSucceed(result);
    		} else {
    		onError();
    		}
        }  
    } 
    
    /**
     * Hides the comment block first and shows it again only when items came back. Count and items
     * are copied into listNewModel, which getListNewModel exposes. An adapter is built only under
     * VPlayerActivity; tapping any group opens the comment screen and logs an event.
     */
    private void onSucceed(viva.reader.network.Result<CommentListNewModel> result){
    	boolean isVisibleStateGone = getActivity() != null;
		if(isVisibleStateGone){
			llCommentContainer.setVisibility(View.GONE);
		}
    	CommentListNewModel mCommentListModel = result.getData();
    	if(mCommentListModel != null && getActivity() != null && getActivity() instanceof VPlayerActivity) {
    		mTotalComents = mCommentListModel.getCommentCount();
    		listNewModel.setListNewModelItems(mCommentListModel.getListNewModelItems());
    		((VPlayerActivity)getActivity()).mHotFinish = true;
    		((VPlayerActivity)getActivity()).setCommentCount();
    		((VPlayerActivity)getActivity()).setCommentListNewModel();
    	}
    	if (mCommentListModel != null && mCommentListModel.getListNewModelItems().size() > 0 ){
    		isVisibleStateGone = getActivity() != null;
    		if(isVisibleStateGone){
    			llCommentContainer.setVisibility(View.VISIBLE);
    			
    		}
    		if(getActivity() != null && getActivity() instanceof VPlayerActivity){
    			mCommentAdapter = new CommentAdapter(getActivity() ,mCommentListModel.getListNewModelItems(),null);
        		mCommentAdapter.setArticleFlag(true);
        		commentListView.setAdapter(mCommentAdapter);
        		commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        			
        			@Override
        			public boolean onGroupClick(ExpandableListView parent, View v,
        					int groupPosition, long id) {
        				if(getActivity() != null && getActivity() instanceof VPlayerActivity){
        					((VPlayerActivity)getActivity()).intentToComment(false);
        					PingBackBean pbb2 = new PingBackBean("011300012", "", "01129", "");
        					PingBackUtil.JsonToString(pbb2, getActivity());
        				}
        				
        				return true;
        			}
        		});
    		}

    	}
    }
    
    private void onError(){
    }
    
    /**
     * 0 until onSucceed has stored the server's comment count.
     */
    public int getTotalComment() {
		return mTotalComents;
	}

    public CommentListNewModel getListNewModel(){
    	return listNewModel;
    }
    private TimerTask mAdTask;
    private Timer mAdTimer;
    /**
     * Asks the ad helper for a heat ad view with an empty slot id. Its long-click start and end
     * drive the heat timer; a plain click is a start followed by an end 50 ms later, usually one
     * or two ticks. Without a view the container stays hidden and isAdShow stays false, so ticks
     * play the sound.
     */
    private void addSdkHeatView() {
		isAdShow = false;
		isAdPopViewShow = false;
		if (getActivity() != null) {
			String slotId = "";
			AdView v = GetAd.instance().getHotView(getActivity(), slotId,new AdHotView.OnShowPopupListener() {
				@Override
				public void onPopupShow(View view) {
					if(view != null) {
						isAdPopViewShow = true;
					}
				}
			}, new AdHotView.OnHotAdViewListener() {
				@Override
				public void onLongClickStart() {
					longClickStart();
				}

				@Override
				public void onLongClickEnd() {
					longClickEnd();
				}

				@Override
				public void onClick() {
					longClickStart();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							longClickEnd();
						}
					}, 50);
				}
			});
			rlHeatContainer.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (v != null) {
				v.setShareListener(new OnShareListener() {
					@Override
					public void onJumpApp(Context context, AdData data) {
					}

					@Override
					public void onShare(AdData data) {
						GetAd.instance().adShare(getActivity(),data);
					}
				});
				rlHeatContainer.addView(v, params);
				rlHeatContainer.setVisibility(View.VISIBLE);
				mVplayerHeatButton.setBoolean(true);
				isAdShow = true;
			}
		}
	}
    /**
     * Ticks sent by the current timer; counted on the timer thread.
     */
    private int limit;
    /**
     * Cancels any running timer and zeroes both counters, then ticks every 50 ms starting at once;
     * each tick posts UPDATE_TOAST. After 100 ticks, about 5 s, the timer cancels itself, so
     * heatCount tops out at 100.
     */
    private void longClickStart(){
    	if(mAdTimer != null) {
    		mAdTimer.cancel();
    		mAdTimer = null;
    	}
    	limit = 0;
    	heatCount = 0;
    	mAdTimer = new Timer();
    	mAdTask = new TimerTask() {
			@Override
			public void run() {
				Message mess = new Message();
				mess.what = UPDATE_TOAST;
				if (mVplayerHandler != null) {
					mVplayerHandler.sendMessage(mess);
				}
				limit++;
				if (limit > 99) {
					mAdTimer.cancel();
					mAdTimer = null;
				}
			}
		};
		mAdTimer.schedule(mAdTask, 0, 50);
    }
    
    /**
     * Stops ticking and posts UPDATE_TOAST_LENGTH; ticks already queued on the handler are handled
     * before it, so heatCount is final when the release message runs.
     */
    private void longClickEnd(){
    	if(mAdTimer != null) {
			mAdTimer.cancel();
			mAdTimer = null;
		}
		
		Message mess = new Message();
		mess.what = UPDATE_TOAST_LENGTH;
		if(mVplayerHandler != null){
			mVplayerHandler.sendMessage(mess);
		}
    }
    
}
