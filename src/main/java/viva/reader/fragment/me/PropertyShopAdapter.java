/*
 * Shows shop items in a two-group expandable list: group 0 holds the first list passed to setData
 * and group 1 the second. setData stores both lists, and addItems packs each list into rows of up
 * to three PropertyItemBean entries. The list then asks getChildrenCount and getChildView for
 * those rows. getChildView reuses views through holder objects kept in the view tag, and showItem
 * binds each of the three slots. Tapping a slot runs PropertyOnClickListener, which flags that
 * bean as selected and hands it to the owning PropertyShopFragment.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.fragment.me.data.PropertyLineItems;
import viva.reader.util.VivaGeneralUtil;

public class PropertyShopAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private PropertyShopFragment mFragment;
	/**
	 * Raw beans for group 0 as passed to setData; null until setData is called, and addItems then
	 * builds no rows from it.
	 */
	private List<PropertyItemBean> mBoughtItems;
	private List<PropertyItemBean> mBuyItems;
	/**
	 * Derived from mBoughtItems by addItems; each entry is one row holding up to three beans, and
	 * this is what group 0 children index into.
	 */
	private List<PropertyLineItems> mLineBoughtItems;
	private List<PropertyLineItems> mLineBuyItems;
	/**
	 * Always two titles, so there are always two groups; index 0 titles the first list and index 1
	 * the second.
	 */
	private List<String> mGroupArray;
	
	//夜间模式
	private final String TAG = "PropertyShopAdapter";
	/**
	 * These colours are applied only while night mode is on; in day mode the views keep the
	 * colours from their layouts.
	 */
	private static final String nightGroupTextColor = "#f7f7f7"; 
	private static final String nightItemBackgroundColor = "#383838";
	private static final String nightItemTextColor = "#777777"; 
	
	public PropertyShopAdapter(Context context, PropertyShopFragment fragment) {
		mContext = context;
		mFragment = fragment;
		
		// Null here means no data yet, so addItems leaves both row lists empty and both groups
		// show zero children.
		mBoughtItems = null;
		mBuyItems = null;
		
		mLineBoughtItems = new ArrayList<PropertyLineItems>();
		mLineBuyItems = new ArrayList<PropertyLineItems>();
		mGroupArray = new ArrayList<String>();
		mGroupArray.add(mContext.getResources().getString(R.string.me_property_has_buy));
	    mGroupArray.add(mContext.getResources().getString(R.string.me_property_no_buy));
		
	}
	@Override
	public int getGroupCount() {
		return mGroupArray.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any position other than 0 is treated as the second group, matching the two fixed titles.
		return ((groupPosition == 0) ? mLineBoughtItems.size() : mLineBuyItems.size());
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mGroupArray.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((groupPosition == 0) ? mLineBoughtItems.get(childPosition) : mLineBuyItems.get(childPosition));
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across the two groups (row 0 of each gets id 0), which is why
		// hasStableIds reports false.
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		PropertyGroupHolder holder = null;
		
		// A null convertView means no view to recycle: inflate one, look up its children once and
		// keep them in a holder stored as the view's tag.
		if (convertView == null) {
			holder = new PropertyGroupHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item_property, null);
			holder.mGroupName = (TextView)convertView.findViewById(R.id.me_property_group_name);
			holder.mArrow = (ImageView)convertView.findViewById(R.id.me_property_shop_arraw);
			// Only newly inflated views get the night background; a recycled view keeps whatever
			// background it already had.
			if(VivaApplication.config.isNightMode()){
				convertView.setBackgroundResource(R.drawable.me_miter_group_night);
			}
			convertView.setTag(holder);
		} else {
			holder = (PropertyGroupHolder)convertView.getTag();
		} 
		if(VivaApplication.config.isNightMode()){
			holder.mGroupName.setTextColor(Color.parseColor(nightGroupTextColor));
		}
		// The arrow is set on every bind because recycled group views carry the previous group's
		// expanded state.
		if(isExpanded) {
			holder.mArrow.setImageResource(R.drawable.miter_list_close);
		} else {
			holder.mArrow.setImageResource(R.drawable.miter_list_expend);
		}
		holder.mGroupName.setText(mGroupArray.get(groupPosition));
		
		
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		PropertyChildHolder holder = null;
		
		// Same recycling pattern as getGroupView; the holder caches all three slots' views so
		// binding does no lookups.
		if (convertView == null) {
			holder = new PropertyChildHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_property, null);
			holder.mItem = (LinearLayout)convertView.findViewById(R.id.me_property_item);
			holder.mPropertyOne = (RelativeLayout)convertView.findViewById(R.id.me_property_one);
			holder.mDefaultImageOne = (ImageView)convertView.findViewById(R.id.me_property_one_default_image);
			holder.mPropertyOneImage = (ImageView)convertView.findViewById(R.id.me_property_one_upper_miter);
			holder.mProperyOneAllGold=(RelativeLayout)convertView.findViewById(R.id.me_rel_property_one_gold);
			holder.mPropertyOneName = (TextView)convertView.findViewById(R.id.me_property_one_item_name);
			holder.mPropertyOneGoldNum = (TextView)convertView.findViewById(R.id.me_property_one_total_gold);
			holder.mPropertyOneSelection = (ImageView)convertView.findViewById(R.id.me_property_one_selection);
			
			holder.mPropertyTwo = (RelativeLayout)convertView.findViewById(R.id.me_property_two);
			holder.mDefaultImageTwo = (ImageView)convertView.findViewById(R.id.me_property_two_default_image);
			holder.mPropertyTwoImage = (ImageView)convertView.findViewById(R.id.me_property_two_upper_miter);
			holder.mProperyTwoAllGold=(RelativeLayout)convertView.findViewById(R.id.me_rel_property_two_gold);
			holder.mPropertyTwoName = (TextView)convertView.findViewById(R.id.me_property_two_item_name);
			holder.mPropertyTwoGoldNum = (TextView)convertView.findViewById(R.id.me_property_two_total_gold);
			holder.mPropertyTwoSelection = (ImageView)convertView.findViewById(R.id.me_property_two_selection);
			
			holder.mPropertyThree = (RelativeLayout)convertView.findViewById(R.id.me_property_three);
			holder.mDefaultImageThree = (ImageView)convertView.findViewById(R.id.me_property_three_default_image);
			holder.mPropertyThreeImage = (ImageView)convertView.findViewById(R.id.me_property_three_upper_miter);
			holder.mProperyThreeAllGold=(RelativeLayout)convertView.findViewById(R.id.me_rel_property_three_gold);
			holder.mPropertyThreeName = (TextView)convertView.findViewById(R.id.me_property_three_item_name);
			holder.mPropertyThreeGoldNum = (TextView)convertView.findViewById(R.id.me_property_three_total_gold);
			holder.mPropertyThreeSelection = (ImageView)convertView.findViewById(R.id.me_property_three_selection);
			
			
			convertView.setTag(holder);
		} else {
			holder = (PropertyChildHolder)convertView.getTag();
		}
		if(VivaApplication.config.isNightMode()){
			holder.mItem.setBackgroundColor(Color.parseColor(nightItemBackgroundColor));
		}
		// Group 0 binds from the first list's rows and any other group from the second list's
		// rows.
		if (groupPosition == 0) {
			showItem(mLineBoughtItems, childPosition, holder,groupPosition);
		} else {
			showItem(mLineBuyItems, childPosition, holder,groupPosition);
		}
				
		return convertView;
	}
	
	/**
	 * Children are never selectable as list rows; taps are handled by the per-slot click listeners
	 * that showItem sets instead.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return false;
	}
	
	/**
	 * Binds one row into the holder's three slots; groudPos is used only to hide each slot's gold
	 * panel in group 0. Slot one is always filled by addItems, so only slots two and three are
	 * hidden when empty.
	 */
	private void showItem(List<PropertyLineItems> lineItems, int position, PropertyChildHolder holder,int groudPos) {
		PropertyLineItems lineItem = lineItems.get(position);
		PropertyItemBean item;
		item = lineItem.getmPropertyOne();
		if (item != null) {
			holder.mPropertyOneName.setText(item.mName);
			holder.mPropertyOneGoldNum.setText(item.mValue);
			// The slot view's tag holds the bean it currently shows.
			holder.mPropertyOne.setTag(item);
			
			if (VivaApplication.config.isNightMode()) {
				holder.mPropertyOneName.setTextColor(Color.parseColor(nightItemTextColor));
				holder.mPropertyOneGoldNum.setTextColor(Color.parseColor(nightItemTextColor));
				holder.mDefaultImageOne.setImageResource(R.drawable.me_miter_default_image_night);
			}
			// Reset before applying the flag, because a recycled row may still show the previous
			// bean's selection mark.
			holder.mPropertyOneSelection.setVisibility(View.INVISIBLE);
			if (item.isSelected) {
				holder.mPropertyOneSelection.setVisibility(View.VISIBLE);
			}
			// The image is loaded each bind, replacing the picture left by any bean the recycled
			// view showed before.
			VivaGeneralUtil.downloadImageDelay(VivaApplication.getAppContext(), holder.mPropertyOneImage, item.mImageUrl, 0, false, 0);
			// A new listener replaces the old one on each bind, so a tap always reaches the bean
			// now in this slot.
			holder.mPropertyOne.setOnClickListener(new PropertyOnClickListener(item));
			// The gold panel is shown, then hidden again for group 0, so a view recycled between
			// groups ends up in the right state.
			holder.mProperyOneAllGold.setVisibility(View.VISIBLE);
			if(groudPos==0){
				holder.mProperyOneAllGold.setVisibility(View.GONE);
			}
		}
		
		item = lineItem.getmPropertyTwo();
		if (item != null) {
			holder.mPropertyTwo.setVisibility(View.VISIBLE);
			if (VivaApplication.config.isNightMode()) {
				holder.mPropertyTwoName.setTextColor(Color.parseColor(nightItemTextColor));
				holder.mPropertyTwoGoldNum.setTextColor(Color.parseColor(nightItemTextColor));
				holder.mDefaultImageTwo.setImageResource(R.drawable.me_miter_default_image_night);
			}
			holder.mPropertyTwoName.setText(item.mName);
			holder.mPropertyTwoGoldNum.setText(item.mValue);
			holder.mPropertyTwoSelection.setVisibility(View.INVISIBLE);
			if (item.isSelected) {
				holder.mPropertyTwoSelection.setVisibility(View.VISIBLE);
			}
			VivaGeneralUtil.downloadImageDelay(VivaApplication.getAppContext(), holder.mPropertyTwoImage, item.mImageUrl, 0, false, 0);
			holder.mPropertyTwo.setOnClickListener(new PropertyOnClickListener(item));
			holder.mProperyTwoAllGold.setVisibility(View.VISIBLE);
			if(groudPos==0){
				holder.mProperyTwoAllGold.setVisibility(View.GONE);
			}
		}
		else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so the slots that remain
			// stay in their column positions.
			holder.mPropertyTwo.setVisibility(View.INVISIBLE);
		}
		
		item = lineItem.getmPropertyThree();
		if (item != null) {
			holder.mPropertyThree.setVisibility(View.VISIBLE);
			if (VivaApplication.config.isNightMode()) {
				holder.mPropertyThreeName.setTextColor(Color.parseColor(nightItemTextColor));
				holder.mPropertyThreeGoldNum.setTextColor(Color.parseColor(nightItemTextColor));
				holder.mDefaultImageThree.setImageResource(R.drawable.me_miter_default_image_night);
			}
			holder.mPropertyThreeName.setText(item.mName);
			holder.mPropertyThreeGoldNum.setText(item.mValue);
			holder.mPropertyThreeSelection.setVisibility(View.INVISIBLE);
			if (item.isSelected) {
				holder.mPropertyThreeSelection.setVisibility(View.VISIBLE);
			}
			VivaGeneralUtil.downloadImageDelay(VivaApplication.getAppContext(), holder.mPropertyThreeImage, item.mImageUrl, 0, false, 0);
			holder.mPropertyThree.setOnClickListener(new PropertyOnClickListener(item));
			holder.mProperyThreeAllGold.setVisibility(View.VISIBLE);
			if(groudPos==0){
				holder.mProperyThreeAllGold.setVisibility(View.GONE);
			}
		}
		else {
			holder.mPropertyThree.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Rebuilds both row lists from scratch by packing each source list three at a time. For
	 * example, 7 beans give rows [0,1,2], [3,4,5] and [6], and the last row has slots two and
	 * three left empty. An empty or null list gives no rows.
	 */
	private void addItems() {
		mLineBoughtItems.clear();
		mLineBuyItems.clear();
		
		if (mBoughtItems != null) {
			// The loop has no update clause; i is moved forward inside the body, three steps per
			// row.
			for (int i = 0; i < mBoughtItems.size();) {
				PropertyLineItems lineItem = new PropertyLineItems();
				
				PropertyItemBean item1 = mBoughtItems.get(i);
				lineItem.setmPropertyOne(item1);
				// Pre-increment moves to the next index and checks it in one step, so a short last
				// row stops filling at the end of the list.
				if (++i < mBoughtItems.size()) {
					PropertyItemBean item2 = mBoughtItems.get(i);
					lineItem.setmPropertyTwo(item2);
				}
				if (++i < mBoughtItems.size()) {
					PropertyItemBean item3 = mBoughtItems.get(i);
					lineItem.setmPropertyThree(item3);
				}
				// This third step skips past the index just checked, so the next row starts three
				// places after this one.
				++i;
				// Rows from the first list are marked with flag 1 and title "a"; rows from the
				// second list get 0 and "b".
				lineItem.mBuyFlag = 1;
				lineItem.mTitle = "a";
				mLineBoughtItems.add(lineItem);
				
			}
		}
		if (mBuyItems != null) {
			for (int i = 0; i < mBuyItems.size();) {
				PropertyLineItems lineItem = new PropertyLineItems();
				
				PropertyItemBean item1 = mBuyItems.get(i);
				lineItem.setmPropertyOne(item1);
				if (++i < mBuyItems.size()) {
					PropertyItemBean item2 = mBuyItems.get(i);
					lineItem.setmPropertyTwo(item2);
				}
				if (++i < mBuyItems.size()) {
					PropertyItemBean item3 = mBuyItems.get(i);
					lineItem.setmPropertyThree(item3);
				}
				++i;
				lineItem.mBuyFlag = 0;
				lineItem.mTitle = "b";
				mLineBuyItems.add(lineItem);
			}
		}
	}
	
	/**
	 * Replaces both source lists, rebuilds the rows and then refreshes the list. Either argument
	 * may be null, which leaves its group empty.
	 */
	public void setData(List<PropertyItemBean> list1, List<PropertyItemBean> list2) {
		mBoughtItems = list1;
		mBuyItems = list2;
		addItems();
		
		// This must come after addItems so the list reads the rebuilt rows, not the old ones.
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the views of one three-slot row so that recycled views skip findViewById.
	 */
	public class PropertyChildHolder {
		public LinearLayout mItem;
		public RelativeLayout mPropertyOne;
		public ImageView mDefaultImageOne;
		public ImageView mPropertyOneImage;
		public RelativeLayout mProperyOneAllGold;
		public TextView mPropertyOneName;
		public TextView mPropertyOneGoldNum;
		public ImageView mPropertyOneSelection;
		
		public RelativeLayout mPropertyTwo;
		public ImageView mDefaultImageTwo;
		public ImageView mPropertyTwoImage;
		public RelativeLayout mProperyTwoAllGold;
		public TextView mPropertyTwoName;
		public TextView mPropertyTwoGoldNum;
		public ImageView mPropertyTwoSelection;
		
		public RelativeLayout mPropertyThree;
		public ImageView mDefaultImageThree;
		public ImageView mPropertyThreeImage;
		public RelativeLayout mProperyThreeAllGold;
		public TextView mPropertyThreeName;
		public TextView mPropertyThreeGoldNum;
		public ImageView mPropertyThreeSelection;
	}
	
	public class PropertyGroupHolder {
		public TextView mGroupName;
		public ImageView mArrow;
	}
	
	/**
	 * Bound to one bean per slot; a tap marks that bean as selected and passes it to the fragment.
	 */
	public class PropertyOnClickListener implements View.OnClickListener {
		
		private PropertyItemBean mItem;
		
		public PropertyOnClickListener(PropertyItemBean item) {
			mItem = item;
		}
		
		@Override
		public void onClick(View v) {
			// The flag is set on the shared bean object, so the selection mark appears the next
			// time that row is bound.
			mItem.isSelected = true;
			mFragment.setMiter(mItem);
		}
	}
}
