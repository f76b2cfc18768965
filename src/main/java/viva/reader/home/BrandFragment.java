/*
 * Shows one brand's page: the brand details and newest topics at the top, and a paged, expandable
 * list of its magazine issues below. initView reads the arguments, wires the views, starts the
 * first load through loadData and registers a local download receiver, which onDetach unregisters.
 * HttpTask fetches the brand by id and fills the header and topic list; HttpTaskE fetches issue
 * pages, marks issues already in the download table and appends them. The subscribe button flips
 * mOrderType, updates the shown subscriber count and sends a pingback event. mPageIndex,
 * isLoading, canLoadMore, isPullloading and htDownloadType are shared between the tasks, the
 * scroll callbacks and the receiver.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.FixExpandableListView;
import viva.reader.widget.UtilPopups;

public class BrandFragment extends BaseFragment implements View.OnClickListener,
		FixExpandableListView.FixExandableListViewListener,
		AbsListView.OnScrollListener {
	public static final String TAG = "BrandFragment";
	/**
	 * Argument key; when it is present and false, initView skips the first loadData call.
	 */
	public static final String KEY_ISLOADDATA = "isLoadData";
	/**
	 * Argument key for a serialized Subscription; its id can override the "brandid" argument.
	 */
	public static final String KEY_SUBSCRIBTION = "subscription_key";
	private Button mBack;
	private int mOrderType;// 0可预订，1已预订
	private TextView mCatption, mHeaderDesc;
	private ImageView mHeaderIcon, mHeaderLogo;
	private TextView mHeaderSubCount;
	private Button mHeaderRecommend;
	/**
	 * Offset sent to the issue list request; sucessfulE advances it by each page's size plus one,
	 * and failt treats 0 as "nothing loaded yet".
	 */
	private int mPageIndex;
	/**
	 * Requested issue count per page; a reply of at least mPageSize - 1 (49) items keeps paging
	 * on.
	 */
	private int mPageSize = 50;
	private Brand mBrandInfo;
	private int mBrandId;
	private ListView mListView;
	private TopicInfoListAdapter mAdapter;
	private View mHeader;
	private ImageDownloader mImageDownloader;
	private boolean isAddHeader;
	private TextView mOrder;
	@SuppressWarnings("unused")
	private Resources res;
	private Subscription mSub;
	private HttpTask task;

	private int mId;
	private FixExpandableListView mEListView;
	private BrandListAdapter mEAdapter;
	/**
	 * lastVisibleIndex and totolc are written by onScroll and compared in onScrollStateChanged to
	 * detect the list bottom.
	 */
	private int lastVisibleIndex;
	private int totolc;
	/**
	 * Cleared by sucessfulE when a page comes back short, which stops scroll-triggered paging.
	 */
	private boolean canLoadMore = true;
	/**
	 * True while an HttpTaskE is running, so scrolling cannot start a second page request at the
	 * same time.
	 */
	private boolean isLoading;
	/**
	 * Issue id to "download" for issues found in the download table; rebuilt by each HttpTaskE run
	 * and extended by DownloadReceiver.
	 */
	private Hashtable<String, String> htDownloadType;
	/**
	 * Set for pull-to-refresh and retry so HttpTask.onPreExecute skips the first-time setup;
	 * cleared when a load ends or is throttled.
	 */
	private boolean isPullloading;
	private boolean isShowOrder;

	/**
	 * mIsLoadAble and mLastLoadTime throttle loadData; see that method for the timing.
	 */
	private boolean mIsLoadAble = false;
	private long mLastLoadTime = 0;

	// 加载页面
	private RelativeLayout mTop;
	private View viewFailed;
	private TextView reFreshTv;
	private ImageView netConnectionFailedImg;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	/**
	 * Lets only the first accepted loadData also start the first issue page.
	 */
	private boolean isFlag = true;

	// 下载状态广播接收器
	private DownloadReceiver downloadReceiver;

	@Override
	public void onAttach(Activity activity) {
		// Set before super so initHeader, which needs it, can run once views exist.
		res = getResources();
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Only the latest brand task is cancelled; the receiver registered in initView is removed
		// here.
		if (task != null) {
			task.cancel(true);
		}
		// 注销下载广播
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(downloadReceiver);
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		VivaApplication.isFromMagazine = true;
		View view = inflater.inflate(R.layout.fragment_brand, null);
		// The fragment arguments are passed in the slot named savedInstanceState, so
		// KEY_ISLOADDATA is read from the arguments.
		initView(view, getArguments());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resets the push source markers of the article and video screens each time this page
		// becomes visible.
		ArticleActivity.PUSH_SOURCE = "-1";
		VPlayerActivity.PUSH_SOURCE = "-1";
	}

	public Brand getBrand() {
		return mBrandInfo;
	}

	/**
	 * Set from the "frommagremit" argument; moves the failure view down by 125 density-scaled
	 * pixels.
	 */
	boolean isFromMagRemit = false;

	private void initView(View view, Bundle savedInstanceState) {
		boolean showtop = false;
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("frommagremit")) {
				isFromMagRemit = b.getBoolean("frommagremit", false);
			}
			Subscription s = (Subscription) b.getSerializable(KEY_SUBSCRIBTION);
			if (s != null) {
				mSub = VivaApplication.getUser(getActivity()).newSubscription(
						s.getId(), s.getType(), s.getUser_id());
			}
			mBrandId = b.getInt("brandid");
			// A subscription with both a non-zero id and non-zero user id replaces the brand id
			// taken from "brandid".
			if (mSub != null && mSub.getId() != 0 && mSub.getUser_id() != 0) {
				mBrandId = mSub.getId();
				mId = mSub.getId();
			}
			showtop = b.getBoolean("showtop");
		}
		mTop = (RelativeLayout) view.findViewById(R.id.fragment_brand_top);
		if (showtop) {
			mTop.setVisibility(View.VISIBLE);
		}
		viewFailed = view.findViewById(R.id.view_connection_failed);
		if (isFromMagRemit) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewFailed
					.getLayoutParams();
			// Example: with a density of 2 the failure view gets a top margin of 250 pixels.
			params.setMargins(0, (int) (125 * VivaApplication.config
					.getDensity()), 0, 0);
			viewFailed.setLayoutParams(params);
		}
		reFreshTv = (TextView) view
				.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg = (ImageView) view
				.findViewById(R.id.discover_net_error_image);
		progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
		loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
		netConnectionFailedImg.setOnClickListener(this);
		reFreshTv.setOnClickListener(this);
		viewFailed.setVisibility(View.GONE);

		mBack = (Button) view.findViewById(R.id.fragment_brand_back_textView);
		mOrder = (TextView) view
				.findViewById(R.id.fragment_brand_order_textView);
		mOrder.setSelected(true);
		mBack.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		mImageDownloader = new ImageDownloader(getActivity(), FileUtil
				.instance().getImgDir());
		mListView = (ListView) view.findViewById(R.id.fragment_brand_listview);
		mEListView = (FixExpandableListView) view
				.findViewById(R.id.activity_magazines_listview_brand);

		mEListView.setOnScrollListener(this);
		mEListView.setXListViewListener(this);
		mEListView.setPullRefreshEnable(true);
		// Pull-up loading is off; more issues are fetched from onScrollStateChanged instead.
		mEListView.setPullLoadEnable(false);
		// Already subscribed: start in the "cancel order" state, so the first tap unsubscribes.
		if (mSub != null && mSub.isIssubscribed()) {
			mOrderType = 1;
			mOrder.setText(R.string.cancel_order);
			mOrder.setSelected(false);
		}
		boolean isLoadData = true;
		if (savedInstanceState != null) {
			// The value is auto-boxed from a primitive, so the default of true applies whenever
			// the key is missing.
			Boolean obj = savedInstanceState.getBoolean(KEY_ISLOADDATA, true);
			if (obj != null) {
				isLoadData = obj;
			}
		}

		if (isLoadData) {
			loadData();
		}

		// 注册下载广播
		IntentFilter statusIntentFilter = new IntentFilter("download_action");
		// Adding the default category keeps intents sent with it matching this filter.
		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		downloadReceiver = new DownloadReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				downloadReceiver, statusIntentFilter);
	}

	/**
	 * Builds the header once, adds it to the expandable list and creates mEAdapter there;
	 * HttpTaskE returns nothing until mEAdapter exists.
	 */
	private void initHeader(int type) {
		if (res != null) {
			int screenW = res.getDisplayMetrics().widthPixels;
			mHeader = LayoutInflater.from(getActivity()).inflate(
					R.layout.template_zhuanti_header, null);
			mHeaderLogo = (ImageView) mHeader
					.findViewById(R.id.template_zhuanti_header_bigimage);
			mHeaderLogo.setOnClickListener(this);
			// The big image fills the screen width at a 9:4 ratio, e.g. 1080 wide gives 1080 * 4 /
			// 9 = 480 high.
			mHeaderLogo.setLayoutParams(new RelativeLayout.LayoutParams(screenW, screenW * 4
					/ 9));

			mHeaderIcon = (ImageView) mHeader
					.findViewById(R.id.template_zhuanti_header_smallimage);
			mHeaderIcon.setOnClickListener(this);
			// Type 8 brands get a 75x70 dp icon, others 110x70 dp; both hang 28 dp below the big
			// image's bottom edge through a negative margin.
			if (type == 8) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (75 * res.getDisplayMetrics().density),
						(int) (70 * res.getDisplayMetrics().density));
				params.addRule(RelativeLayout.ALIGN_BOTTOM,
						R.id.template_zhuanti_header_bigimage);
				params.bottomMargin = -(int) (28 * res.getDisplayMetrics().density);
				params.leftMargin = (int) (17 * res.getDisplayMetrics().density);
				mHeaderIcon.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (110 * res.getDisplayMetrics().density),
						(int) (70 * res.getDisplayMetrics().density));
				params.addRule(RelativeLayout.ALIGN_BOTTOM,
						R.id.template_zhuanti_header_bigimage);
				params.leftMargin = (int) (17 * getResources()
						.getDisplayMetrics().density);
				params.bottomMargin = -(int) (28 * getResources()
						.getDisplayMetrics().density);
				mHeaderIcon.setLayoutParams(params);
			}

			mCatption = (TextView) mHeader
					.findViewById(R.id.template_zhuanti_header_caption);
			mHeaderSubCount = (TextView) mHeader
					.findViewById(R.id.template_zhuanti_header_ordercount);
			mHeaderRecommend = (Button) mHeader
					.findViewById(R.id.template_zhuanti_header_recommendbutton);
			mHeaderRecommend.setOnClickListener(this);

			mHeaderDesc = (TextView) mHeader
					.findViewById(R.id.template_zhuanti_header_desc);
			mEListView.addHeaderView(mHeader);
			mEAdapter = new BrandListAdapter(getActivity(), isShowOrder);
			mEListView.setAdapter(mEAdapter);
			// Stops sucessful and HttpTask.onPreExecute from building a second header.
			isAddHeader = true;
		}
	}

	@Override
	public void onResume() {
		VivaApplication.isFromMagazine = true;
		if (mSub != null) {
			mSub = VivaApplication
					.getUser(getActivity())
					.newSubscription(mSub.getId(), mSub.getType(),
							Login.getLoginId(getActivity()));
			if (mSub.isIssubscribed()) {
				mOrderType = 1;
				mOrder.setText(R.string.cancel_order);
				mOrder.setSelected(false);
			} else {
				mOrder.setText(R.string.order);
				mOrder.setSelected(true);
				mOrderType = 0;
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		VivaApplication.isFromMagazine = false;
		super.onPause();
	}

	private void initHeaderData(Brand brand) {

		mImageDownloader.download(brand.getLogo(), mHeaderLogo);

		mImageDownloader.download(brand.getIcon(), mHeaderIcon);

		if (brand.getType() == 2) {
			// NumberFormat uses the default locale's grouping, e.g. 12345 becomes "12,345" in a US
			// locale.
			mHeaderSubCount.setText(new StringBuilder(getResources().getString(R.string.care_mag)).append(" ").append(getFormater(brand.getSubcount())).toString());
		} else {
			mHeaderSubCount.setText(new StringBuilder(getResources().getString(R.string.care_mag)).append(" ").append(getFormater(brand.getSubcount())).toString());
		}
		// A description that is empty or the literal text "null" leaves the header text unchanged.
		if (!TextUtils.isEmpty(brand.getDesc()) && !"null".equalsIgnoreCase(brand.getDesc())) {
			mHeaderDesc.setText(brand.getDesc());
		}

	}

	/**
	 * True only once a topic adapter exists and the brand has a non-empty newest topic block list.
	 */
	public boolean isHasData() {
		return mAdapter != null && mBrandInfo != null
				&& mBrandInfo.getNewestInfo() != null
				&& mBrandInfo.getNewestInfo().getTopicBlockList() != null
				&& mBrandInfo.getNewestInfo().getTopicBlockList().size() != 0;
	}

	/**
	 * Throttled: the first call passes because mLastLoadTime starts at 0, so more than 15 s have
	 * gone and mIsLoadAble turns true. Later calls need at least 5 s since the last accepted one.
	 * Example: a refresh 3 s after a load is rejected and only stops the spinners; one 6 s after
	 * it starts a new HttpTask.
	 */
	public void loadData() {
		long curTime = System.currentTimeMillis();
		int maxtime = 15000;
		if ((curTime - mLastLoadTime) > maxtime && !mIsLoadAble) {
			mIsLoadAble = true;
		}
		int time = 5000;
		if ((curTime - mLastLoadTime) >= time && mIsLoadAble) {
			mLastLoadTime = curTime;
			task = new HttpTask();
			AppUtil.startTask(task, String.valueOf(mBrandId));
			// Issues are fetched here only on the first accepted call; later pages come from
			// scrolling and the retry button.
			if (isFlag) {
				isFlag = false;
				load(mBrandId, mPageIndex, mPageSize);
			}
		} else {
			isPullloading = false;
			mEListView.stopRefresh();
			mEListView.stopLoadMore();
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
			// Rejected before anything is shown: offer the retry view instead of an empty screen.
			if (mEListView.getVisibility() != View.VISIBLE) {
				viewFailed.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on the main thread from HttpTask.onPostExecute with non-null data.
	 */
	private void sucessful(Result<Brand> result) {
		mBrandInfo = result.getData();
		if (!isAddHeader) {
			initHeader(mBrandInfo.getType());
		}
		mCatption.setText(mBrandInfo.getName());
		// Registers a type 2 subscription entry for this brand id with the current uid and the
		// brand name.
		VivaApplication.getUser(VivaApplication.getAppContext())
				.newSubscription(mBrandId, 2,
						VivaApplication.getUser(VivaApplication.getAppContext())
								.getUid(), mBrandInfo.getName());
		initHeaderData(mBrandInfo);
		// Without newest topic info the lists stay as they were and the progress bar keeps
		// spinning.
		if (mBrandInfo.getNewestInfo() != null) {
			mAdapter = new TopicInfoListAdapter(getActivity(), mBrandInfo
					.getNewestInfo().getTopicBlockList(), String
					.valueOf(mBrandInfo.getId()), mBrandInfo.getType(), true);
			mListView.setAdapter(mAdapter);
			viewFailed.setVisibility(View.GONE);
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
			mEListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared by both tasks. When the network check reports no connection, a failure with
	 * mPageIndex still 0 swaps both lists for the retry view; a later page failure only shows a
	 * toast, so loaded issues stay visible.
	 */
	private void failt() {
		if (NetworkUtil.isNetConnected(getActivity())) {
			UtilPopups.instance().showTextToast(getActivity(), "暂无网络，请稍后再试。");
		} else {
			if (mPageIndex == 0) {
				viewFailed.setVisibility(View.VISIBLE);
				mEListView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
				loadInfoTv.setVisibility(View.GONE);
			} else {
				UtilPopups.instance().showTextToast(getActivity(),
						R.string.network_disable);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_brand_back_textView:
			getActivity().finish();
			PingBackBean pbbback=new PingBackBean("011380001", "", "01137", "");
			PingBackUtil.JsonToString(pbbback, getActivity());
			break;
		case R.id.fragment_brand_order_textView:
			// mOrderType 1 means currently subscribed, so this tap unsubscribes.
			if (mOrderType == 1) {
				if (mBrandInfo != null) {
					if (mSub == null) {
						mSub = new Subscription();
						mSub.setId(mBrandInfo.getId());
						mSub.setName(mBrandInfo.getName());
						mSub.setType(mBrandInfo.getType());
					}
					// The count goes down but never below zero, e.g. 5 becomes 4 and 0 stays 0;
					// the brand's count is changed before unSubscribe reports its result.
					int count = mBrandInfo.getSubcount();
					if (count > 0) {
						count--;
						mBrandInfo.setSubcount(count);
					}
					mSub.setSubcount(count);

					int type = VivaApplication.getUser(getActivity())
							.unSubscribe(mSub, getActivity());
					// A return of 1 is the only case that changes the button and sends events.
					if (type == 1) {
						mOrder.setText(R.string.order);
						mOrder.setSelected(true);
						mOrderType = 0;
						// Off the main thread: tells the server, and deletes the local
						// subscription row only when the server accepts and the subscription is no
						// longer marked subscribed.
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper()
										.submitSub(mSub);
								if (result.getData() && !mSub.isIssubscribed()) {
									DAOFactory
											.getSubscriptionDAO()
											.deleteSubscription(
													mSub,
													Login.getLoginId(getActivity()));
								}
							}
						});
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						// Types 1 and 10 and type 2 use different pingback codes; e51 is "0" for
						// unsubscribe and "1" for subscribe, and other types send no event.
						if (mSub.getType() == 1||mSub.getType() == 10) {
							pbb = new PingBackBean("00021008", "", "", "");
							pbe.setMap("e53",
									String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "0");
						} else if (mSub.getType() == 2) {
							pbb = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", mSub.getId() + "");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "0");
							pbe.setMap("e66", mSub.getType() + "");
						}
						if (pbb != null) {
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb, getActivity());
							// Type 2 brands label the count with care_mag, others with
							// orderwithpix.
							if (mSub.getType() == 2) {
								mHeaderSubCount
										.setText(getResources().getString(
												R.string.care_mag)
												+ " "
												+ String.valueOf(mBrandInfo
														.getSubcount()));
							} else {
								mHeaderSubCount
										.setText(getResources().getString(
												R.string.orderwithpix)
												+ " "
												+ String.valueOf(mBrandInfo
														.getSubcount()));
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// No brand details loaded yet: only the subscription's own count is lowered,
					// clamped at zero.
					int count = mSub.getSubcount();
					if (count > 0) {
						count--;
					}
					mSub.setSubcount(count);
					int type = VivaApplication.getUser(getActivity())
							.unSubscribe(mSub, getActivity());
					if (type == 1) {
						mOrder.setText(R.string.order);
						mOrder.setSelected(true);
						mOrderType = 0;
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								Result<Boolean> result = new HttpHelper()
										.submitSub(mSub);
								if (result.getData() && !mSub.isIssubscribed()) {
									DAOFactory
											.getSubscriptionDAO()
											.deleteSubscription(
													mSub,
													Login.getLoginId(getActivity()));
								}
							}
						});
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						if (mSub.getType() == 1||mSub.getType() == 10) {
							pbb = new PingBackBean("00021008", "", "", "");
							pbe.setMap("e53",
									String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "0");
						} else if (mSub.getType() == 2) {
							pbb = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e42", mSub.getId() + "");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "0");
							pbe.setMap("e66", mSub.getType() + "");
						}
						if (pbb != null) {
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb, getActivity());
						}
					}
				}
			} else {
				if (mBrandInfo != null) {
					if (mSub == null) {
						mSub = new Subscription();
						mSub.setId(mBrandInfo.getId());
						mSub.setName(mBrandInfo.getName());
						mSub.setType(mBrandInfo.getType());
					}
					// The raised count is stored on the subscription before subscribe runs, and on
					// the brand only when subscribe returns 1.
					int count = mBrandInfo.getSubcount();
					count++;
					mSub.setSubcount(count);

					int type = VivaApplication.getUser(getActivity())
							.subscribe(mSub, getActivity(),getFragmentManager());
					if (type == 1) {
						mOrder.setText(R.string.cancel_order);
						mOrder.setSelected(false);
						mOrderType = 1;
						mBrandInfo.setSubcount(count);
						if (mSub.getType() == 2) {
							mHeaderSubCount.setText(getResources().getString(R.string.care_mag) + " " + String.valueOf(mBrandInfo.getSubcount()));
						} else {
							mHeaderSubCount.setText(getResources().getString(R.string.orderwithpix) + " " + String.valueOf(mBrandInfo.getSubcount()));
						}
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						if (mSub.getType() == 1||mSub.getType() == 10) {
							pbb = new PingBackBean("00021008", "", "", "");
							pbe.setMap("e53",
									String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "1");
						} else if (mSub.getType() == 2) {
							pbb = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", mSub.getId() + "");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "1");
							pbe.setMap("e66", mSub.getType() + "");
							// Type 2 subscriptions also count toward the user's book task.
							CommonUtils.getCommonInstance().countTask(getActivity(),
									CommonUtils.TaskType.task_book);// 统计用户任务
						}
						if (pbb == null) {
							// This break leaves the whole switch, so for types other than 1, 10
							// and 2 the adapter refresh after this block does not run.
							break;
						}
						pbb.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pbb, getActivity());
					}
					mAdapter.notifyDataSetChanged();
				} else if (mSub != null) {
					// Without brand details only the subscription's count rises; no header text is
					// updated.
					int count = mSub.getSubcount();
					count++;
					mSub.setSubcount(count);
					int type = VivaApplication.getUser(getActivity())
							.subscribe(mSub, getActivity(),getFragmentManager());
					if (type == 1) {
						mOrder.setText(R.string.cancel_order);
						mOrder.setSelected(false);
						mOrderType = 1;
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						if (mSub.getType() == 1||mSub.getType() == 10) {
							pbb = new PingBackBean("00021008", "", "", "");
							pbe.setMap("e53",
									String.valueOf(mSub.getId()));
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e61", "3");
							pbe.setMap("e66", mSub.getType()+"");
							pbe.setMap("e51", "1");
						} else if (mSub.getType() == 2) {
							pbb = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", mSub.getId() + "");
							pbe.setMap("e44", mSub.getName());
							pbe.setMap("e56", "1");
							pbe.setMap("e51", "1");
							pbe.setMap("e66", mSub.getType() + "");
						}
						if (pbb != null) {
							pbb.setJsonBeanExtra(pbe);
							PingBackUtil.JsonToString(pbb, getActivity());
						}
					}
				}
			}
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(getActivity())) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startSpinning();
				loadInfoTv.setVisibility(View.VISIBLE);
				loadInfoTv.setText(R.string.homepage_loading);
				viewFailed.setVisibility(View.GONE);
				// Marks this as a reload so HttpTask.onPreExecute does not rebuild the adapters;
				// the issue page is requested directly as well, since loadData starts it only
				// once.
				isPullloading = true;
				loadData();
				load(mBrandId, mPageIndex, mPageSize);
			} else {
				Toast.makeText(getActivity(), R.string.network_not_available,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fragment_brand_footer_bottom:
			BrandListActivity.invoke(getActivity(), mBrandInfo.getId(),
					mBrandInfo.getName());
			break;
		case R.id.template_zhuanti_header_bigimage:
			if (mBrandInfo != null && mBrandInfo.getLogoUrl() != null
					&& URLUtil.isHttpUrl(mBrandInfo.getLogoUrl())
					&& mBrandInfo.getType() != 8) {
				WebActivity.invoke(getActivity(), mBrandInfo.getLogoUrl(),
						mBrandInfo.getName());
			}
			break;
		case R.id.template_zhuanti_header_recommendbutton:
			if (mBrandInfo == null) {
				break;
			}
			ShareModel shareModel = new ShareModel(1);
			shareModel.title = mBrandInfo.getName();
			shareModel.content = VivaApplication.config.adShareDefaultContent;
			// Shares the cached logo file path along with the logo URL, the brand name as title
			// and the default ad share text.
			shareModel.picPath = ImageDownloader.getImageCacheFile(
					mBrandInfo.getLogo()).getAbsolutePath();
			shareModel.imageUrl = mBrandInfo.getLogo();
			ShareMenuFragment.newInstance(shareModel, "BrandFragment")
					.show(getActivity().getSupportFragmentManager());
			break;
		default:
			break;
		}
	}

	private String getFormater(int number) {
		NumberFormat formater = NumberFormat.getNumberInstance();
		return formater.format(number);
	}

	private void load(int brandid, int pageindex, int pagesize) {

		// Arguments are auto-boxed to match HttpTaskE's Integer parameters, read back in the order
		// id, offset, size.
		AppUtil.startTask(new HttpTaskE(), brandid, pageindex, pagesize);
	}

	@SuppressWarnings("unused")
	class HttpTask extends AsyncTask<String, Integer, Result<Brand>> {

		@Override
		protected Result<Brand> doInBackground(String... params) {
			HttpHelper helper = new HttpHelper();
			// params[0] is the brand id as text, passed by loadData.
			return helper.getBrandById(params[0]);
		}

		@Override
		protected void onPostExecute(Result<Brand> result) {

			// Skipped when the view was never created; otherwise the throttle is reopened and the
			// refresh indicators stop on success and failure alike.
			if (mEListView != null) {
				mIsLoadAble = true;
				mEListView.stopRefresh();
				mEListView.stopLoadMore();
				isPullloading = false;
				// A reply that arrives after the fragment lost its activity is handled as a
				// failure.
				if (result != null && result.getData() != null
						&& getActivity() != null) {
					sucessful(result);

				} else {
					failt();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			// First-time setup only: builds the header early, using the subscription type or 2
			// when there is none, and installs an empty topic adapter so the list shows its
			// loading state.
			if (!isPullloading) {
				if (mAdapter == null) {
					if (getActivity() == null) {
						return;
					}
					if (!isAddHeader) {
						initHeader(mSub != null ? mSub.getType() : 2);
					}
					mAdapter = new TopicInfoListAdapter(getActivity(),
							new ArrayList<TopicBlock>(), "", true);
					mListView.setAdapter(mAdapter);
					mEListView.startLoading();
				}
			}
			super.onPreExecute();
		}

	}

	@SuppressWarnings("unused")
	class HttpTaskE extends
			AsyncTask<Integer, Integer, Result<ArrayList<MagazineItem>>> {
		@Override
		protected Result<ArrayList<MagazineItem>> doInBackground(
				Integer... params) {
			HttpHelper helper = new HttpHelper();
			// params are brand id, offset and page size, in the order load passes them.
			Result<ArrayList<MagazineItem>> result = helper.getMaglist(
					params[0], params[1], params[2]);

			List<Download> downloadList = DAOFactory.getDownloadDAO()
					.getAllDownload();
			ArrayList<MagazineItem> magList = result.getData();
			htDownloadType = new Hashtable<String, String>();
			if (magList != null) {
				for (int i = 0; i < magList.size(); i++) {
					MagazineItem mItem = magList.get(i);
					// Each issue is checked against every stored download by id; matches are
					// marked in a fresh table that holds only this page's issues.
					for (int j = 0; j < downloadList.size(); j++) {
						Download download = downloadList.get(j);
						if (download.getMagItem().getId().equals(mItem.getId())) {
							addDownloadTypeToHashTable(mItem.getId());
						}
					}
				}
			}
			// Returning null makes onPostExecute handle the page as a failure.
			if (mEAdapter == null) {
				return null;
			} else {
				mEAdapter.setDownloadTypes(htDownloadType);
				return result;
			}

		}

		@Override
		protected void onPostExecute(Result<ArrayList<MagazineItem>> result) {
			if (result != null) {
				sucessfulE(result);
			} else {
				failt();
			}
			// Cleared after success or failure, so the next scroll to the bottom can request
			// again.
			isLoading = false;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			super.onPreExecute();

		}

	}

	// 更新本书籍的下载状态值
	public void addDownloadTypeToHashTable(String magId) {
		// Prefixing "" makes the key a string; a null id becomes the text "null" rather than a
		// null key, which Hashtable refuses.
		htDownloadType.put("" + magId, "download");
	}

	private void sucessfulE(Result<ArrayList<MagazineItem>> result) {
		if (result.getData() != null) {
			if (result.getData() != null
					&& result.getData().size() >= mPageSize - 1) {
				canLoadMore = true;
			} else {
				canLoadMore = false;
			}
			// Example: starting at 0, a page of 50 issues moves the offset to 51, and canLoadMore
			// stays true because 50 >= 49.
			mPageIndex += result.getData().size() + 1;
			mEAdapter.appendGroup(result.getData());
			mEAdapter.notifyDataSetChanged();
			int count = mEAdapter.getGroupCount();
			// Every group, the old ones included, is expanded again after each append, so issues
			// are never shown collapsed.
			for (int i = 0; i < count; i++) {
				mEListView.expandGroup(i);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts include the header view added by initHeader.
		totolc = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: first visible 40 plus 10 visible equals a total of 50, so stopping there loads
		// the next page if more are expected and none is in flight.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totolc
				&& canLoadMore && !isLoading) {
			load(mBrandId, mPageIndex, mPageSize);
		}

	}

	@Override
	public void onRefresh(FixExpandableListView listview) {
		// Set before loadData so the task skips first-time setup; loadData's throttle can turn
		// this into an immediate stop.
		isPullloading = true;
		loadData();
	}

	/**
	 * Left empty; pull-up loading is disabled in initView.
	 */
	@Override
	public void onLoadMore(FixExpandableListView listview) {
	}

	// 下载完成后更新对应杂志的下载状态
	public class DownloadReceiver extends BroadcastReceiver {
		/**
		 * Acts only on downloads with status 103 and only after an issue page has built
		 * htDownloadType; it marks that issue and refreshes the list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Download down = intent.getParcelableExtra("download");
			if (down != null && down.getStatus() == 103) {
				if (htDownloadType != null) {
					// 更新本书籍的下载状态值
					addDownloadTypeToHashTable(down.getMagItem().getId());
					mEAdapter.setDownloadTypes(htDownloadType);
					mEAdapter.notifyDataSetChanged();
				}

			}
		}
	}

}
