/*
 * Feeds an ExpandableListView with downloaded magazines: each group is a heading, and each child
 * row holds up to colNum covers side by side. One of the resetDownloadGroup methods fills
 * groupList. getChildrenCount turns each group's size into a row count, and getChildView maps a
 * row and column back to an index in that group's list. A cover click starts, stops or opens a
 * download, or, while checkBoxVisibilety is View.INVISIBLE, toggles the entry in
 * willRemoveDownloadList. Selection state is shared through checkedCount, quanxuan, deleteMode and
 * each Download's checked flag, and counts go out in broadcasts with action "asd".
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltatra.viewer.DaltaTraActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.download.DownloadGroup;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.download.DownloadContentFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CustomDownloadImg;
import viva.reader.widget.QQExpandableListView;
import viva.reader.widget.RoundProgress;

/**
 * 已下载的杂志图标的适配器
 */

public class DownloadListAdapter extends BaseExpandableListAdapter implements QQExpandableListView.AphoneTreeHeaderAdapter {

	public static final String TAG = "DownloadListAdapter";
	
	/**
	 * Host fragment. It supplies the Activity, the strings and the fragment manager, and it
	 * receives the start and stop download requests made by cover clicks.
	 */
	private DownloadContentFragment downloadCF = null;
	
	/**
	 * Number of covers per row. getChildrenCount divides by it and getChildView multiplies by it,
	 * so it must stay above zero.
	 */
	public int colNum=3;

	/**
	 * Stored by setVisibilityCheckBox. Besides being applied to checkboxes, the value
	 * View.INVISIBLE is what the click and long-click handlers test to tell selection mode from
	 * normal mode.
	 */
	private int checkBoxVisibilety = View.GONE;

	/**
	 * Groups in display order. An index into this list is the group position that the list view
	 * passes to every adapter callback.
	 */
	private ArrayList<DownloadGroup> groupList = new ArrayList<DownloadGroup>();

	/**
	 * Downloads picked for deletion. The checkbox listener, cover click and long press add to it,
	 * and getChildView reads it back to restore each cover's checked look whenever rows are
	 * rebuilt.
	 */
	private ArrayList<Download> willRemoveDownloadList = new ArrayList<Download>();

	/**
	 * Read only by getTreeHeaderState to ask whether a group is expanded.
	 */
	ExpandableListView exView = null;

	/**
	 * Told through setDeleteTextColor whether willRemoveDownloadList is empty after each toggle.
	 */
	DownloadContentFragment.CallBack callBack = null;

	// 当前选中的数量，随广播发送
	int checkedCount = 0;

	private ImageDownloader mImageDownloader;

	/**
	 * 初始化
	 * @param activity------上下文
	 * @param ex------绑定的listview
	 * @param callBack------回调函数
	 */
	public DownloadListAdapter(DownloadContentFragment activity, ExpandableListView ex, DownloadContentFragment.CallBack callBack) {
		super();
		this.downloadCF = activity;
		this.callBack = callBack;
		exView = ex;
		mImageDownloader = new ImageDownloader(activity.getActivity(), FileUtil.instance().getCacheImageDir());
	}

	
	/**
	 * 获取数据源
	 * @return
	 */
	public ArrayList<DownloadGroup> getGroupList() {
		// Returns the live list, not a copy, so edits made through it reach the adapter once
		// notifyDataSetChanged is called.
		return groupList;
	}

	/**
	 * 获取将要被删除的列表
	 * @return
	 */
	public ArrayList<Download> getWillRemoveDownloads() {
		// Live list as well; callers that clear or change it alter the selection the next redraw
		// shows.
		return willRemoveDownloadList;
	}

	/**
	 * 清空将要删除的列表
	 */
	public void clearWillRemoveDownloadList() {
		willRemoveDownloadList.clear();
	}

	/**
	 * 删除数据列表中的数据
	 * @param download
	 */
	public void removeDownload(Download download) {
		// An explicit Iterator lets a group that has just become empty be removed mid-loop without
		// a ConcurrentModificationException. Groups are matched by group name, and every matching
		// group is scanned.
		Iterator<DownloadGroup> iterator = groupList.iterator();
		while (iterator.hasNext()) {
			DownloadGroup dg = iterator.next();
			if (dg.getTextGrupName().equals(download.getGroupName())) {
				if (dg.getList().remove(download)) {
					// 如果组内已无数据，删除本组
					if (dg.getList().isEmpty()) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * 根据id返回download
	 */
	public Download getDownload(String id) {
		// Linear scan over every group. It returns the first download whose magazine item id
		// matches, or null when none does.
		for (DownloadGroup dg : groupList) {
			for(Download dd : dg.getList()) {
				if (dd.getMagItem().getId().equals(id)) {
					return dd;
				}
			}
		}
		return null;
	}

	/**
	 * 重设下载缓存
	 * @param downloadList 缓存列表
	 */
	public void resetDownloadGroup(List<Download> downloadList) {
		DownloadGroup dg;

		// Splits downloads by read state: a last-read time of zero or less goes to "未读", and
		// anything else goes to "已读". Groups appear in order of first occurrence; times [5, 0, 0]
		// give "已读" first with one item, then "未读" with two.
		groupList.clear();
		for (Download down : downloadList) {
			if (down.getLastReadTime() <= 0) {
				dg = getDownloadGroupInGroupList("未读");
			} else {
				dg = getDownloadGroupInGroupList("已读");
			}
			if (dg == null) {
				dg = new DownloadGroup();

				// Text name and group name both get the label, so getDownloadGroupInGroupList can
				// find this group for the next download.
				if (down.getLastReadTime() <= 0) {
					dg.setTextName("未读");
					dg.setTextGroupName("未读");
				} else {
					dg.setTextName("已读");
					dg.setTextGroupName("已读");
				}

				ArrayList<Download> listInGroup = new ArrayList<Download>();
				dg.setList(listInGroup);
				groupList.add(dg);
			}
			dg.getList().add(down);
		}

	}
	
	/**
	 * Groups by the magazine item's node name, matched through getText. The group name is copied
	 * from the first download of each node, so later downloads with the same node name join that
	 * group whatever their own group name is.
	 */
	public void resetDownloadGroup2(List<Download> downloadList) {
		DownloadGroup dg;
		groupList.clear();
		for (Download down : downloadList) {
			// getDownloadGroupInGroupList2 compares getText, and of these reset methods only
			// resetDownloadGroup2 sets it.
			dg = getDownloadGroupInGroupList2(down.getMagItem().getNodename());
			if (dg == null) {
				dg = new DownloadGroup();

				dg.setText(down.getMagItem().getNodename());
				dg.setTextName(down.getMagItem().getNodename());
				dg.setTextGroupName(down.getGroupName());

				ArrayList<Download> listInGroup = new ArrayList<Download>();
				dg.setList(listInGroup);
				groupList.add(dg);
			}
			dg.getList().add(down);
		}
	}
	
	/**
	 * Groups by getGroupName alone and leaves text and text name unset. getGroupView shows
	 * getTextName, while the pinned header shows getTextGrupName.
	 */
	public void resetDownloadGroup3(List<Download> downloadList) {
		DownloadGroup dg;
		groupList.clear();
		for (Download down : downloadList) {
			dg = getDownloadGroupInGroupList(down.getGroupName());
			if (dg == null) {
				dg = new DownloadGroup();

				dg.setTextGroupName(down.getGroupName());

				ArrayList<Download> listInGroup = new ArrayList<Download>();
				dg.setList(listInGroup);
				groupList.add(dg);
			}
			dg.getList().add(down);
		}
	}

	/**
	 * Calls equals on each group's stored name, so every group in groupList needs a non-null group
	 * name.
	 */
	private DownloadGroup getDownloadGroupInGroupList(String groupName) {
		for (DownloadGroup dg : groupList) {
			if (dg.getTextGrupName().equals(groupName)) {
				return dg;
			}
		}
		return null;
	}
	
	private DownloadGroup getDownloadGroupInGroupList2(String groupName) {
		// Groups with a null text are skipped rather than compared.
		for (DownloadGroup dg : groupList) {
			if (dg.getText()!=null) {
				if(dg.getText().equals(groupName)){
					return dg;
				}
			}
		}
		return null;
	}
	
	/**
	 * Resets checkedCount only; check flags and willRemoveDownloadList are left as they are.
	 */
	public void oo() {
		checkedCount=0;
	}

	/**
	 * Builds one row of up to colNum covers for childPosition, ignoring convertView and inflating
	 * a fresh row on each call. Each column is filled, blanked or left invisible according to the
	 * download index it maps to.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout layoutItem;
		
		LinearLayout.LayoutParams contentLayoutParams;

		LayoutInflater layoutInflater = (LayoutInflater) downloadCF.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutItem = (LinearLayout) layoutInflater.inflate(R.layout.download_row_item, null);
		// The saved preference picks one of four backgrounds; any value outside 1 to 4 keeps the
		// layout's own background.
		int color =SharedPreferencesUtil.getChangeBackgound(
				downloadCF.getActivity());
		if (color ==1) {
			layoutItem.setBackgroundResource(R.drawable.down_load_bacground_item1);
		}else if(color==2){
			layoutItem.setBackgroundResource(R.drawable.down_load_bacground_item2);	
		}else if(color==3){
			layoutItem.setBackgroundResource(R.drawable.down_load_bacground_item3);	
		}else if(color==4){
			layoutItem.setBackgroundResource(R.drawable.down_load_bacground_item4);	
		}

		for (int colCount = 0; colCount < colNum; colCount++) {
			
			// A stale group position leaves the row empty instead of indexing past groupList.
			if(groupList.size()==0 ||  groupPosition>=groupList.size()){
				continue;
			}

			// Column c of row r shows item c + r*colNum; with colNum 3, row 1 column 2 maps to
			// index 5.
			int itemIndex = colCount + childPosition * colNum;

			LinearLayout item;

			groupList.get(groupPosition).getList().size();
			// While deleteMode is on, every column pass sends "asd" with checkedCount under "a"
			// and the total sizes under "b", so one row sends up to colNum identical broadcasts.
			if(deleteMode){
				Intent intent = new Intent();
				intent.setAction("asd");
				intent.putExtra("a",checkedCount);
				intent.putExtra("b",sizes);
				VivaApplication.getInstance().sendBroadcast(intent);
			}
				// Reuses a column view already in the inflated row. When the row has fewer
				// children, a download_item is added with width 0 and weight 1 so the columns
				// share the width equally.
				if (layoutItem.getChildCount() > colCount) {
					item = (LinearLayout) layoutItem.getChildAt(colCount);
				} else {
					LayoutInflater layoutInflater1 = (LayoutInflater) downloadCF
							.getActivity().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					item = (LinearLayout) layoutInflater1.inflate(
							R.layout.download_item, null);
					contentLayoutParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentLayoutParams.weight = 1;
					layoutItem.addView(item, contentLayoutParams);
					
				}

				if (itemIndex < groupList.get(groupPosition).getList().size() && groupList.size()!=0 && groupPosition < groupList.size()) {
					item.setVisibility(View.VISIBLE);

					final Download download = groupList.get(groupPosition).getList().get(itemIndex);

					final RoundProgress rp = (RoundProgress) item.findViewById(R.id.download_item_cover_progress);
					final CheckBox checkB = (CheckBox) item.findViewById(R.id.download_item_checkbox);
					final ImageView imgViewCover = (ImageView) item.findViewById(R.id.download_item_cover_img);
					final CustomDownloadImg frameIndistinct=(CustomDownloadImg) item.findViewById(R.id.download_item_cover_imgIndistinct);
					final CustomDownloadImg deleteOverlay=(CustomDownloadImg) item.findViewById(R.id.download_item_cover_deee);

					// An entry whose group name is "0" is drawn as a bare download_no_no image
					// with every overlay, label and checkbox hidden, and a tap on it leads through
					// TabHome to "DiscoverViewPagerActivity".
					if(download.getGroupName().equals("0")){
						item.findViewById(R.id.download_item_cover_progress).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_checkbox).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_cover_imgIndistinct).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_title).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_date).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_read_type).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_cover_col).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_bacground).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_cover_deee).setVisibility(View.INVISIBLE);
						item.findViewById(R.id.download_item_top).setVisibility(View.INVISIBLE);
						ImageView img=	(ImageView) item.findViewById(R.id.download_item_cover_img);
						img.setBackgroundResource(R.drawable.download_no_no);
						img.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								if(TabHome.isShowingWithSlidingLayout())
                            	{
                            		VivaApplication.config.setJumpTrue();
                            		TabHome.showOrHideSlidingLayout();
                            	}
								// The preference defaults to true when unset. The Activity switch
								// and finish run 200 ms later on a Handler bound to the calling
								// thread's Looper.
								Boolean isFromGuidanceExActivity=downloadCF.getActivity().getSharedPreferences("isFromGuidanceExActivity", 0).getBoolean("isFromGuidanceExActivity", true);
								if(isFromGuidanceExActivity){
									VivaApplication.config.toWhereIndexTag  = 1;
									TabHome.invoke(downloadCF.getActivity(),false,null, 2, 0);
								}
									new Handler().postDelayed(new Runnable() {
											
										@Override
										public void run() {
											TabHome.moreActivity("DiscoverViewPagerActivity", 1);
											downloadCF.getActivity().finish();
										}
									}, 200);
								
								
							}
						});
					}else{
					rp.setVisibility(View.VISIBLE);
					checkB.setVisibility(View.VISIBLE);
					frameIndistinct.setVisibility(View.VISIBLE);
					item.findViewById(R.id.download_item_title)
							.setVisibility(View.VISIBLE);
					item.findViewById(R.id.download_item_date)
							.setVisibility(View.VISIBLE);
					item.findViewById(R.id.download_item_read_type)
							.setVisibility(View.VISIBLE);
					item.findViewById(R.id.download_item_bacground).setVisibility(View.VISIBLE);
					item.findViewById(R.id.download_item_top).setVisibility(View.VISIBLE);
					
					
					
					// setClickable(false) leaves the box changeable only from code, such as the
					// cover click handler. The visibility set here is overwritten below from the
					// check state.
					checkB.setVisibility(checkBoxVisibilety);
					checkB.setClickable(false);
					checkB.setChecked(download.getCheckState());

					// When quanxuan is 1, set by clickButtonOk, checkedCount becomes the number of
					// MAGAZINE_URI rows for the logged-in user whose type is not "22". This query
					// runs once per drawn column.
					if(quanxuan==1){
						String usid=new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
							Cursor cursor=VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, "user_id =? AND type !=?", new String[]{usid,"22"}, null);
								checkedCount=cursor.getCount();
							if (cursor != null) {
								cursor.close();
							}
					}
					// quanxuan -1 comes from clickButtonCancel and holds the count at zero while
					// rows are redrawn.
					if(quanxuan==-1){
						checkedCount=0;
					}
					
					if (download.getCheckState()) {
						checkB.setVisibility(View.VISIBLE);
						deleteOverlay.setVisibility(View.VISIBLE);
						imgViewCover.setLongClickable(false);
					}else{
						checkB.setVisibility(View.INVISIBLE);
						deleteOverlay.setVisibility(View.INVISIBLE);
						imgViewCover.setLongClickable(true);
					}
					// Registered after the initial setChecked, so that call does not fire it. Any
					// later setChecked that changes the box, here or in the click handlers, runs
					// this listener, which adds or removes the download and recolours the delete
					// text through callBack.
					checkB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
								if (isCheck) {
									checkB.setVisibility(View.VISIBLE);
									deleteOverlay.setVisibility(View.VISIBLE);
									willRemoveDownloadList.add(download);
									imgViewCover.setLongClickable(false);
								} else {
									checkB.setVisibility(View.INVISIBLE);
									deleteOverlay.setVisibility(View.INVISIBLE);
									willRemoveDownloadList.remove(download);
									imgViewCover.setLongClickable(true);
								}
								
							if (willRemoveDownloadList.isEmpty()) {
								callBack.setDeleteTextColor(false);
							} else {
								callBack.setDeleteTextColor(true);
							}

						}
					});
					
					// Setting quanxuan to 2 stops the select-all and cancel overrides from being
					// applied on later redraws.
					imgViewCover.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							quanxuan=2;
							if (checkBoxVisibilety == View.INVISIBLE) {
							/**
							 * 模拟真实的checked动作
							 */
								final boolean isChecked = !checkB.isChecked();
								Log.d(TAG, "isChecked = " + isChecked);
								
								checkB.setChecked(isChecked);
								download.setChecked(isChecked);
								
								if (isChecked) {
									if (!willRemoveDownloadList.contains(download)) {
										willRemoveDownloadList.add(download);
									}
									deleteOverlay.setVisibility(View.VISIBLE);
									// The count moves by one and is broadcast with the total; two
									// of seven selected sends a=2, b=7.
									checkedCount++;
									checkB.setVisibility(View.VISIBLE);
									Intent intent = new Intent();
									intent.setAction("asd");
									intent.putExtra("a",checkedCount);
									intent.putExtra("b",sizes);
									VivaApplication.getInstance().sendBroadcast(intent);
								} else {
									willRemoveDownloadList.remove(download);
									deleteOverlay.setVisibility(View.INVISIBLE);
									checkedCount--;
									checkB.setVisibility(View.INVISIBLE);
									Intent intent = new Intent();
									intent.setAction("asd");
									intent.putExtra("a",checkedCount);
									intent.putExtra("b",sizes);
									VivaApplication.getInstance().sendBroadcast(intent);
								}
								
								
								if (willRemoveDownloadList.isEmpty()) {
									callBack.setDeleteTextColor(false);
								} else {
									callBack.setDeleteTextColor(true);
								}
							}else{
								// The cover stays disabled for 1000 ms, so taps within that second
								// are ignored.
								imgViewCover.setEnabled(false);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										imgViewCover.setEnabled(true);
									}
								},1000);
								
								// The statuses that modifyItemView labels as failed or stopped
								// start the download. The one it shows with live progress and the
								// waiting one stop it. The one that hides the ring opens the
								// magazine, and other statuses do nothing.
								switch (download.getStatus()) {
								case 104:
								case 102:
									downloadCF.clickRequestStartDownload(download, rp);
									break;
								case 100:
								case 105:
									downloadCF.clickRequestStopDownload(download, rp);
									break;
								case 103:
									intoMag(download);
									break;
								default:
									break;
								}
							}
						}
					});
					imgViewCover.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {
						// A long press outside delete mode selects this entry, sets checkedCount
						// to 1, and sends "deleteee" so the screen switches into delete mode.
						// Returning true keeps the normal click handling from running as well.
						if (checkBoxVisibilety != View.INVISIBLE) {
							checkedCount =1;
							quanxuan=5;
							final Intent temp=new Intent();
							temp.setAction("deleteee");
							VivaApplication.getInstance().sendBroadcast(temp);
							// checkB.setChecked(true) fires the listener, which adds the download;
							// the contains check prevents a second copy.
							download.setChecked(true);
							checkB.setChecked(true);
							if (!willRemoveDownloadList.contains(download)) {
								willRemoveDownloadList.add(download);
							}
							return true;
						}
							// In selection mode a long press does nothing but still returns true,
							// so no click follows.
							return true;
						}
					});
					
							
					// The drawing cache is on only around this test. The cover is reloaded when
					// the progress view was last tagged with another magazine id or when there is
					// no cached drawing, showing a night or day placeholder while
					// downloadImageStet loads.
					imgViewCover.setDrawingCacheEnabled(true);
					if (!rp.getMagId().equals(download.getMagItem().getId()) 
							|| imgViewCover.getDrawingCache() == null) {
						imgViewCover.setImageBitmap(null);
						int img;
						if (VivaApplication.config.isNightMode()) {
							img=R.drawable.night_default_loading_internest;
						}else{
							img=R.drawable.day_default_loading_internest; 
						}
						VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), imgViewCover, 
								download.getMagItem().getImg(), img, 
								false, 0, null);
						Log.d(TAG, "download getImg  ="+ download.getMagItem().getImg()+"----"+download.getMagItem().getVmagtype());
					}
					imgViewCover.setDrawingCacheEnabled(false);


					// The id set here is what the test above compares against on the next pass.
					// The long sizes are narrowed to int, so values past Integer.MAX_VALUE wrap.
					rp.setMagId(download.getMagItem().getId());
					rp.setMax((int) download.getFilesize());
					rp.setProgress((int) download.getDownloadSize());
					
					String title;
					String date;
					// For vmagtype 3, caption and brand name swap between the title and date
					// lines.
					if (download.getMagItem().getVmagtype() == 3) {
						title = download.getMagItem().getCatpion();
						date = download.getMagItem().getBrandname();
					} else {
						title = download.getMagItem().getBrandname();
						date = download.getMagItem().getCatpion();
					}
					TextView tvTitle=(TextView) item.findViewById(R.id.download_item_title);
					tvTitle.setText(title);
					TextView tvtime = (TextView) item.findViewById(R.id.download_item_date);
					tvtime.setText(date);
					
					ImageView tvtoutu = (ImageView) item.findViewById(R.id.download_item_read_type);
					Log.d(TAG, "getDownloadTime =  " + download.getLastReadTime());
					// A positive last-read time hides the read_type marker.
					if (download.getLastReadTime() > 0) {
						tvtoutu.setVisibility(View.GONE);
					}

					if (checkB.getVisibility() == View.GONE && download.getLastReadTime() <= 0) {
						tvtoutu.setVisibility(View.VISIBLE);
					} else if (checkB.getVisibility() == View.VISIBLE) {
						if (download.getLastReadTime() > 0) {

						}
					}
					
					// The check state is applied, then overridden by membership in
					// willRemoveDownloadList. That list is the final source for both the Download
					// flag and the box, unless select-all (quanxuan 1) forces both to checked.
					if (download.getCheckState()) {
						
						checkB.setChecked(true);
						deleteOverlay.setVisibility(View.VISIBLE);
					}else{
						checkB.setChecked(false);
						deleteOverlay.setVisibility(View.INVISIBLE);
					}
					
					if (willRemoveDownloadList.contains(download)) {
						download.setChecked(true);
						checkB.setChecked(true);
						checkB.setVisibility(View.VISIBLE);
						deleteOverlay.setVisibility(View.VISIBLE);
						} else {
							download.setChecked(false);
							checkB.setChecked(false);
							checkB.setVisibility(View.INVISIBLE);
							deleteOverlay.setVisibility(View.INVISIBLE);
						}
					if(quanxuan==1){
						download.setChecked(true);
						checkB.setChecked(true);
						checkB.setVisibility(View.VISIBLE);
						deleteOverlay.setVisibility(View.VISIBLE);
					}

					// modifyItemView then sets the ring and status text for the download's current
					// status.
					modifyItemView(download, item);
					}
				} else {
					// INVISIBLE rather than GONE keeps the empty column's width, so a short last
					// row stays aligned.
					item.setVisibility(View.INVISIBLE);
					}
			
		}
		return layoutItem;
	}

	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Row id is group*10000 + row+1; group 2 row 0 gives 20001. Ids stay distinct from other
	 * groups only while a group has fewer than 10000 rows.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return ((groupPosition) * 10000) + (childPosition + 1);
	}
	
	/**
	 * Total downloads across all groups, refreshed in getChildrenCount and sent under "b".
	 */
	int sizes=0;
	/**
	 * While true, each drawn column in getChildView rebroadcasts the current count.
	 */
	Boolean deleteMode=false;
	
	/**
	 * Set to 1 by clickButtonOk, -1 by clickButtonCancel, 2 by a cover click and 5 by a long
	 * press. getChildView acts only on 1 and -1.
	 */
	int quanxuan =0;
	/**
	 * Returns the row count as the group size divided by colNum, rounded up; seven items with
	 * colNum 3 give 3 rows. A negative position gives 0, and a position past the end returns the
	 * initial 1.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		int ListSize = 1;

		if (groupPosition < 0) {
			ListSize = 0;
		} else if (groupList.size() != 0 && groupPosition < groupList.size()) {
			ListSize = groupList.get(groupPosition).getList().size();
			// sizes is the total count over all groups, worked out again on every call.
			sizes = 0;
			for (DownloadGroup g : groupList) {
				sizes += g.getList().size();
			}
			int integer = ListSize / colNum;
			if ((ListSize % colNum) > 0) {
				integer += 1;
			}
			return integer;
		}
		return ListSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	/**
	 * Group id is groupPosition*10000, so a group's rows take ids just above it.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition * 10000;
	}

	/**
	 * Reuses convertView and applies the preferred background colour. The first group gets 50
	 * pixels of top padding and the others 100. A group named "0" hides its label.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int color; 
	
			RelativeLayout RlGrupItem = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) downloadCF.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RlGrupItem = (RelativeLayout) layoutInflater.inflate(R.layout.download_group_item,null);
			} else {
				RlGrupItem = (RelativeLayout) convertView;
			}
			color =SharedPreferencesUtil.getChangeBackgound(
					downloadCF.getActivity());
			if (color ==1) {
				RlGrupItem.setBackgroundColor(downloadCF.getActivity().getResources().getColor(R.color.down_load_bacground_color1));
			}else if(color==2){
				RlGrupItem.setBackgroundColor(downloadCF.getActivity().getResources().getColor(R.color.down_load_bacground_color2));
			}else if(color==3){
				RlGrupItem.setBackgroundColor(downloadCF.getActivity().getResources().getColor(R.color.down_load_bacground_color3));
			}else if(color==4){
				RlGrupItem.setBackgroundColor(downloadCF.getActivity().getResources().getColor(R.color.down_load_bacground_color4));
			}
			if (groupList.size() != 0 && groupPosition < groupList.size()) {

				final DownloadGroup dg = groupList.get(groupPosition);
				
				TextView text = (TextView) RlGrupItem.findViewById(R.id.download_group_item_text);
				if(groupPosition==0){
					text.setPadding(0, 50, 0, 10);
				}else{
				text.setPadding(0, 100, 0, 10);
				}
				if(dg.getTextGrupName().equals("0")){
					text.setVisibility(View.INVISIBLE);
				}else{
					text.setVisibility(View.VISIBLE);
					text.setText(dg.getTextName());
				}
				// All MAGAZINE_URI rows are counted on every group draw; with one row or fewer,
				// the heading text is hidden.
				Cursor c = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MAGAZINE_URI, null, null, null, null);
				if(c.getCount() <=1){
					text.setVisibility(View.INVISIBLE);
				}
				c.close();
			}
			return RlGrupItem;
		}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Rows are never selectable as a whole; taps reach only the cover listeners set in
	 * getChildView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public void change(LinearLayout linearLayout) {
		linearLayout.findViewById(R.layout.download_row_item);
	}


	/**
	 * 对下载过程中的ui进行修改
	 * @param download
	 * @param view
	 */
	public void modifyItemView(Download download, LinearLayout view) {
		// Starts from a visible ring and blurred frame with the text hidden. A status switch then
		// adjusts this: live progress text, a failed, waiting or stopped label, or hiding both
		// views. Other statuses keep the reset state.
		final CustomDownloadImg frameIndistinct=(CustomDownloadImg) view.findViewById(R.id.download_item_cover_imgIndistinct);
		final RoundProgress rp = (RoundProgress) view.findViewById(R.id.download_item_cover_progress);
		rp.setVisibility(View.VISIBLE);
		frameIndistinct.setVisibility(View.VISIBLE);
		rp.hideTextProgress();
		view.invalidate();
		switch (download.getStatus()) {
		case 100:
			rp.showTextProgress();
			rp.setTextStatus(null);
			rp.setMax((int) download.getFilesize());
			rp.setProgress((int) download.getDownloadSize());
			break;
		case 104:
			rp.setTextStatus(downloadCF.getString(R.string.download_failed));
			break;
		case 103:
			rp.setVisibility(View.INVISIBLE);
			frameIndistinct.setVisibility(View.INVISIBLE);
			break;
		case 105:
			rp.setTextStatus(downloadCF.getString(R.string.download_waiting));
			break;
		case 102:
			rp.setTextStatus(downloadCF.getString(R.string.download_stop));
			break;
		}
	}

	/**
	 * 下载成功，进入杂志
	 * @param download 下载数据
	 */
	public void intoMag(final Download download) {

		// Types 1 and 2 open in VPlayerActivity. With a bookmark past page 1, a dialog offers to
		// resume: the left button opens page 0 and the right one opens the bookmark, and both mark
		// the magazine read. Type 3 opens the stored zip path through DaltaTraActivity without
		// marking it read. Other types do nothing.
		switch (download.getMagItem().getVmagtype()) {
		case 1:  
		case 2:  
			// getUser must return a user for the logged-in id, since its id is read at once for
			// the bookmark lookup.
			UserInfoModel userInfo=DAOFactory.getUserDAO().getUser(Login.getLoginId(downloadCF.getActivity()));
			final int pageNum = SharedPreferencesUtil.getBookmark(downloadCF.getActivity(), userInfo.getId(), download.getMagItem().getId());
			if (pageNum > 1) {
				AlertDialogFragment.newInstance().showView(downloadCF.getFragmentManager(),
						downloadCF.getString(R.string.download_is_continue_read),
						downloadCF.getString(R.string.cancel),
						downloadCF.getString(R.string.confirm), new AlertDialogFragment.OnButtonListener() {
					@Override
					public void onClickLeft(String data) {
						VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(),
								download.getDestMagUri(), 0);

						setReadType(download);
					}
					
					@Override
					public void onClickRight() {
						VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(),
								download.getDestMagUri(), pageNum);

						setReadType(download);
					}
				});

			} else {
				VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(),
						download.getDestMagUri(), 0);
				
				setReadType(download);
			}
			break;
		case 3:
			String zipPath = download.getDestMagUri();
			DaltaTraActivity.invoke(downloadCF.getActivity(),zipPath);
			break;
		}
	}
	/**
	 * 标记已读时间，重置已读列表
	 * @param download------需要重置的杂志数据
	 */
	public void setReadType(final Download download){
		// Stamps the current time and persists it through postUpdateDownload. With order
		// preference 1 the fragment's aaTime handles the refresh; otherwise the list is redrawn,
		// group clicks are consumed so groups cannot collapse, and the groups are expanded again.
		download.setLastReadTime(System.currentTimeMillis());

		DAOFactory.getDownloadDAO().postUpdateDownload(download);
		 
		if (SharedPreferencesUtil.getOrder(this.downloadCF.getActivity()) == 1) {
			 downloadCF.aaTime();
		} else {
			notifyDataSetChanged();
			downloadCF.downloadList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id) {
					return true;
				}
			});
			downloadCF.expandGroup();
			
		}

	}
	/**
	 * 设置复选框的可见性
	 * @param ver
	 */
	public void setVisibilityCheckBox(int ver) {
		// Clears the selection before the redraw, so switching modes always starts with nothing
		// picked.
		checkBoxVisibilety = ver;
		willRemoveDownloadList.clear();
		notifyDataSetChanged();
		// View.INVISIBLE is the value that puts the adapter into delete mode. While deleteMode is
		// on, each row that is drawn sends the current count again.
		if(ver==View.INVISIBLE){
			deleteMode=true;
		}else{
			deleteMode=false;
		}
	}
	public void setVisibilityCheckBox2(int ver) {
		// Like setVisibilityCheckBox, but it keeps willRemoveDownloadList and starts checkedCount
		// at 1.
		checkedCount=1;
		checkBoxVisibilety = ver;
		notifyDataSetChanged();
		if(ver==View.INVISIBLE){
			deleteMode=true;
		}else{
			deleteMode=false;
		}
	}

	public void clickButtonCancel() {
		// Broadcasts zero, clears every Download's flag and the removal list, and sets quanxuan to
		// -1 so rows redrawn next keep the count at zero. checkBoxVisibilety is left unchanged.
		Intent intent = new Intent();
		checkedCount=0;
		intent.setAction("asd");
		intent.putExtra("a",0);
		intent.putExtra("b",sizes);
		VivaApplication.getInstance().sendBroadcast(intent);
		deleteMode=false;
		for(int q=0;q<groupList.size();q++){
			DownloadGroup downloadG =groupList.get(q); 
			for(int w=0;w<downloadG.getList().size();w++){
				Download downL =downloadG.getList().get(w);
				downL.setChecked(false);
			}}
		quanxuan = -1;
		willRemoveDownloadList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 全选，将全部下载加入待删除列表并通知ui更新
	 */
	public void clickButtonOk() {
		// Flags every download in groupList, then adds everything the download DAO returns. addAll
		// does not skip entries already in the list.
		for(DownloadGroup downloadG : groupList) {
			for(Download downL : downloadG.getList()) {
				downL.setChecked(true);
					}
		}
		quanxuan = 1;
		deleteMode=true;
		Collection<Download> c = DAOFactory.getDownloadDAO().getAllDownload();
		willRemoveDownloadList.addAll(c);
		notifyDataSetChanged();
	}

	/**
	 * Returns 2 on a group's last row and 0 for header position -1 when the group is collapsed;
	 * anything else returns 1. Seven items with colNum 3 make row 2 the last one. The call also
	 * recomputes sizes through getChildrenCount.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !exView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * The pinned header shows getTextGrupName, whereas getGroupView shows getTextName.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		DownloadGroup dg = groupList.get(groupPosition);

		TextView text = (TextView) header
				.findViewById(R.id.download_group_item_text);
		text.setText(dg.getTextGrupName());
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {

	}

	/**
	 * Header clicks are ignored, and the reported click status is always 0.
	 */
	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		return 0;
	}

}
