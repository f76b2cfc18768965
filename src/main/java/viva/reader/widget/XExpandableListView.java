package viva.reader.widget;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的 ExpandableListView (社区广场、好友)
 */
public class XExpandableListView extends ExpandableListView {

	private XListViewHelper mHelper;
	private IXListViewListener mListViewListener;
	/** 底部 "查看更多" 视图 */
	public View mFooterView;
	/** 是否正在下拉刷新 */
	public boolean mPullRefreshing;
	private boolean isCommunity = false;

	public XExpandableListView(Context context) {
		super(context);
		init();
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHelper = new XListViewHelper(this, new XListViewHelper.Callback() {

			@Override
			public void onRefresh() {
				dispatchRefresh();
			}

			@Override
			public void onRefreshingChanged(boolean refreshing) {
				mPullRefreshing = refreshing;
			}

			@Override
			public void onLoadMore() {
				dispatchLoadMore();
			}
		});
		mFooterView = mHelper.mFooterView;
		super.setOnScrollListener(mHelper);
	}

	void dispatchRefresh() {
		if (mListViewListener != null) {
			mListViewListener.onRefresh(this);
		}
	}

	void dispatchLoadMore() {
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(this);
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mHelper.setOnScrollListener(l);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 社区列表: 分页由页面自己的滚动监听完成 */
	public void setIsCommunity(boolean isCommunity) {
		this.isCommunity = isCommunity;
	}

	public boolean isCommunity() {
		return isCommunity;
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

	/** 通过反射调用列表的 trackMotionScroll 进行滚动 (弹出键盘时让输入的条目露出) */
	public void scrollVertical(ListView listView, Activity activity, int y) {
		if (listView == null) {
			return;
		}
		Class<?> clazz = listView.getClass();
		while (clazz != null) {
			try {
				Method method = clazz.getDeclaredMethod("trackMotionScroll", int.class, int.class);
				method.setAccessible(true);
				method.invoke(listView, -y, -y);
				return;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	public interface IXListViewListener {
		public void onRefresh(XExpandableListView listview);

		public void onLoadMore(XExpandableListView listview);
	}
}
