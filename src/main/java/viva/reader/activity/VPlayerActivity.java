/*
 * Shows a downloaded or streamed digital magazine page by page in a ViewPager. It also carries the
 * reader's comment bar, the collect and share menus, the theme colours and analytics pingbacks.
 * The static invoke methods put the mode (online or local), the magazine and the start page into
 * an intent. onCreate reads them and starts VMagInitTask, which builds the Zine, ads, collected
 * ids and comment model off the UI thread. onSucceed then wires PageMapping, ZineAdapter and the
 * menus. From then on, onPageSelected is the hub that refreshes the page label, menu visibility,
 * collect state and comment count. Keyboard and comment-submit events funnel through the handler,
 * and finish reports the reading position and timings back to the caller.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.model.AdData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.magazine.ChangerPage;
import viva.reader.magazine.JsInterface;
import viva.reader.magazine.PageMapping;
import viva.reader.magazine.TaskThread;
import viva.reader.magazine.VmagHelper;
import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineAdapter;
import viva.reader.magazine.ZineException;
import viva.reader.magazine.newmag.NewZine;
import viva.reader.magazine.oldmag.FileVMagReader;
import viva.reader.magazine.oldmag.HttpVMagReader;
import viva.reader.magazine.oldmag.OldZine;
import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.meta.AdModel;
import viva.reader.meta.Login;
import viva.reader.meta.PushMessageModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.widget.KeyboardListenRelativeLayout;

public class VPlayerActivity extends BaseFragmentActivity implements
		View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener, JsInterface,
		ArticleSettingFragment.OnThemeChangedListener, ChangerPage, View.OnTouchListener
{

	/**
	 * Set from the "content_open_from_push" extra; together with fromAction it makes finish open
	 * the interest page once.
	 */
	private boolean isFromPush;
	/**
	 * Only set in onCreate when the application was not already running, so finish re-enters the
	 * app instead of leaving the user with no screen behind.
	 */
	private String fromAction;

	/**
	 * Prepares the magazine in the background: cache directory, ads, magazine detail, Zine init,
	 * collected pages and comment model. It reports success to onPostExecute, which builds the UI
	 * through onSucceed or shows errorMsg. It writes activity fields from the worker thread, so
	 * nothing may read them before onPostExecute runs.
	 */
	private class VMagInitTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Default message for the failure paths that do not set a more specific one, such as
		 * online mode with no network and no magazine item.
		 */
		private String errorMsg = "网络连接失败，请稍后再试";
		LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

		@Override
		protected void onPreExecute() {
			// The loading dialog stays up until onPostExecute dismisses it, whether the load
			// succeeded or failed.
			dia.show(getSupportFragmentManager(), "mag_loading");
		}

		@SuppressWarnings("static-access")
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the vmag id chosen in onCreate; the cache directory is named after it
			// under the shared vmag directory.
			String vmagid = params[0];
			mCacheRoot = new File(FileUtil.instance().getVmagDir(), vmagid);
			if (!mCacheRoot.exists()) {
				mCacheRoot.mkdirs();
			} else {
				// Online reading wipes and recreates an existing cache so pages from an earlier
				// session are not mixed in; local reading keeps it.
				if (mReadOnline) {// 在线阅读时清空缓存目录
					FileUtil.deleteFileTree(mCacheRoot);
					mCacheRoot.mkdirs();
				}

			}
			// 调用广告接口

			if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
				// Ads and magazine detail are only fetched online with a network; offline or local
				// reads rely on the MagazineItem from the intent.
				if (mReadOnline) {
					if (mMagezineItem != null) {
						List<AdData> mListData = GetAd.instance().getMagData(
								VPlayerActivity.this, vmagid);

						// mAdModel stays null when no ad data comes back, and PageMapping and
						// ZineAdapter receive that null.
						if (mListData != null && mListData.size() > 0) {
							mAdModel = new AdModel(mListData);
						}
					} else {
						// 杂志广告
						List<AdData> mListData = GetAd.instance().getMagData(
								VPlayerActivity.this, vmagid);

						if (mListData != null && mListData.size() > 0) {
							mAdModel = new AdModel(mListData);
						}
						Result<MagazineItem> result = new HttpHelper()
								.getMagDetail(vmagid, null);
						// A non-zero result code aborts the load and shows the server's message
						// instead of the default one.
						if (result.getCode() != 0) {
							this.errorMsg = result.getMsg();
							return false;
						}
						mMagezineItem = result.getData();
						// brandName is kept for intentToShare, which uses it as the share title on
						// cover and back-cover pages.
						brandName = mMagezineItem.getBrandname();
					}
				}
			}
			// Reached with no item when online with no network and no item in the intent; nothing
			// can be built without it.
			if (mMagezineItem == null) {
				return false;
			}
			// Vmag type 2 (MAG_TYPE_VX2) needs extra assets copied into the cache before initZine
			// builds a NewZine over it.
			if (mMagezineItem.getVmagtype() == 2) {
				VmagHelper.copyX2Assets(mCacheRoot);
			}
			// initZine must run after mCacheRoot is set above, since both Zine types are
			// constructed with it.
			initZine();
			try {
				mZine.onInit();
			} catch (ZineException e) {
				this.errorMsg = "杂志初始化出错";
				return false;
			}
			if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
				if (mReadOnline) {
					// 收藏状态
					List<String> collectedIdList = CollectionUtil.checkIsCollection(VPlayerActivity.this);
					if (collectedIdList == null) {
						collectedIdList = new ArrayList<String>();
					}
					// Collected pages are stored as "vmagId:pageNumber" with 1-based page numbers.
					// For example, page index 4 of magazine "88" is checked as "88:5". A page
					// counts as collected only if it is in the server list and not recorded in the
					// local un-collect table; its article id then goes into mCollectedIds.
					int pageCount = mZine.getPageCount();
					for (int i = 1; i <= pageCount; i++) {
						String id = vmagid + ":" + i;
						if (collectedIdList.contains(id)) {
							boolean isHave = DAOFactory.getUnCollectDAO().selectUnCollect(id);
							if (!isHave) {
								articleId = mZine.getArticleId(i - 1);
								// Several pages can belong to one article, so the contains check
								// keeps each article id only once.
								if (!mCollectedIds.contains(articleId)) {
									mCollectedIds.add(articleId);
								}
							}
						}
					}
					// 获取杂志评论
					Result<NewsModel> model = new HttpHelper().getMagazineModel(mMagezineItem
							.getId());
					// The comment model is optional; on any error mNewsModel stays null and is
					// passed to ZineAdapter as such.
					if (model != null && model.getData() != null
							&& model.getCode() == 0) {

						mNewsModel = model.getData();

					}

				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean succeed) {
			if (dia != null) {

				// Dismissal allows state loss because the task can finish after the activity has
				// saved its state.
				dia.dismissAllowingStateLoss1();
			}
			if (succeed) {
				// onSucceed touches views, so it must run here on the UI thread and never from
				// doInBackground.
				onSucceed();
				// 开始上报阅读数
				if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
					if (mReadOnline) {
						// The read is reported only after a successful online load, once per
						// opening of the activity.
						String type = String.valueOf(mMagezineItem.getType());
						String id = mMagezineItem.getId();
						new HttpHelper().reportRead(id, type);
					}
				}

			} else {
				Toast.makeText(VPlayerActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reapplies the chosen background style when the backgrounds-changed local broadcast arrives.
	 * It rereads night mode and the stored style index, then recolours the comment bar only in
	 * online mode, because setCommentBar only runs there.
	 */
	private class BackgroundChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isNight = VivaApplication.config.isNightMode();
			if (isNight) {
				// location indexes the four-entry colour and drawable arrays at the end of the
				// class, so the stored value must stay in 0..3.
				location = SharedPreferencesUtil
						.getBlackBackgound(VPlayerActivity.this);
			} else {
				location = SharedPreferencesUtil
						.getWhiteBackgound(VPlayerActivity.this);
			}

			if (mReadOnline) {
				if (isNight) {
					mCommentRelative.setBackgroundResource(black[location]);
					mEditTextGone.setBackgroundResource(black[location]);
					mEditText.setBackgroundResource(black[location]);
					mTopBar.setBackgroundColor(Color
							.parseColor(black_layout[location]));
					comment_bar_container.setBackgroundColor(Color
							.parseColor(black_layout[location]));

				} else {
					mCommentRelative.setBackgroundResource(white[location]);
					mEditTextGone.setBackgroundResource(white[location]);
					mEditText.setBackgroundResource(white[location]);
					mTopBar.setBackgroundColor(Color
							.parseColor(white_layout[location]));
					comment_bar_container.setBackgroundColor(Color
							.parseColor(white_layout[location]));
				}
			} else {
				if (isNight) {
					mTopBar.setBackgroundColor(Color
							.parseColor(black_layout[location]));
				} else {
					mTopBar.setBackgroundColor(Color
							.parseColor(white_layout[location]));
				}
			}

		}

	}

	public static final String TAG = VPlayerActivity.class.getSimpleName();

	/** VPlayActivity打开时的来源，在finish的时候清零 */
	public static PushMessageModel pushMessage = null;
	/**
	 * Records how the reader was opened: genIntent sets "2", invokeOnline sets "0" (overwriting
	 * the "2" from genIntent), and invokeLocal sets "1". finish reports it and resets it to "-1".
	 */
	public static String SOURCE = "-1";
	/**
	 * When set to anything other than "-1", finish reports this value instead of SOURCE.
	 */
	public static String PUSH_SOURCE = "-1";// 推送的来源（若是由推送进入vmag，则覆盖SOURCE）

	public static final String KEY_ONLINE = "online";
	public static final String KEY_VMAG_ID = "vmag_id";
	public static final String KEY_TAGID = "tagid";
	public static final String KEY_MAGAZINE_ITEM = "magazine_item";
	public static final String KEY_MAGAZINE_PATH = "magazine_path";
	public static final String KEY_PAGE_NUM = "page_num";

	public static final String FromWhere = "from_where";

	public static final int MAG_TYPE_UNKOWN = 0;
	public static final int MAG_TYPE_VMAG = 1;
	public static final int MAG_TYPE_VX2 = 2;

	/**
	 * What codes for the comment handler: SUCCESS, BIGGER and RESULT_CODE_BANNED come from the
	 * submit thread, SMALLER and HIDEBOARD from the keyboard listener.
	 */
	private static final int SUCCESS = 0;
	private static final int SMALLER = 2;
	private static final int BIGGER = 1;
	
	private static final int HIDEBOARD = 3;
	
    //被禁言
    private static final int RESULT_CODE_BANNED = -1605;



	/**
	 * Builds an online-reading intent from a "vmagId" or "vmagId:page" string. For example,
	 * "123:5" gives vmag id "123" and page 5, and "123:x" or "123" gives page 0. It returns null
	 * after showing a toast when the url is empty, so callers must check for null.
	 */
	public static Intent genIntent(Context context, String url, String tagId) {
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, "url error", Toast.LENGTH_SHORT).show();
			return null;
		}

		String[] array = url.split(":");
		String vmagId = array[0];
		int pageNum = 0;
		if (array.length > 1) {
			try {
				pageNum = Integer.parseInt(array[1]);
			} catch (Exception e) {
			}
		}
		Intent i = new Intent(context, VPlayerActivity.class);
		i.putExtra(KEY_ONLINE, true);
		i.putExtra(KEY_VMAG_ID, vmagId);
		i.putExtra(KEY_PAGE_NUM, pageNum);
		i.putExtra(KEY_TAGID, tagId);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SOURCE = "2";
		return i;
	}

	/**
	 * Starts the reader for a result with request code 3; finish answers with result code 101 when
	 * the magazine loaded.
	 */
	public static void invokeOnline(Activity context, String url, String tagId) {
		Intent i = genIntent(context, url, tagId);
		// The FromWhere flag switches finish and onClick to the self-media pingback events.
		if (i != null && context instanceof SelfMediaActivity) {
			i.putExtra(FromWhere, true);
		}

		if (i != null) {
			context.startActivityForResult(i, 3);
		}
		SOURCE = "0";
	}


	/**
	 * Passes the MagazineItem itself, so VMagInitTask skips the detail request and only fetches
	 * ads.
	 */
	public static void invokeOnline(Activity context,
			MagazineItem magezineItem) {
		Intent intent = new Intent(context, VPlayerActivity.class);
		if (context instanceof SelfMediaActivity) {
			intent.putExtra(FromWhere, true);
		}

		intent.putExtra(KEY_ONLINE, true);
		intent.putExtra(KEY_MAGAZINE_ITEM, magezineItem);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivityForResult(intent, 3);

		SOURCE = "0";
	}

	/**
	 * The local path is required: initZine opens a FileVMagReader on it, and onCreate reads the id
	 * from the item, which must not be null in this mode.
	 */
	public static void invokeLocal(Activity context, MagazineItem magezineItem,
			String vmagPath, int pageNum) {
		SOURCE = "1";
		Intent intent = new Intent(context, VPlayerActivity.class);
		if (context instanceof SelfMediaActivity) {
			intent.putExtra(FromWhere, true);

		}
		intent.putExtra(KEY_ONLINE, false);
		intent.putExtra(KEY_MAGAZINE_ITEM, magezineItem);
		intent.putExtra(KEY_MAGAZINE_PATH, vmagPath);
		intent.putExtra(KEY_PAGE_NUM, pageNum);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivityForResult(intent, 3);
	}

	/**
	 * Created in onSucceed, so it is null until the async load succeeds; lifecycle callbacks check
	 * for that.
	 */
	public ZineAdapter mAdapter;
	private Zine mZine;

	private File mCacheRoot;

	/**
	 * Chooses between HttpVMagReader and FileVMagReader and decides whether the comment bar, ads,
	 * collect state and comment counts exist at all.
	 */
	private boolean mReadOnline; // 读取方式，在线/本地

	private String mVMagLocalPath; // 离线使用，vmag存放的地址

	// 起始页页码
	private int mStartPageNum;

	private ViewGroup mTitleBarContainer;
	private ViewGroup mBottomBarContainer;
	private TextView mMenuBack;
	private TextView mMenuSetting;
	private TextView mMenuCatalog;
	private CollectMenu mMenuCollect;
	private TextView mMenuShare;
	private TextView mMenuDownload;
	private TextView mMenuMore;

	private CustomViewPager mViewPager;
	/**
	 * Translates between ViewPager positions and magazine page indexes, including catalog and
	 * inserted ad pages; most page-number arithmetic in this class goes through it.
	 */
	private PageMapping mPageMapping;
	private NewsModel mNewsModel;
	private TextView mTvPageNum;
	private TextView mTvPageCount;
	LinearLayout mAniGold;
	LinearLayout mAniExp;
	private TextView mGoldNum;
	private TextView mExpNum;
	private LinearLayout mNumPage;
	private View mViewTop;
	private View mViewBottom;

	LinearLayout mTopBar;

	private RelativeLayout mCommentRelative;
	private EditText mEditText, mEditTextGone;
	private TextView mCommitComment;

	private PopupWindow window;

	private KeyboardListenRelativeLayout comment_bar_container;

	/**
	 * 处理评论提交结果和软键盘的弹出、收起
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mReadOnline) {
				switch (msg.what) {
				// After a successful post, the keyboard is hidden and the input cleared before
				// intentToComment(true) opens the comment screen, and the comment bar is
				// re-enabled after onClick disabled it.
				case SUCCESS:

					HideInputManager();
					onCommitFinish();
					intentToComment(true);
					if (!mCommentRelative.isEnabled()) {
						mCommentRelative.setEnabled(true);
					}

					break;
				case BIGGER:
					Toast.makeText(VPlayerActivity.this, R.string.commentfail,
							Toast.LENGTH_SHORT).show();

					if (!mCommentRelative.isEnabled()) {
						mCommentRelative.setEnabled(true);
					}

					break;
				// Keyboard shown: swaps the placeholder field for the real editor and restores the
				// send-button look from mHaveText. mIsHideKeyBorad is true while the keyboard is
				// up.
				case SMALLER:
					mIsHideKeyBorad = true;
					if (!mEditText.isShown()) {
						if (mHaveText) {

							if (isNight) {
								mCommitComment.setTextColor(Color.BLACK);

							} else {
								mCommitComment.setTextColor(Color.WHITE);

							}

							mCommentRelative
									.setBackgroundResource(R.drawable.commit_comment_day);

						} else {

							if (isNight) {
								mCommitComment.setTextColor(Color
										.parseColor("#555555"));

							} else {
								mCommitComment.setTextColor(Color
										.parseColor("#c8c8c8"));

							}
						}
						mCommitComment.setText(R.string.menu_send);
						findViewById(R.id.vplayer_imageview)
								.setVisibility(View.GONE);
						mEditTextGone.setVisibility(View.GONE);
						mEditText.setVisibility(View.VISIBLE);
						mEditText.requestFocus();
					}

					break;
				// Keyboard hidden: shows the placeholder again. The button label shows the last
				// known count in countS, or the default text when countS is empty.
				case HIDEBOARD:
					mIsHideKeyBorad = false;
					if (mEditText.isShown()) {

						if (!TextUtils.isEmpty(countS)) {
							mCommitComment.setText(countS);
							if (isNight) {

								mCommentRelative
										.setBackgroundResource(black[location]);
								mCommitComment.setTextColor(Color
										.parseColor("#797979"));
							} else {

								mCommentRelative
										.setBackgroundResource(white[location]);
								mCommitComment.setTextColor(Color
										.parseColor("#2D2D2D"));
							}

						} else {
							mCommitComment.setText(R.string.comment_default_text);
							if (isNight) {

								mCommentRelative
										.setBackgroundResource(black[location]);
								mCommitComment.setTextColor(Color
										.parseColor("#555555"));
							} else {

								mCommentRelative
										.setBackgroundResource(white[location]);
								mCommitComment.setTextColor(Color
										.parseColor("#c8c8c8"));
							}
						}
						findViewById(R.id.vplayer_imageview).setVisibility(
								View.VISIBLE);
						mEditTextGone.setVisibility(View.VISIBLE);
						mEditTextGone.setText("");
						mEditText.setVisibility(View.GONE);

						if (!mCommentRelative.isEnabled()) {
							mCommentRelative.setEnabled(true);
						}
					}

					break;

                // A banned user gets a toast and the input is cleared, but the comment screen is
                // not opened.
                case RESULT_CODE_BANNED :
                    HideInputManager();
                    onCommitFinish();
                    Toast.makeText(VPlayerActivity.this, R.string.commentbanned,
                            Toast.LENGTH_SHORT).show();

                    break;

				}
			}
		}
	};

	private MagazineItem mMagezineItem;
	private AdModel mAdModel;

	int prePosition = -1;

	int currentPage = 0;
	int countPage = 0;
	private boolean mIsHideKeyBorad = false;
	private boolean mHaveText = false;
	private boolean isFromSelfMedia = false;

	/**
	 * Handed to CommentActivity by intentToComment; setCommentListNewModel replaces it with the
	 * adapter's model.
	 */
	public CommentListNewModel newModel = new CommentListNewModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must be checked before super.onCreate and the rest of setup, while isRunning still shows
		// whether the app was started cold for this screen.
		if(!VivaApplication.isRunning){
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vplayer);
		Intent intent = getIntent();

		// Online is the default, so an intent without the flag reads online and needs either a
		// MagazineItem or a KEY_VMAG_ID extra.
		mReadOnline = intent.getBooleanExtra(KEY_ONLINE, true);
		isFromSelfMedia = intent.getBooleanExtra(FromWhere, false);
		isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		String vmagid;

		if (mReadOnline) {
			mMagezineItem = (MagazineItem) intent
					.getSerializableExtra(KEY_MAGAZINE_ITEM);

			if (mMagezineItem == null) {
				vmagid = intent.getStringExtra(KEY_VMAG_ID);
			} else {
				vmagid = mMagezineItem.getId();
			}
			mtagid = intent.getStringExtra(KEY_TAGID);
		} else {
			mVMagLocalPath = intent.getStringExtra(KEY_MAGAZINE_PATH);
			mMagezineItem = (MagazineItem) intent
					.getSerializableExtra(KEY_MAGAZINE_ITEM);
			vmagid = mMagezineItem.getId();
		}
		mStartPageNum = intent.getIntExtra(KEY_PAGE_NUM, 0);
		// Picks one of two page codes depending on whether the reader opens at page 0; the same
		// test appears in onClick, onPageSelected and finish.
		pageID = mStartPageNum == 0 ? "01132" : "01129";

		// Views are not bound yet; all view setup happens later in onSucceed when the task
		// succeeds.
		AppUtil.startTask(new VMagInitTask(), vmagid);

		IntentFilter filter = new IntentFilter("share_ani_action");
		IntentFilter mBackgroundIntentFilter = new IntentFilter(
				"broadcast.action.backgroud.changed");
		mAniReceiver = new VPlayAnimationReceiver();
		mBackgroundChangedReceiver = new BackgroundChangedReceiver();
		// The background receiver uses LocalBroadcastManager and the share receiver the global
		// registry; onDestroy must unregister each through the same manager.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBackgroundChangedReceiver, mBackgroundIntentFilter);
		registerReceiver(mAniReceiver, filter);
	}

	/**
	 * Builds the Zine over an HTTP or file reader, chosen by mode. Density is truncated to an int,
	 * so a 1.5 density becomes 1. Vmag type 2 selects NewZine; every other type falls back to
	 * OldZine.
	 */
	private void initZine() {
		VMagReader reader;
		if (mReadOnline) {
			reader = new HttpVMagReader(mMagezineItem.getUrl());
		} else {
			reader = new FileVMagReader(new File(mVMagLocalPath));
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Zine.DisplayInfo displayInfo = new Zine.DisplayInfo();
		displayInfo.widthPixels = metrics.widthPixels;
		displayInfo.density = (int) metrics.density;
		if (mMagezineItem.getVmagtype() == 2) {
			mZine = new NewZine(reader, mCacheRoot, displayInfo);
		} else {
			mZine = new OldZine(reader, mCacheRoot, displayInfo);
		}
	}

	/**
	 * 访问成功，设置数据
	 */
	@SuppressWarnings("deprecation")
	private void onSucceed() {
		// 页码设置

		mPageMapping = new PageMapping(mZine, mAdModel);
		// countPage is the total shown after the slash in the page label.
		countPage = mPageMapping.getMagPageCount();
		TaskThread taskThread = new TaskThread(mPageMapping, mZine);

		mNumPage = (LinearLayout) this
				.findViewById(R.id.article_pagenum);
		mNumPage.setVisibility(View.VISIBLE);
		// An alpha of 178 out of 255 makes the page-number background about 70% opaque.
		mNumPage.getBackground().setAlpha(178);
		mTvPageNum = (TextView) mNumPage
				.findViewById(R.id.txt_pagenum);
		mTvPageCount = (TextView) mNumPage
				.findViewById(R.id.txt_pagecount);
		mViewTop = this.findViewById(R.id.vplayer_top_view);
		mViewBottom = this
				.findViewById(R.id.vplayer_bottom_view);

		isNight = VivaApplication.config.isNightMode();
		if (isNight) {

			mViewTop.setBackgroundColor(Color.parseColor("#505050"));
			mTvPageNum.setTextColor(Color.parseColor("#828282"));
			mTvPageCount.setTextColor(Color.parseColor("#828282"));

			if (mReadOnline) {
				mViewBottom.setBackgroundColor(Color.parseColor("#505050"));
			} else {
				// Local reading has no comment bar, so the divider below the pages is hidden
				// instead of coloured.
				mViewBottom.setVisibility(View.GONE);
			}
			location = SharedPreferencesUtil.getBlackBackgound(this);
		} else {

			mViewTop.setBackgroundColor(Color.parseColor("#a8a8a8"));
			mTvPageNum.setTextColor(Color.parseColor("#ffffff"));
			mTvPageCount.setTextColor(Color.parseColor("#ffffff"));
			if (mReadOnline) {
				mViewBottom.setBackgroundColor(Color.parseColor("#a8a8a8"));
			} else {
				mViewBottom.setVisibility(View.GONE);
			}
			location = SharedPreferencesUtil.getWhiteBackgound(this);
		}

		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);
		mBottomBarContainer = (ViewGroup) findViewById(R.id.bottom_bar_container);

		// Online mode gets the full menu and the comment bar; local mode gets the reduced
		// old-style bottom bar.
		if (mReadOnline) {
			setBottomMenu();
			setCommentBar();
		} else {
			setOldBottom();
		}

		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);

		mAdapter = new ZineAdapter(getSupportFragmentManager(), this,
				taskThread, mViewPager, mZine, mAdModel, mMagezineItem,
				articleId, mReadOnline, mNewsModel);

		mViewPager.setAdapter(mAdapter);

		// The intent's page number is mapped to a pager position, so inserted ad and catalog pages
		// shift it. setCurrentItem then fires onPageSelected, which fills in the page label and
		// menu state.
		int position = mPageMapping.mapPositionByPageNum(mStartPageNum);
		mViewPager.setCurrentItem(position);

		if (mReadOnline) {
			showMagAnimation(CommonUtils.CommonAction.common_read);
		}
	}

	/**
	 * Rounds to the nearest pixel; for example, 10dp at density 1.5 gives 15 + 0.5 = 15.5, which
	 * becomes 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设置顶部Menu
	 */
	private void setTopMenu() {
		mTitleBarContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.article_top_menu, mTitleBarContainer, true);

		mMenuBack = (TextView) findViewById(R.id.back);
		mMenuSetting = (TextView) findViewById(R.id.setting);
		mMenuCatalog = (TextView) findViewById(R.id.catalog);

		mMenuBack.setOnClickListener(this);
		mMenuSetting.setOnClickListener(this);
		mMenuCatalog.setOnClickListener(this);
	}

	/**
	 * 设置底部Menu
	 */
	private void setBottomMenu() {
		boolean hasCollected = false;
		if (mMenuCollect != null) {
			hasCollected = mMenuCollect.isCollected();
		}

		mBottomBarContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.article_bottom_menu_new_change,
				mBottomBarContainer, true);


		View menu = inflater.inflate(R.layout.fragment_more_setting, null);
		window = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow的背景
		window.setFocusable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());

		mTopBar = (LinearLayout) findViewById(R.id.article_bottom_linearlayout);

		if (isNight) {
			mTopBar.setBackgroundColor(Color.parseColor(black_layout[location]));
		} else {
			mTopBar.setBackgroundColor(Color.parseColor(white_layout[location]));

		}

		mMenuCollect = (CollectMenu) menu.findViewById(R.id.collect);
		mMenuCollect.setCollected(hasCollected, false);
		mMenuShare = (TextView) findViewById(R.id.share);
		mMenuDownload = (TextView) findViewById(R.id.download);
		mMenuMore = (TextView) findViewById(R.id.more);

		mMenuMore.setOnClickListener(this);

		mMenuSetting = (TextView) menu.findViewById(R.id.setting);
		mMenuCatalog = (TextView) findViewById(R.id.catalog);
		mMenuBack = (TextView) findViewById(R.id.back);

		// Download is disabled and marked selected when the magazine is already read from a local
		// file.
		if (!mReadOnline) {
			mMenuDownload.setEnabled(false);
			mMenuDownload.setSelected(true);
		}

		mMenuCollect.setOnClickListener(this);

		mMenuShare.setOnClickListener(this);
		mMenuDownload.setOnClickListener(this);
		mMenuSetting.setOnClickListener(this);
		mMenuCatalog.setOnClickListener(this);
		mMenuBack.setOnClickListener(this);

	}

	/**
	 * Builds the local-mode bottom bar from the old-zine layout, with only setting, catalog and
	 * back. Those back and catalog views use the old_ ids, which onClick handles separately.
	 */
	private void setOldBottom() {
		if (mMenuCollect != null) {
			mMenuCollect.isCollected();
		}

		mBottomBarContainer.removeAllViews();
		if (isNight) {
			mBottomBarContainer.setBackgroundColor(Color
					.parseColor(black_layout[location]));
		} else {
			mBottomBarContainer.setBackgroundColor(Color
					.parseColor(white_layout[location]));

		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.article_bottom_menu_new_change_oldzine,
				mBottomBarContainer, true);

		mTopBar = (LinearLayout) findViewById(R.id.old_article_bottom_linearlayout);

		if (isNight) {
			mTopBar.setBackgroundColor(Color.parseColor(black_layout[location]));
		} else {
			mTopBar.setBackgroundColor(Color.parseColor(white_layout[location]));

		}

		mMenuSetting = (TextView) findViewById(R.id.setting);
		mMenuCatalog = (TextView) findViewById(R.id.old_catalog);
		mMenuBack = (TextView) findViewById(R.id.old_back);

		mMenuSetting.setOnClickListener(this);
		mMenuCatalog.setOnClickListener(this);
		mMenuBack.setOnClickListener(this);
	}

	/**
	 * Binds the online comment bar. Keyboard show and hide events are turned into SMALLER and
	 * HIDEBOARD messages, so all UI changes for them happen in the handler. mEditTextGone is the
	 * placeholder shown while the keyboard is down; mEditText is the real input.
	 */
	private void setCommentBar() {

		comment_bar_container = (KeyboardListenRelativeLayout) findViewById(R.id.comment_bar_container);
		mCommentRelative = (RelativeLayout) findViewById(R.id.comment_vplayer_relativeLayout);

		comment_bar_container
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
							handler.sendEmptyMessage(SMALLER);
							break;
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
							handler.sendEmptyMessage(HIDEBOARD);
							break;
						}
					}
				});
		mEditTextGone = (EditText) findViewById(R.id._vplayer_words_edit);
		mEditText = (EditText) findViewById(R.id.vplayer_words_edit);
		mCommitComment = (TextView) findViewById(R.id.vplayer_commit);

		mCommitComment.setText(R.string.comment_default_text);
		if (isNight) {

			mCommentRelative.setBackgroundResource(black[location]);
			mEditTextGone.setBackgroundResource(black[location]);
			mEditText.setBackgroundResource(black[location]);
			comment_bar_container.setBackgroundColor(Color
					.parseColor(black_layout[location]));
		} else {

			mCommentRelative.setBackgroundResource(white[location]);
			mEditTextGone.setBackgroundResource(white[location]);
			mEditText.setBackgroundResource(white[location]);
			comment_bar_container.setBackgroundColor(Color
					.parseColor(white_layout[location]));
		}

		mEditText.addTextChangedListener(this);
		mCommentRelative.setOnClickListener(this);
		mCommentRelative.setEnabled(true);

	}

	/**
	 * 接收分享动画广播和背景切换广播
	 */
	private VPlayAnimationReceiver mAniReceiver;
	private BackgroundChangedReceiver mBackgroundChangedReceiver;

	/**
	 * Fired after a share; sets the reward labels to +3 before playing the share animation.
	 */
	public class VPlayAnimationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("share_ani_action".equals(intent.getAction())) {

				mGoldNum.setText("+3");
				mExpNum.setText("+3");
				showMagAnimation(CommonUtils.CommonAction.common_share);
			}
		}
	}

	@Override
	public void finish() {
		// The leave time is taken first so getTimeDuration covers the whole visit for the
		// pingbacks below.
		pageLeaveTimeMillis = System.currentTimeMillis();

		if(isFromPush && !TextUtils.isEmpty(fromAction)){
			isFromPush = false;
			fromAction = null;
			InterestPageFragmentActivity.invokeFromOdp(this);
		}
		CommentActivity.clearUserInput(this);
		// Results, the bookmark and reading pingbacks are only produced when loading got far
		// enough to build the pager; otherwise the activity just closes.
		if (mMagezineItem != null && mZine != null && mViewPager != null
				&& mPageMapping != null) {
			Intent intent = new Intent();
			intent.putExtra("id", mMagezineItem.getId());
			int position = mViewPager.getCurrentItem();

			// Catalog pages are counted too. For example, 40 pages and 2 catalog pages give 42,
			// and any pageIndex of 41 or more is stored as 0, so reaching the end restarts the
			// bookmark.
			int pageCount = mZine.getPageCount() + mZine.getCatalogCount();
			int pageIndex;
			if (position == 0) {
				pageIndex = 0;
			} else {
				// Position 0 always maps to index 0; other positions store the mapped page index
				// plus one.
				pageIndex = mPageMapping.getPageIndexFromPosition(position) + 1;
			}
			if (pageIndex >= pageCount - 1) {
				pageIndex = 0;
			}
			intent.putExtra("page_num", pageIndex);
			intent.putExtra("page_count", pageCount);
			this.setResult(101, intent);

			// 保存书签
			UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(
					Login.getLoginId(this));

			// The bookmark is keyed by user id and magazine id, so it needs a user row for the
			// current login id.
			SharedPreferencesUtil.setBookmark(VPlayerActivity.this,
					userInfo.getId(), mMagezineItem.getId(), pageIndex);
			articleId = mZine.getArticleId(pageIndex);
			// 自媒体入口的阅读统计
			if (isFromSelfMedia) {
				PingBackBean pbb = new PingBackBean("00021015", "", "", "");
				PingBackExtra pbe = new PingBackExtra();
				String tagId = "";
				if (!TextUtils.isEmpty(mMagezineItem.getId())) {
					tagId = mMagezineItem.getId();
				}

				pbe.setMap("e42", tagId);

				pbe.setMap("e43", articleId);
				pbe.setMap("e28", String.valueOf(getTimeDuration()));

				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb, VPlayerActivity.this);
			} else {
				// 杂志
				PingBackBean pbb = new PingBackBean("00021002", "", "", "");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e42", mMagezineItem.getId());

				pbe.setMap("e43", articleId);
				pbe.setMap("e28", String.valueOf(getTimeDuration()));

				pbe.setMap("e55",
						PUSH_SOURCE.equals("-1") ? SOURCE : PUSH_SOURCE);
				pbb.setJsonBeanExtra(pbe);

				PingBackUtil.JsonToString(pbb, VPlayerActivity.this);
			}
			// 推送来源
			if (pushMessage != null && PUSH_SOURCE.equals("2")) {
				PingBackBean bean = new PingBackBean("00021010", "", "", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e65", String.valueOf(pushMessage.getId()));
				extra.setMap("e44", pushMessage.getTitle());
				extra.setMap("e28", String.valueOf(getTimeDuration()));
				bean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(bean, VPlayerActivity.this);
			}

			// The static sources are reset so the next opening of the reader starts from "-1"
			// again.
			SOURCE = "-1";
			PUSH_SOURCE = "-1";
			pushMessage = null;

		}

		// The final page-leave pingback runs after super.finish for every exit, including failed
		// loads, using currentPage to choose its code.
		super.finish();

		PingBackBean pbb = null;
		if (currentPage == 0) {
			pbb = new PingBackBean("011330002", "", "01132", "");

		} else {
			pbb = new PingBackBean("011300001", "", "01129", "");
		}
		if (pbb != null) {
			PingBackUtil.JsonToString(pbb, this);
		}
	}

	/**
	 * Clamped at zero for the case where finish runs before onStart ever set the enter time.
	 */
	public long getTimeDuration() {
		long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
		if(duration < 0) {
			duration = 0;
		}
		return duration;
	}

	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
    String dbName = null;
    private ArrayList<String> mCollectedIds = new ArrayList<String>();


	@Override
	protected void onStart() {
		super.onStart();
		pageEnterTimeMillis = System.currentTimeMillis();
	}

	private String articleId;

	@Override
	public void onClick(View v) {

		// The page code depends only on whether the pager is at position 0, matching onCreate.
		String PID = "";
		if (currentPage == 0) {
			PID = "01132";
		} else {
			PID = "01129";
		}

		String AID = null;
		int collectState = 0;
		switch (v.getId()) {
		// With the keyboard up, a tap submits the comment, and the bar is disabled first to block
		// a second submit until the handler or an early return re-enables it; with the keyboard
		// down, the tap opens the comment list.
		case R.id.comment_vplayer_relativeLayout:
			if (mIsHideKeyBorad) {
				if (mCommentRelative.isEnabled()) {
					mCommentRelative.setEnabled(false);
				}
				CommitComment();
				AID = "011730004";

			} else {
				intentToComment(false);
				AID = "011300005";
			}
			break;
		case R.id.back:
			finish();
			return;
		case R.id.share:
			intentToShare();
			AID = "011300007";
			break;
		case R.id.collect:

			// The collect button lives in the "more" popup, so the popup is closed before
			// toggling.
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			collect();
			AID = "011300006";
			// Checked after collect() has flipped the state, so true here means the page was just
			// collected and earns the +1 animation.
			if (mMenuCollect.isCollected()) {
				collectState = 0;

				mGoldNum.setText("+1");
				mExpNum.setText("+1");
				showMagAnimation(CommonUtils.CommonAction.common_collect);

			} else {
				collectState = 1;
			}
			break;
		case R.id.setting:
			showSettingPanel(true);
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			AID = "011300002";
			break;
		case R.id.catalog:
			int catalogIndex = mPageMapping
					.getCatalogIndex();
			mViewPager.setCurrentItem(catalogIndex, false);
			AID = "011300003";
			break;

		case R.id.download:
			// 下载统计
			{
				PingBackBean pbb = new PingBackBean("00021001", "", "", "");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e42", mMagezineItem.getId());
				pbe.setMap("e54", "3");
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb, this);
			}

			DownloadService.startDownload(this, mMagezineItem);
			AID = "011300008";
			break;
		// Toggles the popup, anchored by the right edge of the bottom bar and placed above its top
		// by the popup height.
		case R.id.more:
			if (window != null && window.isShowing()) {
				window.dismiss();
			} else {

				int[] location = new int[2];
				mBottomBarContainer.getLocationOnScreen(location);
				window.showAtLocation(v, Gravity.NO_GRAVITY,
						location[0] + mBottomBarContainer.getWidth(),
						location[1] - window.getHeight());
			}

			break;
		case R.id.old_share:
			intentToShare();
			AID = "011300007";
			break;
		case R.id.old_back:
			finish();
			return;
		case R.id.old_catalog:
			int catalogIndex_old = mPageMapping
					.getCatalogIndex();
			mViewPager.setCurrentItem(catalogIndex_old, false);
			AID = "011300003";
			break;

		}
		// Self-media openings report a single event keyed by tag or magazine id; every other click
		// reports its AID with the page code, and AID stays null for "more" and the closing popup.
		if (isFromSelfMedia) {
			PingBackBean pbb = new PingBackBean("00021016", "", "", "");
			PingBackExtra pbe = new PingBackExtra();
			String tagId = "";
			if (!TextUtils.isEmpty(mtagid)) {
				tagId = mtagid;
			} else if (!TextUtils.isEmpty(mMagezineItem.getId())) {
				tagId = mMagezineItem.getId();

			}

			pbe.setMap("e42", tagId);
			pbe.setMap("e43", articleId);

			if (mMenuCollect != null && mMenuCollect.isCollected()) {
				pbe.setMap("e81", String.valueOf(collectState));
			} else {
				pbe.setMap("e81", String.valueOf(collectState));
			}

			pbb.setJsonBeanExtra(pbe);

			PingBackUtil.JsonToString(pbb, VPlayerActivity.this);
		} else {
			PingBackBean pbb = new PingBackBean(AID, "", PID, "");
			PingBackUtil.JsonToString(pbb, this);
		}

	}

	/**
	 * Fetches the total comment count for the current articleId. It asks for one comment on page
	 * one, because only the count in the reply is used. It updates the send button label and
	 * countS/countn, which the offline branch of pageSelectCommentCount and intentToComment reuse.
	 */
	class HttpCountTask extends
			AsyncTask<Void, Void, Result<CommentListNewModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {

			String articleType = "2";
			String pageSize = "1";
			String pageNo = "1";
			int threadId = 3;
			Result<CommentListNewModel> result = new HttpHelper()
					.getCommentList(articleId, articleType, pageSize, pageNo,
							threadId);
			return result;
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {

			int count = 0;
			if (result != null && result.getData() != null) {
				if (result.getData().getCommentCount() != 0) {
					count = result.getData().getCommentCount();

				}

			}

			// A failed request counts as zero, which shows the default text and clears countS.
			if (count == 0) {
				if (mCommitComment != null) {
					if (isNight) {
						mCommitComment.setTextColor(Color.parseColor("#555555"));

					} else {
						mCommitComment.setTextColor(Color.parseColor("#c8c8c8"));

					}

					mCommitComment.setText(R.string.comment_default_text);
					countS = "";

				}
			} else if (count > 999999) {

				if (isNight) {

					mCommitComment.setTextColor(Color.parseColor("#797979"));
				} else {
					mCommitComment.setTextColor(Color.parseColor("#2D2D2D"));

				}

				// Counts above 999999 are shown in units of ten thousand, rounded up; for example,
				// 1234567 gives 123 + 1 = 124.
				int num = count / 10000 + 1;
				mCommitComment.setText(num + "万");
				countn = num;
				countS = num + "万";

			} else if (count <= 999999) {
				if (isNight) {

					mCommitComment.setTextColor(Color.parseColor("#797979"));
				} else {
					mCommitComment.setTextColor(Color.parseColor("#2D2D2D"));
				}
				mCommitComment.setText(count + "");
				countn = count;
				countS = count + "";

			}

		}
	}

	@Override
	protected void onResume() {
		if (mPageMapping != null) {
			// currentPage holds the last pager position from onPageSelected, so it is passed as a
			// position here.
			int pageType = mPageMapping.getPageType(currentPage);
			// 目录页和广告页不取评论数
			if (pageType != PageMapping.TYPE_CATALOG
					&& pageType != PageMapping.TYPE_INSERT_PAGE_AD) {
				if (mReadOnline) {
					getCommentCount();
				}
			}
		}

		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (mReadOnline) {
				if (comment_bar_container != null) {
					int[] location = new int[2];
					comment_bar_container.getLocationOnScreen(location);
					int y = location[1];
					float touchY = ev.getY();
					// A touch above the comment bar hides the keyboard; exceptions are caught so
					// the event is still dispatched below.
					if (touchY < y) {
						HideInputManager();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Opens CommentActivity for the article on the current page once its content has loaded and
	 * mHotFinish is set; before that it shows a wait toast. isTrue is passed through, and the
	 * handler passes true after a successful submit. The title joins the brand name and either a
	 * page label or the adapter's share title, plus the caption unless vmagtype is 3.
	 */
	public void intentToComment(boolean isTrue) {
		int position = mViewPager.getCurrentItem();
		int state = mAdapter.getContentState(position);
		if (ArticleActivity.isContentLoaded(this, state)) {
			if (!mHotFinish) {// 热词加载前点评论按钮添加toast
				Toast.makeText(this, R.string.wait_loading_content,
						Toast.LENGTH_SHORT).show();
			} else {
				int pageNum = mPageMapping.getPageIndexFromPosition(position) + 1;
				articleId = mZine.getArticleId(pageNum - 1);
				String type = String.valueOf(mMagezineItem.getType());
				// Type 6 magazines are sent to the comment screen as type "2".
				if (Integer.parseInt(type) == 6) {
					type = "2";
				}

				if (TextUtils.isEmpty(mAdapter.getShareTitle())) {

					if (mMagezineItem.getVmagtype() == 3) {
						CommentActivity.invoke(this, articleId, type,
								countn, mMagezineItem.getBrandname() + "-"
										+ "第" + pageNum + "页", mMagezineItem
										.getId()
										+ "", pageNum + "", "", isTrue, "",
								newModel, VPlayerActivity.this, isFromSelfMedia);

					} else {

						CommentActivity.invoke(this, articleId, type,
								countn,
								mMagezineItem.getBrandname() + "-" + "第"
										+ pageNum + "页" + "-"
										+ mMagezineItem.getCatpion(),
								mMagezineItem.getId() + "", pageNum + "", "",
								isTrue, "", newModel, VPlayerActivity.this,
								isFromSelfMedia);
					}

				} else {
					if (mMagezineItem.getVmagtype() == 3) {

						CommentActivity.invoke(this, articleId, type,
								countn, mMagezineItem.getBrandname() + "-"
										+ mAdapter.getShareTitle(), mMagezineItem
										.getId()
										+ "", pageNum + "", "", isTrue, "",
								newModel, VPlayerActivity.this, isFromSelfMedia);
					} else {
						CommentActivity.invoke(this, articleId, type,
								countn,
								mMagezineItem.getBrandname() + "-"
										+ mAdapter.getShareTitle() + "-"
										+ mMagezineItem.getCatpion(),
								mMagezineItem.getId() + "", pageNum + "", "",
								isTrue, "", newModel, VPlayerActivity.this,
								isFromSelfMedia);
					}
				}
			}
		}

	}

	/**
	 * Posts the text in mEditText as a comment on the current page's article. Whitespace-only text
	 * and pages whose content has not loaded only re-enable the bar. The nickname is read from the
	 * user content provider by login id, and the request runs on a new thread; its outcome comes
	 * back as SUCCESS, RESULT_CODE_BANNED or BIGGER through the handler.
	 */
	private void CommitComment() {
		final String content = mEditText.getText().toString();
		String text = String.valueOf(content);
		if (!TextUtils.isEmpty(content.trim()) && text != null) {
			int position = mViewPager.getCurrentItem();
			int state = mAdapter.getContentState(position);
			if (!ArticleActivity.isContentLoaded(this, state)) {
				if (!mCommentRelative.isEnabled()) {
					mCommentRelative.setEnabled(true);
				}
			} else {
				final int pageNum = mPageMapping
						.getPageIndexFromPosition(position) + 1;
				// pageNum is 1-based for the request, so the article lookup subtracts one again.
				articleId = mZine.getArticleId(pageNum - 1);
				type = String.valueOf(mMagezineItem.getType());
				Cursor cursor = null;
				try {
					String userId = Login.getLoginId(VivaApplication
							.getAppContext()) + "";
					cursor = getContentResolver().query(VivaDBContract.USER_URI, null,
							"user_id =?", new String[] { userId }, null);
					if (cursor != null && cursor.moveToFirst()) {
						dbName = cursor.getString(cursor
								.getColumnIndex("nickname"));
					}
				} catch (Exception e) {
					if (!mCommentRelative.isEnabled()) {
						mCommentRelative.setEnabled(true);
					}
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// The shared type field is rewritten here and read by the worker thread; a type of
				// 6 is sent as "2", as in intentToComment.
				int t = Integer.parseInt(type);
				if (t == 6) {
					type = "2";
				}
				// The share title is read on the UI thread before the worker starts, because the
				// adapter is not touched from that thread.
				final String shareTitle = mAdapter.getShareTitle();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Result<String> r;

						if (TextUtils.isEmpty(shareTitle)) {
							if (mMagezineItem.getVmagtype() == 3) {

								r = new HttpHelper().commitComment(articleId,
										type, dbName, content,
										mMagezineItem.getBrandname() + "-"
												+ "第" + pageNum + "页",
										mMagezineItem.getId() + "", pageNum
												+ "", "", 1, null, 0, "", "");
							} else {

								r = new HttpHelper().commitComment(articleId,
										type, dbName, content,
										mMagezineItem.getBrandname() + "-"
												+ "第" + pageNum + "页" + "-"
												+ mMagezineItem.getCatpion(),
										mMagezineItem.getId() + "", pageNum
												+ "", "", 1, null, 0, "", "");
							}

						} else {

							if (mMagezineItem.getVmagtype() == 3) {
								r = new HttpHelper().commitComment(articleId,
										type, dbName, content,
										mMagezineItem.getBrandname() + "-"
												+ shareTitle, mMagezineItem
												.getId()
												+ "", pageNum + "", "", 1,
										null, 0, "", "");
							} else {
								r = new HttpHelper().commitComment(articleId,
										type, dbName, content,
										mMagezineItem.getBrandname() + "-"
												+ shareTitle + "-"
												+ mMagezineItem.getCatpion(),
										mMagezineItem.getId() + "", pageNum
												+ "", "", 1, null, 0, "", "");
							}
						}
						Message mess = Message.obtain();
						if (r != null && r.getCode() == 0) {
							mess.what = SUCCESS;
							handler.sendMessage(mess);
						} else if(r != null && r.getCode() == RESULT_CODE_BANNED){
	                        mess.what = RESULT_CODE_BANNED;
	                        handler.sendMessage(mess);
	                    }
	                    else {
							mess.what = BIGGER;
							handler.sendMessage(mess);
						}
					}
				}).start();

			}
		} else {
			if (!mCommentRelative.isEnabled()) {
				mCommentRelative.setEnabled(true);
			}
		}

	}

	/**
	 * Toggles the collect state of the article on the current page. The collect id uses the
	 * article's first page, 1-based: an article starting at index 4 in magazine "88" is "88:5",
	 * the format VMagInitTask matches. mCollectedIds changes only when handleCollect reports
	 * success, so page switches show the server-side outcome.
	 */
	private void collect() {
		int position = mViewPager.getCurrentItem();
		int state = mAdapter.getContentState(position);
		if (ArticleActivity.isContentLoaded(this, state)) {
			int pageNum = mPageMapping.getPageIndexFromPosition(position);
			articleId = mZine.getArticleId(pageNum);

			int articleFirstPageNum = mZine.getArticleFirstPageNum(articleId) + 1;

			String type;
			type = String.valueOf(mMagezineItem.getType());

			String id = mMagezineItem.getId() + ":" + articleFirstPageNum;

			boolean hasCollect = mMenuCollect.isCollected();

			boolean succ = ArticleActivity.handleCollect(this, mMenuCollect,
					!hasCollect, id, type, getSupportFragmentManager(), false, 0, "");

			PingBackBean pbb = new PingBackBean("00021004", "", "", "");
			PingBackExtra pbe = new PingBackExtra();
			pbe.setMap("e42", mMagezineItem.getId());
			pbe.setMap("e43", articleId);
			if (hasCollect) {
				pbe.setMap("e44", "已收藏");
			} else {
				pbe.setMap("e44", "取消收藏");
			}
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);

			if (succ) {
				if (hasCollect) {
					if (mCollectedIds.contains(articleId))
					mCollectedIds.remove(articleId);
				} else {
					if (!mCollectedIds.contains(articleId))
					mCollectedIds.add(articleId);
				}
			}

		}
	}

	/**
	 * Opens the share menu for the current page once its content and the magazine have loaded;
	 * otherwise the click does nothing.
	 */
	private void intentToShare() {
		int position = mViewPager.getCurrentItem();
		int state = mAdapter.getContentState(position);
		if (ArticleActivity.isContentLoaded(this, state)
				&& mMagezineItem != null && mZine != null
				&& mPageMapping != null) {
			ShareModel shareModel = new ShareModel(1);
			int pageNum = mPageMapping.getPageIndexFromPosition(position);
			articleId = mZine.getArticleId(pageNum);
			shareModel.setId(articleId);
			shareModel.setType(String.valueOf(mMagezineItem.getType()));

			int pageType = mPageMapping.getPageType(position);
			// 封面、封底用品牌名作标题
			if (!TextUtils.isEmpty(brandName) && (pageType == PageMapping.TYPE_COVER || pageType == PageMapping.TYPE_BACKCOVER)) {
				shareModel.title = brandName;
			} else {
				shareModel.title = mAdapter.getShareTitle();
			}

			shareModel.content = VivaApplication.config.adShareDefaultContent;

			shareModel.picPath = mAdapter.getSharePicPath();
			shareModel.link = genShareUrl();

			String tagId = "";
			if (!TextUtils.isEmpty(mMagezineItem.getId())) {
				tagId = mMagezineItem.getId();
			}
			ShareMenuFragment.newInstance(shareModel, VPlayerActivity.TAG,
					isFromSelfMedia, tagId, articleId).show(
					getSupportFragmentManager());
		}
	}

	/**
	 * Builds the share link from the current page index, using a new-style URL for MAG_TYPE_VX2
	 * and an old-style one otherwise.
	 */
	private String genShareUrl() {
		int pageNum = mPageMapping
				.getPageIndexFromPosition(mViewPager.getCurrentItem());

		String url;
		// 新版杂志的分享链接
		if (mMagezineItem.getVmagtype() == MAG_TYPE_VX2) {
			articleId = mZine.getArticleId(pageNum);
			// The link carries a 1-based page number.
			int pageno = pageNum + 1;
			url = "http://wap.magshare.example/x1-wap/newMag.jsp?magid="
					+ mMagezineItem.getId() + "&pagenum=" + pageno;
		} else {
			// 旧版杂志：id 大于 107 时页码少算一页
			int mag_index = -1;
			try {
				mag_index = Integer.parseInt(mMagezineItem.getId());
			} catch (NumberFormatException e) {
			}
			// For example, index 4 of magazine "120" gives pageNum 3 and a link page of 4, while
			// magazine "100" gives 5. A non-numeric id parses as -1 and is never shifted.
			if (mag_index > 107) {
				pageNum--;
			}
			url = "http://wap.magshare.example/u.ashx?i=fenxiang;"
					+ mMagezineItem.getId() + ";" + (pageNum + 1);
		}

		return url;
	}

	/**
	 * Written by CommitComment and read by its worker thread; not the same as the local type
	 * variables elsewhere.
	 */
	String type = "";

	/**
	 * The settings panel only opens once the page content is loaded, the same rule collect and
	 * share follow.
	 */
	private void showSettingPanel(boolean animate) {
		int position = mViewPager.getCurrentItem();
		int state = mAdapter.getContentState(position);
		if (ArticleActivity.isContentLoaded(this, state)) {
			ArticleSettingFragment.showSettingPanel(animate,
					VPlayerActivity.this.getSupportFragmentManager(),
					VPlayerActivity.this, TAG);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The adapter is null until onSucceed, so pausing during the initial load skips the call.
		if (mAdapter != null) {
			mAdapter.onActivityPause();
		}
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Must match the two registrations in onCreate, the global one and the
		// LocalBroadcastManager one.
		unregisterReceiver(mAniReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBackgroundChangedReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current page fragment gets the key first; only unconsumed keys reach the default
		// handling, such as back.
		if (mAdapter != null) {
			boolean consumed = mAdapter.notifyKeyDown(
					mViewPager.getCurrentItem(), keyCode, event);
			if (consumed) {
				Log.d(TAG, "consumed");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs for every page change, including the first setCurrentItem in onSucceed and the replay
	 * in onThemeChanged. It updates the label, resets the comment input, and shows or hides menus
	 * and the comment bar by page type. Article, cover and back-cover pages also refresh the
	 * collect state and comment count.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPage = position;

		// Position 0 shows "0/count"; other positions show the mapped page index plus one.
		if (position == 0) {
			initPageNumLabel(position, countPage);
		} else {
			int s = mPageMapping.getPageIndexFromPosition(position) + 1;
			initPageNumLabel(s, countPage);
		}

		mAdapter.onPageSelected(position);
		// 翻页时清空评论输入并收起键盘
		if (mReadOnline) {
			if (mEditTextGone != null) {
				mEditTextGone.setText("");
			}
			HideInputManager();
			onCommitFinish();
		}

		switch (mPageMapping.getPageType(position)) {
		case PageMapping.TYPE_CATALOG: // 目录
			onCatalogPageSelected();

			break;
		case PageMapping.TYPE_ARTICLE: // 文章
			onArticlePageSelected(position);
			pageSelectCommentCount();
			break;
		case PageMapping.TYPE_COVER: // 封面
			onCoverPageSelected(position);
			pageSelectCommentCount();
			break;
		case PageMapping.TYPE_BACKCOVER: // 封底
			onBackcoverPageSelected(position);
			pageSelectCommentCount();
			break;
		case PageMapping.TYPE_INSERT_PAGE_AD: // 广告
			onAdPageSelected();

			break;
		default:
			break;
		}
		PingBackBean pbb = new PingBackBean("011300009", "", position == 0 ? "01132" : "01129", "");
        PingBackExtra pbe = new PingBackExtra();
        pbe.setMap("e42", mMagezineItem.getId());
        pbb.setJsonBeanExtra(pbe);
		PingBackUtil.JsonToString(pbb, this);
	}

	/**
	 * With a network the count is fetched again; without one, the last countS is reused. The
	 * colour tells an empty label from one with a count.
	 */
	private void pageSelectCommentCount() {
		if (mReadOnline) {
			if (NetworkUtil.isNetConnected(this)) {
				getCommentCount();
			} else {
				if (TextUtils.isEmpty(countS)) {

					if (isNight) {
						mCommitComment.setTextColor(Color.parseColor("#555555"));

					} else {
						mCommitComment.setTextColor(Color.parseColor("#c8c8c8"));

					}
				} else {
					if (isNight) {

						mCommitComment.setTextColor(Color.parseColor("#797979"));
					} else {
						mCommitComment.setTextColor(Color.parseColor("#2D2D2D"));
					}

				}

				mCommitComment.setText(countS);

			}
		}
	}

	/**
	 * Catalog pages hide the page label and every per-article control, since they have no article
	 * to collect, share or comment on.
	 */
	private void onCatalogPageSelected() {
		if (mReadOnline) {
			comment_bar_container.setVisibility(View.GONE);
			mNumPage.setVisibility(View.GONE);
			mViewBottom.setVisibility(View.GONE);
			mMenuCatalog.setVisibility(View.GONE);
			mMenuShare.setVisibility(View.GONE);
			mMenuCollect.setVisibility(View.GONE);
			mMenuDownload.setVisibility(View.GONE);
			mMenuMore.setVisibility(View.GONE);
		} else {

			mNumPage.setVisibility(View.GONE);
			mMenuCatalog.setVisibility(View.GONE);
			mMenuSetting.setVisibility(View.GONE);
		}

	}

	private void onCoverPageSelected(int position) {
		if (mReadOnline) {
			comment_bar_container.setVisibility(View.VISIBLE);
			mNumPage.setVisibility(View.VISIBLE);
			mViewBottom.setVisibility(View.VISIBLE);
			mMenuCatalog.setVisibility(View.VISIBLE);
			mMenuShare.setVisibility(View.VISIBLE);
			mMenuCollect.setVisibility(View.VISIBLE);
			mMenuDownload.setVisibility(View.VISIBLE);
			mMenuMore.setVisibility(View.VISIBLE);

			// The cover's article id is checked against mCollectedIds so the collect button
			// matches the page just shown; the back-cover and article handlers do the same.
			int pageNum = mPageMapping.getPageIndexFromPosition(position);
			articleId = mZine.getArticleId(pageNum);
			if (mCollectedIds.contains(articleId)) {
				mMenuCollect.setCollected(true, false);
			} else {
				mMenuCollect.setCollected(false, false);
			}
		} else {

			mNumPage.setVisibility(View.VISIBLE);
			mMenuCatalog.setVisibility(View.VISIBLE);
			mMenuSetting.setVisibility(View.VISIBLE);
		}
	}

	private void onBackcoverPageSelected(int position) {
		if (mReadOnline) {
			comment_bar_container.setVisibility(View.VISIBLE);
			mNumPage.setVisibility(View.VISIBLE);
			mViewBottom.setVisibility(View.VISIBLE);
			mMenuCatalog.setVisibility(View.VISIBLE);
			mMenuShare.setVisibility(View.VISIBLE);
			mMenuCollect.setVisibility(View.VISIBLE);
			mMenuDownload.setVisibility(View.VISIBLE);
			mMenuMore.setVisibility(View.VISIBLE);

			int pageNum = mPageMapping.getPageIndexFromPosition(position);
			articleId = mZine.getArticleId(pageNum);
			if (mCollectedIds.contains(articleId)) {
				mMenuCollect.setCollected(true, false);
			} else {
				mMenuCollect.setCollected(false, false);
			}
		} else {
			mNumPage.setVisibility(View.VISIBLE);
			mMenuCatalog.setVisibility(View.VISIBLE);
			mMenuSetting.setVisibility(View.VISIBLE);
		}
	}

	private void onArticlePageSelected(int position) {
		if (mReadOnline) {
			mMenuCollect.setEnabled(true);
			mMenuShare.setEnabled(true);
			comment_bar_container.setVisibility(View.VISIBLE);
			mNumPage.setVisibility(View.VISIBLE);
			mViewBottom.setVisibility(View.VISIBLE);
			mMenuCatalog.setVisibility(View.VISIBLE);
			mMenuShare.setVisibility(View.VISIBLE);
			mMenuCollect.setVisibility(View.VISIBLE);
			mMenuDownload.setVisibility(View.VISIBLE);
			mMenuMore.setVisibility(View.VISIBLE);

			// 收藏状态

			int pageNum = mPageMapping.getPageIndexFromPosition(position);
			articleId = mZine.getArticleId(pageNum);
			if (mCollectedIds.contains(articleId)) {
				mMenuCollect.setCollected(true, false);
			} else {
				mMenuCollect.setCollected(false, false);
			}
		} else {
			mNumPage.setVisibility(View.VISIBLE);
			mMenuCatalog.setVisibility(View.VISIBLE);
			mMenuSetting.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Inserted ad pages hide the same controls as the catalog.
	 */
	private void onAdPageSelected() {
		if (mReadOnline) {
			comment_bar_container.setVisibility(View.GONE);
			mNumPage.setVisibility(View.GONE);
			mViewBottom.setVisibility(View.GONE);
			mMenuCatalog.setVisibility(View.GONE);
			mMenuShare.setVisibility(View.GONE);
			mMenuCollect.setVisibility(View.GONE);
			mMenuDownload.setVisibility(View.GONE);
			mMenuMore.setVisibility(View.GONE);
		} else {
			mNumPage.setVisibility(View.GONE);
			mMenuCatalog.setVisibility(View.GONE);
			mMenuSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * Skipped silently without a network, leaving the label as it was.
	 */
	private void getCommentCount() {
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpCountTask());

		}

	}

	/**
	 * JavaScript calls arrive off the UI thread, so the page jump is posted to the handler rather
	 * than applied directly.
	 */
	@JavascriptInterface
	@Override
	public void actionForwardPage(String pageId) {
		PingBackBean pbb = new PingBackBean("011330001", "", "01132", "");
		PingBackUtil.JsonToString(pbb, this);
		int pageNum = mZine.getPageIndex(pageId);
		// The zine's page index is incremented before mapping, matching the page numbers
		// mapPositionByPageNum takes in onSucceed.
		int position = mPageMapping.mapPositionByPageNum(++pageNum);
		handler.post(new UiThreadRunnable(position));
	}

	@JavascriptInterface
	@Override
	public void actionPopPictures(String pictureId) {
		PingBackBean pbb = new PingBackBean("011300004", "", "01129", "");
		PingBackUtil.JsonToString(pbb, this);

		File workSpace = mZine.getWorkSpace();
		String imagePath = workSpace.getAbsolutePath()
				+ File.separator + pictureId;
		// Returns early when the picture id resolves outside the workspace, for example an id with
		// "../" segments.
		if (!isInsideDir(workSpace, new File(imagePath))) {
			return;
		}
		final String[] paths = VmagHelper
				.getFilterArticleImages(imagePath);
		int index = 0;
		// index stays 0 when the tapped image is not among the filtered paths, so the gallery
		// opens at its first image.
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].equals(imagePath)) {
				index = i;
				break;
			}
		}
		Intent intent = new Intent(this, VPlayerGalleryActivity.class);
		intent.putExtra("cur_item", index);
		intent.putExtra("image_paths", paths);
		// 图集的标题
		intent.putExtra("share_title", mAdapter.getShareTitle());
		// 图集的链接
		intent.putExtra("share_link", genShareUrl());

		startActivity(intent);
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the base so that "/a/work" does
	 * not match "/a/workspace2/x". Any IOException while resolving gives false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void call(String tel) {
		// Uses the CALL action, which dials at once and needs the CALL_PHONE permission; without
		// it startActivity throws SecurityException.
		Intent intentDial = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + tel));
		startActivity(intentDial);
	}

	public int getPageCount() {
		return mPageMapping.getItemCount();
	}

	public PageMapping getPageMapping() {
		return mPageMapping;
	}

	/**
	 * Rebuilds the bottom bar in the new colours, refreshes the comment label, and reopens the
	 * settings panel without animation after popping the old one. Replaying onPageSelected
	 * restores the per-page visibility and collect state, which the re-inflated views do not have
	 * by default.
	 */
	@Override
	public void onThemeChanged(boolean isNightTheme) {

		setNightTheme(isNightTheme);
		if (mReadOnline) {
			setBottomMenu();

			if (NetworkUtil.isNetConnected(this)) {
				getCommentCount();
			} else {
				mCommitComment.setText(countS);
			}
		} else {
			setOldBottom();
		}

		setTheme(isNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
		getSupportFragmentManager().popBackStack();

		showSettingPanel(false);

		onPageSelected(currentPage);
	}

	private void showMagAnimation(CommonUtils.CommonAction showAnimation) {
		CommonUtils.getCommonInstance().aniCommonAction(this, showAnimation,
				mAniGold, mAniExp);

	}

	/**
	 * Each theme has four styles: location picks both the bar colour and the matching send-button
	 * drawable, so all four arrays must keep the same order and length.
	 */
	private String[] white_layout = { "#F0F0F0", "#F9E9D6", "#ECE9D1",
			"#E9E6EF" };

	private String[] black_layout = { "#2B2B2B", "#352B28", "#393731",
			"#2B2C34" };

	private int[] white = {
			R.drawable.comment_send_day_one,
			R.drawable.comment_send_day_two,
			R.drawable.comment_send_day_three,
			R.drawable.comment_send_day_four };
	private int[] black = {
			R.drawable.comment_send_night_one,
			R.drawable.comment_send_night_two,
			R.drawable.comment_send_night_three,
			R.drawable.comment_send_night_four };
	private int location = 0;

	/**
	 * intentToComment refuses to open comments and shows a wait toast until this is true.
	 */
	public Boolean mHotFinish = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = String.valueOf(s).trim();
		if (text != null && !TextUtils.isEmpty(text)) {

			mCommentRelative.setEnabled(true);

			if (isNight) {
				mCommitComment.setTextColor(Color.BLACK);

			} else {
				mCommitComment.setTextColor(Color.WHITE);

			}
			mHaveText = true;
			mCommentRelative.setBackgroundResource(R.drawable.commit_comment_day);

		} else {

			if (isNight) {

				mCommentRelative.setBackgroundResource(black[location]);
				mCommitComment.setTextColor(Color.parseColor("#555555"));
			} else {

				mCommentRelative.setBackgroundResource(white[location]);
				mCommitComment.setTextColor(Color.parseColor("#c8c8c8"));
			}
			mHaveText = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Only acts while mIsHideKeyBorad says the keyboard is up, so it can be called freely from
	 * touches and page changes.
	 */
	private void HideInputManager() {
		if (mEditText != null && mIsHideKeyBorad) {
			AndroidUtil.hideSoftInput(this, mEditText);
		}
	}

	private void onCommitFinish() {
		if (mEditText != null) {
			mEditText.setText("");

		}
	}

	/**
	 * Carries a target position to the UI thread for page jumps from JavaScript and CPage.
	 */
	class UiThreadRunnable implements Runnable {
		private int mPosition;

		public UiThreadRunnable(int position) {
			mPosition = position;
		}

		@Override
		public void run() {
			mViewPager.setCurrentItem(mPosition, false);

		}
	}

	/**
	 * Page 1 moves back and page 2 moves forward one position, page 3 only hides the keyboard, and
	 * other values do nothing. currentPage changes here at once, before the posted jump fires
	 * onPageSelected with the same value.
	 */
	@Override
	public void CPage(int page) {

		if (page == 1) {

			int position = --currentPage;
			handler.post(new UiThreadRunnable(position));
			if(mReadOnline) {
				CommentActivity.clearUserInput(this);
			}

		} else if (page == 2) {

			int position = ++currentPage;
			handler.post(new UiThreadRunnable(position));
			if(mReadOnline) {
				CommentActivity.clearUserInput(this);
			}

		} else if (page == 3) {
			if (mIsHideKeyBorad && mReadOnline) {
				HideInputManager();
			}
		}

	}

	public boolean showVplAnimation(CommonUtils.CommonAction action) {
		return CommonUtils.getCommonInstance().aniCommonAction(this, action,
				mAniGold, mAniExp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * The label is left alone while the count is 0; for example, (3, 40) shows "3/" and "40".
	 */
	private void initPageNumLabel(int mPageNum, int mPageCount) {
		if (mPageNum >= 0 && mPageCount > 0) {
			mTvPageNum.setText(mPageNum + "/");
			mTvPageCount.setText(mPageCount + "");
		}
	}

	public boolean isOldMagazine() {
		// Returns false until the zine exists, then whatever getCatalogPagesName reports.
		return mZine == null ? false : mZine.getCatalogPagesName();
	}

	public String getArticleId(int pageNum) {

		// Also stores the id in articleId, which later pingbacks and requests read.
		return mZine == null ? null : (articleId = mZine
				.getArticleId(pageNum));

	}

	public String getArticleType() {
		return "2";
	}

	private String mtagid;

	/**
	 * Becomes null when called before onSucceed has created the adapter.
	 */
	public void setCommentListNewModel() {
		newModel = mAdapter == null ? null : mAdapter
				.getCommentListNewModels();

	}

	/**
	 * countS is the last shown count label, "" for none; countn is the number passed to
	 * CommentActivity, in units of ten thousand when countS ends in 万.
	 */
	private String countS;
	private int countn;

	/**
	 * Shows the count held by the current page fragment, formatted the same way as HttpCountTask,
	 * without a network request.
	 */
	public void setCommentCount() {
		if (mCommitComment != null) {
			int count = mAdapter.getCommentCountOfCurFragment();
			if (count == 0) {
				if (isNight) {

					mCommitComment.setTextColor(Color.parseColor("#555555"));
				} else {

					mCommitComment.setTextColor(Color.parseColor("#c8c8c8"));
				}

				mCommitComment.setText(R.string.comment_default_text);

				countS = "";
			} else if (count > 999999) {
				if (isNight) {

					mCommitComment.setTextColor(Color.parseColor("#797979"));
				} else {
					mCommitComment.setTextColor(Color.parseColor("#2D2D2D"));
				}

				// As in HttpCountTask, 1234567 comments become 124 in units of ten thousand.
				int num = count / 10000 + 1;
				mCommitComment.setText(num + "万");
				countn = num;
				countS = num + "万";

			} else if (count <= 999999) {
				if (isNight) {

					mCommitComment.setTextColor(Color.parseColor("#797979"));
				} else {

					mCommitComment.setTextColor(Color.parseColor("#2D2D2D"));
				}

				mCommitComment.setText(count + "");
				countn = count;
				countS = count + "";

			}

		}
	}


	/**
	 * Refreshed from the app config in onSucceed and by the background receiver, and read by every
	 * colour choice in this class.
	 */
	private boolean isNight;

	/**
	 * Filled only when the magazine detail is fetched online; intentToShare falls back to the
	 * adapter's share title while it is empty.
	 */
	private String brandName = "";
}
