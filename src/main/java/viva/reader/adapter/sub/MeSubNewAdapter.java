/*
 * Lists new issues from the user's subscriptions, copied from SubDataNew when the adapter is
 * built. Each row shows a cover, title, caption, an unread marker and a download button. Read
 * state comes from per-user bookmarks, which chckedReadType applies to the entries. Download state
 * comes from the map supplied by updateDownloadType. Tapping a cover opens the issue online and
 * offers to resume from a saved page when one exists.
 */
package viva.reader.adapter.sub;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.jcwb.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;

public class MeSubNewAdapter extends BaseAdapter{
	ArrayList<SubNew> subNewList;
	Activity activity;
	ImageDownloader mImageDownloader; 
	
	private SubDataNew subDataNew;
	/**
	 * Keyed by the magazine id as a string. The value "download" marks an issue as downloaded.
	 * getView reads this map without a null check, so updateDownloadType must be called before the
	 * list is drawn.
	 */
	private Hashtable<String, String> htDownloadType;

	public MeSubNewAdapter(Activity act, SubDataNew subDataNew) {
		subNewList = new ArrayList<SubNew>();
		activity = null;
		this.activity = act;
		this.subDataNew = subDataNew;	
		subNewList.addAll(this.subDataNew.getNewList());
		mImageDownloader = new ImageDownloader(activity, FileUtil.instance().getCacheImageDir());
	}	
	public void removeItem(SubNew subnew){
		subNewList.remove(subnew);
	}
	public void updateDownloadType(Hashtable<String, String> ht){
		this.htDownloadType = ht;
	}
	/**
	 * Starts from the number of entries and subtracts one for each issue with a bookmark above -1,
	 * marking that issue read. For example, 5 issues with 2 bookmarks return 3. It only ever sets
	 * issues to read, never back to unread.
	 */
	public int chckedReadType(){   //返回值是 为 0 表示全部看过   否则 不等于0 
		int count = subNewList.size();
		for(int i = 0; i<subNewList.size(); i++){
			 SubNew subNew = subNewList.get(i);
			 int currReadPosition = 
			            SharedPreferencesUtil.getBookmark(activity, DAOFactory.getUserDAO().getUser(Login.getLoginId(activity)).getId(), ""+ subNew.getMagId());
			 if (currReadPosition > -1) {
				 count--;
				 subNew.setReadType(true);
			 }
		}
		return count;
	}
	@Override
	public int getCount() {
		return subNewList.size();
	}

	@Override
	public Object getItem(int position) {
		return subNewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.me_sub_new_item, null);
		}	
		
		final SubNew subNew = subNewList.get(position);
		
		//取得媒体报图片 
		ImageView imgV = (ImageView)convertView.findViewById(R.id.me_sub_new_item_cover);
		mImageDownloader.download(subNew.getCover(), imgV);
		
		imgV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//计算bookmark
					final MagazineItem migItem = convertMagInfo(subNew);
					final int pageNum = SharedPreferencesUtil.getBookmark(activity, DAOFactory.getUserDAO().getUser(Login.getLoginId(activity)).getId(), migItem.getId());

					// A saved page above 1 brings up a prompt. Confirm resumes with the id and
					// page joined by a colon, for example "123:7". Cancel opens the issue from the
					// start. A bookmark of 1 or less opens directly.
					if (pageNum > 1) {
						// The cast requires the hosting activity to be a FragmentActivity.
						AlertDialogFragment.newInstance().showView(((FragmentActivity)activity).getSupportFragmentManager(), activity.getString(R.string.download_is_continue_read), activity.getString(R.string.cancel), activity.getString(R.string.confirm), new AlertDialogFragment.OnButtonListener() {
							
							@Override
							public void onClickRight() {
								VPlayerActivity.invokeOnline(activity, migItem.getId()+":"+pageNum,"");
							}
							
							@Override
							public void onClickLeft(String data) {
								VPlayerActivity.invokeOnline(activity, migItem.getId()+"","");
							}
						});
					}else {
						VPlayerActivity.invokeOnline(activity, migItem.getId()+"","");
					}
			}
		});
		
		//标题	
		TextView textTitle = (TextView)convertView.findViewById(R.id.me_sub_new_item_title);
		textTitle.setText(subNew.getName());
		//日期	
		TextView textDate = (TextView)convertView.findViewById(R.id.me_sub_new_item_date);
		textDate.setText(subNew.getCaption());
		//阅读类型
		ImageView imgReadType = (ImageView)convertView.findViewById(R.id.me_sub_new_item_read_type);
		// Read issues hide the unread marker, and unread issues show it.
		if (subNew.getReadeType()) {
			imgReadType.setVisibility(View.GONE);
		}else {
			imgReadType.setVisibility(View.VISIBLE);
		}
		//下载类型	
		final ImageView downType = (ImageView)convertView.findViewById(R.id.me_sub_new_item_downType);
		// A downloaded issue shows a selected, non-clickable button. Any other issue gets a
		// listener that starts a download through DownloadService.
		if (htDownloadType.get(""+subNew.getMagId()) != null && htDownloadType.get(""+subNew.getMagId()).equals("download")) {
			downType.setSelected(true);
			downType.setClickable(false);
		} else {
			downType.setSelected(false);
			downType.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final MagazineItem magItem = convertMagInfo(subNew);
					DownloadService.startDownload(activity, magItem);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Builds the MagazineItem that the reader and the download service expect. The id becomes a
	 * string, and the subscription type fills both type and vmagtype.
	 */
	public MagazineItem convertMagInfo(SubNew subNew){
		MagazineItem migItem = new MagazineItem();
		migItem.setId(subNew.getMagId()+"");
		migItem.setBrandname(subNew.getName());
		migItem.setCatpion(subNew.getCaption());
		migItem.setImg(subNew.getCover());
		migItem.setUrl(subNew.getUrl());
		migItem.setType(subNew.getType());
		migItem.setVmagtype(subNew.getType());
		return migItem;
	}
}
