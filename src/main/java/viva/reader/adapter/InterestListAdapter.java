/*
 * Groups a flat list of subscriptions into sections keyed by type and shows each section as a
 * titled row that holds its own grid. The constructor builds the sections once and counts entries.
 * getView then gives each row a fresh InterestGridAdapter over that section's list, passing the
 * edit flag, the count of grouped entries and the click listener. Taps on grid cells come back to
 * onItemClick, which forwards the tapped Subscription to the caller's listener only while editing
 * is off.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.meta.InterestItem;
import viva.reader.meta.guidance.Subscription;

public class InterestListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	/**
	 * Sections built once in the constructor. Each InterestItem holds a key and the subscriptions
	 * with that key, in input order, except that type -1 entries are put at the front of the key-1
	 * section.
	 */
	private ArrayList<InterestItem> mData;
	private OnGridItemClickListener mOnGridItemClickListener;
	private InterestGridAdapter.OnItemCheckedChangeListener onCheckListener;
	private boolean mEditAble;

	public interface OnGridItemClickListener {
		void onGridItemClick(Subscription bean, int postion);

		void onOrderCloseClick();
	}

	/**
	 * Number of input entries whose type is -1, 1, 8 or 10, which is every entry that lands in the
	 * key-1 section; each grid adapter receives it.
	 */
	private int mZixunCount = 0;
	/**
	 * Entries in the key-1 section whose own type is not -1. Example: types [1, -1, 8, 2] give a
	 * key-1 section ordered [-1, 1, 8], so OrderCount is 2 while mZixunCount is 3.
	 */
	public int OrderCount = 0;

	public InterestListAdapter(Context context,
			ArrayList<Subscription> subScriptiouList,
			OnGridItemClickListener onGridItemClickListener,
			InterestGridAdapter.OnItemCheckedChangeListener listenerCheck) {
		mData = new ArrayList<InterestItem>();
		mContext = context;
		mOnGridItemClickListener = onGridItemClickListener;
		onCheckListener = listenerCheck;
		// types -1, 8 and 10 are grouped together under key 1
		if (subScriptiouList != null && subScriptiouList.size() > 0) {
			for (int i = 0; i < subScriptiouList.size(); i++) {
				if (subScriptiouList.get(i).getType() == -1
						|| subScriptiouList.get(i).getType() == 1
						|| subScriptiouList.get(i).getType() == 8
						|| subScriptiouList.get(i).getType() == 10) {
					mZixunCount++;
				}
				Subscription currSubScription = subScriptiouList.get(i);
				if (!mData.isEmpty()) {
					boolean isNewType = false;
					// mData never holds more sections than the entries already processed, so every
					// section is scanned here; keys stay unique because a new section is opened
					// only when none matched.
					for (int j = 0; j < Math.min(mData.size(),
							subScriptiouList.size()); j++) {
						InterestItem tempItem = mData.get(j);
						if (tempItem.getKey() == currSubScription.getType()) {
							isNewType = true;
							tempItem.getSubScriptionList().add(
									currSubScription);
						} else {
							// A type -1 entry goes to index 0 of the key-1 section, so when
							// several arrive the last one ends up first; continue skips the type
							// 8/10 test for it.
							if (currSubScription.getType() == -1) {
								if (tempItem
										.getKey() == 1) {
									isNewType = true;
									tempItem.getSubScriptionList().add(0,
											currSubScription);
								}
								continue;
							}
							if ((currSubScription.getType() == 8 || currSubScription
									.getType() == 10)
									&& tempItem.getKey() == 1) {
								isNewType = true;
								tempItem.getSubScriptionList().add(
										currSubScription);

							}
						}
					}
					// No section took the entry, so it opens a new one; -1, 8 and 10 still map to
					// key 1 here, which keeps all four types in a single section.
					if (!isNewType) {
						InterestItem newItem = new InterestItem();
						newItem.setSubScriptionList(new ArrayList<Subscription>());
						if (currSubScription.getType() == -1
								|| currSubScription.getType() == 8
								|| currSubScription.getType() == 10) {
							newItem.setKey(1);
						} else {
							newItem.setKey(currSubScription.getType());
						}
						newItem.getSubScriptionList().add(currSubScription);
						mData.add(newItem);
					}
				} else {
					// The first entry opens the first section, keyed the same way as in the branch
					// above.
					InterestItem item = new InterestItem();
					item.setSubScriptionList(new ArrayList<Subscription>());
					if (currSubScription.getType() == -1
							|| currSubScription.getType() == 8
							|| currSubScription.getType() == 10) {
						item.setKey(1);
					} else {
						item.setKey(currSubScription.getType());
					}
					item.getSubScriptionList().add(currSubScription);
					mData.add(item);
				}
			}
		}

		if (mData != null) {
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).getKey() == 1) {
					if (mData.get(i).getSubScriptionList() != null) {
						for (int j = 0; j < mData.get(i).getSubScriptionList()
								.size(); j++) {
							if (mData.get(i).getSubScriptionList().get(j)
									.getType() != -1) {
								OrderCount++;
							}
						}
					}
				}
			}
		}

	}

	@Override
	public int getCount() {
		return mData.size();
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
		LinearLayout view;
		Holder holder;
		view = (LinearLayout) convertView;
		InterestItem itemData = (InterestItem) this.getItem(position);
		if (view == null) {
			view = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.interest_item, null);
			holder = new Holder();
			holder.name = (TextView) view.findViewById(R.id.interest_item_name);
			holder.count = (TextView) view
					.findViewById(R.id.interest_item_ordercount);
			holder.gridView = (GridView) view
					.findViewById(R.id.interest_item_gridview);
			holder.con = (LinearLayout) view.findViewById(R.id.interest_item_con);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.name.setText(getName(mData.get(position).getKey()));
		holder.count.setVisibility(View.GONE);
		// Visibility is set both ways because rows are recycled; only the key-1 section hides the
		// con block.
		if(itemData.getKey() == 1){
			holder.con.setVisibility(View.GONE);
		}else{
			holder.con.setVisibility(View.VISIBLE);
		}
		// A new grid adapter is built on every bind and receives mEditAble by value, so a later
		// setmEditAble reaches the grids only when rows are bound again, for example after
		// notifyDataSetChanged.
		final InterestGridAdapter adapter = new InterestGridAdapter(
				itemData.getSubScriptionList(), mContext, mEditAble,
				mZixunCount, mOnGridItemClickListener);
		holder.gridView.setOnItemClickListener(this);

		adapter.setOnCheckChangeListener(onCheckListener);
		holder.gridView.setAdapter(adapter);

		return view;
	}

	/**
	 * Maps a section key to its title string; any key outside 1 to 8 gets an empty title.
	 */
	private String getName(int key) {
		return key == 6 ? mContext
				.getString(R.string.text_activity)
				: key == 7 ? mContext
						.getString(R.string.text_ad_business)
						: key == 2 ? mContext
								.getString(R.string.text_magazine)
								: key == 8 ? mContext
										.getString(R.string.text_mingren)
										: key == 3 ? mContext
												.getString(R.string.text_tuji)
												: key == 4 ? mContext
														.getString(R.string.text_video)
														: key == 1 ? mContext
																.getString(R.string.text_intrest)
																: key == 5 ? mContext
																		.getString(R.string.text_zhuanti)
																		: "";
	}

	public boolean ismEditAble() {
		return mEditAble;
	}

	public void setmEditAble(boolean mEditAble) {
		this.mEditAble = mEditAble;
	}

	/**
	 * View lookups cached on each row through setTag, so a recycled row skips findViewById.
	 */
	class Holder {
		GridView gridView;
		TextView name;
		TextView count;
		LinearLayout con;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the tapped grid's own adapter and cast to Subscription; position
		// counts within that section's grid, not the outer list.
		if (!mEditAble && mOnGridItemClickListener != null) {
			Subscription adapterData = (Subscription) parent
					.getItemAtPosition(position);
			mOnGridItemClickListener.onGridItemClick(adapterData, position);
		}
	}

}
