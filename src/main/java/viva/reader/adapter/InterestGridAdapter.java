/*
 * Grid adapter over a list of subscriptions, four per row, that either reports item taps to a
 * listener or, in editable mode, lets the user tick items with CheckBoxes. It keeps its own list
 * of ticked items, which decides each CheckBox's state when a view is rebound. It also counts
 * ticked items of type 1 or 8 and uses that count to refuse a tick when too few of those would
 * remain. Tick changes are passed to the listener set through setOnCheckChangeListener.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;

public class InterestGridAdapter extends BaseAdapter {

	private ArrayList<Subscription> mItems;
	private Context mContext;
	private boolean mEditable;
	private OnItemCheckedChangeListener mListener;
	private InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener;
	
	public interface OnItemCheckedChangeListener {
		void onCheckedChanged(Subscription item, boolean isChecked);
	}
	
	private boolean isNightMode;
	private int mBackgroundResource;
	/**
	 * Number of currently ticked items of type 1 or 8, compared against mZixunCount, the total
	 * given by the caller.
	 */
	private int mZcount =0;
	private int mZixunCount = 0;
	private ArrayList<Subscription> mCheckedItems = new ArrayList<Subscription>();
	private int startPostion;
	private int lines = 0;
	public InterestGridAdapter(ArrayList<Subscription> items, Context context, boolean editable,int zixunCount,InterestListAdapter.OnGridItemClickListener listener) {
		mItems = items;
		mContext = context;
		mEditable = editable;
		mZixunCount = zixunCount;
		mOnGridItemClickListener = listener;
		isNightMode = VivaApplication.config.isNightMode();
		if(isNightMode){
			mBackgroundResource = R.drawable.night_last_channel_item_selector;
		}else{
			mBackgroundResource = R.drawable.last_channel_item_selector;
		}
		// 每行4项，计算行数
		if(items!=null&&items.size()>0){
			// For example, 10 items give 10/4 = 2 with remainder 2, so lines becomes 3.
			int line =items.size()/4;
			int b = items.size()%4;
			if(b>0){
				line++;
			}
			lines = line ;
			if(line*4 == items.size()){
				startPostion = Math.max(0, items.size()-4);  
			}else if(line*4>items.size()){
				int lines = line*4-items.size();
				startPostion = Math.max(items.size()-lines,  items.size()-4);
			}else if(line*4<items.size()){
				int lines = items.size()-line*4;			
				startPostion = Math.max(items.size()-lines, items.size()-4);
			}
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout view = (RelativeLayout) convertView;
		final Subscription item = (Subscription) getItem(position);

		Holder holder;
		if (view == null) {
			view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.order_grid_item, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.fragment_order_grid_item_textview);
			holder.updateImage = (ImageView)view.findViewById(R.id.fragment_order_grid_item_update_imageview);
			holder.checkBox = (CheckBox) view.findViewById(R.id.fragment_order_grid_item_delete_checkbox);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		if (item.isIsupdated()) {
			holder.updateImage.setVisibility(View.VISIBLE);
		}else {
			holder.updateImage.setVisibility(View.GONE);
		}
		// Targets only items in the last row: with 10 items and 3 lines, positions 8 and 9 and
		// above get the selector background.
		if(position>=(lines-1)*4){
			view.setBackgroundResource(mBackgroundResource);
		}
		// Items of type -1 get a selected name and, in editable mode, no CheckBox.
		if(item.getType()==-1){
			holder.name.setSelected(true);
		}
		holder.name.setText(item.getName());
		
		if (isEditable()) {
			if(item.getType()==-1){
				holder.name.setSelected(true);
				holder.checkBox.setVisibility(View.GONE);
			}else{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		final Holder holder1 = holder;
		// The old listener is cleared first so that restoring the check state on a recycled view
		// does not fire the callback for the previous item.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(mCheckedItems.contains(item));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ignores callbacks that match what is already recorded, such as the reset made
				// when a tick is refused.
				if(isChecked==mCheckedItems.contains(item)){
					return;
				}
				if(item.getType()==1||item.getType()==8){
					// A tick on a type 1 or 8 item is refused while mZixunCount is positive and
					// mZixunCount - mZcount <= 5. For example, with 8 in total and 3 ticked, 8 - 3
					// = 5, so the box is reset. That reset then returns early at the check above.
					if(mZixunCount>0&&isChecked&&(mZixunCount-mZcount<=5)){
						holder1.checkBox.setChecked(false);
						Toast.makeText(mContext, "频道订阅不能少于4个", Toast.LENGTH_SHORT).show();
						return;
					}else{
						if(mListener!=null){
							mListener.onCheckedChanged(item, isChecked);
						}
						if(isChecked){
							if(item.getType()==1||item.getType()==8){
								mZcount++;
							}
						}else{
							if(item.getType()==1||item.getType()==8){
								mZcount--;
							}
						}
					}
				}else{
					if(mListener!=null){
						mListener.onCheckedChanged(item, isChecked);
					}
					if(isChecked){
						if(item.getType()==1||item.getType()==8){
							mZcount++;
						}
					}else{
						if(item.getType()==1||item.getType()==8){
							mZcount--;
						}
					}
				}
				// The ticked list is updated last, after the listener and the counter.
				if(isChecked){
					mCheckedItems.add(item);
				}else{
					mCheckedItems.remove(item);
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In editable mode a tap toggles the CheckBox, which goes through the change
				// listener above. Otherwise the item and its position go to the grid click
				// listener.
				if (mEditable) {
					if (holder1.checkBox.isChecked()) {
						holder1.checkBox.setChecked(false);
					} else {
						holder1.checkBox.setChecked(true);
					}
				} else {
					if(mOnGridItemClickListener!=null){
						mOnGridItemClickListener.onGridItemClick(item,position);
					}
				}
			}
		});
		
		return view;
	}
	
	public boolean isEditable() {
		return mEditable;
	}

	/**
	 * Takes effect for views bound after this call.
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
	}
	
	public void setOnCheckChangeListener(OnItemCheckedChangeListener listener) {
		mListener = listener;
	}
	
	class Holder {
		TextView name;
		CheckBox checkBox;
		ImageView updateImage;
	}
	
}
