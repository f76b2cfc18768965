/*
 * Shows the user's saved collection as a paged list and keeps each item's collected flag in sync
 * with local records. On creation it takes any cached blocks from VivaApplication.listATopic and
 * shows the first 20, then HttpTask uploads pending local collects and fetches the page at
 * startCount/endCount. Load-more pages arrive on a worker thread, and their list changes are
 * posted to mHandler. With no network, paging walks the cached list instead. onDestroy writes the
 * list back to the shared cache and uploads pending collects again.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.widget.XListView;

public class MyCollectionFragment extends BaseFragment implements AdapterView.OnItemClickListener,TopicInfoListAdapter.OnCollectStateChangeLitener,XListView.IXListViewListener,XListView.OnXScrollListener
{
	private XListView listView;
	private TopicInfoListAdapter topicInfoListAdapter;
	private HttpTask task;
	private List<String> url = new ArrayList<String>();
	private boolean isNetWork = false;
	private TextView collect;
	private ArrayList<TopicBlock> mTotalList = new ArrayList<TopicBlock>();
	private ArrayList<TopicBlock> mTotalListTwo = new ArrayList<TopicBlock>();
	private int start = 0;
	private int end = mShowDataCount;
	private boolean isPause = true;
	private int length = 20;
	/**
	 * Static, so the paging offset is shared by every instance; onRefresh and onDestroy reset it
	 * to 0.
	 */
	public static int startCount = 0;
	private final static int mShowDataCount = 20;
	private final static int mLoadMoreCount = 20;
	public static int endCount = 20;
	/**
	 * Runs on the main thread, so list and adapter changes made from the load-more worker are
	 * applied here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Sent after the append runnable is posted, so the footer state is updated after the
			// new rows are in the adapter.
			case 0:
				if (topicInfoListAdapter == null) {
					listView.setEnableLoadMore(true);
				} else {
					topicInfoListAdapter.notifyDataSetChanged();
					// length is the raw size of the last page before duplicates were dropped. A
					// page of 5 counts as the end and disables loading; a page of 12 keeps it on.
					if (length == 0) {
						if (mTotalList.size()>0) {
							Toast.makeText(getActivity(), "已显示全部收藏", Toast.LENGTH_SHORT).show();
						}
						listView.setEnableLoadMore(false);
						listView.setPullLoadEnable(false);
					} else {
						if (length < 8) {
							listView.setEnableLoadMore(false);
							listView.setPullLoadEnable(false);
							Toast.makeText(getActivity(), "已显示全部收藏", Toast.LENGTH_SHORT).show();
						} else {
							listView.setEnableLoadMore(true);
							listView.setPullLoadEnable(true);
						}
					}
				}
				break;
			case 1:
				topicInfoListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setText(R.string.me_favorite);
		back_image.setVisibility(View.VISIBLE);
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_my_collection, null);
		collect = (TextView)layout.findViewById(R.id.me_collect_nomessage);
		listView = (XListView) layout.findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setPullLoadEnable(true);
		((TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.xlistview_footer_hint_normal);
		if (NetworkUtil.isNetConnected(getActivity())) {
			isNetWork = true;
		} else {
			Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
		// The cached list is used only when it is not empty; otherwise an empty list is used and
		// the server result fills it later.
		if (VivaApplication.listATopic != null) {
			if (!VivaApplication.listATopic.isEmpty()) {
				mTotalList = VivaApplication.listATopic;
			}else {
				mTotalList = new  ArrayList<TopicBlock>();
			}
		}
		
		initListView();
		return layout;
	}
	private void initListView() {
		start = 0;
		// For example, 7 cached blocks give subList(0, 7), and load-more is disabled because 7 is
		// below 20.
		end = Math.min(mShowDataCount, mTotalList.size());
		// The adapter gets a view of mTotalList, not a copy, so later offline paging appends from
		// index end onward.
		topicInfoListAdapter = new TopicInfoListAdapter(getActivity(), mTotalList.subList(start, end), "",this);
		listView.setAdapter(topicInfoListAdapter);
		if (mTotalList.size()>0) {
			if (mTotalList.size() < mShowDataCount) {
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);
			}else{
				listView.setEnableLoadMore(true);
				listView.setPullLoadEnable(true);
			}	
		}else{
			listView.setEnableLoadMore(false);
			listView.setPullLoadEnable(false);
		}
		listView.mFooterView.invalidate();
	}
	private void initListViewTwo() {
		// A page of 19 or more rows may have more after it. With over 20 rows, the list scrolls to
		// size minus 20, so 40 rows scroll to row 20.
		if (length >= mLoadMoreCount-1) {
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(), mTotalList,"",this);
			listView.setAdapter(topicInfoListAdapter);
			if (mTotalList.size() > 20) {
				listView.setSelection(mTotalList.size()-mShowDataCount);	
			}	
			listView.setEnableLoadMore(true);
			listView.setPullLoadEnable(true);
			listView.mFooterView.invalidate();
		}else {
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(), mTotalList,"",this);
			listView.setAdapter(topicInfoListAdapter);
			// With a short page, the selection goes to the first row of that page. 15 rows with
			// length 15 select row 0.
			listView.setSelection(mTotalList.size()-length);
			if (length == 0) {
				if (mTotalList.size()>0) {
					Toast.makeText(getActivity(), "已显示全部收藏", Toast.LENGTH_SHORT).show();
				}
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);
			}else {
				if (length < 8) {
					listView.setEnableLoadMore(false);
					listView.setPullLoadEnable(false);
					Toast.makeText(getActivity(), "已显示全部收藏", Toast.LENGTH_SHORT).show();
				} else {
					listView.setEnableLoadMore(true);
					listView.setPullLoadEnable(true);
				}
			}
			listView.mFooterView.invalidate();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		task = new HttpTask();
		AppUtil.startTask(task, new String[0]);
	}
	class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> {
		@Override
		protected void onPreExecute() {
			if (listView != null) {
				listView.startLoading();
			}
		}
		@Override
		protected Result<TopicInfo> doInBackground(String... params) {
			// Runs on the worker thread, so pending local collects reach the server before the
			// list is fetched.
			submitCollect(getActivity());
			return new HttpHelper().getMyCollectionTwo(null, false, true,startCount,endCount);
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			// A non-zero code or a missing block list counts as failure.
			if (result.getCode() != 0 || result.getData().getTopicBlockList() == null) {
				fail(result);
			} else {
				success(result);
			}
		}
	}

	public void success(Result<TopicInfo> result) {
		listView.stopRefresh();
		// Replaces the list instead of appending. The url list is rebuilt from the first item of
		// each block so that load-more can drop repeats.
		mTotalList = result.getData().getTopicBlockList();
		url.clear();
		for (TopicBlock block : mTotalList) {
			url.add(block.getTopicItems().get(0).getUrl());
		}
		mTotalListTwo.addAll(mTotalList);
		if (mTotalList.size() <= 0) {
			listView.setVisibility(View.GONE);
			collect.setVisibility(View.VISIBLE);
		}
		// length and the collect flags must be set before initListViewTwo, because it reads length
		// to set up the footer.
		length = mTotalList.size();
		setTotalListStatus();
		if (getActivity() != null) {
			initListViewTwo();
		}
	}

	public void fail(Result<TopicInfo> result) {
		listView.stopRefresh();
		if (mTotalList.size() <= 0) {
			listView.setVisibility(View.GONE);
			collect.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}
	@Override
	public void onColectClick(TopicItem item, boolean isModify) {
		CollectDAO cdao = DAOFactory.getCollectDAO();
		// Only acts when isModify is true. The change is written to the local collect table, and
		// item.isCollect() picks between the uncollect and collect feedback.
		if (isModify) {
			cdao.addCollect(item.getUrl(), String.valueOf(item.getStypeid()), getActivity(),false,item.getId()+"");
			if (!item.isCollect()) {
				VivaApplication.getUser(getActivity()).collect(false, getActivity());
				Toast.makeText(getActivity(), R.string.collectionfail, Toast.LENGTH_SHORT).show();
				//pingback(取消收藏)
				PingBackBean pbb = new PingBackBean("011190003","","01119","");
				PingBackUtil.JsonToString(pbb, getActivity());
			} else {
				VivaApplication.getUser(getActivity()).collect(true, getActivity());
				Toast.makeText(getActivity(), R.string.collectionsuccess, Toast.LENGTH_SHORT).show();
				//pingback(收藏)
				PingBackBean pbb = new PingBackBean("011190002","","01119","");
				PingBackUtil.JsonToString(pbb, getActivity());
			}
		}
	}
	
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onXScrolling(View view) {
	}
	@Override
	public void onRefresh(XListView listview) {
		startCount = 0;
		HttpTask task = new HttpTask();
		AppUtil.startTask(task, new String[]{"refresh"});
	}
	@Override
	public void onLoadMore(XListView listview) {
		loadMore();
	}
	private void loadMore() {
		if (NetworkUtil.isNetConnected(getActivity())) {
			listView.setEnableLoadMore(false);
			// The offset is moved forward before the request is made. From 0 it becomes 20, so the
			// next 20 are asked for. On failure it is moved back.
			startCount=startCount+endCount;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Result<TopicInfo> info = new HttpHelper().getMyCollectionTwo(null, false, true,startCount,endCount);
					if (info.getCode() != 0 || info.getData() == null || info.getData().getTopicBlockList() == null) {
						startCount = startCount - endCount;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listView.setEnableLoadMore(true);
							}
						});
						return;
					}
					final ArrayList<TopicBlock> topicBlocks = info.getData().getTopicBlockList();
					// Taken before duplicates are removed, so a page made only of repeats still
					// counts as full.
					length = topicBlocks.size();
					// 跳过分页时url重复的条目
					for (int i = 0; i < topicBlocks.size(); i++) {
						if (!url.contains(topicBlocks.get(i).getTopicItems().get(0).getUrl())) {
							url.add(topicBlocks.get(i).getTopicItems().get(0).getUrl());
						}else {
							// Moving i back keeps the element that shifted into slot i from being
							// skipped.
							topicBlocks.remove(i);
							i--;
						}
					}
					setTotalListStatusTwo(topicBlocks);
					// Adds to the shared lists on the main thread, not on this worker.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mTotalList.addAll(topicBlocks);
							mTotalListTwo.addAll(topicBlocks);
							topicInfoListAdapter.appendData(topicBlocks, false);
						}
					});
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		} else if (isNetWork){
			Toast.makeText(getActivity(), "网络连接失败 , 请稍后重试", Toast.LENGTH_SHORT).show();
		}else {
			// Offline from the start: end is the offset into the cached list. With 45 cached rows
			// and end at 20, count is 20 and end becomes 40. The next call gives 5, then 0.
			startCount=startCount+endCount;
			if (end >= mTotalList.size()) {
				Toast.makeText(getActivity(), "网络连接失败 , 请稍后重试", Toast.LENGTH_SHORT).show();
			}
			int count = Math.min(mLoadMoreCount, mTotalList.size() - end);
			List<TopicBlock> temp = mTotalList.subList(end, end + count);
			end += count;
			topicInfoListAdapter.appendData(temp, false);
			topicInfoListAdapter.notifyDataSetChanged();
			listView.stopLoadMore();
		}
	}
	@Override
	public void onDestroyView() {
		TabHome.show();
		getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		startCount =  0;
		if (task != null) {
			task.cancel(true);
		}
		// The list is written back to the app-wide cache only when the fragment started online.
		if (isNetWork) {
			if (VivaApplication.listATopic != null) {
				VivaApplication.listATopic.clear();
				VivaApplication.listATopic.addAll(mTotalList);
			}
			mTotalList.clear();
			mTotalListTwo.clear();
		}
		// Pending collects are uploaded again on a background task, so changes made on this screen
		// are sent.
		if (NetworkUtil.isNetConnected(getActivity())) {
			AppUtil.startUnImportTask(new Runnable() {					
				@Override
				public void run() {
					submitCollect(getActivity());
				}
			});
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		TabHome.hide();
		setTotalListStatus();
		super.onResume();
	}
	@Override
	public void onPause() {
		isPause = false;
		super.onPause();
	}
	
	
	private void setTotalListStatus() {
		if (mTotalList == null || mTotalList.isEmpty()) {
			return;
		}
		// Returns early if the lookup gives null. Otherwise each item is marked collected unless
		// its url is in the uncollect table.
		List<String> collectedIdList = CollectionUtil.checkIsCollection(getActivity(), false);
		if (collectedIdList == null) {
			return;
		}
		for (TopicBlock block : mTotalList) {
			for (TopicItem item : block.getTopicItems()) {
				boolean isHave = DAOFactory.getUnCollectDAO().selectUnCollect(item.getUrl());
				item.setCollect(!isHave);
				item.setShowCollect(true);
			}
		}
		if (topicInfoListAdapter != null) {
			topicInfoListAdapter.notifyDataSetChanged();
		}
	}
	private void setTotalListStatusTwo(ArrayList<TopicBlock> topicBlocks) {
		if (topicBlocks == null || topicBlocks.isEmpty()) {
			return;
		}
		List<String> collectedIdList = CollectionUtil.checkIsCollection(getActivity(), false);
		if (collectedIdList == null) {
			return;
		}
		// Unlike setTotalListStatus, new pages are marked collected only if their url is in the
		// returned collected list.
		for (TopicBlock block : topicBlocks) {
			for (TopicItem item : block.getTopicItems()) {
				item.setCollect(collectedIdList.contains(item.getUrl()));
				item.setShowCollect(true);
			}
		}
	}
	
	// 上传未上传的收藏
		public static void submitCollect(Context context) {
			CollectDAO cdao = DAOFactory.getCollectDAO();
			List<String> args = cdao.getCollect(context, null);
			String[] arg = new String[args.size()];
			args.toArray(arg);
			if (arg.length > 0) {
				Result<Void> result = new HttpHelper().collect(arg);
				if (result.getCode() == 0) {
					cdao.deleteCollect(null, context);
				}
			}
		}
}
