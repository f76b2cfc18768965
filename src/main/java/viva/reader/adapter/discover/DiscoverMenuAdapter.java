/*
 * Backs a list of SubscriptionSet entries, one row per entry showing its name, and marks the row
 * at lastSelect as selected.
 */
package viva.reader.adapter.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.meta.guidance.SubscriptionSet;

public class DiscoverMenuAdapter extends BaseAdapter {

	private ArrayList<SubscriptionSet> mData;
	/**
	 * Index of the highlighted row; it is public so callers can change it, and getView reads it on
	 * every bind.
	 */
	public int lastSelect = 0;
	Context mContext;

	class Item {
		TextView textView;
		ImageView left;
	}

	public DiscoverMenuAdapter(Context context,
			ArrayList<SubscriptionSet> aData, int aLastCurrentItem) {
		this.mContext = context;
		this.mData = aData;
		this.lastSelect = aLastCurrentItem;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		// Rows are recycled: the Item holder is stored as the view's tag on first inflation and
		// read back on reuse.
		if (convertView == null) {
			item = new Item();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_discover_menu_item, null);
			item.textView = (TextView) convertView
					.findViewById(R.id.discover_menu_title);
			item.left = (ImageView) convertView
					.findViewById(R.id.discover_menu_isSelect_left);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}

		SubscriptionSet menuItem = mData.get(position);
		item.textView.setText(menuItem.getName());
		if (lastSelect == position) {
			item.textView.setSelected(true);
			item.left.setVisibility(View.VISIBLE);
		} else {
			// An unselected row is disabled first, because a recycled view may still be enabled.
			// It is re-enabled only when its entry has at least one child.
			item.left.setVisibility(View.GONE);
			item.textView.setSelected(false);
			item.textView.setEnabled(false);
			if (menuItem.getChildren() != null
					&& menuItem.getChildren().size() > 0) {
				item.textView.setEnabled(true);
			}
		}
		return convertView;
	}
}
