/*
 * Shows a paged list of comics for the group passed in the launching intent. The list is filled
 * first from an application-wide cache, and HttpTask then fetches pages in the background, passing
 * each result to onSucced or onError. A download service is started or skipped based on a stored
 * time string and a stored closed flag. When the service broadcasts, a bottom popup appears, and
 * dismissing it stores the closed flag. Screen-off, the home key and back stop the service and
 * hide the popup, while screen-on and resume may restart it. On destroy the current list is
 * written back into the shared cache.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.adapter.ComicListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.ComicListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.receiver.ScreenListener;
import viva.reader.service.ComicDownloadService;
import viva.reader.util.AppUtil;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.XListView;

/*
 *  * 用户查看漫画列表的页面
 */
@SuppressLint("RtlHardcoded")
public class ComicListActivity extends BaseFragmentActivity implements View.OnClickListener{	

	private Context mActivity;
	private View mProgressBarContainer; // 进度条
	private View parent; // 根布局，弹窗依附于此
	private XListView xlistView;
	private ComicListModel comment;
	private ComicListAdapter adapter;
	private ArrayList<Comic> mList;
	/**
	 * Category read from the "group" extra (-1 when the extra is missing); 1 and 2 select the
	 * title text and the shared cache list.
	 */
	private int group;
	private Button btnBack;
	/**
	 * Offset sent with each request; after a non-empty page it becomes the list size, so with
	 * pageSize 20 the second request asks from offset 20.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * Guards against starting duplicate requests; isRefresh also makes onSucced replace the list
	 * instead of appending, and both are reset after every result.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;
	/**
	 * Updated by onScroll so that onScrollStateChanged can tell when the last row is on screen.
	 */
	private int mTotalItemCount;
	private int lastVisibleIndex;
	private LinearLayout netFailedLayout;	
	private TextView netReflushText;
	private ImageView netConnectionFailedImg;
	/**
	 * Only one request is kept, and starting a new one cancels the previous one.
	 */
	private HttpTask httpTask;

	/**
	 * isregisterReceiver tracks whether broadcastReciver is registered so register and unregister
	 * calls stay paired; isClose mirrors the stored closed flag.
	 */
	private boolean isregisterReceiver,isClose=false;
	private LayoutInflater inflater;
	/**
	 * Lets onResume skip its checks on the resume that directly follows onCreate.
	 */
	private boolean isFirst;// 用来判定是否首次进入该页面
	
	public PopupWindow popupwindow;
	private Button btnDownLoad, btnDownColse;
	private Intent intentService;
	/**
	 * Stored and current time strings compared in isStartService to decide whether the download
	 * service runs.
	 */
	private String preCurrentTime;
	private String currentTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		inflater = LayoutInflater.from(mActivity);
		parent = inflater.inflate(R.layout.activity_comiclist, null);
		setContentView(parent);
		isregisterReceiver=false;
		pageIndex=0;
		pageSize=20;
		isRefresh=false;
		isLoadMore=false;
		Intent intent=getIntent();
		if(intent!=null){
			group=intent.getIntExtra("group", -1);
		}
		// initView must run before getData, which fills mList and the adapter; isStartService
		// creates intentService before the screen listener can use it.
		initView();
		isStartService();
		getData();
		setClickListener();
		// 注册相关广播接收器
		registerReceiver();	
		
		registerScreenListenerReceiver();
		 // Home key presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra, handled by
		 // mHomeKeyEventReceiver.
		 registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                 Intent.ACTION_CLOSE_SYSTEM_DIALOGS));	
		isFirst = true;// 第一次进入该页面，判断为真
	}
	
	/**用于获得手机息屏和解锁的标志位**/
		private ScreenListener mScreenListener;
	
	/**用于获得手机息屏和解锁的标志位**/
		private void registerScreenListenerReceiver(){
			/* 监听手机是否息屏，和是否解锁的开关*/		
		 mScreenListener = new ScreenListener(this);
	        mScreenListener.begin(new ScreenListener.ScreenStateListener()
	        {
	            @Override
	            public void onUserPresent()
	            {            
	            }
	            @Override
	            public void onScreenOn()
	            {
	            	// On screen-on, the service restarts only if it is not already running and the
	            	// user has not closed the popup.
	            	isClose =  SharedPreferencesUtil.getComicClose(mActivity);
	    			if (!ComicDownLoadUtil.isServiceRunning(mActivity,
	    					"viva.reader.service.ComicDownloadService")&&(!isClose)) {
	    				startService(intentService);
	    			}
	            }	          
	            @Override
	            public void onScreenOff()
	            {
	            	if (ComicDownLoadUtil.isServiceRunning(mActivity,
	    					"viva.reader.service.ComicDownloadService")) {
	    				stopService(intentService);
	    			}
	    			// A popup dismissed by screen-off counts as closed, so the flag is stored and
	    			// the download broadcast is no longer received.
	    			if (popupwindow != null&&popupwindow.isShowing()) {
			    		popupwindow.dismiss();
			    		SharedPreferencesUtil.setComicClose(mActivity, true);
			    		if (isregisterReceiver) {
			    			unregisterReceiver();// 注销广播
						}
			    		
			    	}
	            }
	        });		
		}

	// 是否启动下载
		private void isStartService() {
			// When no time is stored, it starts the service and stores the current time. When the
			// stored time equals the current one, it starts the service only if the popup was not
			// closed. When they differ, it starts the service and clears the closed flag, so a
			// close lasts until DateUtil returns a different value.
			preCurrentTime = SharedPreferencesUtil.getComicCurrentTime(mActivity);
			isClose = SharedPreferencesUtil.getComicClose(mActivity);
			currentTime = DateUtil.getCurrentTime();
			// Kept in a field because the stop and restart paths elsewhere reuse this intent.
			intentService= new Intent(this, ComicDownloadService.class);
			if (preCurrentTime.isEmpty()) {
				SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
				startService(intentService);
			} else {
				if (preCurrentTime.equals(currentTime)) {
					if (!isClose) {
						startService(intentService);
						SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
					}
				} else {
					// 启动下载
					startService(intentService);
					SharedPreferencesUtil.setComicClose(mActivity, false);
					SharedPreferencesUtil.setComicCurrentTime(mActivity, currentTime);
				}
			}
		}

	private void initView() {
		mProgressBarContainer=findViewById(R.id.progress_container);
		netFailedLayout=(LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg=(ImageView) findViewById(R.id.discover_net_error_image);	
		netReflushText= (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		btnBack=(Button) findViewById(R.id.activity_comic_back);
		// Only groups 1 and 2 change the button text; any other value keeps the text from the
		// layout.
		if(group==1){
			btnBack.setText("少年原创漫画");
		}else if(group==2){
			btnBack.setText("少女原创漫画");
		}	
		xlistView=(XListView) findViewById(R.id.activity_comic_listview);
		mList = new ArrayList<Comic>();
		adapter = new ComicListAdapter(mActivity, mList);
		xlistView.setAdapter(adapter);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnScrollListener(listviewScroll);
	}
	
	/**
	 * Cached items are shown first so the list is not empty while the first page loads.
	 */
	private void getData(){	
			if(group==1){
				if(VivaApplication.listComicBoy!=null&&!VivaApplication.listComicBoy.isEmpty()){
					mList.addAll(VivaApplication.listComicBoy);
				}
			}else if(group==2){
				if(VivaApplication.listComicGirl!=null&&!VivaApplication.listComicGirl.isEmpty()){
					mList.addAll(VivaApplication.listComicGirl);
				}
			}		
			adapter.notifyDataSetChanged();
			if (NetworkUtil.isNetConnected(this)) {
				if (httpTask != null) {
					httpTask.cancel(true);
				}
				// With isRefresh set, onSucced clears the cached items before adding the fetched
				// page.
				isRefresh=true;
				httpTask = new HttpTask();
				AppUtil.startTask(httpTask, group, pageIndex,pageSize);
			} else {	
				// Both are created in initView, so offline handling goes to onError, which picks
				// the error layout when nothing is cached and a toast otherwise.
				if(adapter!=null&& mList != null){
					onError();
				}else{
					netFailedLayout.setVisibility(View.VISIBLE);
					xlistView.setVisibility(View.GONE);
				}	
				mProgressBarContainer.setVisibility(View.GONE);
			}	
	}

	private void setClickListener() {
		btnBack.setOnClickListener(this);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a comic while the popup shows also counts as closing it.
				if (popupwindow != null) {
					if (popupwindow.isShowing()) {
						popupwindow.dismiss();
						SharedPreferencesUtil.setComicClose(ComicListActivity.this, true);
						if (isregisterReceiver) {
							unregisterReceiver();
						}
					}
				}
				
				Intent intent=new Intent(ComicListActivity.this,ComicPageActivity.class);
				// The list index is position minus one, so row 1 maps to mList element 0.
				intent.putExtra("comicId", mList.get(position-1).getId());
				// The read mark is set before leaving so that onResume's notifyDataSetChanged
				// redraws the row on return.
				mList.get(position-1).setIsread(true);
				startActivity(intent);
			}
		});		
	}

	/**
	 * Merges comment's page into mList. A page shorter than pageSize, for example 12 of 20, turns
	 * off pull-to-load-more. An empty first page (pageIndex 0) shows the error layout, and an
	 * empty later page removes the footer.
	 */
	private void onSucced(){	
		ArrayList<Comic> list=comment.getData();
		if(isRefresh){
			mList.clear();
		}
		if (list.size()>0) {
			if(list.size()<pageSize){
				xlistView.setPullLoadEnable(false);
			}else{
				xlistView.setPullLoadEnable(true);
			}
			mList.addAll(list);
			adapter.notifyDataSetChanged();
			pageIndex=mList.size();
			xlistView.setVisibility(View.VISIBLE);
		} else{
			if(pageIndex==0){
				xlistView.setPullLoadEnable(false);
				xlistView.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.VISIBLE);
			}else{
				xlistView.setVisibility(View.VISIBLE);
				xlistView.setPullLoadEnable(false);
				xlistView.removeFooterView(xlistView.mFooterView);
			}
			
		}
		isRefresh=false;
		isLoadMore=false;
	}
	
	/**
	 * With nothing to show, the error layout replaces the list; otherwise existing items stay and
	 * only a toast appears.
	 */
	private void onError(){
		if (mList.isEmpty()) {
			xlistView.setPullLoadEnable(false);
			xlistView.setVisibility(View.GONE);
			netFailedLayout.setVisibility(View.VISIBLE);
		}else{
			xlistView.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.network_not_available,0).show();
		}
		isRefresh=false;
		isLoadMore=false;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup consumes the first press: if it is showing, it is dismissed and marked closed;
		// otherwise the activity finishes. Either way the receiver is dropped and the service is
		// stopped.
		case R.id.activity_comic_back:
			// 注销广播并停止下载服务
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			if (popupwindow != null) {
				if (popupwindow.isShowing()) {
					isClose=true;
					popupwindow.dismiss();
					popupwindow=null;
					SharedPreferencesUtil.setComicClose(mActivity, true);
				} else {	
					finish();
				}
			} else {		
				finish();
			}
			stopService(intentService);
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if(this!=null){
				if(NetworkUtil.isNetConnected(this)){
					netFailedLayout.setVisibility(View.GONE);
					mProgressBarContainer.setVisibility(View.VISIBLE);
					// Retry starts again from the first page and replaces the list.
					pageIndex=0;
					isRefresh=true;
					if (httpTask != null) {
						httpTask.cancel(true);
					}					
					httpTask = new HttpTask();
					AppUtil.startTask(httpTask, group,pageIndex,pageSize);
				}else{
					 Toast.makeText(this, R.string.network_not_available,0).show();
				}				
			}		
			break;
		// The download button dismisses the popup, opens a web page, stops the service and sends a
		// ping-back event.
		case R.id.pop_comic_down_btn:
			if (popupwindow != null) {
				if (popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					SharedPreferencesUtil.setComicClose(this, true);
				}
			}
			String url="http://a.app.qq.com/o/simple.jsp?pkgname=com.u17.comic.phone";
			WebActivity.invoke(this, url, "");		
			stopService(intentService);//停止下载			
			PingBackBean pDown=new PingBackBean("011740003", "", "01174", "");
			PingBackUtil.JsonToString(pDown, this);
			break;
		// The close button only acts while the popup is showing, then stops the receiver and
		// service; the ping-back is sent in either case.
		case R.id.pop_comic_down_btnclose:
			if (popupwindow != null) {
				if (popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
					SharedPreferencesUtil.setComicClose(mActivity, true);
					unregisterReceiver();
					stopService(intentService);//停止下载
				}
			}
			PingBackBean pClose=new PingBackBean("011740004", "", "01174","");
			PingBackUtil.JsonToString(pClose, this);
			break;
		default:
			break;
		}
	}
	
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh(XListView listview) {
			// A pull while a refresh is in flight is ignored; otherwise the list restarts from
			// offset 0.
			if(!isRefresh){
				pageIndex=0;
				isRefresh=true;
				 if (httpTask != null) {
				       	httpTask.cancel(true);
				 }				
				 httpTask = new HttpTask();
				 AppUtil.startTask(httpTask, group,pageIndex,pageSize);
			}			
		}

		@Override
		public void onLoadMore(XListView listview) {
				if(!isLoadMore){
					load();
					isLoadMore = true;
				}		
		}
	};
	
	/**
	 * Second load-more path: when scrolling stops at the bottom, the footer switches to loading
	 * text and load runs unless a load is already in progress.
	 */
	public AbsListView.OnScrollListener listviewScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE
					&& lastVisibleIndex >= mTotalItemCount) {
				if (!isLoadMore) {
					if (xlistView.mFooterView != null) {
						((TextView) xlistView.mFooterView
								.findViewById(R.id.xlistview_footer_text))
								.setText(R.string.dataloading);
						((CircularProgress) xlistView.mFooterView
								.findViewById(R.id.xlistview_footer_progress))
								.setVisibility(View.VISIBLE);
						xlistView.mFooterView.invalidate();
					}
					isLoadMore = true;
					load();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mTotalItemCount = totalItemCount;
			lastVisibleIndex = firstVisibleItem + visibleItemCount;
		}
	};
	
	/**
	 * Requests the page starting at the current pageIndex, cancelling any request still running.
	 */
	private void load() {
		 if (httpTask != null) {
		       	httpTask.cancel(true);
		 }
		 httpTask = new HttpTask();
		 isLoadMore = true;
		 AppUtil.startTask(httpTask, group,pageIndex,pageSize);
	}
	
	/** 按钮返回 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled like the back button, with the popup consuming the first press. The
		// method returns true for every key, so other key-up events are consumed as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isregisterReceiver) {
				unregisterReceiver();
			}
			stopService(intentService);
				if (popupwindow != null) {
					if (popupwindow.isShowing()) {
						isClose=true;
						popupwindow.dismiss();
						popupwindow = null;
						SharedPreferencesUtil.setComicClose(mActivity, true);
					} else {
						finish();
					}
				} else {
					finish();
				}			
		}
		return true;
	}

	
	@Override
	public void onDestroy() {
		// The list is copied into the shared cache so the next opening of the same group starts
		// with these items. addAll copies the items, so clearing mList afterwards leaves the cache
		// filled.
		if(group==1){
			if(VivaApplication.listComicBoy!=null){
				VivaApplication.listComicBoy.clear();
				VivaApplication.listComicBoy.addAll(mList);	
			}						
		}else if(group==2){
			if(VivaApplication.listComicGirl!=null){
				VivaApplication.listComicGirl.clear();
				VivaApplication.listComicGirl.addAll(mList);
			}			
		}	
		mList.clear();
		// Listeners registered in onCreate are released here; broadcastReciver is only
		// unregistered if it is still registered.
		mScreenListener.unregisterListener();//注销了息屏和解锁的监听
		unregisterReceiver(mHomeKeyEventReceiver);
		if (isregisterReceiver) {
			unregisterReceiver();
		}		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which already handled the service and receivers.
		if (isFirst) {
			isFirst = false;
		} else {
			// Reads the stored flag again, as other code paths may have changed it while this
			// screen was hidden.
			isClose = SharedPreferencesUtil.getComicClose(mActivity);
			if (!ComicDownLoadUtil.isServiceRunning(mActivity,
					"viva.reader.service.ComicDownloadService")&&(!isClose)) {
				startService(intentService);
				if (!isregisterReceiver) {
					registerReceiver();
				}
			}
			if (isClose) {
				if (popupwindow != null) {
					if (popupwindow.isShowing()) {
						popupwindow.dismiss();
						SharedPreferencesUtil.setComicClose(mActivity, true);
						if (isregisterReceiver) {
							unregisterReceiver();
						}
					}
				}
			}
			// Redraws rows so read marks set in onItemClick are shown.
			adapter.notifyDataSetChanged();
		}
	}

	// 注册广播接收器
	private void registerReceiver() {
		// Listens for the "ComicDownloadService" action, which broadcastReciver answers by showing
		// the popup.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ComicDownloadService");
		registerReceiver(broadcastReciver, filter);
		isregisterReceiver = true;
	}

	// 注销广播
	private void unregisterReceiver() {
		// The flag check avoids unregistering a receiver that is not registered, which Android
		// rejects with an exception.
		if (broadcastReciver != null && isregisterReceiver) {
			unregisterReceiver(broadcastReciver);
		}
		isregisterReceiver = false;
	}

	// 监听广播
	private BroadcastReceiver broadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ComicDownloadService")) {
				// Each broadcast builds and shows a new popup, replacing the reference held in
				// popupwindow.
				initPopWindowView();
			}
		}
	};
	 
	
	// PopUpwindow
	public void initPopWindowView() {
		// Builds a full-width popup anchored to the bottom of the root view, with both buttons
		// routed to onClick.
		View customView = inflater.inflate(R.layout.view_popwindow_comic_download, null);
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		btnDownLoad = (Button) customView.findViewById(R.id.pop_comic_down_btn);
		btnDownColse = (Button) customView.findViewById(R.id.pop_comic_down_btnclose);
		TextView tvSize = (TextView) customView.findViewById(R.id.pop_comic_down_tvsize);
		// The size label is fixed text.
		tvSize.setText("7.5M");
		btnDownLoad.setOnClickListener(this);
		btnDownColse.setOnClickListener(this);
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the popup's own view dismisses it and stores the closed flag; returning
				// false leaves the event unconsumed.
				if (popupwindow != null) {
					if (popupwindow.isShowing()) {
						popupwindow.dismiss();
						popupwindow = null;
						SharedPreferencesUtil.setComicClose(mActivity, true);
					}
				}
				return false;
			}
		});
		popupwindow.setOutsideTouchable(false);
		popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	private String SYSTEM_REASON = "reason"; 
	private String SYSTEM_HOME_KEY = "homekey";
	private String SYSTEM_HOME_KEY_LONG = "recentapps"; 

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 

				
				// The reason extra is compared with the "homekey" value; other reasons are
				// ignored.
				String reason = intent.getStringExtra(SYSTEM_REASON); 
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) { 
				//表示按了home键,程序到了后台 
					if (ComicDownLoadUtil.isServiceRunning(mActivity,
							"viva.reader.service.ComicDownloadService")) {
						// Going to the background by the home key stops downloading, and a showing
						// popup is recorded as closed.
						stopService(intentService);
					}
					
					if (popupwindow != null) {
						if (popupwindow.isShowing()) {
							popupwindow.dismiss();
							SharedPreferencesUtil.setComicClose(mActivity, true);
							if (isregisterReceiver) {
								unregisterReceiver();
							}
						}
					}
				}
		  } 
		}
	};

	 
	/**
	 * Parameters arrive as group, offset and page size, in the order AppUtil.startTask passes
	 * them; the fetch runs off the main thread, and onPostExecute runs on it.
	 */
	class HttpTask extends AsyncTask<Object, Void, viva.reader.network.Result<ComicListModel>>{

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected viva.reader.network.Result<ComicListModel> doInBackground(
				Object... params) {
			int group=(Integer) params[0];
			int pageindex=(Integer) params[1];
			int pagesize=(Integer) params[2];
			HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getComicList(group,pageindex,pagesize);
		}
		
		@Override
		protected void onPostExecute(viva.reader.network.Result<ComicListModel> result) {
			mProgressBarContainer.setVisibility(View.GONE);
			// Success needs a non-null result, non-null data and code 0; anything else goes to
			// onError.
			if (result != null && result.getData() != null&&result.getCode()==0) {
				comment = result.getData();
				onSucced();
			} else {
				onError();
			}						
			// Both indicators are stopped whichever one started the request, and the footer is
			// reset to its load-more text.
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			if (xlistView.mFooterView != null) {
				xlistView.mFooterView.setVisibility(View.VISIBLE);
				((TextView)xlistView.mFooterView.findViewById(R.id.xlistview_footer_text))
		         .setText(R.string.loadmoretext);
				CircularProgress pb = (CircularProgress) xlistView.mFooterView.findViewById(R.id.xlistview_footer_progress);
				pb.setVisibility(View.GONE);
				xlistView.mFooterView.invalidate();
			}
		}
		
	}

	
}
