/*
 * A fragment that shows recommended subscription sets as an always-expanded list. Each group
 * header shows a set's name, and each child row shows one or two subscriptions, depending on the
 * first item's type. A checkbox in a row subscribes or unsubscribes through the current user
 * object, and tapping an item opens its detail activity; both actions send pingback events. The
 * host activity is cast to NodifySubChange in onAttach, and the "more" controls use it to switch
 * the host to its other panel. The group list comes from newInstance or syncData; if neither
 * supplied one, onCreateView loads it from the user's first subscription set.
 */
package viva.reader.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;

/**
 * 发现
 */
@Deprecated
public class DiscoverOfficialFragment extends BaseFragment implements View.OnClickListener{
	private View mRootView;
	private ExpandableListView expandableListView;
	private View footer;
	private LinearLayout search_bar;
	/**
	 * Group data that the adapter reads live on every call. When the reference is replaced or its
	 * contents change, notifyDataSetChanged must follow, as syncData does.
	 */
	private ArrayList<SubscriptionSet> recommend;
	private ArrayList<Subscription> mySub;
    private ImageDownloader downloader;
    public  OfficialAdapter officialAdapter;
    /**
     * The host activity as listener. It stays null if the host does not implement NodifySubChange,
     * because onAttach only logs the cast failure.
     */
    private NodifySubChange nodifySubChange;
    /**
     * Screen width in pixels, set in onCreateView. getTemplate01 uses it to size logos in
     * proportion to the screen.
     */
    private int width;
    private EditText editText;
    /**
     * Kept by setSearchAd and read when the search bar is tapped, to pass the ad id and show URL
     * to SearchActivity.
     */
    private SearchAdModel searchAdModel;
    /**
     * Only stores the list reference. If it is null, onCreateView loads a default list instead.
     */
    public static DiscoverOfficialFragment newInstance(ArrayList<SubscriptionSet> subSetList){
    	DiscoverOfficialFragment fragment = new DiscoverOfficialFragment();
    	fragment.recommend = subSetList;
    	return fragment;
    }
      
    @Override
       public void onAttach(Activity activity) {
       	super.onAttach(activity);
       	try{
       		nodifySubChange = (NodifySubChange)activity;
       	}catch(ClassCastException e){
       		e.printStackTrace();
       	}
       }
   	/**
   	 * Redraws rows from the current data, for example after a subscription state changed
   	 * elsewhere. It does nothing before onCreateView has built the adapter.
   	 */
   	public void dateNodify(){
		if(officialAdapter != null){
			officialAdapter.notifyDataSetChanged();
		}
	}
   	/**
   	 * Replaces the group list and refreshes the subscribed list from the user. Groups are expanded
   	 * again because group clicks are consumed, so new groups would otherwise stay collapsed.
   	 */
   	public void syncData(ArrayList<SubscriptionSet> subscriptionSets){
   		mySub = VivaApplication.getUser(getActivity()).getmSubScription();
   		recommend = subscriptionSets;
   		if(officialAdapter != null){
   			officialAdapter.notifyDataSetChanged();
   			if(expandableListView != null){
   				for(int i=0; i < officialAdapter.getGroupCount(); i++) {
   					expandableListView.expandGroup(i);
   				}
   			}
   		}
   	}
    public interface NodifySubChange{
    	public void dateNodifyMoreFragment();
    	public void onItemClick(Subscription subscription);
    }
	/**
	 * Adapter over recommend. Group positions map one to one onto sets, and child positions are
	 * rows, which are not always items (see getItemCount).
	 */
	class OfficialAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return recommend.size() ;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getItemCount(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return recommend.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return recommend.get(groupPosition).getChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are only unique inside a group. hasStableIds returns false, so the list does not
			// rely on them across data changes.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view tag when the list recycles a header view, and
			// inflates a new one otherwise. Only the title is filled; the desc view is looked up
			// but never set here.
			GroupTitle groupTitle = null;
			if(convertView == null){
				groupTitle = new GroupTitle();
	   			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_official_group_title, null);
	   			groupTitle.title = (TextView)convertView.findViewById(R.id.discover_official_group_title);
	   			groupTitle.desc = (TextView)convertView.findViewById(R.id.discover_official_group_desc);
	   			convertView.setTag(groupTitle);
			}else{
				groupTitle = (GroupTitle)convertView.getTag();
			}
			groupTitle.title.setText(recommend.get(groupPosition).getName());

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
	   		
	   		// Picks the row layout from the type of the item at index childPosition. Type 1 gets
	   		// the two-per-row template, and every other type gets the one-per-row template with
	   		// its logo.
	   		ArrayList<Subscription> set = (ArrayList<Subscription>) recommend.get(groupPosition).getChildren();
	   		View view = null;
	   		switch (set.get(childPosition).getType()) {
	   		case 1:
	   			{
	   				view = getTemplate03(groupPosition,childPosition,isLastChild,convertView, parent);
	   			}
	   			break;
	   		default:
	   			{
	   				view = getTemplate01(groupPosition,childPosition,isLastChild,convertView, parent,set);

	   			}
	   			break;
	   		}
	   		return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable as a whole. Taps are handled by the click listeners each
			// template sets on its own views.
			return false;
		}
		
	}
	private void initView(){
        // Returning true consumes every group click, so the groups expanded in onCreateView and
        // syncData can never be collapsed by the user.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
	             return true;
			}
		});
	}
	class GroupTitle{
		TextView title;
		TextView desc;
	}
	/**
	 * Builds the tap handler for one item. Type 1 opens InterestActivity and any other type opens
	 * BrandActivity. An event carrying the item's name and "id_type" is then sent.
	 */
	private View.OnClickListener getOnClickListener(final Subscription sub){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sub.getType() == 1){
					InterestActivity.invoke(getActivity(), sub.getId(), sub.getType(), sub.getUser_id(), 1, "");
				}else{
					BrandActivity.invoke(getActivity(), sub);
				}
				PingBackBean pbb = new PingBackBean("011030005","","01103","");
				 PingBackExtra pbe =new PingBackExtra();
				 pbe.setMap("e44", sub.getName());
				 pbe.setMap("e48", sub.getId()+"_"+sub.getType());
				 pbb.setJsonBeanExtra(pbe);
				 PingBackUtil.JsonToString(pbb, getActivity());		
			}
		};
	}
	/**
	 * Number of rows in a group. For groups whose first child has type 1, items are paired
	 * two per row; otherwise there is one row per item. Only the first child's type decides this
	 * for the whole group.
	 */
	private int getItemCount(int groupPosition){
		int count = 0;
		// Guards against an empty group list and against a group with no children, so the
		// set.get(0) below always has an element.
		if(recommend.size() == 0){
			return 0;
		}
		if(recommend.get(groupPosition).getChildCount()== 0){
			return 0;
		}
		ArrayList<Subscription> set = (ArrayList<Subscription>) recommend.get(groupPosition).getChildren();
		// Only the first child's type is read. Types 3 and 4 and the default branch all give one
		// row per item.
		switch (set.get(0).getType()) {
		case 1:
		{
			count = getCount(set.size());
		}
			break;
		case 3:
		{
			count = set.size();
		}
			break;
		case 4:
		{
			count = set.size();
		}
			break;

		default:
			count = recommend.get(groupPosition).getChildren().size();
			break;
		}
		return count;
	}
	private int getCount(int count){
		// Rounds up so an odd last item still gets its own row. For example, 5 items give 5/2 + 1
		// = 3 rows, and 4 items give 2.
		return count%2==0?count/2:count/2+1;
	}
	@Override
	public void onResume() {
		// Refreshes before the page becomes visible again, so subscription changes made in
		// activities opened from here show on return.
		if(officialAdapter != null){
			officialAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	public void setSearchAd(SearchAdModel searchAdModel){
		this.searchAdModel = searchAdModel;
		// The hint is only set here. A model given before onCreateView has created editText is
		// kept for search clicks, but its hint is not shown.
		if(editText != null && searchAdModel != null){
			if(searchAdModel.getAd().equals("")){
				editText.setHint(R.string.discover_search_hint);
			}else{
				editText.setHint("搜索 " + searchAdModel.getAd());
			}
		}
	}
	/**
	 * View holder for the one-per-row template, stored in the row view's tag.
	 */
	class Template01{
		ImageView discover_official_template01_image;
		TextView discover_official_template01_title;
		TextView discover_official_template01_desc;
		CheckBox isSub;
		ImageView line;
	}
	/**
	 * 第一种模板布局,第一种模板每个item显示一个
	 *  图标 + 推荐名称 + 简介 + check
	 */
	private View getTemplate01(final int groupPosition,final int childPosition,boolean isLastChild,
			View convertView, ViewGroup parent,ArrayList<Subscription> set){
   		Template01 template01 = null;
   		// The root id check keeps a recycled template03 row from being cast to Template01. A row
   		// of the other kind is inflated fresh instead.
   		if(convertView == null||convertView.getId() != R.id.discover_official_template01){
   			template01 = new Template01();
   			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_official_template01, null);
   			template01.discover_official_template01_image = 
   					(ImageView)convertView.findViewById(R.id.discover_official_template01_image);
   			template01.discover_official_template01_title = 
   					(TextView)convertView.findViewById(R.id.discover_official_template01_title);
   			template01.discover_official_template01_desc = 
   					(TextView)convertView.findViewById(R.id.discover_official_template01_desc);
   			template01.isSub = (CheckBox)convertView.findViewById(R.id.discover_official_template01_isSub);
   			template01.line = (ImageView)convertView.findViewById(R.id.line);
   			convertView.setTag(template01);
   		}else{
   			template01 = (Template01)convertView.getTag();
   		}
   		Subscription subscription = set.get(childPosition);
   		template01.discover_official_template01_title.setText(subscription.getName());
   		String desc = subscription.getDesc();
   		// A null description is shown as empty text, so a recycled row does not keep the previous
   		// item's text.
   		if(desc == null){
   			template01.discover_official_template01_desc.setText("");
   		}else{
   			template01.discover_official_template01_desc.setText(desc);
   		}
   		
   		// The logo width is 14% of the screen. For example, a 1080-pixel-wide screen gives
   		// (int)(151.2) = 151. Type 8 logos are square (151×151); others are 151 × 1.33 ≈ 200
   		// pixels tall.
   		if(subscription.getLogo() != null){
   			ViewGroup.LayoutParams layoutParams = template01.discover_official_template01_image.getLayoutParams();
   			if(subscription.getType() == 8){
   				layoutParams.width = (int)(width*0.14);
   				layoutParams.height = layoutParams.width;
   			}else{
   				layoutParams.width = (int)(width*0.14);
   				layoutParams.height = (int)(layoutParams.width * 1.33);
   			}
   			template01.discover_official_template01_image.setLayoutParams(layoutParams);
   			downloader.download(subscription.getLogo(), template01.discover_official_template01_image);
   		}
   		// The divider is hidden under the last row of a group only.
   		if(isLastChild){
   			template01.line.setVisibility(View.GONE);
   		}else{
   			template01.line.setVisibility(View.VISIBLE);
   		}
        // The checked state and title highlight are set on every bind from the model, because the
        // view may be recycled from another item.
        if(subscription.isIssubscribed()){
        	template01.discover_official_template01_title.setSelected(true);
        	template01.isSub.setChecked(true);
        }else{
        	template01.discover_official_template01_title.setSelected(false);
        	template01.isSub.setChecked(false);
        }
        // New listeners are made on every bind. They capture the current subscription and
        // positions, so a recycled row never acts on its old item.
        template01.isSub.setOnClickListener(getSubOnClickListener(template01.isSub,template01.discover_official_template01_title,subscription,childPosition,groupPosition));
   		convertView.setOnClickListener(getOnClickListener(subscription));
   		return convertView;
	}
	/**
	 * 第三种模板布局
	 */
	class Template03{
		ImageView line;
		RelativeLayout left;
		RelativeLayout right;
		TextView title01;
		TextView desc01;
		CheckBox isSub01;
		TextView title02;
		TextView desc02;
		CheckBox isSub02;
	}
	/**
	 * Binds one row that holds two items: the left is item childPosition*2 and the right is
	 * childPosition*2+1. For example, row 2 shows items 4 and 5.
	 */
	private View getTemplate03(final int groupPosition,final int childPosition,boolean isLastChild,
			View convertView, ViewGroup parent){
		Template03 template03 = null;
		// Reuses the view only when its root id marks it as a template03 row. Anything else is
		// inflated fresh with a new holder.
		if(convertView != null && convertView.getId() == R.id.discover_official_template03){
			template03 = (Template03)convertView.getTag();
		}else{
			template03 = new Template03();
			convertView = LayoutInflater.from(getActivity()).
					inflate(R.layout.fragment_discover_official_template03, null);
			template03.desc01 = (TextView)convertView.findViewById(R.id.desc01);
			template03.isSub01 = (CheckBox)convertView.findViewById(R.id.left_isSub);
			template03.title01 = (TextView)convertView.findViewById(R.id.title01);
			template03.left = (RelativeLayout)convertView.findViewById(R.id.left);
			
			template03.desc02 = (TextView)convertView.findViewById(R.id.desc02);
			template03.isSub02 = (CheckBox)convertView.findViewById(R.id.right_isSub);
			template03.title02 = (TextView)convertView.findViewById(R.id.title02);
			template03.right = (RelativeLayout)convertView.findViewById(R.id.right);
			template03.line = (ImageView)convertView.findViewById(R.id.line);
			convertView.setTag(template03);
		}
   		ArrayList<Subscription> set = (ArrayList<Subscription>) recommend.get(groupPosition).getChildren();
		template03.title01.setText(set.get(childPosition*2).getName());
		template03.desc01.setText(set.get(childPosition*2).getDesc());
		if(set.get(childPosition*2).isIssubscribed()){
			template03.isSub01.setChecked(true);
			template03.title01.setSelected(true);
		}else{
			template03.isSub01.setChecked(false);
			template03.title01.setSelected(false);
		}
		// The right item exists only if the list is long enough. With 5 items, row 2 has item 4 on
		// the left and no right item.
		if(set.size() > childPosition*2+1){
			
			template03.right.setVisibility(View.VISIBLE);
			template03.isSub02.setVisibility(View.VISIBLE);
			template03.title02.setVisibility(View.VISIBLE);
			template03.desc02.setVisibility(View.VISIBLE);
			template03.title02.setText(set.get(childPosition*2+1).getName());
			template03.desc02.setText(set.get(childPosition*2+1).getDesc());
			if(set.get(childPosition*2+1).isIssubscribed()){
				template03.isSub02.setChecked(true);
				template03.title02.setSelected(true);
			}else{
				template03.isSub02.setChecked(false);
				template03.title02.setSelected(false);
			}
			
			template03.isSub02.setOnClickListener(getSubOnClickListener(template03.isSub02,template03.title02,set.get(childPosition*2+1),childPosition*2+1,groupPosition));
			template03.right.setOnClickListener(getOnClickListener(set.get(childPosition*2+1)));
		}else{
			// The right container stays VISIBLE while its contents become INVISIBLE, so the empty
			// half still takes its space and the left item keeps its width.
			template03.right.setVisibility(View.VISIBLE);
			template03.isSub02.setVisibility(View.INVISIBLE);
			template03.title02.setVisibility(View.INVISIBLE);
			template03.desc02.setVisibility(View.INVISIBLE);
			
		}
		if(isLastChild){
			template03.line.setVisibility(View.GONE);
		}else{
			template03.line.setVisibility(View.VISIBLE);
		}
		// The left item's listeners are set on every bind, whether or not a right item exists.
		template03.isSub01.setOnClickListener(getSubOnClickListener(template03.isSub01,template03.title01,set.get(childPosition*2),childPosition*2,groupPosition));
		template03.left.setOnClickListener(getOnClickListener(set.get(childPosition*2)));
   		return convertView;
	}
	
	/**
	 * Builds the checkbox handler. It decides between subscribe and unsubscribe from the model's
	 * state, not from the checkbox, and then sets the checkbox and title from the result. The
	 * "e45" value is "group_item", where item is the index in the set; for example, group 0, item
	 * 3 gives "0_3".
	 */
	private View.OnClickListener getSubOnClickListener(final CheckBox checkBox,final TextView title,final Subscription subscription,final int position,final int groupposition){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(subscription.isIssubscribed() == false){
             		int type;
             		// A result of 1 is treated as success. Any other value leaves the model
             		// unchanged.
             		type = VivaApplication.getUser(getActivity()).subscribe(subscription,getActivity(),getFragmentManager());
          			if(type == 1){
       					checkBox.setChecked(true);
       					title.setSelected(true);
       					// The local subscriber count is adjusted so the model matches the new
       					// state without reloading.
       					subscription.setSubcount(subscription.getSubcount()+1);
       					PingBackBean pbb = null;
       					PingBackExtra pbe =new PingBackExtra();
       					pbe.setMap("e44", subscription.getName());
       					pbe.setMap("e45", groupposition+"_"+position);
       					pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
              			// The event code depends on the type: 1, 2 and 8 each have their own
              			// subscribe code. Other types build no event bean.
              			switch (subscription.getType()) {
						case 1:{
							pbb = new PingBackBean("011030006","","01103","");	
							pbb.setJsonBeanExtra(pbe);
							
							}	
							break;
						case 2:{
							pbb = new PingBackBean("011030008","","01103","");	
							pbb.setJsonBeanExtra(pbe);
							
							}	
							break;
						case 8:
						{
			 				pbb = new PingBackBean("011030010","","01103","");	
			 				pbb.setJsonBeanExtra(pbe);
		
						}	
							break;
						default:
							break;
						}
              			PingBackUtil.JsonToString(pbb, getActivity());
       				}else{
       					// The CheckBox toggles itself before this listener runs, so a failed
       					// subscribe must clear the check it just set.
       					checkBox.setChecked(false);
       					title.setSelected(false);
       				}
				}else{
             		int type;
             		// Unsubscribe uses the same result convention, where 1 means success.
             		type = VivaApplication.getUser(getActivity()).unSubscribe(subscription,getActivity());
          			if(type == 1){
       					checkBox.setChecked(false);
       					title.setSelected(false);
       					subscription.setSubcount(subscription.getSubcount()-1);
       					
       					PingBackBean pbb = null;
       					PingBackExtra pbe =new PingBackExtra();
       					pbe.setMap("e44", subscription.getName());
       					pbe.setMap("e45", groupposition+"_"+position);
       					pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
              			// Type-specific unsubscribe codes, matching the three subscribe codes
              			// above.
              			switch (subscription.getType()) {
						case 1:{
							pbb = new PingBackBean("011030007","","01103","");	
							pbb.setJsonBeanExtra(pbe);
							}	
							break;
						case 2:{
							pbb = new PingBackBean("011030009","","01103","");	
							pbb.setJsonBeanExtra(pbe);
							}	
							break;
						case 8:
						{
			 				pbb = new PingBackBean("011030011","","01103","");	
			 				pbb.setJsonBeanExtra(pbe);
						}	
							break;
						default:
							break;
						}
              			PingBackUtil.JsonToString(pbb, getActivity());
       				}else{
       					// A failed unsubscribe restores the check that the click had removed.
       					checkBox.setChecked(true);
       					title.setSelected(true);
       				}
				} 				
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mySub = VivaApplication.getUser(getActivity()).getmSubScription();
		if(recommend == null){
			// Falls back to the children of the user's first subscription set when no list was
			// passed in. This assumes that set exists.
			recommend = (ArrayList<SubscriptionSet>) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(0).getChildren();
		}
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_official, null);	
		editText = (EditText)mRootView.findViewById(R.id.discover_more_search);
		// TYPE_NULL stops the field from taking typed input or opening the keyboard. Searching
		// happens by tapping the bar, which opens SearchActivity.
		editText.setInputType(EditorInfo.TYPE_NULL);
	    search_bar = (LinearLayout)mRootView.findViewById(R.id.search_bar_layout);
	    search_bar.setOnClickListener(this);
		expandableListView = (ExpandableListView)mRootView.findViewById(R.id.discover_official_list);
		mRootView.findViewById(R.id.discover_more).setOnClickListener(this);
		mRootView.findViewById(R.id.discover_back).setOnClickListener(this);
        // Images are cached in the app's image cache directory and loaded into the logo views.
        downloader = new ImageDownloader(getActivity(), FileUtil.instance().getCacheImageDir());
        width = getActivity().getResources().getDisplayMetrics().widthPixels;
		officialAdapter = new OfficialAdapter();
		// The footer's outer layout is handled by onClick, and its button has its own listener;
		// both switch to the "more" panel.
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_official_footer, null);
		footer.findViewById(R.id.discover_official_footer_layout).setOnClickListener(this);
		Button tv = (Button)footer.findViewById(R.id.discover_official_footer);
		initView();
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the host to refresh its "more" panel, then swaps visibility between the two
				// host layouts found by id. This uses nodifySubChange without a null check.
				nodifySubChange.dateNodifyMoreFragment();
				getActivity().findViewById(R.id.discover_more_layout).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.discover_official_layout).setVisibility(View.INVISIBLE);
			}
		});
		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		expandableListView.addFooterView(footer);
		expandableListView.setAdapter(officialAdapter);
		// Every group is expanded after the adapter is set, because the group click handler stops
		// users from expanding groups themselves.
		for(int i=0; i < officialAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		return mRootView;
	}
	@Override
	public void onClick(View v) {
		// Handles the back, "more", search bar and footer taps. Each one sends its own pingback
		// event after it acts.
		switch (v.getId()) {
		case R.id.discover_back:{
			getActivity().finish();
			PingBackBean pbb = new PingBackBean("011030001","","01103","01107");
			PingBackUtil.JsonToString(pbb, getActivity());
		}
			break;
		case R.id.discover_more:{
			 nodifySubChange.dateNodifyMoreFragment();
			 getActivity().findViewById(R.id.discover_more_layout).setVisibility(View.VISIBLE);
			 getActivity().findViewById(R.id.discover_official_layout).setVisibility(View.INVISIBLE);
			 PingBackBean pbb = new PingBackBean("011030002","","01103","01102");
			 PingBackUtil.JsonToString(pbb, getActivity());
		}
			break;
		case R.id.search_bar_layout:{
			// ad_id and the show URL stay null when no search ad was set, and the typed text is
			// passed as the query.
			String ad_id = null;
			if(searchAdModel != null){
				ad_id =  String.valueOf(searchAdModel.getId());
			}		
			SearchActivity.invoke(getActivity(),editText.getText().toString(),ad_id,searchAdModel != null ? searchAdModel.getShowurl() : null);
			PingBackBean pbb = new PingBackBean("011030003","","01103","01104");
			PingBackUtil.JsonToString(pbb, getActivity());
		}
			break;
		case R.id.discover_official_footer_layout:{
			 nodifySubChange.dateNodifyMoreFragment();
			 getActivity().findViewById(R.id.discover_more_layout).setVisibility(View.VISIBLE);
			 getActivity().findViewById(R.id.discover_official_layout).setVisibility(View.INVISIBLE);
			 // The footer tap uses the same first event code as the search bar but a different
			 // last field, so the two taps are told apart by that field.
			 PingBackBean pbb = new PingBackBean("011030003","","01103","01102");
			 PingBackUtil.JsonToString(pbb, getActivity());
		}
			break;
		default:
			break;
		}
	}
}
