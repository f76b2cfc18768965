/*
 * Shows the user's downloads in an ExpandableListView and keeps it in step with the download
 * service and the magazine table. The loader classes each read a list from DownloadDAO on a new
 * thread and hand it through a Handler to the thread that built them, where the adapter is reset,
 * every group is expanded and the saved scroll position is restored. DownloadReceiver, registered
 * with LocalBroadcastManager on attach, passes each broadcast Download to refreshList. refreshList
 * either finishes a pending batch deletion or patches the one visible cell holding that download.
 * Deletions gather into willRemovedownloads and go to DownloadService with code 4. When the
 * service reports back, del() shows an overlay whose buttons, or a 5-second timer, decide what
 * happens next. The host activity must implement CallBack.
 */
package viva.reader.fragment.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.adapter.DownloadListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.DownloadDAO;
import viva.reader.download.Download;
import viva.reader.download.DownloadGroup;
import viva.reader.download.DownloadService;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.RoundProgress;

public class DownloadContentFragment extends Fragment {
	/**
	 * Used by DownloadReceiver with findFragmentByTag, so this fragment must be added under this
	 * tag or broadcast updates are dropped.
	 */
	public static final String TAG = DownloadContentFragment.class
			.getSimpleName();
	public ExpandableListView downloadList = null;
	CallBack callBack = null;
	Activity activity = null;
	DownloadReceiver downloadReceiver = null;
	DownloadDAO downloadDao = null;
	/**
	 * Downloads sent to the service for deletion. They are removed from the adapter and cleared
	 * only when refreshList sees message status 11, so a second delete click before that appends
	 * to the same list.
	 */
	ArrayList<Download> willRemovedownloads = new ArrayList<Download>();
	/**
	 * One dialog instance, built with the fragment. It is shown while deletions run and dismissed
	 * by refreshList or by mRunnable2.
	 */
	LoadingDialogFragment dialogDelete = LoadingDialogFragment
			.getLoadingDialogInstance();
	DownloadListAdapter listAdapter = null;
	private View currenView = null;
	private RelativeLayout download_delete = null;
	private Button download_delete_cancel = null;
	private RelativeLayout download_delete_r = null;
	/**
	 * First visible list position, captured when scrolling comes to rest. poss() and
	 * clickButtonDelete scroll back to it after the list is rebuilt.
	 */
	int pos = 0;
	/**
	 * Set true when del() shows the overlay, and false when either overlay button is pressed.
	 */
	Boolean ddel = true;
	Handler handler = new Handler();
	/**
	 * The CancelRunnable currently scheduled by del(). Both overlay buttons remove it so the
	 * 5-second default does not also fire.
	 */
	private Runnable mCurRunnable = null;
	/**
	 * Hides the overlay and deletes on disk the file tree of every magazine row with type "22". It
	 * then calls deleteDownload4. It runs on the handler's thread, posted with no delay by the
	 * overlay click.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			download_delete.setVisibility(View.INVISIBLE);
			Cursor cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"type =?",
							new String[] { "22" },
							null);
			// ContentResolver.query may return null, so both the loop and the close are guarded.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(cursor
							.getColumnIndex("file_uri"));
					FileUtil.deleteFileTree(new File(filePath + ""));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			DAOFactory.getDownloadDAO().deleteDownload4();

		}
	};

	/**
	 * Dismisses the loading dialog; the cancel button posts it after a delay that grows with the
	 * row count.
	 */
	private Runnable mRunnable2 = new Runnable() {
		public void run() {
			if (dialogDelete != null) {
				dialogDelete.dismissAllowingStateLoss1();
			}
		}
	};

/**
 * Contract the host activity must meet. It is also handed to DownloadListAdapter, and
 * setDeleteTextColor(false) is called here after every batch deletion.
 */
public interface CallBack{
	void  setDeleteTextColor(boolean val);
	void  closeEdit();
}
	/**
	 * Stores the activity for later service calls and receiver cleanup, and casts it to CallBack,
	 * rethrowing with a clearer message if it does not implement it. It then listens locally for
	 * "download_action" broadcasts and fetches the DAO.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			callBack = (CallBack)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement CallBack");
		}
		IntentFilter statusIntentFilter = new IntentFilter("download_action");
		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		downloadReceiver = new DownloadReceiver();
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				downloadReceiver, statusIntentFilter);
		downloadDao = DAOFactory.getDownloadDAO();
	}

	/**
	 * Registers the receiver again if onDestroyView cleared it, so a recreated view still gets
	 * updates. The first load depends on the saved order: 1 runs MyAsyncTaskTime, 2 runs
	 * MyAsyncTaskType, and any other value loads nothing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currenView = inflater.inflate(R.layout.fragment_download_content,
				container, false);
		if (downloadReceiver == null) {
			IntentFilter statusIntentFilter = new IntentFilter("download_action");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new DownloadReceiver();
			LocalBroadcastManager.getInstance(activity).registerReceiver(
					downloadReceiver, statusIntentFilter);
		}
		download_delete = (RelativeLayout) currenView
				.findViewById(R.id.download_delete);
		download_delete_r = (RelativeLayout) currenView
				.findViewById(R.id.download_delete_r);
		download_delete_cancel = (Button) currenView
				.findViewById(R.id.download_delete_success_cancel);
		downloadList = (ExpandableListView) currenView
				.findViewById(R.id.activity_download_listview);
		listAdapter = new DownloadListAdapter(this, downloadList,callBack);
		downloadList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is OnScrollListener.SCROLL_STATE_IDLE, so pos is only updated once a scroll
				// ends.
				if (scrollState == 0) {
					pos = view.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 排序指示
		int order = SharedPreferencesUtil.getOrder(getActivity());
		if (order == 1) {
			aaTime();
		} else if (order == 2) {
			aaType();
		}
		//背景色指示
		int location = SharedPreferencesUtil.getChangeBackgound(getActivity());
		// Preference values 1 to 4 pick a list background; any other value keeps the layout's own.
		if(location==1){
			downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color1));
		}else if(location==2){
			downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color2));
		}else if(location==3){
			downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color3));
		}else if(location==4){
			downloadList.setBackgroundColor(getActivity().getResources().getColor(R.color.down_load_bacground_color4));
		}
		return currenView;
	}

	/**
	 * Shows the overlay at alpha 150 of 255 and wires its two buttons. It then arms CancelRunnable
	 * for 5000 ms as the outcome if neither button is pressed. Each call installs fresh listeners
	 * and a fresh runnable.
	 */
	public void del() {
		ddel = true;
		download_delete.setVisibility(View.VISIBLE);
		download_delete_r.getBackground().setAlpha(150);
		download_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the overlay itself runs the same work as CancelRunnable at once instead
				// of waiting for the timer.
				ddel = false;
				download_delete.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(mCurRunnable);
				handler.postDelayed(mRunnable, 0);
			}
		});
		download_delete_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the logged-in user's type "22" rows to size the dialog's display time at
				// 500 ms per started block of ten. For example, 25 rows gives 25/10 = 2, plus 1,
				// so 1500 ms; 0 rows gives 500 ms.
				String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
				Cursor cursor = VivaApplication
						.getAppContext()
						.getContentResolver()
						.query(VivaDBContract.MAGAZINE_URI,
								null,
								"user_id =? AND type =?",
								new String[] { userId, "22" },
								null);
				int count = cursor.getCount();
				int delayMillis = (500 * (count / 10 + 1));
				
				cursor.close();
				ddel = false;
				download_delete.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(mCurRunnable);
				dialogDelete.setText(" ");
				dialogDelete.show(getFragmentManager(), "download_delete");
				// Deletion goes through the DAO before the reload below, so the reloaded list
				// reflects it.
				DAOFactory.getDownloadDAO().deleteDownload3();

				int order = SharedPreferencesUtil.getOrder(getActivity());
				if (order == 1) {
					aaTime();
				} else if (order == 2) {
					aaType();
				}
				// Sent with the application's global sendBroadcast, not the local manager, so
				// DownloadReceiver does not see it.
				Intent intent = new Intent();
			      intent.setAction("asd"); 
			      intent.putExtra("a", -2);
			     intent.putExtra("b", -2);
			     VivaApplication.getInstance().sendBroadcast(intent);
			     handler.postDelayed(mRunnable2, delayMillis);
			}
		});
		if (ddel) {
			mCurRunnable = new CancelRunnable();
			handler.postDelayed(mCurRunnable, 5 * 1000);
		}
	}

	/**
	 * Only hides the overlay; a CancelRunnable already scheduled by del() still runs.
	 */
	public void delete_ok() {
		download_delete.setVisibility(View.INVISIBLE);
	}

	/**
	 * The default action armed by del(): the same file and row cleanup as mRunnable, run if the
	 * user makes no choice within 5 seconds.
	 */
	public class CancelRunnable implements Runnable {
		@Override
		public void run() {
			download_delete.setVisibility(View.INVISIBLE);
			Cursor cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI,
							null,
							"type =?",
							new String[] { "22" },
							null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(cursor
							.getColumnIndex("file_uri"));
					FileUtil.deleteFileTree(new File(filePath + ""));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			DAOFactory.getDownloadDAO().deleteDownload4();
		}

	}

	/**
	 * Each loader builds its Handler in its constructor, so these must be called on a thread with
	 * a Looper, normally the main thread.
	 */
	public void aaTime() {
		new MyAsyncTaskTime(this).execute();
	}

	public void aaType() {
		new MyAsyncTaskType(this).execute();
	}

	public void aaNo() {
		new MyAsyncTaskNo(this).execute();
	}

	/**
	 * handleMessage: a non-empty result is shown with group clicks consumed (returning true), so
	 * groups cannot collapse, then every group is expanded and pos restored. An empty result calls
	 * nno and broadcasts a=-1, b=0 instead.
	 */
	public static class MyAsyncTaskTime {
		Handler handler = null;
		DownloadContentFragment df = null;

		MyAsyncTaskTime(final DownloadContentFragment df) {
			this.df = df;
			 handler = new Handler(){
				public void handleMessage (Message msg) {
					df.listAdapter.resetDownloadGroup((ArrayList) msg.obj);
					if(!df.listAdapter.isEmpty()){
					df.downloadList.setAdapter(df.listAdapter);
					df.listAdapter.notifyDataSetChanged();
					df.downloadList.setOnGroupClickListener(new OnGroupClickListener() {
						
						@Override
						public boolean onGroupClick(ExpandableListView arg0, View arg1,
								int arg2, long arg3) {
							return true;
						}
					});
					df.expandGroup();
					df.poss();
				}else{
					df.nno();
					Intent intent = new Intent();
				      intent.setAction("asd"); 
				      intent.putExtra("a", -1);
				     intent.putExtra("b", 0);
				     VivaApplication.getInstance().sendBroadcast(intent);
				}
				}
			};
		}

		/**
		 * The DAO read runs off the UI thread; the list travels in Message.obj with what 0, and
		 * the adapter is only touched in handleMessage.
		 */
		public void execute() {
			new Thread() {
				public void run() {
					handler.sendMessage(Message.obtain(handler, 0,
							df.downloadDao.getAllDownload()));
				}
			}.start();
		}
	}

	/**
	 * handleMessage: unlike MyAsyncTaskTime, an empty result still goes on to set the adapter,
	 * expand groups and restore pos after nno and the broadcast. Since nno starts MyAsyncTaskNo, a
	 * second reload follows.
	 */
	public static class MyAsyncTaskType {
		Handler handler = null;
		DownloadContentFragment df = null;

		MyAsyncTaskType(final DownloadContentFragment df) {
			this.df = df;
			handler = new Handler(){
				public void handleMessage (Message msg) {
					df.listAdapter.resetDownloadGroup2((ArrayList) msg.obj);
					if(df.listAdapter.isEmpty()){
						df.nno();
						Intent intent = new Intent();
					      intent.setAction("asd"); 
					      intent.putExtra("a", -1);
					     intent.putExtra("b", 0);
					     VivaApplication.getInstance().sendBroadcast(intent);
					}
				   df.downloadList.setAdapter(df.listAdapter);
					df.listAdapter.notifyDataSetChanged();
					df.downloadList.setOnGroupClickListener(new OnGroupClickListener() {
						
						@Override
						public boolean onGroupClick(ExpandableListView arg0, View arg1,
								int arg2, long arg3) {
							return true;
						}
					});
					df.expandGroup();
					df.poss();
				}
			};
		}

		public void execute() {
			new Thread() {
				public void run() {
					handler.sendMessage(Message.obtain(handler, 0,
							df.downloadDao.getAllDownload2()));
				}
			}.start();
		}
	}
	
	/**
	 * Reloads from getAllDownload3 into resetDownloadGroup3. It has no emptiness check and no
	 * scroll restore, and it relies on setAdapter rather than notifyDataSetChanged to redraw.
	 */
	public static class MyAsyncTaskNo {
		Handler handler = null;
		DownloadContentFragment df = null;

		MyAsyncTaskNo(final DownloadContentFragment df) {
			this.df = df;
			handler = new Handler(){
				public void handleMessage (Message msg) {
				df.listAdapter.resetDownloadGroup3((ArrayList) msg.obj);
				df.downloadList.setAdapter(df.listAdapter);
					df.downloadList.setOnGroupClickListener(new OnGroupClickListener() {
						
						@Override
						public boolean onGroupClick(ExpandableListView arg0, View arg1,
								int arg2, long arg3) {
							return true;
						}
					});
					df.expandGroup();
				}
			};
		}

		public void execute() {
			new Thread() {
				public void run() {
					handler.sendMessage(Message.obtain(handler, 0,
							df.downloadDao.getAllDownload3()));
				}
			}.start();
		}
	}
	/**
	 * Redraws the rows whatever the request or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Unregisters and nulls the receiver so onCreateView knows to register a new one.
	 */
	@Override
	public void onDestroyView() {
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(activity)
					.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Looks the fragment up by TAG through getFragmentManager instead of using the enclosing
	 * instance. If the manager is null or the tag is not found, the update is ignored.
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Download down = intent
					.getParcelableExtra("download");
			if (down != null) {
				DownloadContentFragment fragment = null;
				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					fragment = (DownloadContentFragment) fm
							.findFragmentByTag(TAG);
				}
				if (fragment != null) {
					fragment.refreshList(down);
				}
			}
		}
	}

	public void setVisibilityItemCheckBox(int vis) {
		listAdapter.setVisibilityCheckBox(vis);
	}

	public void setVisibilityItemCheckBox2(int vis) {
		listAdapter.setVisibilityCheckBox2(vis);
	}

	/**
	 * Calls the same adapter method as setVisibilityItemCheckBox.
	 */
	public void setCancleCheckBox(int vis) {
		listAdapter.setVisibilityCheckBox(vis);
	}

	/**
	 * Takes the adapter's selected downloads and, if any, shows the dialog and asks the service
	 * (code 4) to remove them. The DAO rows are deleted at once by magazine id; adapter removal
	 * waits for the status 11 broadcast handled in refreshList.
	 */
	public void clickButtonDelete() {
		willRemovedownloads.addAll(listAdapter.getWillRemoveDownloads());
		if (!willRemovedownloads.isEmpty()) {
			dialogDelete.setText(" ");
			dialogDelete.show(getFragmentManager(), "download_delete");
			DownloadService.startService(activity, new Download(null),
					4,
					willRemovedownloads);
		}
		for (Download dd : willRemovedownloads) {
			DAOFactory.getDownloadDAO().deleteDownload2(
					dd.getMagItem().getId());
		}
		//下载页面底部选中文字变灰
		listAdapter.oo();
		callBack.setDeleteTextColor(false);
		expandGroup();
		downloadList.setSelection(pos);
	}

	/**
	 * Same flow as clickButtonDelete but for every download the DAO returns. It does not call the
	 * adapter's oo() and does not restore the scroll position.
	 */
	public void clickButtonDeleteAll() {
		willRemovedownloads.addAll(downloadDao.getAllDownload());
		if (!willRemovedownloads.isEmpty()) {
			dialogDelete.setText(" ");
			dialogDelete.show(getFragmentManager(), "download_delete");
			DownloadService.startService(activity, new Download(null),
					4,
					willRemovedownloads);
		}
		for (Download dd : willRemovedownloads) {
			DAOFactory.getDownloadDAO().deleteDownload2(
					dd.getMagItem().getId());
		}
		callBack.setDeleteTextColor(false);
		expandGroup();
	}

	public void clickButtonCancel() {
		listAdapter.clickButtonCancel();
	}

	public void clickButtonOk() {
		listAdapter.clickButtonOk();
	}

	// 开始下载
	public void clickRequestStartDownload(Download download, RoundProgress rp) {

		// Analytics event sent before the status change; its codes are passed through as they are.
		PingBackBean pbb = new PingBackBean("011170006", "", "01117", "");
		PingBackUtil.JsonToString(pbb, getActivity());

		// Status 105 and the waiting label are set before the service call (code 2), so the cell
		// shows the pending state at once.
		download.setStatus((byte) 105);
		rp.setTextStatus(getString(R.string.download_waiting));
		rp.setVisibility(View.VISIBLE);
		rp.invalidate();
		DownloadService.startService(getActivity(), download,
				2, null);
	}

	// 停止下载
	public void clickRequestStopDownload(Download download, RoundProgress rp) {
		// Status 102 is set and the progress text hidden before asking the service (code 3) to
		// stop; the analytics event follows.
		download.setStatus((byte) 102);
		rp.hideTextProgress();
		rp.setTextStatus(getString(R.string.download_stop));
		rp.invalidate();
		DownloadService.startService(getActivity(), download,
				3, null);

		PingBackBean pbb1 = new PingBackBean("011170005", "", "01117", "");
		PingBackUtil.JsonToString(pbb1, getActivity());
	}

	// 展开所有group
	public void expandGroup() {
		// Groups are expanded one by one from 0 up to getGroupCount() - 1; the loaders' group
		// click listeners keep them from collapsing afterwards.
		int groupCount = listAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			downloadList.expandGroup(i);
		}
	}

	final void poss() {
		downloadList.setSelection(pos);
	}

	// 点击切换背景色
	public void changeBackground(int i) {
		// First pass: each visible LinearLayout child gets item drawable i and the list gets
		// colour i. A value outside 1 to 4 changes nothing, though the adapter is still notified.
		int count = downloadList.getChildCount();
		for (int k = 0; k < count; k++) {
			View view = downloadList.getChildAt(k);
			if (view instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) view;
				switch (i) {
				case 1:
					ll.setBackgroundResource(R.drawable.down_load_bacground_item1);
					downloadList.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color1));
					break;
				case 2:
					ll.setBackgroundResource(R.drawable.down_load_bacground_item2);
					downloadList.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color2));
					break;
				case 3:
					ll.setBackgroundResource(R.drawable.down_load_bacground_item3);
					downloadList.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color3));
					break;
				case 4:
					ll.setBackgroundResource(R.drawable.down_load_bacground_item4);
					downloadList.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color4));
					break;
				}
			}
		}
		// getCount counts adapter items, but getChildAt returns null past the visible children.
		// Because instanceof is false for null, only visible RelativeLayout children are
		// recoloured.
		int c = downloadList.getCount();
		for (int k = 0; k < c; k++) {
			View view = downloadList.getChildAt(k);
			if (view instanceof RelativeLayout) {
				RelativeLayout rowLayout = (RelativeLayout) view;
				switch (i) {
				case 1:
					rowLayout.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color1));
					break;
				case 2:
					rowLayout.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color2));
					break;
				case 3:
					rowLayout.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color3));
					break;
				case 4:
					rowLayout.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.down_load_bacground_color4));
					break;
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Removes rows whose user_id is "0" and inserts one row with every listed column set to zero
	 * or an empty string. It then reloads through aaNo, which reads getAllDownload3.
	 */
	public void nno() {
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.delete(VivaDBContract.MAGAZINE_URI,
						"user_id =?",
						new String[] { "0" });
		ContentValues values = new ContentValues();
		values.put("brand_id", 0);
		values.put("brand_name", "");
		values.put("brand_period", 0);
		values.put("caption", "");
		values.put("desc", 0);
		values.put("download_time", 0);
		values.put("download_size", 0);
		values.put("download_status", 0);
		values.put("down_type", 0);
		values.put("file_size", 0);
		values.put("file_uri", 0);
		values.put("file_url", 0);
		values.put("finish_time", 0);
		values.put("group_name", 0);
		values.put("id", 0);
		values.put("img_uri", 0);
		values.put("img_url", 0);
		values.put("lastread_time", 0);
		values.put("mag_time", 0);
		values.put("node_id", 0);
		values.put("node_name", 0);
		values.put("page_count", 0);
		values.put("page_last_num ", 0);
		values.put("pv", 0);
		values.put("real_size", 0);
		values.put("size", 0);
		values.put("type", 0);
		values.put("user_id", 0);
		values.put("vmag_type", 0);
		VivaApplication.getAppContext().getContentResolver()
				.insert(VivaDBContract.MAGAZINE_URI, values);
		aaNo();
	}

	public void refreshList(Download download) {

		// Message status 11 ends a batch deletion. Pending items leave the adapter, both pending
		// lists are cleared, the dialog closes, and del() shows the overlay and arms its 5-second
		// timer.
		if (download.getMsgStatus() == 11) {
			for (Download dd : willRemovedownloads) {
				listAdapter.removeDownload(dd);
			}
			willRemovedownloads.clear();
			listAdapter.clearWillRemoveDownloadList();
			if (dialogDelete != null) {
				dialogDelete.dismissAllowingStateLoss1();
			}
			del();
			listAdapter.notifyDataSetChanged();
		} else {
			int j = 0;
			for (DownloadGroup downloadG : listAdapter.getGroupList()) {
				int col = listAdapter.colNum;
				int i = 0;
				ArrayList<Download> list = downloadG.getList();
				for (Download downL : list) {
					
					// Download.equals finds the stored entry, which is replaced so the adapter
					// holds the latest state. Cells sit colNum per row, so with colNum 3 the index
					// 7 lands at 7 % 3 = 1, the second cell of its row.
					if (download.equals(downL)) {
						list.set(i, download);
						// 一行的位置
						int i1 = i / col;
						// 当前行中位置
						int index = i % col;
						// Only rows currently on screen are checked; the RoundProgress magazine id
						// confirms the cell belongs to this download.
						int count = downloadList.getChildCount();
						for (int k = 0; k < count; k++) {
							View view = downloadList.getChildAt(k);

							if (view instanceof LinearLayout) {
								LinearLayout ll = (LinearLayout) view;
								LinearLayout item = (LinearLayout) ll
										.getChildAt(index);
								RoundProgress rp = (RoundProgress) item
										.findViewById(R.id.download_item_cover_progress);
								if (rp.getMagId().equals(
										download.getMagItem().getId())) {

									// For status 100 the cell is updated in place. A size of 0
									// forces a full notify, otherwise only the progress ring is
									// redrawn through postInvalidate; any other status triggers a
									// full notify.
									switch (download.getStatus()) {
									case 100:
										listAdapter
												.modifyItemView(download, item);
										if (download.getDownloadSize()==0) {
											listAdapter.notifyDataSetChanged();
										}else {
											rp.postInvalidate();
										}
										break;

									default:
										listAdapter.notifyDataSetChanged();
										break;
									}

								}

							}
						}
						// Stops after the first matching entry, so later duplicates in other
						// groups are not updated.
						return;
					}
					i++;
				}
				j++;
			}
		}
	}
}
