/*
 * Shows one channel's feed in an XListView and loads it through HttpTask in three modes: first
 * load, pull-to-refresh and load-more. isLoading lets only one task run at a time, and
 * isPendingInit holds a first load asked for before the view exists until onViewCreated. First
 * load and refresh rebuild the list with banner, header, comic and self-media rows above the
 * stories and reset mOldTime; load-more sends mOldTime as ot and appends. onResume and onPause
 * start and stop the adapter's banner, and onDestroyView cancels the running task.
 */
package viva.reader.home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.CitySelectionFragment;
import viva.reader.fragment.GuideFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.ChannelAdData;
import viva.reader.meta.topic.ChannelBannerData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XListView;

/**
 * 一个频道的资讯流: newdatalist.json (自媒体频道为 selfmedia.json), 下拉刷新重新取第一页, 上拉加载取更早 (ot) 的内容。
 * 资讯页、自媒体页和单个频道页 (InterestActivity) 都由它显示一个频道。
 */
public class ChannelFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
	public static final String TAG = "ChannelFragment";
	/**
	 * Without this argument mSub stays null, and init, onRefresh and onLoadMore then never start a
	 * load.
	 */
	public static final String KEY_SUBSCRIPTION = "subscription";
	/**
	 * Absent means true; false leaves the first load to the host calling init.
	 */
	public static final String KEY_ISLOADDATA = "isLoadData";
	/** 自媒体频道的类型 */
	private static final int TYPE_SELF_MEDIA = 10;

	/**
	 * Only LOAD_MORE sends mOldTime as ot, and only LOAD_FIRST falls back to the cache when
	 * offline.
	 */
	private static final int LOAD_FIRST = 0;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;

	private Subscription mSub;
	private XListView mListView;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	private View viewFailed;
	private TextView mCityView;

	/**
	 * Oldest timestamp of the shown feed, used as the ot of the next load-more; 0 until a load
	 * succeeds.
	 */
	private long mOldTime;
	/**
	 * Set in load and cleared in onPostExecute or, for a cancelled task, in onDestroyView.
	 */
	private boolean isLoading;
	private boolean isPendingInit;
	private HttpTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel, null);
		Bundle b = getArguments();
		boolean isLoadData = true;
		if (b != null) {
			mSub = (Subscription) b.getSerializable(KEY_SUBSCRIPTION);
			if (b.containsKey(KEY_ISLOADDATA)) {
				isLoadData = b.getBoolean(KEY_ISLOADDATA, true);
			}
		}
		mListView = (XListView) view.findViewById(R.id.channel_listview);
		progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
		loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
		viewFailed = view.findViewById(R.id.view_connection_failed);
		TextView reFreshTv = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		ImageView netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		reFreshTv.setOnClickListener(this);
		netConnectionFailedImg.setOnClickListener(this);
		viewFailed.setVisibility(View.GONE);

		// 同城频道: 列表头部可切换城市
		if (mSub != null && mSub.getIsVivaCity() == 1 && getActivity() instanceof InterestPageFragmentActivity) {
			View header = inflater.inflate(R.layout.channel_city_header, null);
			mCityView = (TextView) header.findViewById(R.id.channel_city_name);
			mCityView.setText(mSub.getName());
			header.findViewById(R.id.channel_city_change).setOnClickListener(this);
			mListView.addHeaderView(header);
		}

		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until the first successful load turns it on.
		mListView.setPullLoadEnable(false);
		mAdapter = new TopicInfoListAdapter(getActivity(), this, new ArrayList<TopicBlock>(),
				mSub == null ? "" : String.valueOf(mSub.getId()), true);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.GONE);
		// Only flagged here; onViewCreated starts the load once the view exists.
		if (isLoadData) {
			isPendingInit = true;
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isPendingInit) {
			isPendingInit = false;
			init();
		}
	}

	/**
	 * 首次加载 (由宿主在页面选中时调用); 视图还没建好时, 等 onViewCreated 再加载
	 */
	public void init() {
		// Called before onCreateView: the request is remembered so onViewCreated runs it.
		if (mListView == null) {
			isPendingInit = true;
			return;
		}
		// A tap on retry while a load is running does nothing.
		if (mSub == null || isLoading) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		progressBar.startSpinning();
		loadInfoTv.setVisibility(View.VISIBLE);
		viewFailed.setVisibility(View.GONE);
		load(LOAD_FIRST);
	}

	/**
	 * 这一页是否已有内容
	 */
	public boolean isHasData(int index) {
		// True as soon as the adapter holds any row, banner or header rows included.
		return mAdapter != null && mAdapter.getCount() > 0;
	}

	/**
	 * 宿主切换了频道: 停止本页的轮播和视频
	 */
	public void onParentTagChanged() {
		if (mAdapter != null) {
			mAdapter.stopBanner();
		}
		stopVideo();
	}

	/**
	 * 停止信息流中的视频广告
	 */
	public void stopVideo() {
		if (mAdapter != null && mAdapter.getAdFeedView() != null) {
			mAdapter.destoryFeedView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.startBanner();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.stopBanner();
		}
	}

	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask skips onPostExecute, so isLoading is cleared here; otherwise a
		// recreated view would find it still set and never load.
		if (task != null) {
			task.cancel(true);
			isLoading = false;
		}
		if (mAdapter != null) {
			mAdapter.cancelBannerTimer();
		}
		super.onDestroyView();
	}

	private void load(int mode) {
		isLoading = true;
		task = new HttpTask(mode);
		AppUtil.startTask(task);
	}

	@Override
	public void onRefresh(XListView listview) {
		// Ending the gesture at once keeps the pull header from spinning when no load starts.
		if (isLoading || mSub == null) {
			mListView.stopRefresh();
			return;
		}
		load(LOAD_REFRESH);
	}

	@Override
	public void onLoadMore(XListView listview) {
		if (isLoading || mSub == null) {
			mListView.stopLoadMore();
			return;
		}
		load(LOAD_MORE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		// Both retry controls run init, which shows the progress and hides the failure view.
		case R.id.discover_net_error_flush_text:
			init();
			break;
		case R.id.channel_city_change:
			InterestPageFragmentActivity activity = (InterestPageFragmentActivity) getActivity();
			CitySelectionFragment.getCityInstance().showCityFragment(activity.getSupportFragmentManager(), mSub,
					activity.mTagModeList);
			break;
		default:
			break;
		}
	}

	/**
	 * 资讯页第一次显示内容时, 提示 "点击打开文章" (GuideFragment 记下版本号, 每个版本一次)
	 */
	private void showGuide() {
		if (!(getActivity() instanceof InterestPageFragmentActivity)
				|| !((InterestPageFragmentActivity) getActivity()).isCurrPageFragment(this)) {
			return;
		}
		SharedPreferences sh = getActivity().getSharedPreferences("guild_perference_i", Context.MODE_PRIVATE);
		// Shown once per app version: a stored version code at or above the current one, or a
		// guide already on screen, skips it.
		if (sh.getInt("g_article_open_i", 0) >= GuideFragment.getVersionCode(getActivity())
				|| getActivity().getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG) != null) {
			return;
		}
		GuideFragment guide = new GuideFragment();
		Bundle b = new Bundle();
		b.putInt("guide_key", GuideFragment.G_ARTICLE_OPEN);
		guide.setArguments(b);
		// commitAllowingStateLoss because this runs after an async load, possibly after the
		// activity has saved its state.
		getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide, GuideFragment.TAG)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	class HttpTask extends AsyncTask<Void, Void, Result<TopicInfo>> {
		private final int mode;

		HttpTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected Result<TopicInfo> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			// ot 0 asks for the newest items.
			long ot = mode == LOAD_MORE ? mOldTime : 0;
			// 首次加载在没有网络时取缓存
			if (mode == LOAD_FIRST && !NetworkUtil.isNetConnected(VivaApplication.getAppContext())) {
				return helper.getDataListFromCache(mSub, 0);
			}
			if (mSub.getType() == TYPE_SELF_MEDIA) {
				return helper.getSelfDataList(mSub, ot, 0);
			}
			return helper.getDataList(mSub, ot, 0);
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			isLoading = false;
			// The fragment may have left its activity while the task ran.
			if (mListView == null || getActivity() == null) {
				return;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
			// Any non-zero code or missing data counts as a failure; a null result is logged as no
			// cache.
			if (result == null || result.getCode() != 0 || result.getData() == null) {
				Log.d(TAG, "load failed: " + (result == null ? "no cache" : result.getCode()));
				failed();
				return;
			}
			success(result.getData());
		}

		private void success(TopicInfo info) {
			ArrayList<TopicBlock> blocks = info.getTopicBlockList();
			if (blocks == null) {
				blocks = new ArrayList<TopicBlock>();
			}
			if (mode == LOAD_MORE) {
				mAdapter.appendData(blocks, false);
				// A 0 oldest timestamp keeps the previous mOldTime, since ot 0 would fetch the
				// newest page again.
				if (info.getOldesttimestamp() != 0) {
					mOldTime = info.getOldesttimestamp();
				}
			} else {
				// 首次加载和下拉刷新: 轮播图、头部、功能区、推荐在上, 资讯流在下
				ArrayList<TopicBlock> rows = new ArrayList<TopicBlock>();
				if (info.getBannerBlock() != null) {
					rows.add(info.getBannerBlock());
				}
				// 焦点图广告 (T_FOCUS) 放进轮播图
				HashMap<Integer, AdData> focus = GetAd.instance().getAdDataByChannelAndTypeV1(getActivity(), String.valueOf(mSub.getId()), GetAd.T_FOCUS);
				if (focus != null && focus.size() > 0) {
					TopicBlock banner = info.getBannerBlock();
					// With no banner from the server, rows is still empty here, so the new
					// TEMPLATE_101 block becomes the first row.
					if (banner == null) {
						banner = new TopicBlock();
						banner.setTemplate(TopicBlock.TEMPLATE_101);
						banner.setTopicItems(new ArrayList<TopicItem>());
						rows.add(banner);
					}
					// TreeMap sorts by position key so ads go in ascending order, and Math.min
					// clamps keys past the end: with two banner items and ads keyed 1 and 5, the
					// first lands at index 1 and the second is appended at index 3.
					for (Map.Entry<Integer, AdData> e : new TreeMap<Integer, AdData>(focus).entrySet()) {
						TopicItem item = new TopicItem();
						item.setBannerData(new ChannelBannerData(e.getKey(), e.getValue()));
						banner.getTopicItems().add(Math.min(e.getKey(), banner.getTopicItems().size()), item);
					}
				}
				addAll(rows, info.getHeaderList());
				addAll(rows, info.getComicData());
				addAll(rows, info.getSelfMediaList());
				addFeedAds(blocks);
				rows.addAll(blocks);
				mAdapter.resetData(rows);
				// Refresh sets mOldTime even when the server sends 0.
				mOldTime = info.getOldesttimestamp();
			}
			mAdapter.setmTimesamp(info.getTimestamp());
			mAdapter.notifyDataSetChanged();
			// 一页没有内容时不再上拉加载
			mListView.setPullLoadEnable(mode != LOAD_MORE || blocks.size() > 0);
			viewFailed.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (mode == LOAD_FIRST) {
				showGuide();
			}
		}

		/**
		 * 信息流广告 (FEED, BIZ_DIRECT): 模板 10001 的一行, 放在资讯流的第 position 行
		 */
		private void addFeedAds(ArrayList<TopicBlock> blocks) {
			// Each key is a position counted over the items of all blocks in turn. For blocks of 3
			// and 4 items, key 5 passes the first block (pos becomes 2) and lands at index 2 of
			// the second, while key 3 goes to the end of the first block. A key beyond the total
			// item count is dropped. Keys are placed in ascending order, so later keys count the
			// ads already inserted.
			HashMap<Integer, AdData> ads = GetAd.instance().getAllFeedDataByChannel(getActivity(), String.valueOf(mSub.getId()));
			if (ads == null) {
				return;
			}
			for (Map.Entry<Integer, AdData> e : new TreeMap<Integer, AdData>(ads).entrySet()) {
				TopicItem item = new TopicItem();
				item.setTemplate(TopicBlock.TEMPLATE_10001);
				item.setAdData(new ChannelAdData(e.getKey(), e.getValue()));
				int pos = e.getKey();
				for (TopicBlock block : blocks) {
					if (block.getTopicItems() != null && pos <= block.getTopicItems().size()) {
						block.getTopicItems().add(pos, item);
						break;
					}
					pos -= block.getTopicItems() == null ? 0 : block.getTopicItems().size();
				}
			}
		}

		private void addAll(ArrayList<TopicBlock> rows, ArrayList<TopicBlock> part) {
			if (part != null) {
				rows.addAll(part);
			}
		}

		private void failed() {
			// The failure view only replaces an empty list; with content on screen, a toast is
			// shown and the old rows stay.
			if (mAdapter.getCount() == 0) {
				viewFailed.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				UtilPopups.instance().showTextToast(getActivity(), R.string.network_disable);
			}
		}
	}
}
