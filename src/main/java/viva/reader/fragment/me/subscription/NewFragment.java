/*
 * Shows a grid of subscription entries taken from the "new" Parcelable argument through a
 * MeSubNewAdapter, and marks entries that have finished downloading. The download-state map can
 * come from setDownloadTypes before or after the view exists; onCreateView applies one that
 * arrived early. A local receiver, registered in onAttach and unregistered in onDetach, listens
 * for "download_action" intents and, for status 103, writes the item's id into that same map as
 * "download" and refreshes the grid. onActivityResult removes entries whose id equals a returned
 * brandId and recomputes unreadCount from the adapter.
 */
package viva.reader.fragment.me.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

import viva.jcwb.R;
import viva.reader.adapter.sub.MeSubNewAdapter;
import viva.reader.download.Download;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.util.Log;
import viva.reader.widget.CustomGridView;

public class NewFragment extends BaseFragment{
	
	Activity activity = null;
	static final String TAG = "NewFragment";
	private SubDataNew subDataNew ;
	private MeSubNewAdapter meSubNewA ;
	private DownloadReceiver downloadReceiver;
	private Hashtable<String,String> htDownloadType;
	/**
	 * Stays 0 until set from outside or recomputed by the adapter's chckedReadType in
	 * onActivityResult.
	 */
	private int unreadCount = 0;
	
	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Registering on attach rather than on view creation means download broadcasts are
		// received even while no view exists.
		this.activity = activity;
		super.onAttach(activity);	
		
		/** 注册广播 **/
		IntentFilter statusIntentFilter = new IntentFilter(
				"download_action");
		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		downloadReceiver = new DownloadReceiver();
		LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, statusIntentFilter);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CustomGridView view = (CustomGridView) inflater.inflate(R.layout.fragment_me_sub_new, container,false);
		// The fragment must be created with a "new" Parcelable argument; its list is later shrunk
		// in place by onActivityResult.
		subDataNew = getArguments().getParcelable("new");
		meSubNewA = new MeSubNewAdapter(activity, subDataNew);
		// A map passed to setDownloadTypes before the view existed could not reach the adapter
		// then, so it is applied here.
		if(htDownloadType!=null){
			meSubNewA.updateDownloadType(htDownloadType);
		}
		view.setAdapter(meSubNewA);
		return view;
	}
	
	/**
	 * 主界面传入订阅杂志状态，用于新界面绘制下载图标
	 * @param htDownloadType
	 */
	public void setDownloadTypes(Hashtable<String,String> htDownloadType){
		// The caller's Hashtable is kept by reference, so later download broadcasts put their ids
		// into the caller's map.
		this.htDownloadType=htDownloadType;
		if(meSubNewA!=null && htDownloadType!=null){
			meSubNewA.updateDownloadType(htDownloadType);
			meSubNewA.notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加已下载类别图标
	 * @param id
	 */
	
	private void addTypeWithDownloade(String id){
		// A broadcast arriving before setDownloadTypes or before the view exists skips the
		// missing map or adapter.
		if(htDownloadType!=null){
			htDownloadType.put(id, "download");
		}
		if(meSubNewA!=null){
			meSubNewA.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onDetach() {
		// Unregisters the receiver created in onAttach.
		if (downloadReceiver != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
		super.onDetach();
	}
	
	/*---------------下载广播-----------------*/
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Download down = (Download) intent.getParcelableExtra("download");

			if (down == null) {
				return;
			}
			
			int status = down.getStatus();
			
			// Any other status is ignored, so only status 103 adds the downloaded mark.
			if (status == 103) {
				addTypeWithDownloade(down.getMagItem().getId());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		meSubNewA.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if(data!=null){
				int brandId = data.getIntExtra("brandId",-1);
				
				if(brandId>-1){
					// Each match is removed from the adapter and from the list. i-- rechecks the
					// same index because removal shifts later entries down; with matches at 2 and
					// 3, the former index 3 moves to 2 and is checked next.
					for(int i = 0; i<subDataNew.getNewList().size();i++){
						SubNew meSubNew = subDataNew.getNewList().get(i);
						Log.d(TAG ,brandId+"brandId=id="+meSubNew.getId());
						if(meSubNew.getId()==brandId){
							meSubNewA.removeItem(meSubNew);
							subDataNew.getNewList().remove(i);
							i--;
						}
					}
					unreadCount = meSubNewA.chckedReadType();
					meSubNewA.notifyDataSetChanged();
				}
			}
		}else if(resultCode == 101){
			this.unreadCount = this.meSubNewA.chckedReadType();
		}
	}
	
}
