/*
 * Shows a list of TopicBlock rows for a topic id, using request type 104 for special topics and
 * 105 for the pageant list. The static invoke and getIntent helpers put the id, type, title and
 * flags into extras, and initView reads them. HttpTask picks the endpoint by type, then either
 * sucessfull rebuilds mShowBlock and the adapter, or failt shows a retry view when nothing is on
 * screen. Pull-to-refresh runs the task with isPullLoading set, so the current rows stay until the
 * response arrives. A share broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import viva.jcwb.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.ChangduActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XListView;

/**
 * 专题的列表
 * 
 */
public class ReflashListActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	public static final String TAG = ReflashListActivity.class.getSimpleName();
	private XListView mListView;
	TopicInfoListAdapter mAdapter;
	private String mId;
	public static long lastgetADTim = 0;
	/**
	 * Timestamp from the most recent response, kept static so other classes can read it.
	 */
	public static long timestamp = 0;
	/**
	 * True from initView until finish.
	 */
	public static boolean reflashIsView = false;
	private View mProgressView;
	private View mChangduButton;
	private Button mBack;
	private ViewGroup mProgressBarContainer;
	private boolean isChangdu;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * Rows given to the adapter. setBlockList may swap in the response's own list, so the adapter
	 * is rebuilt after each update.
	 */
	private ArrayList<TopicBlock> mShowBlock = new ArrayList<TopicBlock>();
	private int type;
	private TextView share;
	/**
	 * When true, the share button stays hidden. It is set for any type other than 104 and for
	 * Changdu launches.
	 */
	private boolean isShow = false;
	private String title = "";
	private String name = "";
	private ReflashShareReceiver mShareReceiver;
	private boolean isFromPush;
	private String fromAction;
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Marks a launch made while the app was not running. finish combines it with isFromPush to
		// open the interest page on exit.
		if(!VivaApplication.isRunning){
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_reflash);
		IntentFilter filter = new IntentFilter();
		filter.addAction("share_ani_action");
		mShareReceiver = new ReflashShareReceiver();
		registerReceiver(mShareReceiver, filter);
		initView();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		reflashIsView = true;
		mBack = (Button) findViewById(R.id.activity_reflash_back);
		mBack.setOnClickListener(this);
		Bundle b = getIntent().getExtras();
		isFromPush = getIntent().getBooleanExtra("content_open_from_push", false);
		// getInt returns 0 when an extra is missing. Only the six-argument invoke supplies
		// "action", so other launches request with action 0.
		type = b.getInt("requesttype");
		title = b.getString("title");
		action = b.getInt("action");
		// Types other than 104 get the activities label on the back button and no share button.
		if (type != 104) {
			mBack.setText(R.string.text_activities);
			isShow = true;
		}
		mId = b.getString("requestid");
		isChangdu = b.getBoolean("isChangdu", false);
		if (isChangdu) {
			mChangduButton = findViewById(R.id.activity_reflash_chandu);
			mChangduButton.setVisibility(View.VISIBLE);
			mChangduButton.setOnClickListener(this);
			isShow = true;
		}
		share = (TextView) findViewById(R.id.activity_reflash_share);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.activity_reflash_progress_container);
		mProgressView = findViewById(R.id.sign_progressbar);
		if (isShow) {
			share.setVisibility(View.GONE);
		} else {
			share.setOnClickListener(this);
		}
		mListView = (XListView) findViewById(R.id.activity_reflash_refreshlistview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setShowFooter(false);
		if (NetworkUtil.isNetConnected(this)) {
			// The type is the task's only parameter and picks the endpoint.
			AppUtil.startTask(new HttpTask(false), type);
		} else {
			failt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_reflash_back:
			if (type == 104) {
				// A ping-back is sent only when leaving a special topic.
				PingBackBean pbb = new PingBackBean("011360001", "", "01135", "");
				PingBackUtil.JsonToString(pbb, this);
			}
			finish();
			break;
		case R.id.activity_reflash_chandu:
			ChangduActivity.invoke(this);
			break;
		case R.id.activity_reflash_share:
			String url;
			// The share link carries the app version and mId. Only the JCWB build adds the app
			// name; the other two branches build the same link.
			if (AppConfig.isJCWB()) {
				url = "http://203.0.113.10/x1-interface-v5/vhtml/specialshare.vhtml?platform=android&installversion="
						+ VivaApplication.sVersion
						+ "&specialid="
						+ mId
						+ "&appname=jcwb";
			} else if (AppConfig.isViva()) {
				url = "http://203.0.113.10/x1-interface-v5/vhtml/specialshare.vhtml?platform=android&installversion="
						+ VivaApplication.sVersion
						+ "&specialid="
						+ mId;
			} else {
				url = "http://203.0.113.10/x1-interface-v5/vhtml/specialshare.vhtml?platform=android&installversion="
						+ VivaApplication.sVersion
						+ "&specialid="
						+ mId;
			}

			ShareModel shareModel = new ShareModel(1);
			shareModel.setId(mId);
			shareModel.setType("6");
			// The title falls back in order: the launch title, then the name from the last
			// response, then the configured default. getIntent launches carry no title, so they
			// rely on the name or the default.
			if (TextUtils.isEmpty(title)) {
				if (TextUtils.isEmpty(name)) {
					title = AppConfig.reflashShareTitle;
				} else {
					title = name;
				}
			}
			shareModel.title = title;
			shareModel.content = VivaApplication.config.adShareDefaultContent;
			shareModel.picPath = "";
			shareModel.link = url;
			shareModel.imageUrl = null;
			ShareMenuFragment.newInstance(shareModel, TAG).show(
					this.getSupportFragmentManager());
			break;
		// Retry from the error view hides the error container, shows the progress view and runs a
		// full reload. The toast appears on every retry tap.
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			mProgressBarContainer.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new HttpTask(false), type);
			Toast.makeText(ReflashListActivity.this,
					R.string.network_not_available, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取网络请求的返回
	 * 
	 * @param result
	 */
	private void sucessfull(Result<TopicInfo> result, boolean cleardata) {
		// The first result replaces the progress view and reveals the share button (special topics only).
		if (mProgressView.isShown()) {
			mProgressBarContainer.removeAllViews();
			mProgressView.setVisibility(View.GONE);
			if (!isShow) {
				share.setVisibility(View.VISIBLE);
			}
		}
		if (result.getData() != null) {
			if (cleardata) {
				mShowBlock.clear();
				mListView.setPullLoadEnable(false);
			}
			if (result.getData() == null) {
				mAdapter = new TopicInfoListAdapter(this, mShowBlock, "", true);
				mListView.setAdapter(mAdapter);
				if (NetworkUtil.isNetConnected(this)) {
					UtilPopups.instance().showTextToast(this,
							R.string.network_not_available);
				}

			} else {
				// Stored in the static field whenever data arrives.
				timestamp = result.getData().getTimestamp();
				// Status 0 means a full replacement: the list is cleared, replaced by the response
				// list, and the banner goes in at index 0. Status 1 merges into the existing rows
				// instead.
				if (result.getData() != null && result.getData().getStatus() == 0) {
					mShowBlock.clear();
				}
					this.setBlockList(result.getData().getTopicBlockList(),
						result.getData().getStatus());
				if (result.getData() != null && result.getData().getBannerBlock() != null && result.getData().getStatus() == 0) {
					mShowBlock.add(0, result.getData().getBannerBlock());
				}
							
				// Rebuilt rather than notified, because setBlockList may have replaced the
				// mShowBlock object.
				mAdapter = new TopicInfoListAdapter(this,mShowBlock, "", true);
				mListView.setAdapter(mAdapter);
				if (mShowBlock.isEmpty()) {
					noMessage(type);
				}
				// Kept as the fallback share title.
				name = result.getData().getName();
			}
		}
	}

	private void failt() {
		// When rows are already showing, an offline failure only shows a toast and keeps them.
		if (!NetworkUtil.isNetConnected(this) && mShowBlock.size() > 0) {
			Toast.makeText(ReflashListActivity.this,
					R.string.network_not_available, Toast.LENGTH_SHORT).show();
		}
		// With nothing on screen, the progress container is swapped for a network-error view whose
		// image and text both call onClick to retry.
		if (mShowBlock.size() <= 0) {
			mProgressBarContainer.removeAllViews();
			share.setVisibility(View.GONE);
			if (mProgressView.isShown()) {
				mProgressView.setVisibility(View.GONE);
				mProgressBarContainer.setVisibility(View.VISIBLE);
			}
			View view = getLayoutInflater()
					.inflate(R.layout.net_connection_failed,
							mProgressBarContainer, false);
			netConnectionFailedImg = (ImageView) view
					.findViewById(R.id.discover_net_error_image);
			netReflushText = (TextView) view
					.findViewById(R.id.discover_net_error_flush_text);
			netConnectionFailedImg.setOnClickListener(this);
			netReflushText.setOnClickListener(this);
			mProgressBarContainer.addView(view);
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * no message text
	 * 
	 * @param type
	 */
	public void noMessage(int type) {
		// The text comes from the layout. Only type 104 replaces it.
		TextView emptyView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.channel_no_message, null);

		if (type == 104) {
			emptyView.setText(R.string.channel_no_mess);
		}

		((ViewGroup) mListView.getParent()).addView(emptyView);
		// The view is first attached to the list's parent so that setEmptyView can show it in
		// place of the list.
		mListView.setEmptyView(emptyView);
	}

	/**
	 * 进入专题列表页
	 */
	public static void invoke(Context context, int type, String id,
			boolean isodp, String title) {
		Intent intent = new Intent();
		intent.setClass(context, ReflashListActivity.class);
		Bundle b = new Bundle();
		b.putString("requestid", id);
		b.putInt("requesttype", type);
		b.putBoolean("isfromodp", isodp);
		b.putString("title", title);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	public static void invoke(Context context, int type, String id,
			boolean isodp, String title, int action) {
		Intent intent = new Intent();
		intent.setClass(context, ReflashListActivity.class);
		Bundle b = new Bundle();
		b.putString("requestid", id);
		b.putInt("requesttype", type);
		b.putBoolean("isfromodp", isodp);
		b.putString("title", title);
		b.putInt("action", action);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this intent start from a context that is not an activity. It
	 * carries no title.
	 */
	public static Intent getIntent(Context context, int type, String id,
			boolean isodp) {
		Intent intent = new Intent(context, ReflashListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("requestid", id);
		b.putInt("requesttype", type);
		b.putBoolean("isfromodp", isodp);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * Also passes isChangdu, which shows the Changdu button and hides share.
	 * "content_open_from_push" is not set here.
	 */
	public static Intent getIntentFromPush(Context context, int type, String id,
			boolean isodp, boolean isChangdu) {
		Intent intent = new Intent(context, ReflashListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("requestid", id);
		b.putInt("requesttype", type);
		b.putBoolean("isfromodp", isodp);
		b.putBoolean("isChangdu", isChangdu);
		intent.putExtras(b);
		return intent;
	}

	@Override
	public void onRefresh(XListView listview) {
		// Offline refresh only stops the indicator.
		if (!NetworkUtil.isNetConnected(this)) {
			mListView.stopRefresh();
		} else {
			AppUtil.startTask(new HttpTask(true), type);
		}
	}

	@Override
	public void onLoadMore(XListView listview) {
		// Id -2 opens TabHome. Any other id scrolls to the top and reloads, unless a pull refresh
		// is already running.
		if (mId == null || TextUtils.isEmpty(mId)) {
			return;
		}
		if (Integer.valueOf(mId) == -2) {
			TabHome.invoke(this, false, null, 3,
					-1);
		} else {
			if (mListView.getAdapter() != null
					&& mListView.getAdapter().getCount() > 0) {
				mListView.setSelection(0);
				if (mListView.mPullRefreshing == true) {

				} else {
					AppUtil.startTask(new HttpTask(false), type);
				}
			}
		}

	}

	class HttpTask extends AsyncTask<Integer, Integer, Result<TopicInfo>> {
		HttpHelper helper = new HttpHelper(ReflashListActivity.this);
		boolean isPullLoading;

		public HttpTask(boolean isPullLoading) {
			super();
			this.isPullLoading = isPullLoading;
		}

		protected Result<TopicInfo> doInBackground(Integer... params) {
			HttpHelper helper = new HttpHelper();

			// For 104, action 5 is passed through and any other action is sent as "0". 105 uses
			// the pageant list. Every other type returns null, which leads to failt.
			if (params[0] == 104) {
				if (action == 5) {
					return helper.getSpecialList(mId, action + "");
				} else {
					return helper.getSpecialList(mId, 0 + "");
				}
			} else {
				if (params[0] == 105) {

					return helper.getMypageantList(mId);
				}
				return null;
			}
		}

		/**
		 * Both list indicators stop first. sucessfull always receives cleardata false, so the
		 * response status alone decides whether rows are cleared.
		 */
		protected void onPostExecute(Result<TopicInfo> result) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (result != null && result.getData() != null) {
				sucessfull(result, false);
			} else {
				failt();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// A normal load empties the rows and adapter before the request. Pull refresh keeps
			// them.
			if (!isPullLoading) {
				mShowBlock.clear();
				mAdapter = new TopicInfoListAdapter(ReflashListActivity.this,
						mShowBlock, "", true);
				mListView.setAdapter(mAdapter);
				mListView.setPullLoadEnable(false);
			}
			// The list's own loading animation runs only when the full-screen progress view is not
			// visible.
			if (!isPullLoading && !mProgressView.isShown()) {
				mListView.startLoading();
			}
			super.onPreExecute();
		}

	}

	/**
	 * A null list or status -1 leaves the rows unchanged. Status 1 inserts each block at index 1,
	 * or at 0 when the list is empty, and removes it from the response list. For example, [B] with
	 * new [x, y] becomes [B, y, x]. Any other status makes the response list itself the row list.
	 */
	private void setBlockList(ArrayList<TopicBlock> blockList, int type) {
		if (blockList == null || type == -1) {
			return;
		}
		Iterator<TopicBlock> it = blockList.iterator();
		if (type == 1) {
			while (it.hasNext()) {
				if (mShowBlock.size() > 0) {
					mShowBlock.add(1, it.next());					
				} else {
					mShowBlock.add(0, it.next());					
				}
				it.remove();
			}
		} else {
			mShowBlock = blockList;
		}

	}

	@Override
	public void finish() {
		// A push launch made while the app was not running opens the interest page first. Both
		// flags are cleared so this happens once.
		if(isFromPush && !TextUtils.isEmpty(fromAction)){
			isFromPush = false;
			fromAction = null;
			InterestPageFragmentActivity.invokeFromOdp(this);
		}
		reflashIsView = false;
		super.finish();
		overridePendingTransition(0, 0);

	}

	@Override
	protected void onResume() {
		if (mAdapter != null) {
			// Refreshes rows on return, since adapter data may have changed while the screen was
			// away.
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The task prompt dialog is closed whenever the screen stops.
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	public class ReflashShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Counts a section-share task for the section id in the broadcast. An empty id is
			// ignored.
			if ("share_ani_action".equals(intent.getAction())) {
				String section_id = intent.getStringExtra("section_id");
				if (!TextUtils.isEmpty(section_id)) {
					CommonUtils.getCommonInstance().countTask(ReflashListActivity.this,
							CommonUtils.TaskType.task_section_share, section_id);
				}

			}
		}
	}

	/**
	 * for share get ReflashList section_id
	 * 
	 * @return the section id
	 */
	public String getSectionId() {
		// Returns the request id, which is also the specialid in the share link.
		return mId;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mShareReceiver);
		super.onDestroy();
	}
}
