/*
 * Shows a paged list of self-media subscriptions fetched with HttpHelper.getWeMdiaList,
 * ITEM_STEP_COUNT items at a time. The items and the server's total are static, so a new instance
 * reuses what is cached and only loads when the cache is empty. Reaching the bottom while idle
 * starts a RetrieveTask from the current item count, with a footer spinner. Results are appended
 * or replace the cache, then their subscribed flags are set from the host SelfMediaActivity's
 * list. A login-change broadcast clears the cache and reloads from the first page.
 */
package viva.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.adapter.MediaDiscoverAdapter;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.MediaDiscoverModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;

public class MediaDiscoverFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private View mView;
    private TextView mDataLoad;
    private CircularProgress mProgressBar;
    private ListView mListView;
    /**
     * Shared by all instances and outlives the fragment; the adapter is bound to this same list,
     * so clear and addAll show after notifyDataSetChanged.
     */
    private static ArrayList<Subscription> mAllItem = new ArrayList<Subscription>();
    /**
     * Total item count reported by the server; once the cache holds that many, paging stops and
     * the footer is removed.
     */
    private static int mAllNum = 0;
    private MediaDiscoverAdapter mAdapter;

    /**
     * Page size sent with each request; with 40 items cached, the next request starts at offset 40
     * and asks for 20.
     */
    private final int ITEM_STEP_COUNT = 20;
    private int mStartPos;
    private int mLastVisibleItem;

    /**
     * True only while a scroll-triggered page load runs; onSucceed reads it to append rather than
     * replace, and onPostExecute clears it afterwards.
     */
    private boolean isLoading = false;
    private boolean isFistLoading = true;

    private MediaDiscoverModel mMediaDiscoverModel;
    private RelativeLayout mProgressLoading;
    private RelativeLayout mLoadFail;
    private TextView mReload;

    public static final String SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
    public static final String SYNC_BOOK_STATE_KEY = "sync_book_state_key";

    private DataReloadAfterLogin dataReloadReceiver;
    private LocalBroadcastManager broadcastInstance;

    public MediaDiscoverFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout mFgLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_wemedia_discover, null);

        // Footer row with the spinner and loading text shown while a further page loads.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.media_discover_loading, null, false);
        mDataLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
        mDataLoad.setText(R.string.dataloading);
        mProgressBar = (CircularProgress) mView.findViewById(R.id.comment_footer_progress);
        mListView = (ListView) mFgLayout.findViewById(R.id.media_dis_list_fg);
        mListView.addFooterView(mView);

        mAdapter = new MediaDiscoverAdapter(getActivity(), mAllItem);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mProgressLoading = (RelativeLayout) mFgLayout.findViewById(R.id.progress_container);
        mProgressLoading.setVisibility(View.GONE);

        mLoadFail = (RelativeLayout) mFgLayout.findViewById(R.id.failed_load_refresh_rl);
        mLoadFail.setVisibility(View.GONE);

        mReload = (TextView) mFgLayout.findViewById(R.id.discover_net_error_flush_text);
        mReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isNetworkAvailable = NetworkUtil.isNetConnected(getActivity());
                if (!isNetworkAvailable) {
                    // The toast is posted 100 ms later and checks getActivity, since the fragment
                    // may be detached by then.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT)
                                        .show();
                        }
                    }, 100);
                } else {
                    // Clearing before the reload makes onCreateView-style loading start from
                    // the first page.
                    mAllItem.clear();
                    mStartPos = 0;
                    mProgressLoading.setVisibility(View.VISIBLE);
                    mLoadFail.setVisibility(View.GONE);
                    RetrieveTask retrieveTask = new RetrieveTask(false);
                    AppUtil.startTask(retrieveTask);
                }
            }
        });

        // Only an empty cache triggers a request; otherwise the cached items are shown and the
        // footer spinner is hidden.
        if (mAllItem.size() <= 0) {
            RetrieveTask retrieveTask = new RetrieveTask(false);
            AppUtil.startTask(retrieveTask);
        } else {
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mDataLoad.setVisibility(View.GONE);
        }

        IntentFilter cleanFilter = new IntentFilter("viva.reader.login_changed_action_final");
        // Registered with the activity on the first onCreateView only and unregistered in
        // onDestroy.
        if (dataReloadReceiver == null) {
            dataReloadReceiver = new DataReloadAfterLogin();
            getActivity().registerReceiver(dataReloadReceiver, cleanFilter);
        }

        return mFgLayout;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(dataReloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With all known items loaded, no further page is requested; e.g. 40 cached items against
        // a total of 40 removes the footer.
        if (mAllItem.size() >= mAllNum) {
            mListView.removeFooterView(mView);
            mAdapter.notifyDataSetChanged();
            return;
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // mLastVisibleItem is one past the last visible row, e.g. first row 14 with 6 visible
            // gives 20, which meets 20 items minus 1 and starts a load.
            if ((mLastVisibleItem >= (mAdapter.getCount() - 1)) && !isLoading) {
                isLoading = true;

                // Check if the network is available
                // If don't have network, we tell the user in Toast and loading-spin would stop showing.
                boolean isNetworkAvailable = NetworkUtil.isNetConnected(getActivity());
                if (!isNetworkAvailable) {
                    // Cleared at once so a later idle scroll can retry; the footer briefly spins,
                    // then shows the load-more text.
                    isLoading = false;
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.startSpinning();
                    mDataLoad.setVisibility(View.VISIBLE);
                    mDataLoad.setText(R.string.dataloading);
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mProgressBar.stopSpinning();
                            mProgressBar.setVisibility(View.GONE);
                            mDataLoad.setText(R.string.loadmoretext_comment);
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
                        }
                    }, 100);

                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.startSpinning();
                    mDataLoad.setVisibility(View.VISIBLE);
                    mDataLoad.setText(R.string.dataloading);
                    // The next page starts after the items already cached, e.g. offset 20 after
                    // the first page.
                    mStartPos = mAllItem.size();
                    RetrieveTask retrieveTask = new RetrieveTask(true);
                    AppUtil.startTask(retrieveTask);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    public class RetrieveTask extends AsyncTask<Void, Void, Result<MediaDiscoverModel>> {
        private boolean isDataEmpty;

        /**
         * The flag tells a next-page load (true, which uses the footer text) from a first load or
         * reload (false, which shows the full-screen progress); it touches views, so it must be
         * built on the UI thread.
         */
        public RetrieveTask(boolean isNeedAddFooter) {
            isDataEmpty = isNeedAddFooter;
            if (!isNeedAddFooter) {
                mProgressLoading.setVisibility(View.VISIBLE);
            } else {
                mDataLoad.setText(R.string.dataloading);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<MediaDiscoverModel> doInBackground(Void... params) {
            HttpHelper helper = new HttpHelper();
            // Offset and page size are passed as strings.
            return helper.getWeMdiaList(mStartPos + "", ITEM_STEP_COUNT + "");
        }

        @Override
        protected void onPostExecute(Result<MediaDiscoverModel> result) {
            mProgressLoading.setVisibility(View.GONE);
            // Only a non-null result with code 0 counts as success; anything else shows the
            // failure panel with its reload button.
            if (result != null && result.getCode() == 0) {
                onSucceed(result);
            } else {
                onError();
            }
            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mDataLoad.setVisibility(View.GONE);
            // Cleared after onSucceed has run, so that call still sees whether this was a
            // next-page load.
            isLoading = false;
        }
    }

    private void onSucceed(Result<MediaDiscoverModel> result) {
        mMediaDiscoverModel = result.getData();
        // The total is refreshed from every successful response.
        mAllNum = mMediaDiscoverModel.mAllNum;


        if (!mListView.isShown()) {
            mListView.setVisibility(View.VISIBLE);
        }

        // An empty page hides the list only when nothing is cached at all.
        if (mMediaDiscoverModel.getModel().size() <= 0) {

            mProgressBar.stopSpinning();
            mProgressBar.setVisibility(View.GONE);
            mDataLoad.setVisibility(View.GONE);
            if (mAllItem.size() > 0) {
                mAdapter.notifyDataSetChanged();
            } else {
                mListView.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (isLoading) {
                mAllItem.addAll(mMediaDiscoverModel.getModel());
            } else {
                mAllItem.clear();
                mAllItem.addAll(mMediaDiscoverModel.getModel());
            }
            if (getActivity() != null)
                syncItemState(((SelfMediaActivity) getActivity()).mTagModeList);
            mAdapter.notifyDataSetChanged();
            mLoadFail.setVisibility(View.GONE);

        }

    }

    private void onError() {
        mLoadFail.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the shared cache so the next onCreateView of any instance requests the first page
     * again; mAllNum keeps its last value.
     */
    public static void clearMediaDisData() {
        mAllItem.clear();
    }

    // 手动登陆后需要load数据
    public void checkIfLoadData() {
        // Restarts from offset 0 with full-screen progress; isLoading is false here, so the result
        // replaces the cache.
        mAllItem.clear();
        mStartPos = 0;
        RetrieveTask retrieveTask = new RetrieveTask(false);
        AppUtil.startTask(retrieveTask);
    }

    public static void resetItem() {
        mAllItem.clear();
    }

    public class DataReloadAfterLogin extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkIfLoadData();
        }

    }

    /**
     * Resets every cached item to unsubscribed, then marks each one whose id matches any entry of
     * modelList; only the id is compared. A null list leaves all flags unchanged.
     */
    public synchronized void syncItemState(ArrayList<Subscription> modelList) {
        if (modelList != null) {
            for (Subscription tagModelAll : mAllItem) {
                tagModelAll.setIssubscribed(false);
            }
            for (Subscription tagModel : modelList) {
                for (Subscription tagModelAll : mAllItem) {
                    if (tagModel.getId() == tagModelAll.getId()) {
                        tagModelAll.setIssubscribed(true);
                    }
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
