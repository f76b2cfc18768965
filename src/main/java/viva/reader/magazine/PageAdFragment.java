/*
 * Fragment that shows one insert-page ad inside a scrollable magazine page. newInstance stores the
 * AdData, page number and page count as arguments, and onCreate reads them back. The host activity
 * may supply a scroll listener and a ChangerPage, which the up and down buttons use.
 * onLoadFinished, called when the page task completes, hides the spinner and adds the ad view
 * built by GetAd. mContentState moves from loading to loaded, or to error when no view can be
 * built.
 */
package viva.reader.magazine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdView;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.CustomScrollView;

/**
 * 杂志页面实现
 * 
 */
public class PageAdFragment extends VPlayerBaseFragment implements
		OnPageLoadFinishedListener, View.OnClickListener {

	private View mLayout;
	private CircularProgress mPregressBar; // 页面加载进度条
	private CustomScrollView mContentScroll; // 页面内容滚动控件
	private CustomScrollView.OnScrollChangedListener mOnScrollChangedListener;

	private int pageNum=0;
	private int pageCount=0;
	private AdData mAdData;
	// 1 加载中, 2 已加载, 3 出错
	private int mContentState = 1;

	private TextView mUp;
	private TextView mDown;
	private ChangerPage change;

	/**
	 * Values go through the arguments Bundle so they survive fragment recreation; onCreate reads
	 * them back under the same keys.
	 */
	public static PageAdFragment newInstance(int pageNum,int pageCount ,AdData adData) {
		PageAdFragment fragment = new PageAdFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("adItem", adData);
		bundle.putInt("pageNum", pageNum);
		bundle.putInt("pageCount", pageCount);

		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns 1, 2 or 3, as described on mContentState.
	 */
	@Override
	public int getContentState() {
		return mContentState;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts sit in try blocks so that an activity not implementing an interface leaves
		// that field null. Callers check for null, and setOnScrollChangedListener receives it as
		// is.
		try {
			mOnScrollChangedListener = (CustomScrollView.OnScrollChangedListener) activity;
		} catch (Exception e) {
			mOnScrollChangedListener = null;
		}
		try {
			change = (ChangerPage) activity;
		} catch (Exception e) {
			change = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mAdData = (AdData) args.getSerializable("adItem");
			pageNum = args.getInt("pageNum");
			pageCount = args.getInt("pageCount");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.vp_ad_page_new, container, false);
		mPregressBar = (CircularProgress) mLayout.findViewById(R.id.vp_pageitem_adpage_progress);
		mContentScroll = (CustomScrollView)mLayout.findViewById(R.id.vp_adpage_content_scroll);
		mContentScroll.setOnScrollChangedListener(mOnScrollChangedListener);

		mUp = (TextView) mLayout.findViewById(R.id.vp_up);
		mDown = (TextView) mLayout.findViewById(R.id.vp_down);
		mUp.setOnClickListener(this);
		mDown.setOnClickListener(this);
		// pageNum is zero-based: with pageCount 5, page 4 is the last, so its down button is
		// disabled. The up button stays enabled even on page 0.
		if(pageNum == pageCount-1){
			mDown.setEnabled(false);
		}
		initAd();
		return mLayout;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the views lets onLoadFinished detect a destroyed view through mLayout and skip
		// late callbacks.
		mLayout = null;
		mPregressBar = null;
		mContentScroll = null;
	}

	private void initAd() {
	}



	@Override
	public void onLoadFinished(String path) {
		// The callback arrives asynchronously, so it runs only while the fragment is attached and
		// its view exists.
		if(getActivity() != null && mLayout != null){
			mContentState = 2;
			mPregressBar.stopSpinning();
			mPregressBar.setVisibility(View.GONE);
			mContentScroll.setVisibility(View.VISIBLE);
			
			AdView view = GetAd.instance().getMagView(getActivity(), mAdData);
			// A null view means no ad could be built, so the page switches to the error state
			// instead of adding a view.
			if (view == null) {
				onPageError();
			} else {
				view.setShareListener(new OnShareListener() {
					
					@Override
					public void onShare(AdData adData) {
						GetAd.instance().adShare(getActivity(), adData);
					}

					@Override
					public void onJumpApp(Context context, AdData adData) {
						TopicItemClickUtil.adOnClick(getActivity(), adData, "");
					}
				});
				mContentScroll.addView(view);
			}
		}
	}

	/**
	 * Uses mPregressBar without a null check; here it is only called from inside onLoadFinished's
	 * guard.
	 */
	public void onPageError() {
		mContentState = 3;
		mPregressBar.stopSpinning();
		mPregressBar.setVisibility(View.GONE);
		Toast.makeText(getActivity(), "load page error", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		// Sends 1 for up and 2 for down to the host; nothing happens when the host is not a
		// ChangerPage.
		switch (v.getId()){
		case R.id.vp_up:
			if(change != null)
			change.CPage(1);
			break;
		case R.id.vp_down:
			if(change != null)
			change.CPage(2);
			break;
		}

	}
	
}
