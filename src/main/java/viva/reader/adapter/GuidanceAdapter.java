/*
 * Feeds an expandable list of subscription groups in which each child row shows up to three
 * subscriptions side by side, and lets the user subscribe or unsubscribe by tapping a cell. Each
 * group's subscriptions are packed three per row, so row r holds indices 3r, 3r+1 and 3r+2, and
 * the row layout is chosen from the type of the group's first subscription. A tap goes through the
 * user object from VivaApplication, updates the cell's CheckBox and the subscription's count,
 * sends pingback events, then recounts the user's subscriptions so that one of the two hint views
 * given to the constructor is shown. nodifyAdapter reloads the groups from the current user and
 * redraws.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

public class GuidanceAdapter extends BaseExpandableListAdapter{

	private Activity context;
	private ArrayList<SubscriptionSet> recommends;
	private ImageDownloader imageDownloader;
	/**
	 * Screen width in pixels, read once at construction; imageInit sizes every icon from it.
	 */
	private int width;
	/**
	 * Both hint views belong to the caller; calSubCount keeps exactly one of them visible.
	 */
	private RelativeLayout guidance_at_least;
	private LinearLayout guidance_tohome;
	private FragmentManager fragmentManager;
	public GuidanceAdapter(Activity context,ArrayList<SubscriptionSet> recommends,RelativeLayout guidance_at_least,LinearLayout guidance_tohome, FragmentManager fragmentManager) {
		super();
		this.context = context;
		this.recommends = recommends;
		this.guidance_at_least = guidance_at_least;
		this.guidance_tohome = guidance_tohome;
		this.fragmentManager = fragmentManager;
		imageDownloader = new ImageDownloader(context, FileUtil.instance().getImgDir());
		width = context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Replaces the groups with the children of the user's first subscription set, so that set must
	 * exist. The hint views are recounted before the redraw so they match the new data.
	 */
	public void nodifyAdapter(){
		recommends = (ArrayList<SubscriptionSet>) VivaApplication.getUser(context).getSubscriptionSet().get(0).getChildren();
		calSubCount();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Rows needed for three cells per row, rounded up: 7 subscriptions give 7/3 = 2 with remainder
	 * 1, so 3 rows; 6 give 2 rows; 0 give 0 rows.
	 */
	private int calChildCount(int groupPosition){
		int count = recommends.get(groupPosition).getChildCount();
		return count%3==0?count/3:count/3+1;
	}
	
	/**
	 * Counts the user's subscriptions of type 1, 8 or 10. With four or more, for example three of
	 * type 1 and one of type 10, the to-home view is shown. Otherwise the at-least hint is shown.
	 * INVISIBLE keeps the hidden view's space in the layout. This runs only from nodifyAdapter and
	 * the cell listeners, so the caller sets the initial state.
	 */
	public void calSubCount() {
		ArrayList<Subscription> mySub = VivaApplication.getUser(context).getmSubScription();
		int count = 0;
		for (Subscription s : mySub) {
			if(s.getType()==1||s .getType()==8||s.getType()==10){
				count++;
			}
		}
		if(count>=4){
			guidance_at_least.setVisibility(View.INVISIBLE);
			guidance_tohome.setVisibility(View.VISIBLE);
		}else{
			guidance_at_least.setVisibility(View.VISIBLE);
			guidance_tohome.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The listener is bound to one subscription and its cell's CheckBox. groupPosition and
	 * childPosition are only reported in the pingback as "group_child". The branch taken depends
	 * on the subscription's current subscribed flag.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription,final CheckBox checkBox,final int groupPosition,final int childPosition) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!subscription.isIssubscribed()){
					// Result codes from subscribe: 2 shows a failure toast and unchecks the box; 1
					// is success; 3 unchecks silently; any other value leaves the box as it is.
					int type = VivaApplication.getUser(context).subscribe(subscription, context, fragmentManager);
					switch (type) {
					case 2: //失败
						Toast.makeText(context, R.string.sub_fail, Toast.LENGTH_SHORT).show();
						checkBox.setChecked(false);
						break;
					case 1: //成功
						checkBox.setChecked(true);
						// The count is raised locally so it matches the new state without a
						// reload.
						subscription.setSubcount(subscription.getSubcount()+1);
						// Type 1 subscriptions send one extra event before the general subscribe
						// event below.
						if(subscription.getType()==1){
							PingBackBean pber = new PingBackBean("011000001", "", "01100", "");
							PingBackExtra extra = new PingBackExtra();
							extra.setMap("e45",groupPosition+"_"+childPosition);
							extra.setMap("e48", subscription.getId()+"_"+subscription.getType());
							extra.setMap("e44", subscription.getName());
							pber.setJsonBeanExtra(extra);
							PingBackUtil.JsonToString(pber, context);
						}
						
						// The general event carries e51 "1" for subscribe, where the unsubscribe
						// branch sends "0". Types 1 and 10 are keyed by e53. Type 2 switches to a
						// different event code keyed by e48. Any other type sends the default
						// event code with an empty extra.
						PingBackBean pber = new PingBackBean("00021008", "", "", "");
						PingBackExtra pbe = new PingBackExtra();
						if(subscription.getType()==1||subscription.getType()==10){
							pbe.setMap("e53", String.valueOf(subscription.getId()));								
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e61", "0");
							pbe.setMap("e66", String.valueOf(subscription.getType()));
							pbe.setMap("e51", "1");
						}else if(subscription.getType()==2){
							pber = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", subscription.getId()+"");								
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e56", "0");
							pbe.setMap("e51", "1");
							pbe.setMap("e66",subscription.getType()+"");
						}
						pber.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pber,context);
						
						break;
					case 3:
						checkBox.setChecked(false);
						break;
					default:
						break;
					}
				}else{
					// Unsubscribe path: only a result of 1 counts as success. On any other result
					// the box is set back to checked, because the subscription is still held.
					int type = VivaApplication.getUser(context).unSubscribeGuidance(subscription,context);
					if(type==1){
						checkBox.setChecked(false);
						subscription.setSubcount(subscription.getSubcount()-1);
						if(subscription.getType()==1){
							PingBackBean pber = new PingBackBean("011000002", "", "01100", "");
							PingBackExtra extra = new PingBackExtra();
							extra.setMap("e45",groupPosition+"_"+childPosition);
							extra.setMap("e48", subscription.getId()+"_"+subscription.getType());
							extra.setMap("e44", subscription.getName());
							pber.setJsonBeanExtra(extra);
							PingBackUtil.JsonToString(pber, context);
						}
						// Same event pair as the subscribe branch, differing only in e51 "0".
						PingBackBean  pber = new PingBackBean("00021008", "", "", "");
						PingBackExtra pbe = new PingBackExtra();
						if(subscription.getType()==1||subscription.getType()==10){
							pbe.setMap("e53", String.valueOf(subscription.getId()));								
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e61", "0");
							pbe.setMap("e66", String.valueOf(subscription.getType()));
							pbe.setMap("e51", "0");
						}else if(subscription.getType()==2){
							pber = new PingBackBean("00021003", "", "", "");
							pbe.setMap("e48", subscription.getId()+"");								
							pbe.setMap("e44", subscription.getName());
							pbe.setMap("e56", "0");
							pbe.setMap("e51", "0");
							pbe.setMap("e66",subscription.getType()+"");
						}
						pber.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pber,context);
						
					}else{
						checkBox.setChecked(true);
					}
				}
				// Runs after either branch whatever the outcome, so the hint views follow the
				// user's current subscription count.
				calSubCount();
			}
		};
	}

	@Override
	public int getGroupCount() {
		return recommends.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return calChildCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		GroupTitle groupTitle;
		if(convertView == null){
			groupTitle = new GroupTitle();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_discover_official_group_title, null);
			groupTitle.title = (TextView) convertView.findViewById(R.id.discover_official_group_title);
			groupTitle.desc = (TextView) convertView.findViewById(R.id.discover_official_group_desc);
			convertView.setTag(groupTitle);
		}else{
			groupTitle = (GroupTitle) convertView.getTag();
		}
		groupTitle.title.setText(recommends.get(groupPosition).getName());
		int id = recommends.get(groupPosition).getId();
		if(id ==1){
			groupTitle.desc.setText("Hobby");
		}else if(id==8){
			groupTitle.desc.setText("Celebrity");
		}else if(id==2){
			groupTitle.desc.setText("Magazine");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// The layout is chosen per group: if the group's first subscription has type 1, the
		// text-and-description template is used; otherwise the icon template.
		return ((Subscription) recommends.get(groupPosition).getChildren().get(0)).getType()==1?getTemplate01(groupPosition, childPosition,  isLastChild, convertView, parent):getTemplate02(groupPosition, childPosition,  isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps are handled by the per-cell listeners set in the
		// templates.
		return false;
	}

	/**
	 * 每行三项，显示名称和简介
	 */
	private View getTemplate01(final int groupPosition,final int childPosition,	boolean isLastChild, View view, ViewGroup parent){
		ArrayList<Subscription>  set = (ArrayList<Subscription>) recommends.get(groupPosition).getChildren();
		Item item;
		// Both templates use the same Item holder but different layouts, so a recycled view is
		// reused only if its root id matches this template. A row from the other template is
		// inflated fresh.
		if(view == null||view.getId() != R.id.guidance_item01){
			view = LayoutInflater.from(context).inflate(R.layout.fragment_guidance_item01, null);
			item = new Item();
			itemInit(item, view);
			view.setTag(item);
		}else{
			item = (Item) view.getTag();
		}
		// The left cell always has a subscription, because the row count is rounded up from the
		// subscription count.
		item.left_title.setText(set.get(childPosition*3).getName());
		item.left_desc.setText(set.get(childPosition*3).getDesc());
		
		item.left.setOnClickListener(getOnClickListener(set.get(childPosition*3), item.left_check,groupPosition,childPosition*3));
		// Check state is set on every bind because recycled rows still carry the previous row's
		// state.
		if(set.get(childPosition*3).isIssubscribed()){
			item.left_check.setChecked(true);
		}else{
			item.left_check.setChecked(false);
		}
		
		// The middle and right cells are filled only when their index is in range. INVISIBLE keeps
		// their slots, so the cells stay in their columns. With 7 subscriptions, row 2 has only
		// index 6, so middle and right are hidden.
		if(childPosition*3+1 <set.size()){
			item.middle.setVisibility(View.VISIBLE);
			item.middle_title.setText(set.get(childPosition*3+1).getName().trim());
			item.middle_desc.setText(set.get(childPosition*3+1).getDesc().trim());
			item.middle.setOnClickListener(getOnClickListener(set.get(childPosition*3+1), item.middle_check,groupPosition,childPosition*3+1));
			if(set.get(childPosition*3+1).isIssubscribed()){
				item.middle_check.setChecked(true);
			}else{
				item.middle_check.setChecked(false);
			}
		}else{
			item.middle.setVisibility(View.INVISIBLE);
		}
		if(childPosition*3+2 <set.size()){
			item.right.setVisibility(View.VISIBLE);
			item.right_title.setText(set.get(childPosition*3+2).getName().trim());
			item.right_desc.setText(set.get(childPosition*3+2).getDesc().trim());
			item.right.setOnClickListener(getOnClickListener(set.get(childPosition*3+2), item.right_check,groupPosition,childPosition*3+3));
			if(set.get(childPosition*3+2).isIssubscribed()){
				item.right_check.setChecked(true);
			}else{
				item.right_check.setChecked(false);
			}
		}else{
			item.right.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	/**
	 * 每行三项，显示图标和名称
	 */
	private View getTemplate02(final int groupPosition,final int childPosition,	boolean isLastChild, View view, ViewGroup parent){
		ArrayList<Subscription>  set = (ArrayList<Subscription>) recommends.get(groupPosition).getChildren();
		Item item;
		if(view == null||view.getId() != R.id.guidance_item02){
			view = LayoutInflater.from(context).inflate(R.layout.fragment_guidance_item02, null);
			item = new Item();
			itemInit(item, view);
			view.setTag(item);
		}else{
			item = (Item) view.getTag();
		}
		// All three icons are sized from the group's first subscription type before any image is
		// downloaded into them.
		imageInit(set.get(0).getType(),item.left_image);
		imageInit(set.get(0).getType(),item.middle_image);
		imageInit(set.get(0).getType(),item.right_image);
		// One Bundle of download options is shared by every image download in the row.
		Bundle bundle = new Bundle();
		bundle.putBoolean("transparent", true);
		bundle.putBoolean("isdayonly", true);
		imageDownloader.download(set.get(childPosition*3).getLogo(), item.left_image,bundle);
		item.left_title.setText(set.get(childPosition*3).getName());
		item.left.setOnClickListener(getOnClickListener(set.get(childPosition*3), item.left_check,groupPosition,childPosition*3));
		if(set.get(childPosition*3).isIssubscribed()){
			item.left_check.setChecked(true);
		}else{
			item.left_check.setChecked(false);
		}
		
		if(childPosition*3+1 <set.size()){
			item.middle.setVisibility(View.VISIBLE);
			imageDownloader.download(set.get(childPosition*3+1).getLogo(), item.middle_image,bundle);
			item.middle_title.setText(set.get(childPosition*3+1).getName());
			item.middle.setOnClickListener(getOnClickListener(set.get(childPosition*3+1), item.middle_check,groupPosition,childPosition*3+1));
			if(set.get(childPosition*3+1).isIssubscribed()){
				item.middle_check.setChecked(true);
			}else{
				item.middle_check.setChecked(false);
			}
		}else{
			item.middle.setVisibility(View.INVISIBLE);
		}
		if(childPosition*3+2 <set.size()){
			item.right.setVisibility(View.VISIBLE);
			imageDownloader.download(set.get(childPosition*3+2).getLogo(), item.right_image,bundle);
			item.right_title.setText(set.get(childPosition*3+2).getName());
			item.right.setOnClickListener(getOnClickListener(set.get(childPosition*3+2), item.right_check,groupPosition,childPosition*3+2));
			if(set.get(childPosition*3+2).isIssubscribed()){
				item.right_check.setChecked(true);
			}else{
				item.right_check.setChecked(false);
			}
		}else{
			item.right.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	/**
	 * Icon width is 14% of the screen width. Type 2 gets a portrait box 1.33 times taller; other
	 * types get a square. For example, on a 1080 px screen the width is 151 px, and a type 2 icon
	 * is 200 px tall, since 151 × 1.33 = 200.83 is truncated.
	 */
	private void imageInit(int type,ImageView imageView){
		if(type== 2){
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width=(int) (width*0.14);
			layoutParams.height=(int) (layoutParams.width*1.33);
			imageView.setLayoutParams(layoutParams);
		}else{
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width=(int) (width*0.14);
			layoutParams.height=layoutParams.width;
			imageView.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Looks up every view for the three cells, so a holder built once can be reused by either
	 * template.
	 */
	private void itemInit(Item item,View view){
		item.left = (RelativeLayout) view.findViewById(R.id.guidance_left);
		item.left_image = (ImageView) view.findViewById(R.id.guidance_left_image);
		item.left_title = (TextView) view.findViewById(R.id.guidance_left_title);
		item.left_check = (CheckBox)  view.findViewById(R.id.guidance_left_check);
		item.left_desc = (TextView) view.findViewById(R.id.guidance_left_desc);

		item.middle = (RelativeLayout) view.findViewById(R.id.guidance_middle);
		item.middle_image = (ImageView) view.findViewById(R.id.guidance_middle_image);
		item.middle_title = (TextView) view.findViewById(R.id.guidance_middle_title);
		item.middle_check = (CheckBox)  view.findViewById(R.id.guidance_middle_check);
		item.middle_desc = (TextView) view.findViewById(R.id.guidance_middle_desc);
		
		item.right = (RelativeLayout) view.findViewById(R.id.guidance_right);
		item.right_image = (ImageView) view.findViewById(R.id.guidance_right_image);
		item.right_title = (TextView) view.findViewById(R.id.guidance_right_title);
		item.right_check = (CheckBox)  view.findViewById(R.id.guidance_right_check);
		item.right_desc = (TextView) view.findViewById(R.id.guidance_right_desc);
	}
	
	
	class Item{
		RelativeLayout left;
		ImageView left_image;
		TextView left_title;
		CheckBox left_check;
		TextView left_desc;
		RelativeLayout middle;
		ImageView middle_image;
		TextView middle_title;
		CheckBox middle_check;
		TextView middle_desc;
		RelativeLayout right;
		ImageView right_image;
		TextView right_title;
		CheckBox right_check;
		TextView right_desc;
	}
	
	class GroupTitle{
		TextView title;
		TextView desc;
	}
}
