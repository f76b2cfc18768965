/*
 * Shows subscriptions grouped into SubscriptionSet sections in an expandable list, with the same
 * subscribe toggle and row navigation as the flat adapter. Group rows show the set name with an
 * expanded or collapsed icon. Child rows reuse a DetailItem holder, size a logo from the screen
 * width and format the subscriber count. The checkbox handler is created inline on each binding
 * and captures the group and child positions for its pingback, while a row click always reports
 * one fixed event id. No header view is kept, so a toggle updates only the row itself.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class DiscoverDetailExpandableAdapter extends BaseExpandableListAdapter{

	Activity mContext;
	ArrayList<SubscriptionSet> mData;
	ArrayList<Subscription> mySub;
	private ImageDownloader imageDownloader;
	private FragmentManager fragmentManager;
	/**
	 * Screen width in pixels, read once at construction and used by calImage for every child logo.
	 */
	private int width;
	
	public DiscoverDetailExpandableAdapter(Activity context,ArrayList<SubscriptionSet> data,FragmentManager fragmentManager){
		this.mData = data;
		this.mContext = context;
		mySub = VivaApplication.getUser(mContext).getmSubScription();
		this.fragmentManager = fragmentManager;
		width = context.getResources().getDisplayMetrics().widthPixels;
		imageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
	}
	
	/**
	 * Reloads the user's subscriptions, swaps the groups and redraws; the new list must be
	 * non-null because getGroupCount reads its size.
	 */
	public void syncData(ArrayList<SubscriptionSet> data){
		this.mySub = VivaApplication.getUser(mContext).getmSubScription();
		this.mData = data;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 
	 * 计算头图
	 * 
	 * **/
	
	private void calImage(ImageView imageView) {
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// Width is 13% of the screen and height 1.33 times that width; a 1080-pixel screen gives
		// 140 by 186 pixels after truncation.
		layoutParams.width = (int) (width * 0.13);
		layoutParams.height = (int) (layoutParams.width * 1.33);
		imageView.setLayoutParams(layoutParams);
	}
	
	private String initCount(int count){
		// Groups digits in threes with no decimals, so 1234567 becomes "1,234,567".
		DecimalFormat df =new DecimalFormat("##,###,###");
		return df.format(count);
	}
	
	
	/**
	 * Type 1 opens InterestActivity and any other type opens BrandActivity. The pingback that
	 * follows uses one report id for every type and carries the name and "id_type", such as "42_8"
	 * for id 42 of type 8.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription){
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(subscription.getType()==1){
					//跳转到用户主页
					InterestActivity.invoke(mContext, subscription.getId(), subscription.getType(), subscription.getUser_id(),1,"");
				}else{
					//其他跳转到品牌
					BrandActivity.invoke(mContext, subscription);
				}
				
				PingBackBean pbb = new PingBackBean("011020012", "", "01102", "");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e44", subscription.getName());
				pbe.setMap("e48",  subscription.getId()+"_"+subscription.getType());
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb, mContext);
			}
		};
		return onClickListener;
	}

	/**
	 * Only swaps the list, with no redraw; syncData is the call that also notifies the list.
	 */
	public void setData(ArrayList<SubscriptionSet> data) {
		this.mData = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks up the child through its group's children list, so both positions must be in range
		// or get throws.
		return mData.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child position, so it repeats across groups; hasStableIds reports
		// false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Declared final so the inline checkbox handler can capture the item bound at this moment.
		final Subscription child = (Subscription) getChild(groupPosition, childPosition);
		DetailItem detailItem;
		if(convertView == null){
			detailItem= new DetailItem();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_discover_expand_detail_item, null);
			detailItem.title =(TextView) convertView.findViewById(R.id.discover_detail_detail_title);
			detailItem.count = (TextView) convertView.findViewById(R.id.discover_detail_detail_count);
			detailItem.isSub =(CheckBox) convertView.findViewById(R.id.discover_detail_detail_istrue);
			detailItem.mag = (ImageView) convertView.findViewById(R.id.discover_detail_detail_mag);
			convertView.setTag(detailItem);
		}else{
			detailItem = (DetailItem) convertView.getTag();
		}
		// Every binding resets logo, title, count and checked state, since a recycled row still
		// shows the previous child.
		calImage(detailItem.mag);
		Bundle bundle = new Bundle();
		bundle.putBoolean("transparent", true);
		imageDownloader.download(child.getLogo(),detailItem.mag , bundle);
		detailItem.title.setText(child.getName());
		if(child.getSubcount()<0){
			detailItem.count.setText("0"+mContext.getResources().getString(R.string.sub_count));
		}else{
			detailItem.count.setText(initCount(child.getSubcount())+mContext.getResources().getString(R.string.sub_count));
		}
		if(child.isIssubscribed()){
			detailItem.title.setSelected(true);
			detailItem.isSub.setChecked(true);
		}else{
			detailItem.title.setSelected(false);
			detailItem.isSub.setChecked(false);
		}
		// Final copy of the holder for the inner class; it names this row's views, which include
		// the checkbox the handler is attached to.
		final DetailItem finalDetailItem = detailItem;
		
		detailItem.isSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Subscription's flag, not the CheckBox, picks the action; the CheckBox has
				// already toggled itself when onClick runs.
				if(!child.isIssubscribed()){
					int type = (VivaApplication.getUser(mContext)).subscribe(child, mContext,fragmentManager);
					// Only a return of 1 counts as success; the count is raised by one locally
					// rather than reloaded.
					if(type == 1){
						finalDetailItem.isSub.setChecked(true);
						finalDetailItem.title.setSelected(true);
						child.setSubcount(child.getSubcount()+1);
						finalDetailItem.count.setText(initCount(child.getSubcount())+mContext.getString(R.string.sub_count));
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						pbe.setMap("e44", child.getName());
						// e45 is "group_child", so the third child of the first group gives "0_2".
						pbe.setMap("e45",groupPosition+"_"+childPosition);
						pbe.setMap("e48", child.getId()+"_"+child.getType());
						switch (child.getType()) {
						case 1:
							pbb = new PingBackBean("011020006", "", "01102", "");
							pbb.setJsonBeanExtra(pbe);
							break;
						case 2:
							pbb = new PingBackBean("011020010", "", "01102", "");
							pbb.setJsonBeanExtra(pbe);
							break;
						case 8:
							pbb = new PingBackBean("011020013", "", "01102", "");
							pbb.setJsonBeanExtra(pbe);
							break;

						default:
							break;
						}
						PingBackUtil.JsonToString(pbb, mContext);
					}else{
						finalDetailItem.isSub.setChecked(false);
						finalDetailItem.title.setSelected(false);
					}
					
				}else{
					int type = (VivaApplication.getUser(mContext)).unSubscribe(child, mContext);
					if(type == 1){
						finalDetailItem.isSub.setChecked(false);
						finalDetailItem.title.setSelected(false);
						child.setSubcount(child.getSubcount()-1);
						// The local count can drop below zero; such values are shown as "0".
						if(child.getSubcount()<0){
							finalDetailItem.count.setText("0"+mContext.getString(R.string.sub_count));
						}else{
							finalDetailItem.count.setText(initCount(child.getSubcount())+mContext.getString(R.string.sub_count));
						}
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						pbe.setMap("e44", child.getName());
						pbe.setMap("e45",groupPosition+"_"+childPosition);
						pbe.setMap("e48", child.getId()+"_"+child.getType());
						switch (child.getType()) {
						case 1:
							pbb = new PingBackBean("011020007", "", "01102", "");
							pbb.setJsonBeanExtra(pbe);
							break;
						case 2:
							pbb = new PingBackBean("011020011", "", "01102", "");
							pbb.setJsonBeanExtra(pbe);
							break;
						case 8:
							pbb = new PingBackBean("011020014", "", "01102", "");
							pbb.setJsonBeanExtra(pbe);
							break;

						default:
							break;
						}
						PingBackUtil.JsonToString(pbb, mContext);
						
					}else{
						// On a failed unsubscribe the checked look that the click toggled off is
						// restored.
						finalDetailItem.isSub.setChecked(true);
						finalDetailItem.title.setSelected(true);
						
					}
				}
				
			}
		});
		
		// Replaced on each binding so a recycled row's click opens the item it now shows.
		convertView.setOnClickListener(getOnClickListener(child));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TitleItem titleItem;
		if(convertView == null){
			titleItem= new TitleItem();
			// Group rows use their own layout and TitleItem holder, kept apart from the DetailItem
			// holder of child rows.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_discover_detail_title_item, null);
			titleItem.title =(TextView) convertView.findViewById(R.id.discover_detail_title);
			titleItem.imageView =(ImageView) convertView.findViewById(R.id.discover_expand);
			convertView.setTag(titleItem);
		}else{
			titleItem = (TitleItem) convertView.getTag();
		}
			SubscriptionSet group = (SubscriptionSet) getGroup(groupPosition);
			titleItem.title.setText(group.getName());
			
			// Icon and title selection follow the expanded state the list passes in on each
			// binding.
			if(isExpanded){
				titleItem.imageView.setImageResource(R.drawable.discover_expand_yes);
				titleItem.title.setSelected(true);
			}else{
				titleItem.imageView.setImageResource(R.drawable.discover_expand_no);
				titleItem.title.setSelected(false);
			}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report themselves unselectable; their clicks are handled by the listener set on
		// each child view.
		return false;
	}
	
	class TitleItem{
		TextView title;
		ImageView imageView;
	}
	
	class DetailItem{
		TextView title,count;
		CheckBox isSub;
		ImageView mag;
	}

}
