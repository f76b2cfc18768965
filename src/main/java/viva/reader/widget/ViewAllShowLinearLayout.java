package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * ScrollView 中的内容: 按钮栏滚出屏幕时通知显示悬停的按钮栏, 滚回时通知隐藏
 */
public class ViewAllShowLinearLayout extends LinearLayout {

	private RelativeLayout mBtnView;
	private ScrollView mScrollView;
	private ViewSwitchListener mListener;
	private boolean isShow = false;

	public ViewAllShowLinearLayout(Context context) {
		super(context);
	}

	public ViewAllShowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(RelativeLayout btn, ScrollView scrollView, ViewSwitchListener listener) {
		mBtnView = btn;
		mScrollView = scrollView;
		mListener = listener;
		if (mScrollView != null) {
			mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@Override
				public void onScrollChanged() {
					checkBtn();
				}
			});
		}
	}

	private void checkBtn() {
		if (mBtnView == null || mScrollView == null || mListener == null) {
			return;
		}
		int top = 0;
		View v = mBtnView;
		while (v != null && v != mScrollView) {
			top += v.getTop();
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		boolean gone = mScrollView.getScrollY() > top;
		if (gone && !isShow) {
			isShow = true;
			mListener.onViewShow();
		} else if (!gone && isShow) {
			isShow = false;
			mListener.onViewGone();
		}
	}

	public interface ViewSwitchListener {
		public void onViewShow();

		public void onViewGone();
	}
}
