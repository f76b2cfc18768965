/*
 * Lists the user's own consultations, then everyone's consultations, in one RecyclerView with
 * pull-to-refresh. startHttp runs on every onStart and every refresh. It fetches both lists one
 * after the other on a background thread, then calls success or fail on the UI thread. success
 * joins the two lists into mData, own items first, and tells the adapter the row of the second
 * header. Item taps arrive already mapped to an mData index and open QuestionFragment for that
 * entry.
 */
package lifetimes.questions;

import viva.reader.network.Result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import viva.jcwb.R;
import viva.reader.util.Log;

public class QuestionListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,QuestionRecyclerViewAdapter.OnItemClickListener{
	
	protected static final String TAG = QuestionListFragment.class.getName();
	/**
	 * Declared as a size holder, but it is not read or written in the code shown here.
	 */
	int totalSize;
	private RecyclerView mRecyclerView;
	QuestionRecyclerViewAdapter mItemAdapter ;
	ArrayList<UserMedicalConsultation> mData;
	LinearLayoutManager mLayoutManager;
	int pageSize = 20;
	private int lastVisibleItem;
	boolean loadingMore;
	SwipeRefreshLayout mSwipeLayout;
	View mRootView;
	View mHeaderView;

	public static QuestionListFragment newInstance() {
		QuestionListFragment f = new QuestionListFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Receives message 1, which the scroll listener sends when scrolling stops on the last row.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
		};
	};
	
	public void onStart() {
		super.onStart();
		// Fetching on every start means the list reloads when the user comes back from the detail
		// or add screens.
		startHttp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_questions, container, false);
		return mRootView;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.holo_red_dark, R.color.holo_green_dark, R.color.holo_orange_dark, R.color.holo_purple);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);

		// mData is still null here, and the adapter handles that by showing only its two header
		// rows until success supplies data.
		mItemAdapter = new QuestionRecyclerViewAdapter(getActivity(),mData);
		mItemAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mItemAdapter);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView ,int newState) {
				// The last row is visible when lastVisibleItem + 1 equals the item count. For
				// example, with 12 rows the last visible position must be 11.
				if(newState == RecyclerView.SCROLL_STATE_IDLE
						&&lastVisibleItem+1==mItemAdapter.getItemCount()){

					mHandler.sendEmptyMessageDelayed(1,1*1000);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView ,int dx ,int dy) {
				// Updated on every scroll event, so the idle-state check above uses the latest
				// position.
				lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
			}
		});

	}
	


	@Override
    public void onRefresh() {
        startHttp();
    }
    
    private void startHttp() {
    	// The refresh spinner is shown before the thread starts. closeLoading hides it only if the
    	// fragment is still attached when the replies arrive.
    	showLoading();
    	// Captured on the UI thread because getActivity() can return null by the time the worker
    	// thread finishes.
    	final FragmentActivity activity = getActivity();
    	new Thread(){
    		public void run() {
   				// Both requests run one after the other on this same worker thread, and the UI is
   				// updated once, after both have returned.
   				final Result<ArrayList<UserMedicalConsultation>> result = new HttpHelper(activity).getMyQuestionList(0, 500);
   				final Result<ArrayList<UserMedicalConsultation>> resultAll = new HttpHelper(activity).getAllQuestionList(0,500);
    			activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached during the requests. In that case
						// the replies are dropped.
						if (getActivity() == null) {
							return;
						}
			    		closeLoading();
						// Only the own-list reply decides between success and failure. If the
						// all-list request fails, null is passed in its place.
						if (result != null && result.getCode() == 0) {
							success(result.getData(),resultAll == null ? null : resultAll.getData());
						}else{
							// A null reply shows the network-unavailable string. Otherwise the
							// server's own message is shown.
							fail(result == null ? getString(R.string.network_not_available) : result.getMsg());
						}
					}
				});
    		};
    	}.start();
    }

    private void closeLoading(){
    	mSwipeLayout.setRefreshing(false);
    }
    
    private void showLoading(){
    	mSwipeLayout.setRefreshing(true);
    }

	private void success(ArrayList<UserMedicalConsultation> ads,ArrayList<UserMedicalConsultation> all) {
		// When both lists are null or empty, the method returns without touching the adapter, so
		// the rows shown before stay on screen.
		if (!(ads != null && ads.size() != 0 || all != null && all.size() != 0)) {
			return;
		}
			mData = new ArrayList<>();
			if (ads != null) {
				UserMedicalConsultation[] total = new UserMedicalConsultation[ads.size()];
				ads.toArray(total);
				Collections.addAll(mData,total);
			}
			//add split line postion in adpater
			mItemAdapter.setSplit((ads == null ? 0 : ads.size()) + 1);

			// The split is set before the other list is appended. With 3 own items, split is 4:
			// rows 0 and 4 are headers, rows 1–3 are own items and rows 5 and up are others.
			if (all != null) {
				UserMedicalConsultation[] total = new UserMedicalConsultation[all.size()];
				all.toArray(total);
				Collections.addAll(mData,total);
			}
			// setData only swaps the list reference, so notifyDataSetChanged is needed to redraw
			// the rows.
			mItemAdapter.setData(mData);
			Log.e(TAG,mData.size()+"＝＝＝＝&&&&&&&&&&&&&&&&&&&");
			mItemAdapter.notifyDataSetChanged();
	}
	private void fail(String msg) {
		Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();

	}


	@Override
	public void onItemClick(int position) {
		// The position is already an mData index, because the adapter subtracts the header rows
		// before calling back.
		if(mData == null||mData.isEmpty()){
			return;
		}
			FragmentHelper.replaceFragment(getFragmentManager(), QuestionFragment.newInstance(mData.get(position)), R.id.main_fragment, true);
	}

}
