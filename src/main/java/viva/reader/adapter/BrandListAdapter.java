/*
 * Shows magazine items in an expandable list, grouped by a year string computed from each item's
 * time. appendGroup sorts incoming items into BrandGroupItem buckets kept in mGroupList, in the
 * order they are first met. Each child row is a horizontal strip of up to three covers, so
 * getChildrenCount reports rows rather than items, and getChildView maps a row back to item
 * indexes. Tapping a cover opens the online reader, first offering to resume if a bookmark exists.
 * Tapping the download badge sends several pingback records, then starts DownloadService.
 * setDownloadTypes must be called before any child view is built, because getChildView reads that
 * table directly.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.jcwb.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.brand.BrandGroupItem;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;

public class BrandListAdapter extends BaseExpandableListAdapter {
	public final static String TAG = "MagazineListAdapter";
	Context context = null;
	/**
	 * Number of covers per child row; getChildrenCount and getChildView both use it to convert
	 * between rows and item indexes.
	 */
	int colNum = 3;

	int mleftMargin;
	int mRightMargin;
	/**
	 * Total horizontal margin of a row: twice the left row margin plus the list margin.
	 */
	int mLayoutMargin;
	private int mCloWidth;
	private int mCloHeight;

	/**
	 * One entry per distinct year string, in the order each year first appeared in appendGroup.
	 */
	private ArrayList<BrandGroupItem> mGroupList;// 以时间为key进行分组
	private boolean isShowOrder;
	private ImageDownloader mImageDownloader;
	
	/**
	 * Maps a magazine id, as a string, to its download state; the value "download" marks the badge
	 * as selected and not clickable.
	 */
	private Hashtable<String, String> downloadTypes = null;

	public BrandListAdapter(Context context, boolean isShowOrder) {
		this.context = context;
		this.mGroupList = new ArrayList<BrandGroupItem>();
		mImageDownloader = new ImageDownloader(context, FileUtil.instance().getCacheImageDir());
		Resources res = context.getResources();
		mleftMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin);
		mRightMargin = (int) res.getDimension(R.dimen.magazine_list_margin);
		// Each dimension is cast to int before adding, so fractional pixels are dropped per term
		// rather than once on the sum.
		mLayoutMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin)* 2
				+ (int) res.getDimension(R.dimen.magazine_list_margin);
		// The divisor is a literal 3, not colNum. Example: a 1080px screen with margins totalling
		// 40px gives (1080-40)/3 = 346px per cover.
		mCloWidth = (res.getDisplayMetrics().widthPixels - mLayoutMargin) / 3;
		// Keeps a fixed 102:135 width-to-height ratio with integer math: 346*135/102 = 457px high.
		mCloHeight = (mCloWidth) * 135 / 102;
		this.isShowOrder = isShowOrder;
	}
	
	public void setDownloadTypes( Hashtable<String, String> types){
		downloadTypes = types;
	}

	/**
	 * A null list is ignored. Items with the same year string go into one group; a new group is
	 * appended at the end, so group order follows first appearance, not date order.
	 */
	public void appendGroup(ArrayList<MagazineItem> list) {
		if (list != null) {
			for (MagazineItem item : list) {
				String groupName = DateUtil.parserTimeLongToYear(item.getTime());
				ArrayList<MagazineItem> listInGroup = getListInGroup(
						mGroupList, groupName);
				if (null == listInGroup) {
					listInGroup = new ArrayList<MagazineItem>();
					BrandGroupItem magaGroup = new BrandGroupItem();
					magaGroup.setYear(groupName);
					magaGroup.setMagaList(listInGroup);
					mGroupList.add(magaGroup);
				}
				listInGroup.add(item);
			}
		}
	}

	/**
	 * Linear search that returns the list of the first group whose year equals groupName, or null
	 * when no group matches; appendGroup relies on that null to create a group.
	 */
	private ArrayList<MagazineItem> getListInGroup(ArrayList<BrandGroupItem> group,String groupName){
		ArrayList<MagazineItem> magaList = null;
		for(int i=0; i< group.size(); i++){
			BrandGroupItem magaGroup = group.get(i);
			if(magaGroup.getYear().equals(groupName)){
				magaList = magaGroup.getMagaList();
				break;
			}
		}
		return magaList;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Indexes the group's flat item list directly by childPosition, without the three-per-row
		// mapping used in getChildView.
		return mGroupList.get(groupPosition).getMagaList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is never reused: every call inflates a new row and new cells, so images and
		// listeners are always bound fresh.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One holder is shared by all cells in the row and only carries references while each cell
		// is set up; it is never attached as a tag.
		ItemHandler handler = new ItemHandler();
		LinearLayout layoutItem = (LinearLayout)layoutInflater.inflate(R.layout.magazine_row_item, null);
		for (int i = 0; i < colNum; i++) {
			// Example: row 2 of a group with 8 items tries indexes 6, 7 and 8; only 6 and 7 are
			// below len, so the row shows two covers.
			int index = colNum * childPosition + i;
			int len = mGroupList.get(groupPosition).getMagaList().size();
			if (index < len) {
				RelativeLayout item = (RelativeLayout) layoutInflater.inflate(
						R.layout.magazine_list_item, layoutItem, false);
				handler.cover = (ImageView) item.findViewById(R.id.magazine_list_item_cover_img);
				handler.download = (ImageView) item.findViewById(R.id.magazine_list_item_download);
				// Cover size comes from the widths computed in the constructor, so every column is
				// the same size whatever the source image is.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) handler.cover.getLayoutParams();
				lp.width = mCloWidth;
				lp.height = mCloHeight;
				handler.cover.setLayoutParams(lp);
				handler.title = (TextView) item.findViewById(R.id.magazine_list_item_catpion);
				layoutItem.addView(item);
				MagazineItem magitem = mGroupList.get(groupPosition).getMagaList().get(index);
				handler.cover.setOnClickListener(getOnCoverClickListener(magitem));
				mImageDownloader.download(magitem.getMimg(), handler.cover);
				handler.title.setText(magitem.getCatpion());

					handler.download.setVisibility(View.VISIBLE);
					// Ids are looked up as strings ("" + id) because downloadTypes is keyed by
					// String.
					String downloadType = downloadTypes.get("" + magitem.getId());
					// A matching "download" entry shows the badge as selected and turns off its
					// clicks; in every other case, including a missing entry, tapping it starts a
					// download.
					if(downloadType != null && downloadType.equals("download")){
						handler.download.setSelected(true);
						handler.download.setClickable(false);
					}else{
						handler.download.setOnClickListener(getOnDownloadClick(magitem));
					}
				}
		}

		return layoutItem;
	}

	/**
	 * Builds one listener per item. On tap it records pingbacks, with the extra record chosen by
	 * whether the host context is a MagazineActivity, and then hands the item to DownloadService.
	 */
	private View.OnClickListener getOnDownloadClick(final MagazineItem item) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PingBackBean pbb = new PingBackBean("011390003", "", "01138",
						"");
				PingBackUtil.JsonToString(pbb, context);
				PingBackBean pbb1 = new PingBackBean("00021001", "", "", "");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e42", item.getId());
				pbe.setMap("e54", "1");
				pbb1.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb1, context);
				// The host screen decides which extra pingback is sent: MagazineActivity adds the
				// brand name and brand id, any other host sends only the item id.
				if (context instanceof MagazineActivity) {
					PingBackBean pgb = new PingBackBean("011530002", "", "01153", "01153");
					PingBackExtra pb = new PingBackExtra();
					pb.setMap("e42", item.getId());
					pb.setMap("e44", item.getBrandname());
					pb.setMap("e48", item.getBrandid() + "");
					pgb.setJsonBeanExtra(pb);
					PingBackUtil.JsonToString(pgb, context);
				}else{
					PingBackBean pb = new PingBackBean("011380008", "", "01137", "01137");
					PingBackExtra pe = new PingBackExtra();
					pe.setMap("e42", item.getId());
					pb.setJsonBeanExtra(pe);
					PingBackUtil.JsonToString(pb, context);
				}			
				// The download starts after all pingback calls, so it runs only if none of them
				// throws.
				DownloadService.startDownload(context, item);
			}
		};
		return listener;
	}

	/**
	 * Reads the saved bookmark page for the current user and this magazine id, and opens the
	 * reader through VPlayerActivity.invokeOnline with the sub id derived from the brand id.
	 */
	private View.OnClickListener getOnCoverClickListener(final MagazineItem item) {

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogFragment dialog;
				final int page = SharedPreferencesUtil.getBookmark(context,VivaApplication.getUser(context).getUid(),String.valueOf(item.getId()));
				// Only a page above 1 counts as a real bookmark. With page 0 or 1 the reader opens
				// straight at the start with no prompt.
				if(page>1){
					// The prompt needs a FragmentActivity's support fragment manager; when the
					// host is not one, the bookmarked case does nothing.
					if(context instanceof FragmentActivity){
						dialog = AlertDialogFragment.newInstance();
						dialog.showView(((FragmentActivity)context).getSupportFragmentManager(), context.getString(R.string.download_is_continue_read),context.getString(R.string.cancel),
								context.getString(R.string.comfirm), new AlertDialogFragment.OnButtonListener() {
							
							@Override
							public void onClickRight() {
								// Resuming passes the id and page joined by a colon, for example
								// id 42 at page 7 gives "42:7".
								VPlayerActivity.invokeOnline(((FragmentActivity)context), String.valueOf(item.getId())+":"+String.valueOf(page),DataTools.getSubId(item.getBrandid()+""));
							}
							
							@Override
							public void onClickLeft(String data) {
								// This button ignores the bookmark and opens the magazine by id
								// alone.
								VPlayerActivity.invokeOnline(((FragmentActivity)context), String.valueOf(item.getId()),DataTools.getSubId(item.getBrandid()+""));
							}
						});
					}
				}else{
					// This path casts context to FragmentActivity with no check, so the adapter
					// must be hosted by one.
					VPlayerActivity.invokeOnline(((FragmentActivity)context), String.valueOf(item.getId()),DataTools.getSubId(item.getBrandid()+""));
				}
			}
		};
		return listener;
	}

	public void setItemCheckBox(){

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns rows, not items, using ceiling division by colNum. Example: 7 items gives 7/3 =
		// 2 with remainder 1, so 3 rows. With no groups at all it returns 0 without indexing.
		int r = 0;
		if(this.mGroupList.size() > 0){
			int len = mGroupList.get(groupPosition).getMagaList().size();
			r = len / colNum;
			if (len % colNum > 0)
				r++;

		}
		return r;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHandler handlder;
		// Standard holder reuse: a new header view stores its TextView in the tag, and a recycled
		// view gets it back, so findViewById runs only once per view.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.magazine_list_group_item,	null);
			handlder = new GroupHandler();
			handlder.title = (TextView) convertView.findViewById(R.id.magazine_list_group_title);
			convertView.setTag(handlder);
		} else {
			handlder = (GroupHandler) convertView.getTag();
		}
		BrandGroupItem group = (BrandGroupItem) getGroup(groupPosition);
		// The header text is the group's year string exactly as appendGroup built it.
		handlder.title.setText(group.getYear());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ItemHandler {
		ImageView cover;
		ImageView download;
		TextView title;
	}

	class GroupHandler {
		TextView title;
	}

}
