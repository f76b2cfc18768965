package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉 (或点击底部) 加载更多的 ListView
 */
public class XListView extends ListView {

	private XListViewHelper mHelper;
	private IXListViewListener mListViewListener;
	/** 底部 "查看更多" 视图 (xlistview_footer_text、xlistview_footer_progress) */
	public View mFooterView;
	/** 是否正在下拉刷新 */
	public boolean mPullRefreshing;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHelper = new XListViewHelper(this, new XListViewHelper.Callback() {

			@Override
			public void onRefresh() {
				if (mListViewListener != null) {
					mListViewListener.onRefresh(XListView.this);
				}
			}

			@Override
			public void onRefreshingChanged(boolean refreshing) {
				mPullRefreshing = refreshing;
			}

			@Override
			public void onLoadMore() {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore(XListView.this);
				}
			}
		});
		mFooterView = mHelper.mFooterView;
		super.setOnScrollListener(mHelper);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mHelper.setOnScrollListener(l);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mHelper.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mHelper.setPullLoadEnable(enable);
	}

	public void setEnableLoadMore(boolean enable) {
		mHelper.setEnableLoadMore(enable);
	}

	public void setShowFooter(boolean show) {
		mHelper.setShowFooter(show);
	}

	public void noToast(boolean noToast) {
		mHelper.noToast(noToast);
	}

	public void startLoading() {
		mHelper.startLoading();
	}

	public void stopRefresh() {
		mHelper.stopRefresh();
	}

	public void stopLoadMore() {
		mHelper.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mHelper.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mHelper.isFooter(view)) {
			return mHelper.startLoadMore();
		}
		return super.performItemClick(view, position, id);
	}

	public interface IXListViewListener {
		public void onRefresh(XListView listview);

		public void onLoadMore(XListView listview);
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}
}
