/*
 * Shows the logged-in user's hot-article list: it first fills the list from the local hot-article
 * table, then fetches the list over the network, stores each returned block in that table and
 * reloads the first page from it. Pages are read through hd using offset start_load and size
 * load_count. The XListView refresh and load-more callbacks start an HttpTask, whose onPostExecute
 * hands the result to success or fail. myHander sequences the UI: message 1 installs an adapter
 * for the locally read page and then starts the refresh, while INIT_BUTTON_CLEAR rechecks the
 * stored row count. Clear-all and long-press delete remove rows from the table and from blocks,
 * then reset the adapter.
 */
package viva.reader.fragment.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.db.HotArticleDAO;
import viva.reader.db.HotArticleDaoSqlImpl;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XListView;

/**
 * Description:   我的热文界面
 */
public class HotArticleFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener, View.OnClickListener,AdapterView.OnItemLongClickListener {
	private Context mContext;
	XListView listView;
	TopicInfoListAdapter adapter;
	/**
	 * Rows currently behind the adapter; the long-press handler indexes into it, so it must stay
	 * in the adapter's order.
	 */
	private ArrayList<TopicBlock> blocks;
	private static final String REFRESH = "refresh";
	private static final String LOADMORE = "loadmore";
	/**
	 * Holds the first page read from the database when the view is created; fail reads it to
	 * decide whether to show the empty text.
	 */
	private viva.reader.network.Result<ArrayList<TopicBlock>> mShowData;
	private HotArticleDAO hd;
	/**
	 * Set by each HttpTask from its first parameter, either REFRESH or LOADMORE.
	 */
	private String type;
	private HttpTask httptask;
	private TextView noMessage;
	private Button bt_clear;
	private int user_id;
	private static final int INIT_BUTTON_CLEAR = 0;
	private AlertDialog.Builder builder; 
	private AlertDialog dialog;
	/**
	 * The dialog's mShowing field, looked up by reflection each time a dialog is built; it stays
	 * null if the lookup throws.
	 */
	private Field field;
	private DBTask task;
	/**
	 * Page size; for example, the first page holds rows 0 to 19, and load-more then reads from
	 * start_load = 20.
	 */
	private int load_count = 20;
	/**
	 * Offset of the next page to read; success and fail move it forward.
	 */
	private int start_load = 0;
	/**
	 * Runs on the main thread, so both the database read posted in onCreateView and the delayed
	 * button check touch views safely.
	 */
	private Handler myHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rechecks the clear button, then hides the list and shows the empty text when the
			// adapter has no rows.
			case INIT_BUTTON_CLEAR:
				initBtClear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
					if(adapter.getCount() == 0){
						listView.setVisibility(View.GONE);
						noMessage.setVisibility(View.VISIBLE);
					}else{
						listView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Sent after the first local page is read: builds the adapter from mShowData, turns
			// load-more off and starts a network refresh.
			case 1:
				setAdapter(mShowData);
				listView.setAdapter(adapter);
				listView.startLoading();
				listView.setPullLoadEnable(false);
				listView.setEnableLoadMore(false);
		
				httptask = new HttpTask();
				AppUtil.startTask(httptask, REFRESH);
				break;
				default:
				break;
			}
		}
			
	};
	/**
	 * Set in onDestroyView so that a delayed INIT_BUTTON_CLEAR arriving afterwards hides the clear
	 * button.
	 */
	boolean isDestory = false;
	@Override
	public void onResume() {
		super.onResume();
		TabHome.hide();
	}
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header and title button belong to the host activity, so they are looked up there
		// rather than in this layout.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		isDestory = false;
		// 获取本地用户id；
		user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId();
		
		bt_clear = (Button) getActivity().findViewById(R.id.bt_clear);
		Button back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setText(R.string.me_hot_article);
		back_image.setVisibility(View.VISIBLE);
		blocks = new ArrayList<TopicBlock>();
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_me_hot_article, null);
		
		listView = (XListView) layout.findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setPullLoadEnable(true);
		listView.setEnableLoadMore(true);
		TextView footer = (TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text);
		footer.setText(R.string.xlistview_footer_hint_normal);
		footer.setBackgroundColor(android.R.color.transparent);
		listView.mFooterView.invalidate();
		listView.setOnItemClickListener(this);
		 listView.setOnItemLongClickListener(this);
		noMessage = (TextView) layout.findViewById(R.id.me_hot_nomessage);
		// The 500 ms delay lets the clear button reflect the stored row count once the layout is
		// up.
		myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 500);
		//初始化数据库
		SqlLiteUtil.instance();
		hd = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
		// Posted rather than run inline, so the database read happens after onCreateView returns;
		// getActivity is checked because the fragment may already be detached by then.
		myHander.post(new Runnable() {
			
			@Override
			public void run() {
				
				if(mShowData == null)
					mShowData  = new viva.reader.network.Result<ArrayList<TopicBlock>>();
				if(blocks == null)
					blocks = new ArrayList<TopicBlock>();
				if(getActivity() != null){
					mShowData.setData(hd.getHotArticle(blocks, getActivity(), 0, load_count));
					myHander.sendEmptyMessage(1);
				}
			}
		});
		return layout;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Marks articles and videos opened from here with source 4.
		VPlayerActivity.PUSH_SOURCE =4+"";
		ArticleActivity.PUSH_SOURCE =4+"";
	}
	/**
	 * Counts this user's stored rows; more than zero shows the clear button and wires its click to
	 * onClick, otherwise the empty text is shown.
	 */
	private void initBtClear() {
		HotArticleDaoSqlImpl dao = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
		int queryCount = dao.queryCount(user_id);
		if(!isDestory){
			if(queryCount > 0){	
				bt_clear.setVisibility(View.VISIBLE);
				bt_clear.setOnClickListener(this);
			}else{
				bt_clear.setVisibility(View.GONE);
				noMessage.setVisibility(View.VISIBLE);
			}
		}else{
			bt_clear.setVisibility(View.GONE);
			noMessage.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Reads the first page from the database off the main thread, then installs the adapter and
	 * starts a network refresh, the same steps as handler message 1.
	 */
	class DBTask extends AsyncTask<String, Void, viva.reader.network.Result<ArrayList<TopicBlock>>> {

		@Override
		protected viva.reader.network.Result<ArrayList<TopicBlock>> doInBackground(String... params) {
			if(mShowData == null)
				mShowData  = new viva.reader.network.Result<ArrayList<TopicBlock>>();
			if(blocks == null)
				blocks = new ArrayList<TopicBlock>();
			mShowData.setData(hd.getHotArticle(blocks, getActivity(), 0, load_count));
			
			return mShowData;
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<ArrayList<TopicBlock>> result) {
		    setAdapter(result);
		    listView.setAdapter(adapter);
			listView.startLoading();
			httptask = new HttpTask();
			AppUtil.startTask(httptask, REFRESH);
		}

	}

	/**
	 * Network refresh or database paging, chosen by the first parameter passed to execute.
	 */
	class HttpTask extends AsyncTask<String, Void, viva.reader.network.Result<ArrayList<TopicBlock>>> {

		@Override
		protected viva.reader.network.Result<ArrayList<TopicBlock>> doInBackground(String... params) {
			type = params[0];
			viva.reader.network.Result<ArrayList<TopicBlock>> result = new viva.reader.network.Result<ArrayList<TopicBlock>>();
			if(REFRESH.equals(type)) {
				HttpHelper httpHelper = new HttpHelper();
				viva.reader.network.Result<TopicInfo> resul =httpHelper.getHotArticle(null);
				// A code of 0 means the fetch succeeded; any other code returns null, which
				// onPostExecute sends to fail.
				if(resul.getCode() == 0){
					blocks = resul.getData().getTopicBlockList();
					//新建数据库
					SqlLiteUtil.instance();
					hd = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
					if(blocks != null && blocks.size() > 0) {
						for(TopicBlock block : blocks) {
							hd.addHotArticle(block, getActivity());
						};
					}
					// Emptied so the following read fills it with the first page from the database
					// rather than the raw server list.
					if(blocks != null) blocks.clear();
					//刷新后从数据库加载第一页数据
					result.setMsg("refresh");
					result.setData(hd.getHotArticle(blocks, getActivity(), 0, load_count));
			}else{
					result = null;
			}
			} else {
				// Load-more reads the next page, starting at start_load, into a list of its own;
				// success appends it to blocks, so that blocks keeps every row the adapter shows.
				result.setData(hd.getHotArticle(new ArrayList<TopicBlock>(), getActivity(), start_load, load_count));
				result.setMsg("loadmore");
			}
			return result;
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<ArrayList<TopicBlock>> result) {
			// Load-more is switched back on here, before success can switch it off again for a
			// short page.
			listView.setPullLoadEnable(true);
			listView.setEnableLoadMore(true);
			if(result == null)
				fail(result);
			else{
				if(result.getData() != null)
					success(result);
				// Runs after any non-null result, even one with no data, so the clear button
				// follows what the table now holds.
				myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 500);
				listView.stopRefresh();
			}
		}

	}
	/**
	 * Builds a new adapter only when there is data and the fragment is still attached; otherwise
	 * the old adapter stays in place.
	 */
	public void setAdapter(viva.reader.network.Result<ArrayList<TopicBlock>> result){
		if(getActivity() == null){
			return;
		}
		if(result.getData() != null){
			adapter = new TopicInfoListAdapter(getActivity(), result.getData(), "", new TopicInfoListAdapter.OnCollectStateChangeLitener() {
				@Override
				public void onColectClick(TopicItem topicItem, boolean isCollected) {
					// A collect tap on a row updates that article's status in the table.
					hd.updataHotArticleStatus(topicItem.getId(), getActivity());
				}
			});
		}
	}

	/**
	 * A page shorter than load_count means the table has no more rows, so load-more is turned off;
	 * for example, 13 rows against 20 disables it.
	 */
	public void success(viva.reader.network.Result<ArrayList<TopicBlock>> result) {
		if(result.getData().size() < load_count){
			listView.setPullLoadEnable(false);
			listView.setEnableLoadMore(false);
		}else{
			listView.setPullLoadEnable(true);
			listView.setEnableLoadMore(true);
		}
		// Load-more appends the page to the existing adapter; a refresh replaces the adapter with
		// a new one.
		if(LOADMORE.equals(result.getMsg())){
			adapter.appendData(result.getData(), false);
			blocks.addAll(result.getData());
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			// Moves the offset by a full page; for example, it goes from 20 to 40 after the second
			// page.
			start_load += load_count;
		}else{
			// An empty refresh also turns off pull-to-refresh and shows the empty text in place of
			// the list.
			if(result.getData().size() <= 0){
				listView.setPullLoadEnable(false);
				listView.setEnableLoadMore(false);
				listView.setPullRefreshEnable(false);
				listView.setVisibility(View.GONE);
				noMessage.setVisibility(View.VISIBLE);
			}
			setAdapter(result);
			listView.setAdapter(adapter);
			listView.stopRefresh();
			// After a refresh the first page is showing, so the next load-more starts at row
			// load_count.
			start_load = load_count;
		}
	}
	
	/**
	 * Handles a failed network refresh, leaving the rows read earlier from the database on screen.
	 */
	public void fail(viva.reader.network.Result<ArrayList<TopicBlock>> result){
		// The first page was already read locally, so the next load-more starts after it; for
		// example, start_load goes from 0 to 20.
		if(start_load == 0){
			start_load += load_count;
		}
		listView.stopRefresh();
		if(mShowData.getData().size()<=0){
			listView.setVisibility(View.GONE);
			noMessage.setVisibility(View.VISIBLE);
		}
		listView.stopRefresh();
		
		UtilPopups.instance().showTextToast(getActivity(), "刷新失败，请检查网络");
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
	}
	/**
	 * Marks the stored articles as read and cancels any running tasks before the view goes away.
	 */
	@Override 
	public void onDestroyView() {
		TabHome.show();
		isDestory = true;
		hd.updataHotArticleReadStatus(getActivity());
		if(httptask != null)
			httptask.cancel(true);
		if(task != null)
			task.cancel(true);
		bt_clear.setVisibility(View.GONE);
		super.onDestroyView();
	}

	@Override
	public void onXScrolling(View view) {
		
	}

	@Override
	public void onRefresh(XListView v) {
		// Load-more stays off while a refresh runs; HttpTask.onPostExecute turns it back on.
		v.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);
		if(httptask != null)
			httptask.cancel(true);
		httptask = new HttpTask();
		AppUtil.startTask(httptask, REFRESH);
	}

	@Override
	public void onLoadMore(XListView v) {
		// Cancels the stored httptask; tasks started here and in onRefresh are stored in httptask,
		// so they can be cancelled later.
		if(httptask != null)
			httptask.cancel(true);

		httptask = new HttpTask();
		AppUtil.startTask(httptask, LOADMORE);
	
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	/**
	 * Stores each block of a successful result through the hot-article DAO; returns true only when
	 * the code is 0 and at least one block was written.
	 */
	public static boolean addHotArticleToDB(viva.reader.network.Result<TopicInfo> result,Context context){
		boolean isSuccess = false;
		if(result.getCode() == 0) {
			SqlLiteUtil.instance();
			ArrayList<TopicBlock> datasArrayList= result.getData().getTopicBlockList();
			HotArticleDaoSqlImpl hd = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
			if(datasArrayList != null && datasArrayList.size() > 0) {
				for(TopicBlock block : datasArrayList) {
					hd.addHotArticle(block, context);
				};
				isSuccess = true;
			}
			return isSuccess;
		}
		return isSuccess;
	}
	
	/**
	 * Shows the clear-all confirmation. Confirm deletes all of this user's rows, empties blocks,
	 * sends a ping-back event and resets the adapter.
	 */
	private void createClearDialog(Context mContext) {
		builder = new AlertDialog.Builder(mContext);
		dialog = builder.create();
		dialog.show();
		builder.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.fragment_clearall);
		
		TextView tv_clear_cancle = null;
		TextView tv_clear_confirm = null;
		tv_clear_cancle = (TextView)window.findViewById(R.id.tv_clear_cancle);
		tv_clear_confirm = (TextView)window.findViewById(R.id.tv_clear_confirm);
		//通过反射取得对话框的 mShowing 字段，用于控制对话框关闭
		field = null;
		try {
			// mShowing is declared on the dialog class's superclass, hence getSuperclass before
			// getDeclaredField.
			field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
		} catch (Exception e) {
		}
		
		tv_clear_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogDismiss(dialog);
			}
		});
		tv_clear_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HotArticleDaoSqlImpl dao = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
				dao.deleteAll(user_id);
				blocks.clear();
				//系统通知清空按钮被单击事件的 PingBack
				PingBackBean centerbean = new PingBackBean("011150003","","01115","");
				PingBackUtil.JsonToString(centerbean, getActivity());
				Log.d("pingBack", "系统通知清空按钮确定被点击事件pingBack触发：事件ID为：011150003");
				//清空当前页面
				dialogDismiss(dialog);
				adapter.resetData(blocks);
				myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 300);
			}
		});
		
	}
	/**
	 * Sets mShowing to true before dismiss; if the reflective write throws, the trace is printed
	 * and dismiss is not reached.
	 */
	private void dialogDismiss(DialogInterface dialog){
		try {
			field.set(dialog, true);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets mShowing to false before calling dismiss.
	 */
	@SuppressWarnings("unused")
	private void dialogShow(DialogInterface dialog){
		try {
			field.set(dialog, false);
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bt_clear:
			//按钮点击效果
			AnimaUtils.setAlphaAnim(bt_clear, 150);
			createClearDialog(mContext);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Uses the row id as the index into blocks, so out-of-range ids open no dialog; returning
		// false lets the list handle the long press as well.
		if(id < 0 || id >= blocks.size())
			return false;
		TopicBlock topicBlock =blocks.get((int)id);
		int topId = topicBlock.getId();
		createItemClearDialog(mContext,topId,(int)id);
		return false;
	}
	/**
	 * Shows a delete dialog for one row: the tap deletes that article for this user, removes it
	 * from blocks and resets the adapter.
	 */
	private void createItemClearDialog(Context mContext,final int id,final int position) {
		builder = new AlertDialog.Builder(mContext);
		dialog = builder.create();
		dialog.show();
		builder.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.fragment_clear_item);
		
		TextView tv_del_msg = null;
		tv_del_msg = (TextView)window.findViewById(R.id.tv_del_msg);
		field = null;
		try {
			field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
		} catch (Exception e) {
		}
		tv_del_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HotArticleDaoSqlImpl dao = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
				dao.deleteById(id, user_id);
				// Removes by the index captured when the dialog was built; blocks holds every
				// loaded page in the adapter's order.
				blocks.remove(position);
				dialogDismiss(dialog);
				adapter.resetData(blocks);
				myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 300);
			}
		});
	}
}
