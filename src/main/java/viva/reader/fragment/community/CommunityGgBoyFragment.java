/*
 * Shows a paged list of community users for the user whose type and uid arrive in the fragment
 * arguments. The first page is fetched by the getData AsyncTask. Later pages are fetched by a
 * worker thread in loadMore when the list is scrolled to its end, and that thread reports back
 * through handleMessage. The oldTimeStamp cursor, the shared mList and the enableLoad and isFihish
 * flags tie these paths together, and footer views show loading, error or empty states. Two
 * receivers refresh the list: one restarts from the first page, the other updates one user's
 * follow state.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;

/**
 * Must be hosted in a TaCommunityActivity. It serves as one page of a scrolling tab set: it
 * forwards list scrolling to the ScrollTabHolder given through setListener and is repositioned
 * through adjustScroll.
 */
public class CommunityGgBoyFragment extends BaseFragment implements AbsListView.OnScrollListener,
        ScrollTabHolder, Handler.Callback, View.OnClickListener {

    /**
     * Values for Message.what, sent by the loadMore worker thread and read in handleMessage.
     */
    protected static final int LOAD_DATA_FINISH = 1;
    protected static final int NO_MORE_DATA = 2;
    protected static final int ERROR_DATA = 0;
    protected static final int NET_ERROR = 3;
    private final String FOLLOWUPDATA = "change.follow.data";// 关注后更新数据
    private ListView mListView;
    private View errorView;// 网络错误提示
    private CommunityMasterAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private ArrayList<Community_friendsList> mList = new ArrayList<Community_friendsList>();
    private ScrollTabHolder mTabHolder;
    private int mPosition;
    private int lastVisibleIndex;
    private View mFootView;
    private Context ggContext;
    /**
     * Passed unchanged with every request; only oldTimeStamp moves as pages arrive.
     */
    private long newTimeStamp = 0;
    /**
     * Paging cursor: 0 asks for the first page (RestoreBroadCast resets it to 0), and each
     * successful response replaces it with the server's getOldTimeStamp.
     */
    private long oldTimeStamp;
    private TextView mCommentLoad;
    private CircularProgress mProgressBar;
    /**
     * Cleared while a loadMore request is running and after the first failed first-page load. It
     * is set back to true by handleMessage and onSuccessed, and it gates scroll-triggered loading.
     */
    private boolean enableLoad = true;
    private Handler mHandler;
    /**
     * Set when the first page held fewer than 20 entries, so scrolling to the end starts no
     * further loads.
     */
    private boolean isFihish = false;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    private View mProgressView;// 加载提示
    private View emptyView;// 暂无关注的人
    /**
     * Both stay -1 when the fragment has no arguments bundle; with a bundle but a missing key,
     * Bundle.getInt yields 0.
     */
    private int userType = -1;
    private int userUid = -1;
    private TaCommunityActivity taCommunityActivity = null;
    private updatagGFollow updata;
    /**
     * Uid given to the filler entry that onSuccessed appends when a short list leaves free screen
     * space below it.
     */
    private int errorUid = -12138;// 空数据列表最后一项的Uid
    /**
     * Registered with the activity in onCreateView and unregistered in onDestroyView.
     */
    RestoreBroadCast restoreBroadCast;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ggContext = activity;
        // The cast fails with ClassCastException if another activity hosts this fragment.
        taCommunityActivity = (TaCommunityActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userType = bundle.getInt("userType");
            userUid = bundle.getInt("uid");
        }

        // Global broadcast: any TACOMMUNITY_NOTIFY intent reloads the list from its first page.
        IntentFilter restorefilter = new IntentFilter(
                TaCommunityActivity.TACOMMUNITY_NOTIFY);
        restoreBroadCast = new RestoreBroadCast();
        getActivity().registerReceiver(restoreBroadCast, restorefilter);
        updata = new updatagGFollow();
        // filter is a field initializer, so it is already built when onCreateView runs.
        LocalBroadcastManager.getInstance(
                VivaApplication.getInstance().getApplicationContext())
                .registerReceiver(updata, filter);
        View v = inflater.inflate(R.layout.community_fans, container, false);
        mHandler = new Handler(this);
        mListView = (ListView) v.findViewById(R.id.community_master_list_un);
        // The header sits at list position 0, so the first adapter row is position 1, which
        // adjustScroll relies on.
        mListView.addHeaderView(initHeader(0));
        mListView.setOnScrollListener(this);
        mProgressView = v.findViewById(R.id.sign_progressbar);
        mAdapter = new CommunityMasterAdapter(mList,
                ggContext, 1, VivaApplication.config
                .getDensity(), this);
        mListView.setAdapter(mAdapter);

        // footer
        mFootView = LayoutInflater.from(ggContext).inflate(
                R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView
                .findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView
                .findViewById(R.id.comment_footer_progress);

        // Starts the first-page request with oldTimeStamp still 0.
        AppUtil.startTask(new getData());

        return v;
    }

    /**
     * Restarts paging: drops the loading footer and resets the cursor before fetching the first
     * page again.
     */
    public class RestoreBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mFootView != null) {
                mListView.removeFooterView(mFootView);
            }
            oldTimeStamp = 0;
            AppUtil.startTask(new getData());
        }

    }

    /**
     * Fetches one page with the current cursor; onPostExecute runs on the UI thread and either
     * fills the list or shows the error footer.
     */
    private class getData extends AsyncTask<Void, Void, Result<Community_master_Bean>> {

        @Override
        protected Result<Community_master_Bean> doInBackground(Void... params) {
            Result<Community_master_Bean> r = new HttpHelper().getCommunityFriends(
                    userType, oldTimeStamp, newTimeStamp, userUid);

            return r;
        }

        @Override
        protected void onPostExecute(Result<Community_master_Bean> result) {
            // A response counts as success only if it is non-null, carries data and has code 0.
            if ((result != null) && (result.getData() != null) && (result.getCode() == 0)) {
                mProgressView.setVisibility(View.GONE);
                onSuccessed(result);
            } else {
                mProgressView.setVisibility(View.GONE);
                // Shows an error footer that already exists again, for example after onClick hid
                // it for a retry.
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }

                // Only the first failure inflates and attaches the error footer. Clearing
                // enableLoad makes later failures reuse it until onSuccessed sets the flag back.
                if (enableLoad) {
                    enableLoad = false;
                    errorView = LayoutInflater.from(ggContext).inflate(
                            R.layout.net_connection_failed, null, false);
                    // getResources needs the fragment to be attached, so padding is skipped when
                    // it is not.
                    if (isAdded()) {
                        // Bottom padding makes the footer fill the rest of the screen. Example:
                        // screen height 1920, measured view 400, header 300 and density 3 give
                        // 1920-400-300-60 = 1160 px.
                        errorView.measure(0, 0);
                        int hight = (int) (VivaApplication.config
                                .getHeight()
                                - errorView.getMeasuredHeight()
                                - getResources()
                                .getDimension(
                                        R.dimen.min_header_height) - 20
                                * VivaApplication.config
                                .getDensity());
                        errorView.setPadding(0, 0, 0, hight);
                    }
                    netConnectionFailedImg = (ImageView) errorView
                            .findViewById(R.id.discover_net_error_image);
                    netReflushText = (TextView) errorView
                            .findViewById(R.id.discover_net_error_flush_text);
                    netConnectionFailedImg.setOnClickListener(CommunityGgBoyFragment.this);
                    netReflushText.setOnClickListener(CommunityGgBoyFragment.this);
                    mListView.addFooterView(errorView);
                }
            }
        }
    }

    /**
     * Replaces the whole list with the first page and picks the footer by size: 1 to 19 entries
     * finish the list, 20 or more allow paging, and 0 shows the empty footer.
     */
    private void onSuccessed(final Result<Community_master_Bean> r) {

        // With a null friends list nothing changes; the progress view was already hidden by the
        // caller.
        if (r.getData().getFriendsList() != null) {
            if (!mListView.isShown()) {
                mProgressView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            enableLoad = true;

            // Footers from an earlier failure or an earlier empty result are removed before the
            // new state is built.
            if (errorView != null) {
                mListView.removeFooterView(errorView);
                mProgressView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                mListView.removeFooterView(emptyView);
            }
            // The cursor is taken from the response before the list is rebuilt, so the next
            // loadMore continues after this page.
            oldTimeStamp = r.getData().getOldTimeStamp();
            if (mList.size() > 0) {
                mList.clear();
            }
            mList.addAll(r.getData().getFriendsList());
            // Notifying first lets the adapter count include the new entries before myHight
            // measures the rows.
            if (mList.size() < 20 && mList.size() > 0) {
                mAdapter.notifyDataSetChanged();
                isFihish = true;
                int hight = myHight();
                if (hight > 0) {
                    Community_friendsList comm = new Community_friendsList();
                    comm.setUid(errorUid);
                    mList.add(comm);
                    // myHight is evaluated again here, after the filler entry was added to mList,
                    // so it is not necessarily the hight value tested above.
                    mAdapter.setHight(myHight());
                    mAdapter.notifyDataSetChanged();
                }
            } else if (mList.size() >= 20) {
                isFihish = false;
                mListView.addFooterView(mFootView);
                mAdapter.notifyDataSetChanged();
            } else if (mList.size() <= 0) {
                isFihish = true;
                // Same fill-the-screen padding as the error footer, with the vggboy_empty text.
                emptyView = LayoutInflater.from(ggContext).inflate(
                        R.layout.community_empty, null, false);
                TextView text_empty = (TextView) emptyView
                        .findViewById(R.id.text_empty);
                text_empty.setText(R.string.vggboy_empty);
                if (isAdded()) {
                    emptyView.measure(0, 0);
                    int hight = (int) (VivaApplication.config
                            .getHeight()
                            - emptyView.getMeasuredHeight()
                            - getResources()
                            .getDimension(R.dimen.min_header_height) - 20
                            * VivaApplication.config
                            .getDensity());
                    emptyView.setPadding(0, 0, 0, hight);
                }
                mListView.addFooterView(emptyView);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Position 0 is the header, so this scrolls to the very top.
     */
    public void toUp() {
        mListView.setSelection(0);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(
                VivaApplication.getInstance().getApplicationContext())
                .unregisterReceiver(updata);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases both receivers registered in onCreateView, so the next view creation registers
        // fresh ones.
        getActivity().unregisterReceiver(restoreBroadCast);
        LocalBroadcastManager.getInstance(
                VivaApplication.getInstance().getApplicationContext())
                .unregisterReceiver(updata);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断滚动到底部
            if (lastVisibleIndex >= mAdapter.getCount() - 1 && enableLoad && !isFihish) {
                if (NetworkUtil.isNetConnected(ggContext)) {
                    mCommentLoad.setText(R.string.dataloading);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.startSpinning();
                    loadMore();
                } else {
                    // Offline: after 100 ms the footer spinner is reset and a short toast is shown
                    // (duration 0 is Toast.LENGTH_SHORT).
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mProgressBar.stopSpinning();
                            mProgressBar.setVisibility(View.GONE);
                            mCommentLoad.setText(R.string.loadmoretext_comment);
                            Toast.makeText(ggContext, R.string.network_disable,
                                    0).show();
                        }
                    }, 100);

                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // mPosition tells the holder which tab page is scrolling.
        if (mTabHolder != null)
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPosition);
        // Example: first visible 3 and 8 visible items give lastVisibleIndex 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void adjustScroll(int scrollHeight, boolean isTopBarShow) {
        // A zero offset while already past the header leaves the list where it is.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        int item = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Puts the first row after the header scrollHeight px from the top. If the top bar is
        // shown and the list was deeper than row 1, the position and offset captured before this
        // call are restored.
        mListView.setSelectionFromTop(1, scrollHeight);
        if (isTopBarShow && item > 1) {
            mListView.setSelectionFromTop(item, top);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {
    }

    /**
     * The logo argument is not used. Inflating with mListView as parent only supplies layout
     * params, and config.setNullLayoutHeight sets the header height.
     */
    private View initHeader(int logo) {
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View headerView = inflator.inflate(R.layout.vcomm_list_header,
                mListView, false);
        VivaApplication.config.setNullLayoutHeight(headerView);
        return headerView;
    }

    @Override
    public void hideHeader() {
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    // 添加listener
    public void setListener(ScrollTabHolder listener) {
        mTabHolder = listener;
    }

    /**
     * Clears enableLoad at once so a second scroll cannot start a parallel request; every message
     * path ends in handleMessage setting it back.
     */
    private void loadMore() {
        enableLoad = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Network is checked again on the worker, since it may drop after the scroll
                // check.
                if (!NetworkUtil.isNetConnected(ggContext)) {
                    Message mess = new Message();
                    mess.what = NET_ERROR;
                    mHandler.sendMessage(mess);
                    return;
                }

                Result<Community_master_Bean> result = new HttpHelper()
                        .getCommunityFriends(userType, oldTimeStamp, newTimeStamp, userUid);
                if (result != null) {
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            // A returned cursor of 0, like missing data, is treated as the end of
                            // the list.
                            if (result.getData().getOldTimeStamp() != 0) {
                                oldTimeStamp = result.getData().getOldTimeStamp();
                                if (result.getData().getFriendsList() != null) {
                                    // The page is wrapped as the single element of a raw list so
                                    // it fits putParcelableArrayList; handleMessage unwraps it
                                    // with get(0).
                                    ArrayList list = new ArrayList();
                                    list.add(result.getData().getFriendsList());
                                    Bundle b = new Bundle();
                                    b.putParcelableArrayList("list", list);
                                    Message mess = new Message();
                                    mess.setData(b);
                                    mess.what = LOAD_DATA_FINISH;
                                    mHandler.sendMessage(mess);
                                }
                            } else {
                                Message mess = new Message();
                                mess.what = NO_MORE_DATA;
                                mHandler.sendMessage(mess);
                            }

                        } else {
                            Message mess = new Message();
                            mess.what = NO_MORE_DATA;
                            mHandler.sendMessage(mess);
                        }
                    } else {
                        Message mess = new Message();
                        mess.what = ERROR_DATA;
                        mHandler.sendMessage(mess);
                    }

                } else {
                    Message mess = new Message();
                    mess.what = ERROR_DATA;
                    mHandler.sendMessage(mess);
                }

            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ERROR_DATA:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                Toast.makeText(ggContext, R.string.magnotexsit, 0).show();
                break;
            // Removing the loading footer marks the end of paging visually.
            case NO_MORE_DATA:
                if (mFootView != null) {
                    mListView.removeFooterView(mFootView);// 已到碗底......
                }
                break;
            case LOAD_DATA_FINISH:
                List<Community_friendsList> mlists = (List<Community_friendsList>) msg
                        .getData().getParcelableArrayList("list").get(0);
                // Appends to the existing entries, unlike onSuccessed, which replaces them.
                mList.addAll(mlists);
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                mAdapter.notifyDataSetChanged();
                break;
            case NET_ERROR:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                Toast.makeText(ggContext, R.string.network_disable, 0).show();
                break;
        }
        enableLoad = true;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                errorView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                AppUtil.startTask(new getData());
                if (taCommunityActivity != null) {
                    taCommunityActivity.reloadUserInfo();
                }
                break;
        }

    }

    /**
     * 计算列表下方剩余的高度
     * [屏幕高度-头部高度-列表项高度-边距]
     */
    private int myHight() {
        if (isAdded()) {
            int len = mAdapter.getCount();
            int listviewHight = 0;
            for (int i = 1; i < len; i++) {
                // The int compound assignment truncates the float sum on each pass of the loop.
                listviewHight += getResources().getDimension(R.dimen.my_master_id_up_hight)
                        + getResources().getDimension(R.dimen.my_master_id_up_hight)
                        + 13 * VivaApplication.config.getDensity() + 2;
            }
            float headerHight = getResources().getDimension(R.dimen.min_header_height);
            int hight = (int) (VivaApplication.config
                    .getHeight() - listviewHight - headerHight - 20 * VivaApplication.config
                    .getDensity());
            return hight;
        } else {
            return 0;
        }
    }

    /**
     * 更新关注用户的数据,应该去取原对象地址并且更新数据
     */
    private synchronized void upgGGdata(Community_friendsList friends) {
        // Only the first entry with a matching uid is updated; the adapter is refreshed even when
        // no entry matches.
        for (int i = 0; i < mList.size(); i++) {
            Community_friendsList cf = mList.get(i);
            if (friends.getUid() == cf.getUid()) {
                cf.setFriends(friends.getFriends());
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Listens for local follow-change broadcasts carrying a serialized "friends" entry. Broadcasts
     * flagged isFans are ignored.
     */
    private class updatagGFollow extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Community_friendsList friends = (Community_friendsList) intent
                    .getSerializableExtra("friends");
            boolean isFans = intent.getBooleanExtra("isFans", false);
            if (!isFans) {
                upgGGdata(friends);
            }
        }

    }

    /**
     * The action matches FOLLOWUPDATA, so follow changes published under that string reach
     * updatagGFollow.
     */
    private IntentFilter filter = new IntentFilter("change.follow.data");
}
