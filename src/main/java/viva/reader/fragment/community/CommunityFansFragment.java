/*
 * Shows the fans of one community user as a paged list under a fixed header. onCreateView reads
 * the user type and uid, registers two receivers and starts getData for the first page. successed
 * then replaces the list and picks a footer: a load-more footer for 20 or more entries, a padding
 * row for fewer, and an empty view for none. Scrolling to the end while idle runs loadMore on a
 * worker thread, which sends codes 0 to 3 to handleMessage on the UI thread. The cursor ot is
 * shared by both threads and advances with each response.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;

/**
 * 用途： TA的社区模块的粉丝列表
 */
public class CommunityFansFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener, ScrollTabHolder, Handler.Callback{
 
	/**
	 * Tab index passed back to mTabHolder.onScroll so the holder can tell which page scrolled.
	 */
	private int mPosition;
	private View errorView;
	private CircularProgress mProgressBar;
	private View mProgressView;
	private CommunityMasterAdapter mAdapter;
	private ScrollTabHolder mTabHolder;
	private View mFootView;
	private TextView mCommentLoad;
	private Context fansContext;
	private View emptyview;
	/**
	 * List position of the last visible row, counting the header view, set in onScroll and
	 * compared with the adapter count in onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private Handler mHandler;// 消息处理
	private ListView mListView;

	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private final String FOLLOWUPDATA = "change.follow.data";
	
	private List<Community_friendsList> mList = new ArrayList<Community_friendsList>();
	/**
	 * Set by successed when the first page shows there is nothing more to fetch; while true,
	 * reaching the end of the list starts no request.
	 */
	private boolean isFinish = false;
	/**
	 * Guards against overlapping requests: loadMore clears it before starting its thread and
	 * handleMessage sets it again, whatever the outcome.
	 */
	private boolean enableLoad = true;
	/**
	 * Paging cursor sent with every request and replaced by each response's old timestamp; it is 0
	 * for the first page and after RestoreBroadCast. nt is never assigned in this class, so
	 * requests always send 0 for it.
	 */
	private long ot = 0;
	private long nt = 0;
	private int userType = -1;// 用户类型
	private int userUid = -1;// 用户ID
	/**
	 * Uid given to the padding row that successed appends after a short list.
	 */
	private int errorUid = -12138;
	RestoreBroadCast restoreBroadCast;
	private TaCommunityActivity taCommunityActivity = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fansContext = activity;
		// The host activity must be a TaCommunityActivity, or this cast throws; the field is used
		// to reload user info on retry.
		taCommunityActivity = (TaCommunityActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private  IntentFilter filter = new IntentFilter(FOLLOWUPDATA);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without arguments, userType and userUid stay -1 and are sent to the server as they are.
		Bundle bundle = getArguments();
		if (null != bundle) {
			userType = bundle.getInt("userType");
			userUid = bundle.getInt("uid");
		}

		// Registered on the activity and unregistered in onDestroyView.
		IntentFilter restorefilter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
		restoreBroadCast = new RestoreBroadCast();
		getActivity().registerReceiver(restoreBroadCast, restorefilter);
		
		updata = new updataFansFollow();
		// Registered with the application context here and released in onDestroyView, so each
		// view creation pairs one register with one unregister.
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).registerReceiver(updata, filter);
 
		View view = inflater.inflate(R.layout.community_fans, container, false);
		
		mListView = (ListView) view.findViewById(R.id.community_master_list_un);
		mListView.addHeaderView(initHeader(0));// addHeaderView必须早于setAdapter
		mListView.setOnScrollListener(this);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		mAdapter = new CommunityMasterAdapter(mList, fansContext, 1, VivaApplication.config.getDensity(), this);
		mListView.setAdapter(mAdapter);
		// Inflated here but only added to the list when successed receives 20 or more entries.
		mFootView = LayoutInflater.from(fansContext).inflate(R.layout.comment_loading, null,// footview
				false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		// Built on the UI thread, so messages sent from the loadMore worker are handled on the UI
		// thread.
		mHandler = new Handler(this);
		
		AppUtil.startTask(new getData(), new Void[0]);
		return view;
	}

	/**
	 * 
	 * 方法名：initHeader   参数：@param logo  参数：@return   返回值类型：View   用途：添加headerView
	 */
	private View initHeader(int logo) {
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		View headerView = inflator.inflate(R.layout.vcomm_list_header, mListView, false);
		VivaApplication.config.setNullLayoutHeight(headerView);
		return headerView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * 方法名：successed   参数：@param result   返回值类型：void   用途：目前只给刷新页面使用
	 */
	private void successed(Result<Community_master_Bean> result) {
		// Expects result.getData() to be non-null, which onPostExecute checks first; a null
		// friends list leaves the list unchanged.
		if (null != result.getData().getFriendsList()) {

			if (!mListView.isShown()) {
				mProgressView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// Stores the cursor before the list is replaced, so the next loadMore continues after
			// this page.
			ot = result.getData().getOldTimeStamp();
			if (mList.size() > 0) {
				mList.clear();
			}
			mList.addAll(result.getData().getFriendsList());
			enableLoad = true;
			// Removes footers added by an earlier load so a reload does not stack them.
			if (errorView != null) {
				mListView.removeFooterView(errorView);
				mProgressView.setVisibility(View.GONE);
			}
			
			if (emptyview != null) {
				mListView.removeFooterView(emptyview);
			}
				
			
			// 20 is the page-size threshold. With 12 fans, isFinish is set and, if myHight is
			// positive, a padding row is appended and given that height so the list fills the
			// screen. With 20 or more, the load-more footer is added. With none, the empty view is
			// shown.
			if (mList.size() < 20 && mList.size() > 0) {
				mAdapter.notifyDataSetChanged();
				isFinish = true;
				if (myHight() > 0) {
					Community_friendsList comm = new Community_friendsList();
					comm.setUid(errorUid);
					mList.add(comm);
					mAdapter.setHight(myHight());
					mAdapter.notifyDataSetChanged();
				}
			} else if (mList.size() >= 20) {
				mAdapter.notifyDataSetChanged();
				mListView.addFooterView(mFootView);
			} else if (mList.size() <= 0) {
				isFinish = true;
				emptyview = LayoutInflater.from(fansContext).inflate(R.layout.community_empty, null,
						false);
				if(isAdded()){
					emptyview.measure(0,0);
					// Bottom padding fills the rest of the screen. For example, height 1920,
					// measured view 400, header 300 and density 3 give 1920-400-300-60 = 1160.
					int hight = (int) (VivaApplication.config.getHeight()-emptyview.getMeasuredHeight()-getResources().getDimension(R.dimen.min_header_height) -20*VivaApplication.config.getDensity());
					emptyview.setPadding(0, 0, 0, hight);
				}
				mListView.addFooterView(emptyview);
			}
		}
	}
	
	/**
	 * Position 0 is the header view.
	 */
	public void toUp(){
		mListView.setSelection(0);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).unregisterReceiver(updata);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(restoreBroadCast);
		LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).unregisterReceiver(updata);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShow) {
	 
		// Aligns the list with the shared header offset. If scrollHeight is 0 and the list is
		// already past the header, it is left alone. Otherwise the first data row is placed
		// scrollHeight from the top. When the top bar is shown and the list was beyond row 1, the
		// earlier item and offset are restored.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}
		int item = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		int top = (v != null) ? v.getTop() : 0;
		mListView.setSelectionFromTop(1, scrollHeight);
		if (isTopBarShow && (item > 1)){
			mListView.setSelectionFromTop(item, top);
		}
	}

	/**
	 * This variant of onScroll comes from ScrollTabHolder; this fragment has nothing to do in it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int pagePosition) {
	}
	
	 
	@Override
	public void hideHeader() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// errorView is non-null here because these ids are only wired to views inside it.
			// Retrying reloads the first page and the host's user info.
			errorView.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new getData(), new Void[0]);
			if(taCommunityActivity != null){
				taCommunityActivity.reloadUserInfo();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last visible position at or past the adapter's
		// last index, which does not count the header.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= mAdapter.getCount() - 1) {
			if (!isFinish) {
				if (enableLoad) {
					if (NetworkUtil.isNetConnected(fansContext)) {
						// 载入更多列表项
						mCommentLoad.setText(R.string.dataloading);
						// show the spinning progress indicator
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.startSpinning();
						loadMore();
					} else {
						// 加入网络状态容错处理handler
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mProgressBar.stopSpinning();
								mProgressBar.setVisibility(View.GONE);
								mCommentLoad.setText(R.string.loadmoretext_comment);
								Toast.makeText(fansContext, R.string.network_disable,
										Toast.LENGTH_SHORT).show();
							}
						}, 100);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
 
		if (mTabHolder != null)
			mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		// Example: first visible position 10 with 8 rows visible gives 17.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 
	 * 方法名：loadMore   返回值类型：void   用途：加载更多数据
	 */
	private void loadMore() {
		// Cleared before the thread starts so a second idle scroll cannot start another request
		// before handleMessage runs.
		enableLoad = false;
 
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message codes: 1 brings a page of data, 2 means no more pages (timestamp 0 or no
				// data), 0 means a failed or null result, and 3 means no network.
				if (NetworkUtil.isNetConnected(fansContext)) {
					Result<Community_master_Bean> result = null;
					result = new HttpHelper().getCommunityVFans(userType, ot, nt, userUid);
					if (null != result) {
						if (result.getCode() == 0) {
							if (null != result.getData()) {
								if (0 != result.getData().getOldTimeStamp()) {
									// Written on the worker thread; onScrollStateChanged and later
									// requests read it afterwards.
									ot = result.getData().getOldTimeStamp();
									if (null != result.getData().getFriendsList()) {
										// The fetched list is wrapped as the single element of an
										// outer list so it fits in a Bundle; handleMessage unwraps
										// it with get(0).
										ArrayList list = new ArrayList();
										list.add(result.getData().getFriendsList());
										Bundle b = new Bundle();
										b.putParcelableArrayList("list", list);
										Message mess = new Message();
										mess.setData(b);
										mess.what = 1;
										mHandler.sendMessage(mess);
									}
								} else {
									Message mess = new Message();
									mess.what = 2;
									mHandler.sendMessage(mess);
								}
							} else {
								Message mess = new Message();
								mess.what = 2;
								mHandler.sendMessage(mess);
							}
						} else {
							Message mess = new Message();
							mess.what = 0;
							mHandler.sendMessage(mess);
						}
					} else {
						Message mess = new Message();
						mess.what = 0;
						mHandler.sendMessage(mess);
					}
				} else {
					Message mess = new Message();
					mess.what = 3;
					mHandler.sendMessage(mess);
				}
			}
		}).start();
	}

	/**
	 * 
	 * 方法名：setPosition   参数：@param pos   返回值类型：void   用途：设置position
	 */
	public void setPosition(int pos) {
		mPosition = pos;
	}

	/**
	 * 
	 * 方法名：setListener   参数：@param listener   返回值类型：void   用途：设置listener
	 */
	public void setListener(ScrollTabHolder listener) {
		mTabHolder = listener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			Toast.makeText(fansContext, R.string.magnotexsit, Toast.LENGTH_SHORT).show();
			break;
		case 1:

			// Appends the page to mList instead of replacing it, unlike successed.
			List<Community_friendsList> mlists = (List<Community_friendsList>) msg.getData().getParcelableArrayList("list").get(0);
			mList.addAll(mlists);
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			mAdapter.notifyDataSetChanged();
			break;
		case 2:
			// No more pages, so the load-more footer is removed.
			if (mFootView != null) {
				mListView.removeFooterView(mFootView);
			}
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			Toast.makeText(fansContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		enableLoad = true;
		return false;
	}

	/**
	 * 
	 * 方法名：myHight   参数：@return   返回值类型：int   用途：自适应高度在滑动屏幕空白处无法点击问题
	 */
	private int myHight() {
		// Estimates the screen height left under the rows. Each adapter entry after index 0 counts
		// twice the row dimension plus 13dp plus 2. For example, count 5, dimension 60, density 3
		// and height 1920 give 4×161 = 644 and 1920-644-300-60 = 916 with a 300 header. The method
		// returns 0 when the fragment is detached, so successed adds no padding row.
		int listviewHight = 0;
		if(isAdded()){
			int len = mAdapter.getCount();
			for (int i = 1; i < len; i++) {
				listviewHight += getResources().getDimension(R.dimen.my_master_id_up_hight) + getResources().getDimension(R.dimen.my_master_id_up_hight) + 13*VivaApplication.config.getDensity() + 2;
			}
			float headerHeight = getResources().getDimension(R.dimen.min_header_height);
			return (int) (VivaApplication.config.getHeight() - listviewHight - headerHeight -20*VivaApplication.config.getDensity());
		}else{
			return 0;
		}
	}


	/**
	 * 
	 * 方法名：updata   参数：@param friends   返回值类型：void   用途：更新列表关注内容和取消关注
	 */
	private synchronized void updata(Community_friendsList friends, boolean mFans) {
		// Copies the follow state onto the first entry with the same uid; the adapter is refreshed
		// even when nothing matches.
		for (int i = 0; i < mList.size(); i++) {
			Community_friendsList cf = mList.get(i);
			if (friends.getUid() == cf.getUid()) {
				cf.setFriends(friends.getFriends());
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private updataFansFollow updata;

	/**
	 * 用途：更新关注和取消关注
	 */
	private class updataFansFollow extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Expects a Serializable "friends" extra; broadcasts without isFans set to true are
			// ignored.
			Community_friendsList mFriends = (Community_friendsList) intent.getSerializableExtra("friends");

			boolean isFans = intent.getBooleanExtra("isFans", false);

			if (isFans) {
				updata(mFriends, isFans);
			}
		}
	}

	
	public class RestoreBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the load-more footer and resets ot to 0 so getData fetches the first page
			// again, which successed uses to replace the list.
			if(mFootView != null){
				mListView.removeFooterView(mFootView);
			}
			ot = 0;
			AppUtil.startTask(new getData(), new Void[0]);
		}
	}
	/**
	 * 用途：请求数据
	 */
	private class getData extends AsyncTask<Void, Void, Result<Community_master_Bean>> {
		@Override
		protected Result<Community_master_Bean> doInBackground(Void... params) {
			Result<Community_master_Bean> result = null;
			// Sends the same request as loadMore with the current cursor; the result can be null.
			result = new HttpHelper().getCommunityVFans(userType, ot, nt, userUid);
			return result;
		}

		@Override
		protected void onPostExecute(Result<Community_master_Bean> result) {
			// Counts as success only when the code is 0 and data is present.
			if (result != null && result.getData() != null && result.getCode() == 0) {
				mProgressView.setVisibility(View.GONE);
				successed(result);
			} else {
				mProgressView.setVisibility(View.GONE);
				// An existing error view is shown again after a retry hid it. A new one is only
				// built and added while enableLoad is true; clearing it then stops repeated
				// failures from adding a second footer until successed sets it again.
				if(errorView != null){
					errorView.setVisibility(View.VISIBLE);
				}
				if (enableLoad) {
					enableLoad = false;
					errorView = LayoutInflater.from(fansContext).inflate(R.layout.net_connection_failed, null,
							false);
					if(isAdded()){
						errorView.measure(0,0);
						// Same padding as the empty view in successed, so the error view fills the
						// rest of the screen.
						int hight = (int) (VivaApplication.config.getHeight()-errorView.getMeasuredHeight()-getResources().getDimension(R.dimen.min_header_height)-20*VivaApplication.config.getDensity());
						errorView.setPadding(0, 0, 0, hight);
					}
					netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
					netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
					netConnectionFailedImg.setOnClickListener(CommunityFansFragment.this);
					netReflushText.setOnClickListener(CommunityFansFragment.this);
					mListView.addFooterView(errorView);
				}
			}
		}
	}
}
