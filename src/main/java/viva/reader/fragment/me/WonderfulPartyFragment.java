/*
 * Shows topic blocks in an XListView and hands them out in pages of at most 20. onCreateView sets
 * up the host activity's title button, enables pull-to-refresh and pull-to-load, starts an
 * HttpTask and runs a separate background send. The task returns code 0 with fetched data for a
 * fetch, or a built Result with code 1 for "loadmore". onPostExecute sends code 0 to a full
 * reload, where setShowData splits the blocks into mShowData and mLoadMoreList. It sends code 1 to
 * addDataLogic, which moves the next batch from mLoadMoreList into the adapter, so loading more
 * only drains what the last fetch left over.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;

import viva.jcwb.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.XListView;

public class WonderfulPartyFragment extends BaseFragment implements
		XListView.IXListViewListener,XListView.OnXScrollListener {

	private ArrayList<TopicBlock> mTotalList = new ArrayList<TopicBlock>();// 总数据
	private ArrayList<TopicBlock> mLoadMoreList = new ArrayList<TopicBlock>();// 每次需要append的数据
	private ArrayList<TopicBlock> mShowData = new ArrayList<TopicBlock>();// 每次需要显示的数据
	/**
	 * Size of the first page after a fetch; e.g. 45 blocks fetched gives 20 shown and 25 held in
	 * mLoadMoreList.
	 */
	private static final int mShowDataCount = 20;
	/**
	 * Size of each load-more batch; with 25 held, the first load-more adds 20 and the second adds
	 * 5.
	 */
	private static final int mLoadMoreCount = 20;

	private XListView wListView;
	private TopicInfoListAdapter topicInfoListAdapter ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title button is looked up in the host activity, so the fragment must be attached to
		// an activity whose layout has R.id.me_title.
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setText(R.string.me_wonderful_party);
		back_image.setVisibility(View.VISIBLE);
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_me_wonderful_party, null);
		wListView = (XListView) layout
				.findViewById(R.id.wonderful_party_listview);
		wListView.setXListViewListener(this);
		wListView.setOnScrollListener(this);
		wListView.setPullLoadEnable(true);
		wListView.setPullRefreshEnable(true);

		// The task runs offline too, with tag "", so doInBackground passes isRefresh false to
		// getWonderfulPartyList instead of true.
		if (NetworkUtil.isNetConnected(getActivity())) {

			HttpTask task = new HttpTask();
			AppUtil.startTask(task, new String[] { "refresh" });
		} else {

			HttpTask task = new HttpTask();
			AppUtil.startTask(task, new String[] { "" });

		}
		// Runs on its own, apart from HttpTask; nothing in this fragment reads its result.
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				HttpHelper helper = new HttpHelper();
				helper.sendWonderfulPartyData("");
			}
		});
		return layout;
	}

	/**
	 * doInBackground runs off the UI thread and onPostExecute on it; the "loadmore" tag makes no
	 * network call and returns a Result with code 1 so onPostExecute takes the append path.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> {

		@Override
		protected Result<TopicInfo> doInBackground(String... params) {
			String tag = params[0];
			Result<TopicInfo> resultData;
			if (!"loadmore".equals(tag)) {
				HttpHelper helper = new HttpHelper();
				boolean isRefresh = false;
				if ("refresh".equals(tag)) {
					isRefresh = true;
				} else {
					isRefresh = false;
				}
				resultData = helper.getWonderfulPartyList(isRefresh);

			} else {
				resultData = new Result<TopicInfo>();
				resultData.setCode(1);
			}

			return resultData;
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			// Code 0 replaces the list with fetched data, code 1 appends from the held remainder,
			// and any other code goes to fail.
			if (result.getCode() == 0) {
				success(result, true);
			} else if (result.getCode() == 1) {
				success(result, false);
			} else {
				fail(result);
			}
		}
	}

	/**
	 * Both paths stop the refresh indicator; the reload path builds a new adapter over mShowData
	 * each time, and setShowData drains the list it is given, so mTotalList is empty once it
	 * returns.
	 */
	public void success(Result<TopicInfo> result, boolean tag) {

		wListView.stopRefresh();
		if (tag) {
			mTotalList = result.getData().getTopicBlockList();
			setShowData(mTotalList);
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(),
					mShowData, "",null);
			wListView.setAdapter(topicInfoListAdapter);
			// Pull-to-load is offered only when blocks remain beyond the first 20.
			if (mLoadMoreList.isEmpty()) {
				wListView.setPullLoadEnable(false);
			} else {
				wListView.setPullLoadEnable(true);
			}
		} else {
			this.addDataLogic();
		}
	}

	/**
	 * Moves up to mLoadMoreCount blocks from the front of mLoadMoreList into mShowData and into a
	 * batch for the adapter; e.g. 25 held gives count 20 and leaves 5, and the next call moves
	 * those 5 and leaves the list empty.
	 */
	private void addDataLogic() {
		int count = Math.min(mLoadMoreCount, mLoadMoreList.size());
		Iterator<TopicBlock> it = mLoadMoreList.iterator();
		ArrayList<TopicBlock> temp = new ArrayList<TopicBlock>();
		for (int i = 0; i < count; i++) {
			if (it.hasNext()) {
				TopicBlock topicblock = it.next();
				// Each block is appended at the end, so one batch keeps its order after the rows
				// already shown.
				mShowData.add(topicblock);
				temp.add(topicblock);
				it.remove();
			} else {
				break;
			}
		}
		// The adapter exists only after a code-0 result; before that, blocks still move into
		// mShowData but nothing is pushed to the list view.
		if (topicInfoListAdapter != null) {
			topicInfoListAdapter.appendData(temp, false);
			topicInfoListAdapter.notifyDataSetChanged();
		}
		// Called even when the batch is empty, so the load-more indicator always stops.
		wListView.stopLoadMore();
	}

	/**
	 * A null list returns early and keeps the previous pages; otherwise mShowData is rebuilt from
	 * the first 20 blocks, the rest go to mLoadMoreList, and every block is removed from
	 * totalList.
	 */
	private void setShowData(ArrayList<TopicBlock> totalList) {
		if (null == totalList) {
			return;
		}
		if (mShowData.size() > 0) {
			mShowData.clear();
		}
		Iterator<TopicBlock> it = totalList.iterator();
		// With 20 or fewer blocks all are shown; e.g. 12 fetched gives 12 shown, and mLoadMoreList
		// is then cleared and left empty.
		if (totalList.size() <= mShowDataCount) {
			while (it.hasNext()) {
				mShowData.add(it.next());
				it.remove();
			}
		} else {
			for (int i = 0; i < mShowDataCount; i++) {
				if (it.hasNext()) {
					// mShowData was just cleared, so index i equals its size and this adds at the
					// end.
					mShowData.add(i, it.next());
					it.remove();
				} else {
					break;
				}
			}
		}
		// mLoadMoreList is emptied before it is filled, so a later refresh replaces the old
		// remainder instead of piling a second copy on top of it.
		mLoadMoreList.clear();
		// Only the unshown blocks are left in totalList, so this drains them; e.g. 45 fetched
		// leaves 25 to move here.
		if (totalList.size() > 0) {
			while (it.hasNext()) {
				mLoadMoreList.add(it.next());
				it.remove();
			}
		}
	}

	public void fail(Result<TopicInfo> result) {

	}

	@Override
	public void onRefresh(XListView listview) {
		// Always uses the "refresh" tag, whatever the connection state.
		HttpTask task = new HttpTask();
		AppUtil.startTask(task, new String[] { "refresh" });
	}

	@Override
	public void onLoadMore(XListView listview) {
		// The "loadmore" tag yields code 1 without a fetch, so this only hands out the held
		// remainder.
		HttpTask task = new HttpTask();
		AppUtil.startTask(task, new String[] { "loadmore" });
	}

	/**
	 * The scroll callbacks are required by the listener interfaces and take no action here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onXScrolling(View view) {

	}

}
