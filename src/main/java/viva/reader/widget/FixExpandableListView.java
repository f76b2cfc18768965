package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 品牌页的下拉刷新 ExpandableListView, 回调 FixExandableListViewListener
 */
public class FixExpandableListView extends XExpandableListView {

	private FixExandableListViewListener mFixListener;

	public FixExpandableListView(Context context) {
		super(context);
	}

	public FixExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXListViewListener(FixExandableListViewListener l) {
		mFixListener = l;
	}

	@Override
	void dispatchRefresh() {
		if (mFixListener != null) {
			mFixListener.onRefresh(this);
		} else {
			super.dispatchRefresh();
		}
	}

	@Override
	void dispatchLoadMore() {
		if (mFixListener != null) {
			mFixListener.onLoadMore(this);
		} else {
			super.dispatchLoadMore();
		}
	}

	public interface FixExandableListViewListener {
		public void onRefresh(FixExpandableListView listview);

		public void onLoadMore(FixExpandableListView listview);
	}
}
