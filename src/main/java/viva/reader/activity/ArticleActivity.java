/*
 * Article screen. onCreate reads the id, type, tag and source from the Intent, sets up the WebView
 * with a JavaScript bridge and the reading settings, then starts HttpTask. The task checks the
 * collection state and fetches the article in the background. On success onSucceed loads the
 * article into the WebView, shows the comment count and places ArticleMoreFragment below; on
 * failure a bundled error page loads. mPageState tracks loading, so settings are pushed into the
 * page only after it has finished. finish writes the new heat back to the opening list item and
 * may launch the home screen.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.jcwb.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleMoreFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.article.WebPageInterface;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.PushMessageModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CollectMenu;

/**
 * 文章详情：getnews.json 取文章，正文在 WebView 里（JS 接口 ArticleJsHandler），下面是 ArticleMoreFragment
 * （热度、热门评论、相关文章）。菜单：评论、收藏、分享、字体/背景设置。
 */
public class ArticleActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener,
		WebPageInterface {
	public static final String TAG = ArticleActivity.class.getSimpleName();
	public static final String KEY_ID = "article_id";
	public static final String KEY_TYPE = "article_type";
	public static final String KEY_TAGID = "article_tagid";
	public static final String KEY_FROM_PUSH = "content_open_from_push";

	/** 进入文章页的来源（0 列表，1 相关文章，3 焦点图），用于统计 */
	public static String SOURCE = "0";
	/** 推送来源（2 推送，-1 应用内，4 热门文章） */
	public static String PUSH_SOURCE = "-1";
	public static PushMessageModel pushMessage;

	// 保存topicitem，以更新热点数
	private static TopicItem mOrgItem;

	/**
	 * Background colours for day and night. Each array is indexed by the choice stored in
	 * SharedPreferencesUtil, so stored choices must stay within 0..3.
	 */
	private static final String[] white = new String[] { "#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4" };
	private static final String[] black = new String[] { "#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39" };

	private String mArticleId;
	private String mArticleType;
	private String mTagId;
	private int mTagType;
	private String mSource;
	private String mFileUrl;
	private boolean isFromPush;
	private boolean isFromOutside;// 应用没在运行时打开（推送、ODP）
	private TopicItem mChangeItem;
	private NewsModel mNewsModel;
	/**
	 * Moves from DEFAULT to LOADING in onSucceed and to FINISH in onPageFinished, or to ERROR on a
	 * failure. No code here moves it out of ERROR, so a finished error page is never treated as
	 * the article.
	 */
	private int mPageState = PAGE_STATE_DEFAULT;
	private boolean isCollected;
	/**
	 * Last nonzero comment count, passed on to CommentActivity. It stays 0 when the article has no
	 * comments.
	 */
	private int countn;

	private ScrollView mScrollView;
	private WebView mWebView;
	private ViewGroup mProgressContainer;
	private TextView mTitleView;
	private TextView mCommentCount;
	private CollectMenu mMenuCollect;
	LinearLayout mAniGold;// 金币动画
	LinearLayout mAniExp;// 经验值动画
	private GestureDetector mGestureDetector;
	private BroadcastReceiver mSettingReceiver;
	/**
	 * Kept so onDestroy can cancel it.
	 */
	private HttpTask mHttpTask;

	/**
	 * Not set in this class. intentToComment refuses to open comments until it is true.
	 */
	public boolean mHotFinish;
	/**
	 * Passed to CommentActivity with each comment request.
	 */
	public CommentListNewModel newModel = new CommentListNewModel();
	public ArticleMoreFragment mArticleMoreFragment;

	public static void invoke(Context context, String id, String type, int tagType, boolean artificial, String source,
			String tagId) {
		// Shorthand with no topic item and no fallback file URL.
		invoke(context, id, type, tagType, artificial, source, tagId, null, null);
	}

	public static void invoke(Context context, String id, String type, int tagType, boolean artificial, String source,
			String tagId, TopicItem topicItem, String fileUrl) {
		Intent i = new Intent(context, ArticleActivity.class);
		i.putExtra(KEY_ID, id);
		i.putExtra(KEY_TYPE, type);
		i.putExtra(KEY_TAGID, tagId);
		i.putExtra("tagtype", tagType);
		i.putExtra("artificial", artificial);
		i.putExtra("source", source);
		i.putExtra("file_url", fileUrl);
		if (topicItem != null) {
			i.putExtra("topic_item", topicItem);
			// Holds the caller's own item in a static, so finish can update that object. The item
			// also travels in the Intent as topic_item, is read back as mChangeItem and is used
			// only to compare ids.
			mOrgItem = topicItem;
		}
		context.startActivity(i);
	}

	/**
	 * 收藏或取消收藏：先记入本地待提交表（CollectDAO），改菜单状态和取消收藏记录，再提交服务器。
	 */
	public static boolean handleCollect(Context context, CollectMenu menu, boolean collect, String id, String type,
			FragmentManager fm, boolean isArticle, int from, String tagId) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		CollectDAO cdao = DAOFactory.getCollectDAO();
		// The local record is written first. If that fails, nothing else changes and the caller
		// gets false.
		if (!cdao.addCollect(id, type, context, collect, tagId == null ? "" : tagId)) {
			Toast.makeText(context, collect ? R.string.fail_collect : R.string.fail_cancel_collect, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (collect) {
			// Collecting clears any pending un-collect record for the id. Un-collecting adds one,
			// with the id as all three arguments.
			if (DAOFactory.getUnCollectDAO().selectUnCollect(id)) {
				DAOFactory.getUnCollectDAO().deleteUnCollect(id);
			}
		} else {
			DAOFactory.getUnCollectDAO().addUnCollect(id, id, id);
		}
		if (menu != null) {
			menu.setCollected(collect, isArticle);
		}
		VivaApplication.getUser(context).collect(collect, context);
		Toast.makeText(context, collect ? R.string.collectionsuccess : R.string.collectionfail, Toast.LENGTH_SHORT).show();
		// The server upload runs last and in the background, so the menu and toast reflect local
		// state whether or not the upload succeeds.
		commitCollectList(context);
		return true;
	}

	/**
	 * 页面内容是否已加载，未加载时提示稍候。状态 1 在各页面里都表示还在等待。
	 */
	public static boolean isContentLoaded(Context context, int state) {
		// Only the default state blocks. Loading, finished and error all count as loaded.
		if (state == PAGE_STATE_DEFAULT) {
			Toast.makeText(context, R.string.wait_loading_content, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 在后台把本地未提交的收藏/取消收藏发给服务器 */
	public static void commitCollectList(Context context) {
		// Uses the application context so the background job does not hold on to this activity.
		final Context appContext = context.getApplicationContext();
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				try {
					MyCollectionFragment.submitCollect(appContext);
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the value reflects the state before this activity's own
		// setup runs.
		isFromOutside = !VivaApplication.isRunning;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		Intent i = getIntent();
		mArticleId = i.getStringExtra(KEY_ID);
		mArticleType = i.getStringExtra(KEY_TYPE);
		mTagId = i.getStringExtra(KEY_TAGID);
		if (mTagId == null) {
			// Normalised to "" so the tag can be passed on without null checks.
			mTagId = "";
		}
		// -1 when the extra is missing. It is passed to ArticleMoreFragment as text.
		mTagType = i.getIntExtra("tagtype", -1);
		mSource = i.getStringExtra("source");
		mFileUrl = i.getStringExtra("file_url");
		isFromPush = i.getBooleanExtra(KEY_FROM_PUSH, false);
		mChangeItem = (TopicItem) i.getSerializableExtra("topic_item");

		mScrollView = (ScrollView) findViewById(R.id.article_scroll);
		mWebView = (WebView) findViewById(R.id.article_webview);
		mProgressContainer = (ViewGroup) findViewById(R.id.progress_container);
		mTitleView = (TextView) findViewById(R.id.title);
		mCommentCount = (TextView) findViewById(R.id.magazine_comment_count);
		// Stays hidden until setCommentCount receives a nonzero count.
		mCommentCount.setVisibility(View.GONE);
		mMenuCollect = (CollectMenu) findViewById(R.id.collect);
		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.article_setting).setOnClickListener(this);
		mMenuCollect.setOnClickListener(this);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		ArticleJsHandler jsHandler = new ArticleJsHandler(this);
		jsHandler.setmArticleId(mArticleId);
		jsHandler.setSource(mSource);
		// Page scripts reach jsHandler under the name Android.
		mWebView.addJavascriptInterface(jsHandler, "Android");
		mWebView.setWebViewClient(new ArticleWebViewClient());
		// Runs before any load, while the state is still DEFAULT, so only zoom and colours are set
		// and no script is sent.
		applyReadingSetting();

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 向右滑动返回
				if (e1 != null && e2.getX() - e1.getX() > maxXEdg && Math.abs(e2.getY() - e1.getY()) < maxXEdg) {
					// Closes on a rightward fling wider than maxXEdg whose vertical drift stays
					// under maxXEdg. e1 may be null when the down event was not seen.
					finish();
					return true;
				}
				return false;
			}
		});
		// 滚动到热度区时播放热度动画
		mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			private int oldX, oldY;

			@Override
			public void onScrollChanged() {
				int x = mScrollView.getScrollX(), y = mScrollView.getScrollY();
				if (mArticleMoreFragment != null) {
					// Passes the previous position too, because OnScrollChangedListener itself
					// reports none.
					mArticleMoreFragment.onScrollChanged(x, y, oldX, oldY);
				}
				oldX = x;
				oldY = y;
			}
		});

		// 设置面板改字号、背景时重新应用
		mSettingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				applyReadingSetting();
			}
		};
		IntentFilter filter = new IntentFilter(ArticleSettingFragment.ACTION_TEXTSIZE_CHANGED);
		filter.addAction(ArticleSettingFragment.ACTION_BACKGROUND_CHANGED);
		// Removed again in onDestroy. Each broadcast reapplies zoom and colours, and also pushes
		// them into the page once it has loaded.
		LocalBroadcastManager.getInstance(this).registerReceiver(mSettingReceiver, filter);

		mHttpTask = new HttpTask();
		AppUtil.startTask(mHttpTask);
		// Requested when the screen opens, whether or not the article later loads.
		new HttpHelper().reportRead(mArticleId, mArticleType);
	}

	/** 字号代码（1 小、9 中、2 大、7 较大、8 特大、3 超大）对应的 WebView 缩放百分比 */
	static int textZoom(int fontSize) {
		switch (fontSize) {
		case 1:
			return 85;
		case 9:
			return 100;
		case 7:
			return 130;
		case 8:
			return 145;
		case 3:
			return 160;
		default:
			// Any code not listed, including 2, gives 115.
			return 115;
		}
	}

	/** 按设置应用字号与日/夜间背景 */
	private void applyReadingSetting() {
		int fontSize = VivaApplication.config.getDefaultFontSize(this);
		mWebView.getSettings().setTextZoom(textZoom(fontSize));
		String color;
		if (VivaApplication.config.isNightMode()) {
			// Night mode picks from black and day mode from white, each with its own stored index.
			color = black[SharedPreferencesUtil.getBlackBackgound(this)];
		} else {
			color = white[SharedPreferencesUtil.getWhiteBackgound(this)];
		}
		mWebView.setBackgroundColor(Color.parseColor(color));
		mScrollView.setBackgroundColor(Color.parseColor(color));
		if (mPageState == PAGE_STATE_FINISH) {
			// Page functions exist only after load, and the window checks make a page without them
			// ignore the call. The page receives the raw size code, not the zoom percent.
			mWebView.loadUrl("javascript:if(window.setFontSize){setFontSize('" + fontSize + "')}");
			mWebView.loadUrl("javascript:if(window.changeBackground){changeBackground('" + color + "')}");
		}
	}

	private class ArticleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 正文里的链接在应用内网页打开
			WebActivity.invoke(ArticleActivity.this, url, null);
			// Returning true stops the WebView from navigating away itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The error page also fires onPageFinished. This guard keeps ERROR from turning into
			// FINISH, so settings are not pushed into the error page.
			if (mPageState != PAGE_STATE_ERROR) {
				mPageState = PAGE_STATE_FINISH;
				applyReadingSetting();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Set before the error page loads, so its onPageFinished sees the flag.
			mPageState = PAGE_STATE_ERROR;
			view.loadUrl("file:///android_asset/web_file.html");
		}
	}

	private void onSucceed(NewsModel model) {
		mNewsModel = model;
		NewsMeta meta = model.getNewsMeta();
		// Written in doInBackground, which completes before onPostExecute calls this method.
		if (isCollected) {
			mMenuCollect.setCollected(true, true);
		}
		mTitleView.setText(meta.getTitle() == null ? "" : meta.getTitle());
		String url = meta.getUrl();
		if (TextUtils.isEmpty(url)) {
			// Falls back to file_url from the Intent when the response has no url.
			url = mFileUrl;
		}
		mPageState = PAGE_STATE_LOADING;
		mWebView.loadUrl(url);
		setCommentCount(meta.getCommentCount());

		mArticleMoreFragment = ArticleMoreFragment.newInstance(model, false, TAG, meta.getTitle(), mSource, mTagId,
				String.valueOf(mTagType));
		// commitAllowingStateLoss avoids an exception when the result arrives after the activity
		// has saved its state.
		getSupportFragmentManager().beginTransaction().replace(R.id.article_more_container, mArticleMoreFragment)
				.commitAllowingStateLoss();
		// 阅读任务奖励动画
		if (!CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_read)) {
			showArticleAnimation(CommonUtils.CommonAction.common_read);
		}
	}

	private void onError() {
		mPageState = PAGE_STATE_ERROR;
		mWebView.loadUrl("file:///android_asset/web_file.html");
	}

	class HttpTask extends AsyncTask<Void, Void, Result<NewsModel>> {

		@Override
		protected Result<NewsModel> doInBackground(Void... params) {
			List<String> collectedIDList = CollectionUtil.checkIsCollection(ArticleActivity.this);
			// Counts as collected only when the id is in the collection list and has no pending
			// un-collect record. Otherwise isCollected stays false.
			if (collectedIDList != null && collectedIDList.contains(mArticleId)) {
				isCollected = !DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId);
			}
			return new HttpHelper().getNews(mArticleId, mArticleType, mTagId, isFromPush);
		}

		@Override
		protected void onPostExecute(Result<NewsModel> result) {
			mProgressContainer.setVisibility(View.GONE);
			// Success needs code 0 and data. A null result, any other code or missing data loads
			// the error page.
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				onSucceed(result.getData());
			} else {
				onError();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			PingBackUtil.JsonToString(new PingBackBean("011210001", "", "01121", ""), this);
			finish();
			break;
		case R.id.comment:
			PingBackUtil.JsonToString(new PingBackBean("011210003", "", "01121", "01128"), this);
			intentToComment(false);
			break;
		case R.id.share:
			PingBackUtil.JsonToString(new PingBackBean("011210005", "", "01121", "01122"), this);
			intentToShare();
			break;
		case R.id.article_setting:
			ArticleSettingFragment.showSettingPanel(true, getSupportFragmentManager(), this, TAG);
			break;
		case R.id.collect:
			if (mNewsModel != null) {
				// Toggles from the menu's current state. Ignored until the article has loaded.
				boolean collect = !mMenuCollect.isCollected();
				handleCollect(this, mMenuCollect, collect, mArticleId, mArticleType, getSupportFragmentManager(), true, 0,
						mTagId);
				// Reads the menu after handleCollect, which changes it only when the local write
				// succeeded.
				if (mMenuCollect.isCollected()) {
					showArticleAnimation(CommonUtils.CommonAction.common_collect);
				}
			}
			break;
		default:
			break;
		}
	}

	private void intentToShare() {
		if (mNewsModel == null) {
			return;
		}
		NewsMeta meta = mNewsModel.getNewsMeta();
		ShareModel shareModel = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
		shareModel.setId(mArticleId);
		shareModel.setType(mArticleType);
		shareModel.title = meta.getTitle();
		shareModel.content = VivaApplication.config.adShareDefaultContent;
		String link = TextUtils.isEmpty(meta.getShareUrl()) ? meta.getUrl() : meta.getShareUrl();
		// Prefers the share url over the page url. Builds other than JCWB append ".share", so
		// x/123 becomes x/123.share.
		shareModel.link = AppConfig.isJCWB() ? link : link + ".share";
		shareModel.imageUrl = meta.getImg();
		ShareMenuFragment.newInstance(shareModel, TAG, false, mTagId, mArticleId).show(getSupportFragmentManager());
	}

	public void intentToComment(boolean isCommit) {
		// Needs both the hot section finished and the article loaded.
		if (!mHotFinish || mNewsModel == null) {
			Toast.makeText(this, R.string.wait_loading_content, Toast.LENGTH_SHORT).show();
			return;
		}
		CommentActivity.invoke(this, mArticleId, mArticleType, countn, mNewsModel.getNewsMeta().getTitle(), "", "", mSource,
				isCommit, mTagId, newModel, this, false);
	}

	public String getArticleId() {
		return mArticleId;
	}

	public String getArticleType() {
		return mArticleType;
	}

	/** 超过 10000 显示 "10000+"，0 不显示 */
	public void setCommentCount(int count) {
		if (count != 0) {
			mCommentCount.setVisibility(View.VISIBLE);
			// Example: 12000 shows 10000+, while exactly 10000 shows 10000. A zero count leaves
			// the view and countn unchanged.
			mCommentCount.setText(count > 10000 ? "10000+" : String.valueOf(count));
			countn = count;
		}
	}

	public boolean showArticleAnimation(CommonUtils.CommonAction action) {
		return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returns false so the touched view still handles the event. The gesture detector only
		// watches.
		return false;
	}

	@Override
	public void finish() {
		// 把新的热度写回打开它的列表项
		if (mArticleMoreFragment != null && mChangeItem != null && mOrgItem != null) {
			// Only the item with a matching id receives the heat. mOrgItem is cleared either way
			// so a later screen cannot update it.
			if (mChangeItem.getId() == mOrgItem.getId()) {
				mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
			}
			mOrgItem = null;
		}
		if (isFromPush && isFromOutside) {
			// Flags are cleared first, so a second call to finish does not launch the home screen
			// again.
			isFromPush = false;
			isFromOutside = false;
			InterestPageFragmentActivity.invokeFromOdp(this);
		}
		super.finish();
		// Runs after super.finish and clears the saved comment input.
		CommentActivity.clearUserInput(this);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSettingReceiver);
		// cancel(false) lets a running doInBackground finish, but AsyncTask then skips
		// onPostExecute, so the destroyed WebView is not used.
		mHttpTask.cancel(false);
		mWebView.destroy();
		super.onDestroy();
	}
}
