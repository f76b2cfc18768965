/*
 * Shows one comic's detail page: cover, title, author, update time, themes, description, chapter
 * list, and a read button that opens the chapter reader at the stored reading position. Data comes
 * first from a cached JSON file keyed by comic id and then from a network request in the inner
 * AsyncTask; both paths end in onSucced, which fills the views, copies the chapters into the
 * application-wide chapter list and applies the saved order. Alongside this the page starts or
 * stops a download service, using a stored time string and a "closed" flag in shared preferences.
 * A broadcast from that service makes a bottom popup appear, and back, Home or screen off
 * dismisses that popup. Receivers registered in onCreate are released in onDestroy.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.adapter.ComicDetailAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.ComicDetailModel;
import viva.reader.meta.comic.ComicDownLoad;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.receiver.ScreenListener;
import viva.reader.service.ComicDownloadService;
import viva.reader.util.AppUtil;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ListViewForScrollView;
import viva.reader.widget.ViewAllShowLinearLayout;

/**
 * Implements OnClickListener so one onClick switch serves the back, read, order, retry and popup
 * buttons.
 */
public class ComicPageActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Button btnBack;
	private TextView startRead;
	private ImageView imgCover;
	private TextView tvName;
	private TextView tvType;
	private TextView tvTime;
	private TextView tv;
	private TextView tvNew;
	private TextView tvAutorName;
	private TextView tvDesc;
	private ImageView imgOrder;
	private ImageView imgOrdergone;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private ListViewForScrollView listView;
	private TextView view_top;
	/**
	 * Chapters in display order. The adapter is built with this instance, so it is changed in
	 * place with clear, addAll and reverse rather than reassigned.
	 */
	private ArrayList<Chapter> mlist;
	private ComicDetailAdapter adapter;
	private Comic comicInfo;
	/**
	 * Parsed detail model from cache or network; null until one succeeds, which initData and
	 * onError test.
	 */
	private ComicDetailModel comment;
	private String comicId;
	private ImageDownloader mImageDownloader;
	/**
	 * Raw cached JSON text; when empty, onError shows the failure layout instead of keeping old
	 * content.
	 */
	private String localData;
	private RelativeLayout comic_page_top, btnGoneRela, btnRela;
	private ScrollView scrollview;
	/**
	 * True when the list is shown in reverse of server order; persisted per comic as the text
	 * "true" or "false".
	 */
	private boolean isReverse;
	/**
	 * The cache key is this prefix plus comicId.
	 */
	public static String LOCALXMLNAME = "comicpage_xml_";
	private ViewAllShowLinearLayout allShowView;
	private View mProgressBarContainer;
	private HttpTask httpTask;
	private LinearLayout netFailedLayout;

	private Button btnDownLoad, btnDownColse;
	public PopupWindow popupwindow;
	/**
	 * isFromComicListActivity is true when the download service was already running at creation,
	 * and then leaving the page does not stop it. isFirst lets the first onResume skip work
	 * onCreate has just done.
	 */
	private boolean isFromComicListActivity, isFirst;
	/**
	 * Chapter id and list position handed to the reader by the read button; GetReadInfo sets both.
	 */
	private String chapteridRead;
	private int positionRead;
	private LayoutInflater inflater;
	private ArrayList<ComicDownLoad> comicDownLoadList;
	private String IMEI;
	/**
	 * Built in isStartService only when the service was not running; the other paths create it on
	 * demand before use.
	 */
	private Intent intentService;
	private String currentTime;
	private String preCurrentTime;
	/**
	 * Tracks whether broadcastReciver is registered, so it is never unregistered twice.
	 */
	private boolean isregisterReceiver;
	private ScreenListener mScreenListener;
	/**
	 * Local copy of the preference flag saved whenever the download popup is dismissed.
	 */
	private boolean isClose = false;
	private View parent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// The inflated root is kept because the popup is anchored to it in initPopWindowView.
		parent = inflater.inflate(R.layout.activity_comicpage, null);
		if (VivaApplication.config.isNightMode()) {
			parent.setBackgroundColor(Color.parseColor("#383838"));
		} else {
			parent.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		setContentView(parent);

		// Without the extra, comicId stays null and the key concatenations below contain the text
		// "null".
		Intent intent = getIntent();
		if (intent != null) {
			comicId = intent.getStringExtra("comicId");
		}

		// Provisional value; isStartService overwrites it.
		isFromComicListActivity = true;
		isregisterReceiver = false;

		mImageDownloader = new ImageDownloader(this, FileUtil.instance()
				.getImgDir());
		// Views must exist before the order code below sets the order button backgrounds and
		// before initData fills the list.
		initView();
		// 获取排序状态
		if (FileUtil.instance().getComicXml("ComicComicPageOrder" + comicId) != null) {
			if ((EncodingUtils.getString(
					FileUtil.instance().getComicXml(
							"ComicComicPageOrder" + comicId), "UTF-8"))
					.equals("true")) {
				isReverse = true;
				imgOrder.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
				imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
			} else {
				isReverse = false;
				imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
				imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
			}
		} else {
			isReverse = false;
			imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
			imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
		}

		// 判断service是否处在启动状态
		isStartService();

		initData();

		isFirst = true;

		listView.setOnItemClickListener(itemClickListener);
		// Listens for the service's broadcast that opens the download popup.
		registerReceiver();
		
		registerScreenListenerReceiver();
		// 监听Home键
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// 多开页面管理
		ScreenManager.addActivityPage(this);

	}

	/**
	 * When the service is not running, the stored time and close flag decide whether to start it.
	 * Cases: empty stored time saves the current time and starts; equal times start only if the
	 * popup was never closed; different times start regardless of the flag and overwrite the
	 * stored time.
	 */
	private void isStartService() {
		// 判断service是否处在启动状态
		if (ComicDownLoadUtil
				.isServiceRunning(
						this,
						"viva.reader.service.ComicDownloadService")) {
			// 跳转过来的
			isFromComicListActivity = true;
		} else {

			isFromComicListActivity = false;
			// sp中存储的时间
			preCurrentTime = SharedPreferencesUtil.getComicCurrentTime(this);
			isClose = SharedPreferencesUtil.getComicClose(this);
			// 当前时间
			currentTime = DateUtil.getCurrentTime();
			// 启动service
			intentService = new Intent(this, ComicDownloadService.class);

			if (preCurrentTime.isEmpty()) {
				// 认为第一次安装，在此进行存储时间
				SharedPreferencesUtil.setComicCurrentTime(this, currentTime);
				// 启动service
				startService(intentService);
			} else {
				if (preCurrentTime.equals(currentTime)) {
					// 未点击过关闭时才启动service
					if (!isClose) {
						// sp中存储的时间和当前时间一致
						startService(intentService);
						// 将当前时间存储覆盖
						SharedPreferencesUtil.setComicCurrentTime(this,
								currentTime);
					}
				} else {
					startService(intentService);
					SharedPreferencesUtil.setComicCurrentTime(this, currentTime);
				}
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mlist as displayed, so after a reversal it picks from the reversed
			// list; the same index is passed on to the reader.
			String chapter_id = mlist.get(position).getId();
			ComicPictureActivity.invoke(ComicPageActivity.this, chapter_id,"15",false,"",comicId,comicInfo,position);
			
			// Opening a chapter while the popup is visible counts as closing it: the flag is saved
			// and the service receiver dropped.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
				// 注销广播
				if (isregisterReceiver) {
					unregisterReceiver();
				}
			}

		}
	};

	// 获取本地阅读记录
	private void GetReadInfo() {
		// Scans saved reading records for one owned by this device's IMEI or the logged-in user id
		// and belonging to this comic. A match sets its chapter and position, switches the button
		// to the continue style and returns at once. Each non-matching record resets to the first
		// displayed chapter, so with records [other comic, this comic] the second overwrites the
		// first and wins. With no match or no records the result is the first displayed chapter at
		// position 0.
		IMEI = DeviceUtil.getIMEI(this);
		String userid = String.valueOf(Login.getLoginId(this));
		comicDownLoadList = ComicDownLoadUtil.getData(this);

		if (comicDownLoadList != null && comicDownLoadList.size() > 0) {
			for (int i = 0; i < comicDownLoadList.size(); i++) {
				if (comicDownLoadList.get(i).getIMEI().equals(IMEI)
						|| userid.equals(comicDownLoadList.get(i).getUserId())) {
					if (comicDownLoadList.get(i).getComicId().equals(comicId)) {
						chapteridRead = comicDownLoadList.get(i).getChapterId();
						positionRead = comicDownLoadList.get(i).getPosition();
						startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter_blue);
						startRead.setText("继续阅读");
						return;
					} else {
						// The first displayed chapter is the server's last when the order is
						// reversed. An empty list leaves chapteridRead at its previous value,
						// which is null before any load.
						if (mlist!=null&&mlist.size()>0) {
							chapteridRead = mlist.get(0).getId();
						}
						positionRead = 0;
						startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
						startRead.setText("开始阅读");
					}
				} else {
					if (mlist!=null&&mlist.size()>0) {
						chapteridRead = mlist.get(0).getId();
					}
					positionRead = 0;
					startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
					startRead.setText("开始阅读");
				}
			}
		} else {
			if (mlist!=null&&mlist.size()>0) {
				chapteridRead = mlist.get(0).getId();
			}
			positionRead = 0;
			startRead.setBackgroundResource(R.drawable.comic_btn_read_seleter);
			startRead.setText("开始阅读");
		}

	}

	private void initData() {

		// A cached copy is shown immediately when its code is 0, and a missing code or bad JSON
		// lands in the catch and keeps the spinner. A network refresh is still started whenever a
		// connection exists.
		if (FileUtil.instance().getXml(LOCALXMLNAME + comicId) != null) {
			mProgressBarContainer.setVisibility(View.GONE);
			localData = EncodingUtils.getString((FileUtil.instance()
					.getXml(LOCALXMLNAME + comicId)), "UTF-8");

			JSONObject json;
			try {
				json = new JSONObject(localData);
				Result<ComicDetailModel> r = new Result<ComicDetailModel>();
				r.setCode(json.getInt("code"));
				if (r.getCode() == 0) {
					r.setData(new ComicDetailModel(json));
					comment = r.getData();
					onSucced();
				}

			} catch (JSONException e) {
				mProgressBarContainer.setVisibility(View.VISIBLE);
			}
		} else {
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
		// Offline with no model shows the error layout; offline with cached content only shows a
		// toast and keeps that content.
		if (NetworkUtil.isNetConnected(this)) {
			// 有网络
			httpTask = new HttpTask();
			AppUtil.startTask(httpTask, comicId);
		} else {
			// 无网络
			if (adapter == null || comment == null) {
				mProgressBarContainer.setVisibility(View.GONE);
				onError();
			} else {
				Toast.makeText(this, R.string.network_not_available,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Can run twice per open, once for the cache and once for the network, so each list is cleared
	 * before it is refilled.
	 */
	private void onSucced() {
		// 获取漫画实体类
		comicInfo = comment.getComicInfo();
		mImageDownloader.download(comicInfo.getCover(), imgCover);
		String name;
		// isEnd equal to 1 appends the finished marker to the title.
		if (comicInfo.getIsEnd() == 1) {
			name = comicInfo.getName() + "(完)";
		} else {
			name = comicInfo.getName();

		}
		tvName.setText(name);
		tvAutorName.setText(comicInfo.getAuthorName());
		tvTime.setText(DateUtil.parserComicTimeLongToMD(comicInfo
				.getLastTime()));
		// isNew 2 shows a green label, 1 a red label, and any other value hides the label.
		if (comicInfo.getIsNew() == 2) {
			name = "(全新)";
			tvNew.setTextColor(Color.parseColor("#3cca44"));
			tvNew.setVisibility(View.VISIBLE);
			tvNew.setText(name);
		} else if (comicInfo.getIsNew() == 1) {
			name = "(更新)";
			tvNew.setTextColor(Color.parseColor("#f03737"));
			tvNew.setVisibility(View.VISIBLE);
			tvNew.setText(name);
		} else {
			tvNew.setVisibility(View.GONE);
		}
		tvType.setText(comicInfo.getThemes());

		tvDesc.setText(comicInfo.getDescription());

		mlist.clear();
		// The global list is filled before the optional reversal, so VivaApplication.listChapter
		// always holds server order while mlist may be reversed.
		mlist.addAll(comment.getChapterList());

		if (VivaApplication.listChapter.size() > 0) {
			VivaApplication.listChapter.clear();
		}

		VivaApplication.listChapter.addAll(mlist);

		if (isReverse == true) {
			Collections.reverse(mlist);
		}

		adapter.notifyDataSetChanged();

		// Runs after mlist is filled so the default first chapter can be read from it.
		GetReadInfo();

		initShowOrGoneView();

		netFailedLayout.setVisibility(View.GONE);
		allShowView.setVisibility(View.VISIBLE);

	}

	private void onError() {
		// Failure with nothing to show hides the content and shows the retry layout. If cached
		// content was already shown, it stays visible and the failure is silent.
		if (StringUtil.isEmpty(localData) || comment == null) {
			netFailedLayout.setVisibility(View.VISIBLE);
			mProgressBarContainer.setVisibility(View.GONE);
			allShowView.setVisibility(View.GONE);
		} else {
			netFailedLayout.setVisibility(View.GONE);
			mProgressBarContainer.setVisibility(View.GONE);
			allShowView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		btnBack = (Button) this.findViewById(R.id.activity_comicpage_back);
		allShowView = (ViewAllShowLinearLayout) findViewById(R.id.view_all_show);
		mProgressBarContainer = findViewById(R.id.progress_container);

		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);

		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);

		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		listView = (ListViewForScrollView) this.findViewById(R.id.listview);
		comic_page_top = (RelativeLayout) this
				.findViewById(R.id.comic_page_top);
		btnGoneRela = (RelativeLayout) this
				.findViewById(R.id.comicpage_btn_top_relagone);
		btnRela = (RelativeLayout) findViewById(R.id.comicpage_btn_top_rela);
		tv = (TextView) findViewById(R.id.comicpage_btn_top);
		imgCover = (ImageView) this.findViewById(R.id.view_item_comic_cover);
		tvName = (TextView) this.findViewById(R.id.view_item_comic_title);
		tvAutorName = (TextView) this.findViewById(R.id.view_item_comic_author);
		tvTime = (TextView) this.findViewById(R.id.view_item_comic_time);
		tvNew = (TextView) this.findViewById(R.id.view_item_comic_isnew);
		tvType = (TextView) this.findViewById(R.id.view_item_comic_type);
		tvDesc = (TextView) this.findViewById(R.id.view_item_comic_desc);
		imgOrder = (ImageView) this.findViewById(R.id.comicpage_btn_order);
		imgOrdergone = (ImageView) this
				.findViewById(R.id.comicpage_btn_order_gone);
		view_top = (TextView) this.findViewById(R.id.comicpage_view);
		startRead = (TextView) this
				.findViewById(R.id.view_item_comic_btn_read);

		btnBack.setOnClickListener(this);
		imgOrder.setOnClickListener(this);
		imgOrdergone.setOnClickListener(this);

		startRead.setOnClickListener(this);

		// The list and adapter are created here, so initData and onSucced must run after initView.
		mlist = new ArrayList<Chapter>();
		adapter = new ComicDetailAdapter(this, mlist);
		listView.setAdapter(adapter);

		// Night mode picks dark backgrounds, a night list selector and lighter text; otherwise
		// light backgrounds and darker text.
		if (VivaApplication.config.isNightMode()) {
			view_top.setBackgroundColor(Color.parseColor("#262626"));
			btnGoneRela.setBackgroundColor(Color.parseColor("#444444"));
			btnRela.setBackgroundColor(Color.parseColor("#383838"));
			comic_page_top.setBackgroundColor(Color.parseColor("#383838"));
			Drawable drawable = getResources().getDrawable(
					R.drawable.comic_chapter_listselector_night);
			listView.setSelector(drawable);

			listView.setBackgroundColor(Color.parseColor("#383838"));
			tvName.setTextColor(Color.parseColor("#ffffff"));
			tvAutorName.setTextColor(Color.parseColor("#aaaaaa"));
			tvTime.setTextColor(Color.parseColor("#aaaaaa"));
			tvType.setTextColor(Color.parseColor("#aaaaaa"));
			tvDesc.setTextColor(Color.parseColor("#888888"));
			tv.setTextColor(Color.parseColor("#aaaaaa"));
		} else {
			view_top.setBackgroundColor(Color.parseColor("#30aaaaaa"));
			btnGoneRela.setBackgroundColor(Color.parseColor("#f5f5f5"));
			btnRela.setBackgroundColor(Color.parseColor("#ffffff"));
			comic_page_top.setBackgroundColor(Color.parseColor("#ffffff"));
			Drawable drawable = getResources().getDrawable(
					R.drawable.comic_chapter_listselector);
			listView.setSelector(drawable);

			listView.setBackgroundColor(Color.parseColor("#ffffff"));
			tvName.setTextColor(Color.parseColor("#444444"));
			tvAutorName.setTextColor(Color.parseColor("#888888"));
			tvTime.setTextColor(Color.parseColor("#888888"));
			tvType.setTextColor(Color.parseColor("#888888"));
			tvDesc.setTextColor(Color.parseColor("#aaaaaa"));
			tv.setTextColor(Color.parseColor("#aaaaaa"));
		}

	}

	// 控制view的隐藏还是显示
	private void initShowOrGoneView() {
		// btnGoneRela's visibility follows the show and gone callbacks from allShowView. It is
		// wired again on every successful load.
		allShowView.initData(btnRela,
				(ScrollView) findViewById(R.id.scrollview),
				new ViewAllShowLinearLayout.ViewSwitchListener() {

					@Override
					public void onViewShow() {
						btnGoneRela.setVisibility(View.VISIBLE);
					}

					@Override
					public void onViewGone() {
						btnGoneRela.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first releases the service receiver and stops the service if this page started it.
		// If the popup is showing, it is dismissed and the close recorded; otherwise the activity
		// finishes. So with the popup open it takes two presses to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 注销广播
			if (isregisterReceiver) {
				unregisterReceiver();
			}

			if (!isFromComicListActivity) {
				// 停止service
				stopService(intentService);
			}

			if (popupwindow != null && popupwindow.isShowing()) {
				isClose = true;
				popupwindow.dismiss();
				popupwindow = null;
				// 点击返回键
				SharedPreferencesUtil
						.setComicClose(ComicPageActivity.this, true);
			} else {
				finish();
			}
		}
		// Returns true for every key-up, not only back, so all key-up events are consumed here.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same steps as the back key in onKeyUp.
		case R.id.activity_comicpage_back:
			// 注销广播
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			if (!isFromComicListActivity) {
				// 停止service
                stopService(intentService) ;
			}
			if (popupwindow != null && popupwindow.isShowing()) {
				isClose = true;
				popupwindow.dismiss();
				popupwindow = null;
				// 点击返回键
				SharedPreferencesUtil
						.setComicClose(ComicPageActivity.this, true);
			} else {
				finish();
			}

			break;

		case R.id.view_item_comic_btn_read:
			// Uses the values from the latest GetReadInfo call; before any data loads the chapter
			// id may still be null.
			ComicPictureActivity.invoke(this, chapteridRead,"15",false,"",comicId,comicInfo,positionRead);
			break;

		case R.id.comicpage_btn_order:
		case R.id.comicpage_btn_order_gone:
			// Flips the flag, stores it for this comic and sets the same icon on both order
			// buttons. One in-place reverse then toggles mlist between server and reversed order,
			// since mlist is always in one of those two states. The global chapter list is left in
			// server order.
			if (isReverse) {
				imgOrder.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
				imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_up_seleter);
				isReverse = false;
				FileUtil.instance().saveComicXml("ComicComicPageOrder" + comicId, "false");
			} else {
				imgOrder.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
				imgOrdergone.setBackgroundResource(R.drawable.comic_btn_order_down_seleter);
				isReverse = true;
				FileUtil.instance().saveComicXml("ComicComicPageOrder" + comicId, "true");
			}
			Collections.reverse(mlist);
			adapter.notifyDataSetChanged();
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:

			// Retry cancels any task still in flight before starting a new one, then swaps the
			// error layout for the spinner until onPostExecute runs.
			if (this != null) {
				if (NetworkUtil.isNetConnected(this)) {
					// 有网络

					if (httpTask != null) {
						httpTask.cancel(true);
					}

					httpTask = new HttpTask();
					AppUtil.startTask(httpTask, comicId);

					netFailedLayout.setVisibility(View.GONE);
					mProgressBarContainer.setVisibility(View.VISIBLE);
				} else {
					// 无网络
					Toast.makeText(this, R.string.network_not_available,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.pop_comic_down_btn: {
			// The download button records the close, opens the fixed page in the web activity,
			// stops the service and sends a pingback event.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				// 记录已关闭弹窗
				SharedPreferencesUtil
						.setComicClose(ComicPageActivity.this, true);
			}

			String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.u17.comic.phone";
			WebActivity.invoke(this, url, "");
			stopService(new Intent(this, ComicDownloadService.class));
			
			// 统计pingback 下载
			PingBackBean pDown = new PingBackBean("011740003", "", "01174",
					"");
			PingBackUtil.JsonToString(pDown, this);

			break;
		}

		case R.id.pop_comic_down_btnclose: {
			// Closing unregisters the receiver and stops the service only when the popup is
			// actually showing. The pingback is sent in either case.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
				// 记录已关闭弹窗
				SharedPreferencesUtil
						.setComicClose(ComicPageActivity.this, true);
				// 注销广播
				unregisterReceiver();
				// 停止自动下载
				stopService(new Intent(this, ComicDownloadService.class));

			}
			// 统计pingback 关闭

			PingBackBean pClose = new PingBackBean("011740004", "", "01174",
					"");
			PingBackUtil.JsonToString(pClose, this);
			break;

		}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes refresh the reading record, because the reader may have moved on. They
		// also re-register the receiver, restart the service unless the popup was closed, and hide
		// a still-visible popup once the close flag is set.
		if (isFirst) {
			isFirst = false;
		} else {
			// 获取本地阅读记录
			GetReadInfo();

			// 注册广播
			if (!isregisterReceiver) {
				registerReceiver();
			}

			// 点击关闭窗口的标识
			isClose = SharedPreferencesUtil.getComicClose(ComicPageActivity.this);
			// 判断service是否处在启动状态
			if (!ComicDownLoadUtil
					.isServiceRunning(
							ComicPageActivity.this,
							"viva.reader.service.ComicDownloadService")) {
				// 点击过关闭则不让service启动
				if (!isClose) {
					if (intentService == null) {
						intentService = new Intent(ComicPageActivity.this,ComicDownloadService.class);
					}
					// 启动service
					startService(intentService);
				}
			}
			
			if (isClose) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
					// 注销广播
					if (isregisterReceiver) {
						unregisterReceiver();
					}
				}
			}

		}
	}

	// 注册广播
	private void registerReceiver() {
		// The service broadcasts with the action "ComicDownloadService"; the flag is set so that
		// later unregister calls take effect.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ComicDownloadService");
		registerReceiver(broadcastReciver, intentFilter);
		isregisterReceiver = true;
	}

	// 注销广播
	private void unregisterReceiver() {
		// Unregistering a receiver that is not registered makes Android throw, so the flag guards
		// the call and is then cleared.
		if (broadcastReciver != null && isregisterReceiver) {
			unregisterReceiver(broadcastReciver);
		}
		isregisterReceiver = false;
	}

	private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast inflates and shows a new popup.
			if (intent.getAction().equals("ComicDownloadService")) {
				// 收到广播时出现
				initPopWindowView();
			}
		}
	};

	// 首页所有章节的强制下载框
	public void initPopWindowView() {

		// 获取下载弹窗布局
		View viewPopWindow = inflater.inflate(
				R.layout.view_popwindow_comic_download, null, false);

		// Full-width popup sized to its content, shown at the bottom of the page root.
		popupwindow = new PopupWindow(viewPopWindow,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 下载
		btnDownLoad = (Button) viewPopWindow.findViewById(R.id.pop_comic_down_btn);
		// 关闭
		btnDownColse = (Button) viewPopWindow.findViewById(R.id.pop_comic_down_btnclose);

		TextView pop_comic_down_tvsize=(TextView)viewPopWindow.findViewById(R.id.pop_comic_down_tvsize);
		// The size label is set to a fixed text, not a measured one.
		pop_comic_down_tvsize.setText("7.5M");

		btnDownLoad.setOnClickListener(this);
		btnDownColse.setOnClickListener(this);

		// 触摸弹窗时关闭窗口
		viewPopWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					// 记录已关闭弹窗
					SharedPreferencesUtil
							.setComicClose(ComicPageActivity.this, true);
				}
				return false;
			}
		});
		popupwindow.setOutsideTouchable(false);

		// 显示在界面底部
		popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Receives system-dialog-close broadcasts and acts only when the reason extra is "homekey".
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// A short Home press stops a running service, and if the popup is showing it is
				// dismissed, the close recorded and the service receiver dropped.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 短按Home键
					if (ComicDownLoadUtil
							.isServiceRunning(
									ComicPageActivity.this,
									"viva.reader.service.ComicDownloadService")) {
						if (intentService == null) {
							intentService = new Intent(ComicPageActivity.this,ComicDownloadService.class);
						}
						// 停止运行
						stopService(intentService);
					}

					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
						// 注销广播
						if (isregisterReceiver) {
							unregisterReceiver();
						}
					}

				}

			}
		}

	};
	
	private void registerScreenListenerReceiver() {
		mScreenListener = new ScreenListener(this);
		// Screen on restarts the service unless the popup was closed. Screen off stops it and
		// hides the popup the same way a Home press does.
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onUserPresent() {
			}

			@Override
			public void onScreenOn() {
				//点击关闭窗口的标识
				isClose = SharedPreferencesUtil.getComicClose(ComicPageActivity.this);
				// 判断service是否处在启动状态
				if (!ComicDownLoadUtil
						.isServiceRunning(
								ComicPageActivity.this,
								"viva.reader.service.ComicDownloadService")) {
					// 点击过关闭则不让service启动
					if (!isClose) {
						if (intentService == null) {
							intentService = new Intent(ComicPageActivity.this,ComicDownloadService.class);
						}
						startService(intentService);
					}
				}
			}

			@Override
			public void onScreenOff() {
				if (ComicDownLoadUtil
						.isServiceRunning(
								ComicPageActivity.this,
								"viva.reader.service.ComicDownloadService")) {
					if (intentService == null) {
						intentService = new Intent(ComicPageActivity.this,ComicDownloadService.class);
					}
					// 停止运行
					stopService(intentService);
				}
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					SharedPreferencesUtil.setComicClose(ComicPageActivity.this,true);
					// 注销广播
					if (isregisterReceiver) {
						unregisterReceiver();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases all three listeners registered in onCreate and empties the chapter list that
		// onSucced filled.
		if (isregisterReceiver) {
			unregisterReceiver();
		}
		mScreenListener.unregisterListener();
		unregisterReceiver(mHomeKeyEventReceiver);
		// 清空章节列表
		VivaApplication.listChapter.clear();
		super.onDestroy();
	}

	/**
	 * Loads the comic detail off the main thread. The single parameter is the comic id string
	 * passed by AppUtil.startTask.
	 */
	class HttpTask extends AsyncTask<Object, Void, Result<ComicDetailModel>> {

		@Override
		protected Result<ComicDetailModel> doInBackground(Object... params) {
			String id = (String) params[0];
			Result<ComicDetailModel> result = new HttpHelper()
					.getComicDetail(id);
			return result;
		}

		@Override
		protected void onPostExecute(Result<ComicDetailModel> result) {
			mProgressBarContainer.setVisibility(View.GONE);
			// Success needs a non-null result with data and code 0; any other result goes to
			// onError, which keeps cached content if it exists.
			if (result != null && result.getData() != null
					&& result.getCode() == 0) {
				comment = result.getData();
				onSucced();
			} else {
				onError();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
