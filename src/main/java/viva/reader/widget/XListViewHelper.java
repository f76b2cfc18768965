package viva.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import viva.jcwb.R;

/**
 * 下拉刷新、上拉加载更多的共用部分: XListView、XExpandableListView、FixExpandableListView 各持有一个
 */
class XListViewHelper implements AbsListView.OnScrollListener {

	interface Callback {
		void onRefresh();

		void onLoadMore();

		void onRefreshingChanged(boolean refreshing);
	}

	private final ListView mList;
	private final Callback mCallback;
	private AbsListView.OnScrollListener mScrollListener;

	private final LinearLayout mHeaderView;
	private final View mHeaderContent;
	private final TextView mHeaderText;
	private final CircularProgress mHeaderProgress;
	final View mFooterView;
	private final TextView mFooterText;
	private final CircularProgress mFooterProgress;

	private float mLastY = -1;
	private final int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mEnableLoadMore = false;
	private boolean mPullLoading = false;
	private boolean mShowFooter = true;
	private boolean mNoToast = false;
	private int mTotalItemCount;

	XListViewHelper(ListView list, Callback callback) {
		mList = list;
		mCallback = callback;
		Context context = list.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderText = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (CircularProgress) mHeaderContent.findViewById(R.id.xlistview_header_progress);
		list.addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.xlistview_footer_text);
		mFooterProgress = (CircularProgress) mFooterView.findViewById(R.id.xlistview_footer_progress);
		list.addFooterView(mFooterView, null, true);
		updateFooter();
	}

	void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	void setEnableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
	}

	void setShowFooter(boolean show) {
		mShowFooter = show;
		updateFooter();
	}

	void noToast(boolean noToast) {
		mNoToast = noToast;
	}

	/** 只显示正在刷新的状态, 不回调 onRefresh */
	void startLoading() {
		mPullRefreshing = true;
		mCallback.onRefreshingChanged(true);
		mHeaderText.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderProgress.startSpinning();
		setHeaderHeight(mRefreshHeight);
	}

	void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mCallback.onRefreshingChanged(false);
			mHeaderProgress.stopSpinning();
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	boolean isRefreshing() {
		return mPullRefreshing;
	}

	boolean isFooter(View view) {
		return view == mFooterView;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void updateFooter() {
		boolean show = mShowFooter && mEnablePullLoad;
		mFooterText.setVisibility(show ? View.VISIBLE : View.GONE);
		if (mPullLoading && show) {
			mFooterText.setText(R.string.xlistview_header_hint_loading);
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterProgress.startSpinning();
		} else {
			mFooterText.setText(R.string.xlistview_footer_hint_normal);
			mFooterProgress.stopSpinning();
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	/** 点击底部或滚动到底部时加载更多 */
	boolean startLoadMore() {
		if (!mEnablePullLoad && !mEnableLoadMore) {
			if (!mNoToast && mTotalItemCount > mList.getChildCount()) {
				Toast.makeText(mList.getContext(), R.string.xlistview_no_more, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (mPullLoading || mPullRefreshing) {
			return false;
		}
		mPullLoading = true;
		updateFooter();
		mCallback.onLoadMore();
		return true;
	}

	/** 由列表的 onTouchEvent 调用 */
	void onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && mList.getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				mHeaderText.setText(getHeaderHeight() > mRefreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
				startLoading();
				mCallback.onRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mEnableLoadMore && mTotalItemCount > 0
				&& view.getLastVisiblePosition() >= mTotalItemCount - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener instanceof XListView.OnXScrollListener) {
			((XListView.OnXScrollListener) mScrollListener).onXScrolling(view);
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
