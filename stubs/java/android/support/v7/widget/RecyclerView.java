/*
 * Lays every adapter item out at once in a vertical LinearLayout inside a ScrollView, unlike the
 * library's RecyclerView, a ViewGroup that creates and binds views only for rows it lays out.
 */
package android.support.v7.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stands in for RecyclerView of the support library's recyclerview-v7 (not served here): a vertical list of its
 * adapter's items. It creates a view holder for each item (keeping the one at a position while the view type
 * there stays the same), binds them, binds them again when the adapter notifies a change, scrolls as a
 * ScrollView and tells its scroll listeners. Only the members the app calls.
 */
public class RecyclerView extends ScrollView {

	public static final int NO_POSITION = -1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private final LinearLayout mItems;
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private final List<OnScrollListener> mScrollListeners = new ArrayList<OnScrollListener>();
	private Adapter<?> mAdapter;
	private LayoutManager mLayout;
	private boolean mHasFixedSize;
	private boolean mTouching;
	private int mScrollState = SCROLL_STATE_IDLE;

	/**
	 * Idle is reported 100 ms after the last scroll change or touch release, not when the
	 * library's scroller stops.
	 */
	private final Runnable mSettled = new Runnable() {
		@Override
		public void run() {
			if (!mTouching) {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null) {
			mLayout.mRecyclerView = null;
		}
		mLayout = layout;
		if (layout != null) {
			layout.mRecyclerView = this;
		}
	}

	public void setHasFixedSize(boolean hasFixedSize) {
		// Only stored here; it changes no layout, whereas the library uses it to avoid remeasuring
		// on item changes.
		mHasFixedSize = hasFixedSize;
	}

	public void setAdapter(Adapter<?> adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerView = null;
		}
		mAdapter = adapter;
		mHolders.clear();
		mItems.removeAllViews();
		if (adapter != null) {
			adapter.mRecyclerView = this;
		}
		dataChanged();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	/** Makes the rows match the adapter: a holder for each position, created when the view type there changed. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void dataChanged() {
		Adapter adapter = mAdapter;
		int count = adapter == null ? 0 : adapter.getItemCount();
		for (int position = 0; position < count; position++) {
			int type = adapter.getItemViewType(position);
			ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
			if (holder == null || holder.mItemViewType != type) {
				ViewHolder created = adapter.onCreateViewHolder(this, type);
				created.mItemViewType = type;
				if (holder != null) {
					mItems.removeViewAt(position);
					mHolders.set(position, created);
				} else {
					mHolders.add(created);
				}
				mItems.addView(created.itemView, position);
				holder = created;
			}
			holder.mPosition = position;
			adapter.onBindViewHolder(holder, position);
		}
		while (mHolders.size() > count) {
			mHolders.remove(mHolders.size() - 1).mPosition = NO_POSITION;
			mItems.removeViewAt(mItems.getChildCount() - 1);
		}
	}

	/** The last row that shows at least partly, or NO_POSITION. */
	int lastVisiblePosition() {
		int top = getScrollY() + getPaddingTop();
		int bottom = getScrollY() + getHeight() - getPaddingBottom();
		for (int i = mItems.getChildCount() - 1; i >= 0; i--) {
			View child = mItems.getChildAt(i);
			if (mItems.getTop() + child.getTop() < bottom && mItems.getTop() + child.getBottom() > top) {
				return i;
			}
		}
		return NO_POSITION;
	}

	private void setScrollState(int state) {
		if (state == mScrollState) {
			return;
		}
		mScrollState = state;
		for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
			listener.onScrollStateChanged(this, state);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			removeCallbacks(mSettled);
			postDelayed(mSettled, 100);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		setScrollState(mTouching ? SCROLL_STATE_DRAGGING : SCROLL_STATE_SETTLING);
		removeCallbacks(mSettled);
		postDelayed(mSettled, 100);
		for (OnScrollListener listener : new ArrayList<OnScrollListener>(mScrollListeners)) {
			listener.onScrolled(this, l - oldl, t - oldt);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				mRecyclerView.dataChanged();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int mPosition = NO_POSITION;
		int mItemViewType = -1;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		public final int getLayoutPosition() {
			return mPosition;
		}
	}

	public abstract static class LayoutManager {
		RecyclerView mRecyclerView;
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
