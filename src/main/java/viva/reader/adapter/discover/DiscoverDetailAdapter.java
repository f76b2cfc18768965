/*
 * Binds a flat list of Subscription rows to a list view and lets the user subscribe, unsubscribe
 * or open each entry. getView reuses row views through a DetailItem holder, sizes the logo from
 * the screen width, shows the formatted subscriber count and checked state, and attaches fresh
 * listeners for the checkbox and the row. Subscribe and unsubscribe go through the application's
 * user object, change the local count on success and send a pingback event. Both end in
 * initUserSub, which refreshes the caller's header text from the database, and syncData is the
 * call that swaps the data and refreshes both the rows and that header.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class DiscoverDetailAdapter extends BaseAdapter{

	/**
	 * Rows shown by the adapter; getCount and getItem read it directly, so it must be non-null
	 * once the list asks for rows.
	 */
	ArrayList<Subscription> mData;
	Activity mContext;
	ArrayList<Subscription> mySub;
	private ImageDownloader imageDownloader;
	private FragmentManager fragmentManager;
	private TextView mySubText;
	/**
	 * Screen width in pixels, read once at construction and used by calImage to size every logo.
	 */
	private int width;
	
	public DiscoverDetailAdapter(Activity context,ArrayList<Subscription> data,TextView mySubText,FragmentManager fragmentManager){
		this.mData = data;
		this.mContext = context;
		this.mySub = VivaApplication.getUser(mContext).getmSubScription();
		this.mySubText = mySubText;
		this.fragmentManager = fragmentManager;
		imageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		width =context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Updates the header with the user's subscription usage. Users of type 2, 3, 4 or 5 never see
	 * it. For other users a null list hides it and an empty list leaves it as it was. Otherwise
	 * the first item's type decides for the whole list: for types 1 and 8 the text becomes the
	 * prefix string plus current and allowed counts, so 3 of 20 gives the prefix followed by
	 * "3/20个"; any other type leaves it unchanged.
	 */
	private void initUserSub(){
		int userType = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_type();
		if(userType == 3 || userType == 2 || userType == 4 || userType == 5){
			mySubText.setVisibility(View.GONE);
		}else{
			if(mData != null){
				if(mData.size()>0){
					int type = mData.get(0).getType();
					if(type == 1 || type == 8){
						// Both counts are read again from the database on each call, so the text
						// reflects a subscribe or unsubscribe that has just happened.
						int defCount =DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getUser_sub_count();
						int myCount = DAOFactory.getSubscriptionDAO().getCurrentSubCount(Login.getLoginId(mContext));
						mySubText.setVisibility(View.VISIBLE);
						mySubText.setText(mContext.getResources().getString(R.string.sub_you_have_sub)+myCount+"/"+defCount+"个");
					}	
				}
			}else{
				mySubText.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * 
	 * 计算头图
	 * 
	 * **/
	
	private void calImage(ImageView imageView) {
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// Width is 14% of the screen and height 87% of that width; on a 1080-pixel screen that is
		// 151 by 131 pixels after truncation.
		layoutParams.width = (int) (width * 0.14);
		layoutParams.height = (int) (layoutParams.width * 0.87);
		imageView.setLayoutParams(layoutParams);
	}
	
	private String initCount(int count){
		// Groups digits in threes with no decimals, so 1234567 becomes "1,234,567".
		DecimalFormat df =new DecimalFormat("##,###,###");
		return df.format(count);
	}
	
	
	
	/**
	 * The list is replaced before notifyDataSetChanged so the redraw uses it, and initUserSub runs
	 * last so the header reads the new first item.
	 */
	public void syncData(ArrayList<Subscription> data){
		this.mySub = VivaApplication.getUser(mContext).getmSubScription();
		this.mData = data;
		this.notifyDataSetChanged();
		initUserSub();
	}

	/**
	 * Type 1 opens InterestActivity and every other type opens BrandActivity. A pingback follows
	 * whose report id depends on the type, with types 1 and 8 each having their own and other
	 * types an empty one. Its extras carry the name and "id_type", so id 42 of type 8 gives
	 * "42_8".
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
				String reportID = "";
				switch (subscription.getType()) {
				case 1:
					reportID = "011020008";
					break;
				case 8:
					reportID = "011020015";
					break;

				default:
					break;
				}
				PingBackBean pbb = new PingBackBean(reportID, "", "01102", "");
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
	 * The views and position are captured so the handler updates its own row directly instead of
	 * redrawing the list. The subscribed flag on the Subscription, not the checkbox state, chooses
	 * between subscribe and unsubscribe.
	 */
	private View.OnClickListener getOnSubClickListener(final Subscription subscription, final CheckBox checkBox,final TextView count,final TextView title,final int position){
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!subscription.isIssubscribed()){
					int type = (VivaApplication.getUser(mContext)).subscribe(subscription, mContext,fragmentManager);
					// Only a return of 1 counts as success; the count is then raised by one
					// locally rather than reloaded.
					if(type == 1){
						checkBox.setChecked(true);
						title.setSelected(true);
						subscription.setSubcount(subscription.getSubcount()+1);
						count.setText(initCount(subscription.getSubcount())+mContext.getString(R.string.sub_count));
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e45",position+"");
						pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
						// Types 1, 2 and 8 each map to their own subscribe report id, and e45
						// records the tapped row position.
						switch (subscription.getType()) {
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
						checkBox.setChecked(false);
						title.setSelected(false);
					}
					
				}else{
					int type = (VivaApplication.getUser(mContext)).unSubscribe(subscription, mContext);
					if(type == 1){
						checkBox.setChecked(false);
						title.setSelected(false);
						// The local count can drop below zero; such values are shown as "0".
						subscription.setSubcount(subscription.getSubcount()-1);
						if(subscription.getSubcount()<0){
							count.setText("0"+mContext.getString(R.string.sub_count));
						}else{
							count.setText(initCount(subscription.getSubcount())+mContext.getString(R.string.sub_count));
						}
						
						PingBackBean pbb = null;
						PingBackExtra pbe = new PingBackExtra();
						pbe.setMap("e44", subscription.getName());
						pbe.setMap("e45",position+"");
						pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
						switch (subscription.getType()) {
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
						checkBox.setChecked(true);
						title.setSelected(true);
					}
					
				}
				// Runs after every outcome so the header matches the database after any toggle.
				initUserSub();
			}
		};
		return onClickListener;
	}

	/**
	 * Only swaps the list; the view redraws only after a notifyDataSetChanged, which syncData
	 * makes and this method does not.
	 */
	public void setData(ArrayList<Subscription> data) {
		this.mData = data;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			Subscription child = (Subscription) getItem(position);
			DetailItem detailItem;
			// Child views are inflated and looked up only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if(convertView == null){
				detailItem= new DetailItem();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_discover_detail_detail_item, null);
				detailItem.title =(TextView) convertView.findViewById(R.id.discover_detail_detail_title);
				detailItem.count = (TextView) convertView.findViewById(R.id.discover_detail_detail_count);
				detailItem.isSub =(CheckBox) convertView.findViewById(R.id.discover_detail_detail_istrue);
				detailItem.logo = (ImageView) convertView.findViewById(R.id.discover_detail_detail_image);
				convertView.setTag(detailItem);
			}else{
				detailItem = (DetailItem) convertView.getTag();
			}
			// Every binding resets logo size, title, count and checked state, since a recycled row
			// still shows the previous item.
			calImage(detailItem.logo);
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
			Bundle bundle = new Bundle();
			bundle.putBoolean("transparent", true);
			imageDownloader.download(child.getLogo(),detailItem.logo , bundle);
			// Listeners are rebuilt on each binding so a recycled row acts on the item it now
			// shows, not the one it held before.
			detailItem.isSub.setOnClickListener(getOnSubClickListener(child, detailItem.isSub,detailItem.count,detailItem.title,position));
			convertView.setOnClickListener(getOnClickListener(child));
		return convertView;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	class DetailItem{
		TextView title,count;
		CheckBox isSub;
		ImageView logo;
	}

}
