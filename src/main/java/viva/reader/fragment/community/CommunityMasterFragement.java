/*
 * Shows a pull-to-refresh list of community users fetched from the server 20 at a time, and hands
 * a rank value to the adapter with every fetch. The first page is loaded by the getData AsyncTask,
 * which runs on view creation, on toUp, on pull refresh, on a "community_notify" broadcast and on
 * a tap of the error view; successed then replaces the list contents. Later pages are appended
 * when scrolling stops at the list end: load fetches on a plain thread and posts a message code
 * that handleMessage processes on the main thread. The enableLoad, isFinish and isPullRefrsh flags
 * and the footer views decide whether another page may be requested, and loadTime limits manual
 * refreshes to one per minute.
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
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.jcwb.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.XListView;
import viva.reader.widget.XListView.IXListViewListener;

/**
 * 社区达人fragment
 *
 */
public class CommunityMasterFragement extends BaseFragment implements OnTouchListener, OnScrollListener, OnClickListener,
        ScrollTabHolder, IXListViewListener, Callback{
    // 初始化控件
    XListView community_master_list;

    /**
     * Set from the hosting activity in onAttach and used for inflating views, toasts and network
     * checks.
     */
    private Context mAppContext;
    /**
     * Backing list shared with the adapter; successed replaces its contents with a first page and
     * handleMessage case 1 appends later pages, both on the main thread.
     */
    private List<Community_friendsList> list = new ArrayList<Community_friendsList>();

    private CommunityMasterAdapter mAdapter;

    private ScrollTabHolder mTabHolder;

    /**
     * startCount is the offset of the first requested item and is reset to 0 for every first-page
     * fetch; endCount stays 20 and is passed as the second request argument.
     */
    private int startCount = 0, endCount = 20;

    private TextView mCommentLoad;
    private View mFootView;
    private CircularProgress mProgressBar;
    private Handler mHandler;

    /**
     * Page index forwarded unchanged to mTabHolder.onScroll.
     */
    private int mPosition;

    /**
     * totalCount and lastVisibleIndex are written by onScroll and compared in onScrollStateChanged
     * to detect the list end.
     */
    private int totalCount;
    private int lastVisibleIndex;

    /**
     * Time of the last accepted manual refresh; starting at 0 means the first toUp or onRefresh
     * always fetches.
     */
    private long loadTime=0;
    private View errorView;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    /**
     * Upper bound on list size: once reached, handleMessage marks the list finished and
     * onScrollStateChanged requests nothing more.
     */
    private final int MAX_NUM=1000;
    /**
     * True from onRefresh until the fetch ends or the next scroll-state change, so a scroll that
     * settles during a pull refresh does not also start a page load.
     */
    private boolean isPullRefrsh=false;
    /**
     * Set by handleMessage case 2 when no more data is expected; successed resets it.
     */
    private boolean isFinish=false;
    /**
     * False while a page load is in flight and after the error footer is added, which blocks both
     * duplicate footers and scroll paging until handleMessage or successed sets it back.
     */
    private boolean enableLoad=true;
    /**
     * Hosting activity cast in onCreateView; it receives the refresh timestamps and header clicks.
     */
    CommunityActivity activity=null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_master, container, false);
        getArguments();
        mHandler = new Handler(this);
        activity=(CommunityActivity) getActivity();
        // Registered here and unregistered in onDestroyView, so each view lifetime has exactly one
        // registration.
        IntentFilter filter =new IntentFilter("community_notify");
        communityBroadCast=new CommunityBroadCast();
        getActivity().registerReceiver(communityBroadCast, filter);
        mProgressView = view.findViewById(R.id.sign_progressbar);
        community_master_list=(XListView) view.findViewById(R.id.community_master_list);
        // Header sits at position 0; its empty area forwards clicks to the activity through
        // onClick.
        community_master_list.addHeaderView(initHeaderTest(0));
        community_master_list.setOnScrollListener(this);
        community_master_list.setXListViewListener(this);
        // The list's own load-more is turned off; paging is driven by onScrollStateChanged with
        // mFootView as the loading row instead.
        community_master_list.setPullLoadEnable(false);
        community_master_list.setEnableLoadMore(false);
        community_master_list.setShowFooter(false);
        community_master_list.noToast(true);
        mAdapter = new CommunityMasterAdapter(list,mAppContext,0, VivaApplication.config.getDensity(),this);
        community_master_list.setAdapter(mAdapter);
        // Inflated once here, but attached only by successed when the first page is full.
        mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
        // The initial fetch does not set loadTime, so a manual refresh right after it is not
        // throttled.
        AppUtil.startTask(new getData(false));
        return view;
    }

    /**
     * Scrolls to the top and shows the loading indicator. Within 60000 ms of the last accepted
     * refresh it just stops the indicator after 500 ms; otherwise it refetches the first page and
     * stamps the master time, plus the square and friends times when mSet is true.
     */
    public void toUp(Boolean mSet){
        community_master_list.startLoading();
        community_master_list.setSelection(0);
        int time=1000*60;
        long curTime =System.currentTimeMillis();
        if((curTime-loadTime)<time){
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    community_master_list.stopLoadMore();
                    community_master_list.stopRefresh();
                }
            }, 500);
        }else {
            loadTime=curTime;
            startCount=0;
            // Footer comes off first so that successed re-adds it only if the fresh page is full.
            if(mFootView!=null)
            community_master_list.removeFooterView(mFootView);
            AppUtil.startTask(new getData(false));
            activity.setMasterRefrenceTime(System.currentTimeMillis());
            if(mSet){
                activity.setSquareRefrenceTime(System.currentTimeMillis());
                activity.setFriendsRefrenceTime(System.currentTimeMillis());
            }
        }
    }
    /**
     * Fetches the page at startCount, then the rank, and on the main thread either hands a
     * successful result to successed or shows a failure. isPullLoading true means the pull
     * indicator is already showing, so onPreExecute does not start it again.
     */
    private class getData extends AsyncTask<String, Void, Result<Community_master_Bean>>{
        boolean isPullLoading;
        private getData(boolean isPullLoading){
            this.isPullLoading=isPullLoading;
        }
        @Override
        protected void onPreExecute() {
            if(community_master_list!=null&&!isPullLoading)
            community_master_list.startLoading();
        }
        @Override
        protected Result<Community_master_Bean> doInBackground(String... params) {
            Result<Community_master_Bean> result = new HttpHelper().getCommunityMaster(startCount, endCount);
            Result<Integer> r=new HttpHelper().getRank();
            if(r!=null && r.getCode()==0){
                // The rank reaches the adapter only when the rank request returned code 0; the
                // page result is returned either way.
                mAdapter.setRank(r.getData());
            }
            return result;
        }
        @Override
        protected void onPostExecute(Result<Community_master_Bean> result) {
            community_master_list.stopRefresh();
            community_master_list.stopLoadMore();

            // Success needs a non-null result, non-null data and code 0; anything else is a
            // failure.
            if (result != null && result.getData() != null&&result.getCode()==0) {
                successed(result);
            } else {
                // With items already shown, a failure keeps them and only toasts when there is no
                // network; the error footer is used only for an empty list.
                if(list.size()>0){
                    if(!NetworkUtil.isNetConnected(mAppContext))
                    Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
                }else{
                    mProgressView.setVisibility(View.GONE);
                    if(null!=errorView)
                    errorView.setVisibility(View.VISIBLE);
                    // Clearing enableLoad means a second failure will not add another error
                    // footer, and it also blocks scroll paging until successed sets it back.
                    if(enableLoad){//防止重复添加footer view
                        enableLoad=false;
                        mProgressView.setVisibility(View.GONE);
                        if(null!=errorView)
                        errorView.setVisibility(View.VISIBLE);
                        errorView = LayoutInflater.from(mAppContext).inflate(R.layout.net_connection_failed,
                                null, false);
                        if(isAdded()) {
                            errorView.measure(0, 0);
                            // Bottom padding equals screen height minus 1.19 times the measured
                            // error height, minus the minimum header height, minus 20
                            // density-scaled pixels; for example 1920 - 400*1.19 - 300 - 20*3 =
                            // 1084.
                            int hight = (int) (VivaApplication.config.getHeight() - errorView.getMeasuredHeight() * 1.19 - getResources()
                                    .getDimension(R.dimen.min_header_height) - 20* VivaApplication.config.getDensity());
                            errorView.setPadding(0, 0, 0, hight);
                        }

                        netConnectionFailedImg = (ImageView) errorView.findViewById(R.id.discover_net_error_image);
                        netReflushText = (TextView) errorView.findViewById(R.id.discover_net_error_flush_text);
                        netConnectionFailedImg.setOnClickListener(CommunityMasterFragement.this);
                        netReflushText.setOnClickListener(CommunityMasterFragement.this);
                        // The footer's image and text both route to onClick, which retries the
                        // first page.
                        community_master_list.addFooterView(errorView);


                    }
                }
            }
            // Cleared after every outcome so scroll paging can resume.
            isPullRefrsh=false;
        }
    }
    CommunityBroadCast communityBroadCast;
    private View mProgressView;
    /**
     * On a "community_notify" broadcast it refetches the first page whatever the time since the
     * last refresh, without updating loadTime, and stamps all three refresh times.
     */
    public class CommunityBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mFootView!=null)
            community_master_list.removeFooterView(mFootView);
            startCount=0;
            AppUtil.startTask(new getData(false));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }
    }
    /**
     * Replaces the list with a freshly fetched first page and decides whether the paging footer is
     * needed.
     */
    private void successed(Result<Community_master_Bean> result){
        community_master_list.stopRefresh();
        // On the first success the progress view gives way to the list.
        if(!community_master_list.isShown()){
            mProgressView.setVisibility(View.GONE);
            community_master_list.setVisibility(View.VISIBLE);
        }
        // A null friends list changes nothing, so any error footer and the current items stay as
        // they are.
        if(result.getData().getFriendsList()!=null){
            // A good first page re-enables paging and clears the finished state left by an earlier
            // end of data.
            enableLoad=true;
            isFinish=false;
            if(errorView!=null){
                community_master_list.removeFooterView(errorView);
                mProgressView.setVisibility(View.GONE);
            }
            if(mFootView!=null)
            community_master_list.removeFooterView(mFootView);
            if(list.size()>0)
            list.clear();
            list.addAll(result.getData().getFriendsList());
            // Fewer than 20 items means the server had no more, so no footer is shown; 20 or more
            // adds the footer so that scrolling to the end shows the loading row.
            if(list.size()<20){
                mAdapter.notifyDataSetChanged();
            }else if(list.size()>=20){
                mAdapter.notifyDataSetChanged();
                community_master_list.addFooterView(mFootView);
            }
        }
    }
    /**
     * Inflates the list header, sizes it through the shared config and makes its empty area
     * clickable via onClick.
     */
    private View initHeaderTest(int logo){
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.vcomm_list_header, null);
        VivaApplication.config.setNullLayoutHeight(headerView);
        View view = headerView.findViewById(R.id.vcomm_lv_empty_header);
        view.setOnClickListener(this);
        return headerView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
       // Pairs with the registerReceiver call in onCreateView.
       getActivity().unregisterReceiver(communityBroadCast);
        super.onDestroyView();
    }
    /**
     * Pull-to-refresh handler with the same 60-second throttle as toUp, except a throttled pull
     * stops the indicators at once. It passes true to getData because the pull indicator is
     * already showing.
     */
    @Override
    public void onRefresh(XListView listview) {
        isPullRefrsh=true;
        int time=1000*60;
        long curTime =System.currentTimeMillis();
        if((curTime-loadTime)<time){
           community_master_list.stopLoadMore();
           community_master_list.stopRefresh();
        }else {
            loadTime = curTime;
            startCount = 0;
            if(mFootView!=null)
            community_master_list.removeFooterView(mFootView);
            AppUtil.startTask(new getData(true));
            activity.setSquareRefrenceTime(System.currentTimeMillis());
            activity.setFriendsRefrenceTime(System.currentTimeMillis());
            activity.setMasterRefrenceTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onLoadMore(XListView listview) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages only when scrolling stops with the last visible index equal to the item count
        // (e.g. first 15 plus 6 visible = 21 of 21), the list is not finished, no pull refresh is
        // in progress and no load is pending.
        if(scrollState== OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==totalCount&&!isFinish&&!isPullRefrsh&&enableLoad){
            community_master_list.stopRefresh();
            community_master_list.stopLoadMore();
            if(NetworkUtil.isNetConnected(mAppContext)){
                mCommentLoad.setText(R.string.dataloading);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                // At the cap it returns after showing the spinner, without requesting.
                if(list.size()>=MAX_NUM)return;
                // The next offset is the current item count, e.g. 20 after a full first page; a
                // count of 1 becomes 2.
                startCount=list.size();
                if(startCount==1){
                    startCount=2;
                }
                load(startCount, endCount);
            }else{
                // Offline, nothing is requested: after 100 ms the footer goes back to its idle
                // text and a toast reports the lost network.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);
                        Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
                    }
                }, 100);
            }
        }
        // Cleared on every scroll-state change, whether or not a page was requested.
        isPullRefrsh=false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions are passed on to the shared tab holder with this fragment's page index.
        if (mTabHolder != null)
            mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        // Stored for onScrollStateChanged; lastVisibleIndex equals totalCount only when the list is
        // scrolled to its very end.
        totalCount=totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         int pagePosition) {
    }

    /**
     * 加载下一页数据
     */
    private void load(final int start, final int end) {
        // Fetches the next page on a background thread and reports to handleMessage by code: 1
        // carries the items, 2 means null data (end of list), 0 means no result or a non-zero
        // code, 3 means no network. It reads the startCount and endCount fields, which the caller
        // has just set to start and end.
        enableLoad=false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result<Integer> r=new HttpHelper().getRank();
                if(r!=null && r.getCode()==0){
                    mAdapter.setRank(r.getData());
                }
                 if(NetworkUtil.isNetConnected(mAppContext)){
                    Result<Community_master_Bean> result = new HttpHelper().getCommunityMaster(startCount, endCount);
                    if(result!=null){
                        if(result.getCode()==0){
                            if(result.getData()!=null){
                                if (result.getData().getFriendsList() != null) {
                                    Message mess = new Message();
                                    Bundle b = new Bundle();
                                    // The friends list goes in as the single element of an
                                    // ArrayList stored under "list"; handleMessage takes element 0
                                    // back out.
                                    ArrayList list = new ArrayList();
                                    list.add(result.getData().getFriendsList());
                                    b.putParcelableArrayList("list", list);
                                    mess.setData(b);
                                    mess.what = 1;
                                    mHandler.sendMessage(mess);
                                }
                            }else{
                                Message mess = new Message();
                                mess.what = 2;
                                mHandler.sendMessage(mess);
                            }
                        }else{
                            Message mess = new Message();
                            mess.what = 0;
                            mHandler.sendMessage(mess);
                        }
                    }else{
                        Message mess = new Message();
                        mess.what = 0;
                        mHandler.sendMessage(mess);
                    }

                }else{
                    Message mess = new Message();
                    mess.what = 3;
                    mHandler.sendMessage(mess);
                }
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
        // Error image and text hide the error view, show the progress view and refetch with
        // isPullLoading true, so the list's loading indicator is not started. A tap on the
        // header's empty area is passed to the activity.
        switch (v.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                errorView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            AppUtil.startTask(new getData(true));
                break;
            case R.id.vcomm_lv_empty_header:
                if (activity != null) {
                    activity.clickBgImageView();
                }
                break;
        }
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public void setListener(ScrollTabHolder listener) {
        mTabHolder = listener;
    }

    @Override
    public void hideHeader() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Aligns the list with the shared header offset. With offset 0 and the list already scrolled
     * past its first item, nothing changes. Otherwise position 2 is placed scrollHeight pixels
     * from the top, and when the top bar is showing and the first visible item was beyond 2, the
     * earlier position and its top offset are restored.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean isTopBarShow) {
        if (scrollHeight == 0 && community_master_list.getFirstVisiblePosition() >= 1) {
            return;
        }
        int item = community_master_list.getFirstVisiblePosition();
        int v = 0;
        View vc = community_master_list.getChildAt(0);
        if(vc != null){
            v = vc.getTop();
        }

        int pos = 2;
        community_master_list.setSelectionFromTop(pos, scrollHeight);
        if (isTopBarShow && item > 2) {
            community_master_list.setSelectionFromTop(item, v);
        }
    }

    /**
     * Runs on the main thread for codes posted by load; every code ends by setting enableLoad back
     * to true so paging can continue unless isFinish is set.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                Toast.makeText(mAppContext, R.string.magnotexsit, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                @SuppressWarnings("unchecked")
                List<Community_friendsList> mlists = (List<Community_friendsList>) msg.getData()
                        .getParcelableArrayList("list").get(0);
                list.addAll(mlists);
                // Reaching MAX_NUM is treated like the end of data: a code 2 message removes the
                // footer and marks the list finished.
                if (list.size() >= MAX_NUM) {
                    mAdapter.notifyDataSetChanged();
                    Message mess = new Message();
                    mess.what = 2;
                    mHandler.sendMessage(mess);
                } else {
                    mAdapter.notifyDataSetChanged();
                    mProgressBar.stopSpinning();
                    mProgressBar.setVisibility(View.GONE);
                    mCommentLoad.setText(R.string.loadmoretext_comment);
                }
                break;
            // End of data: the footer is removed and isFinish stops further paging until successed
            // resets it.
            case 2:
                isFinish = true;
                community_master_list.removeFooterView(mFootView);
                break;
            case 3:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                Toast.makeText(mAppContext, R.string.network_disable, Toast.LENGTH_SHORT).show();
                break;
        }
        enableLoad=true;
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies a friend-status change returned from another screen only when all three extras
        // are present, the position is inside the list and the uid at that position matches, so a
        // list that changed in the meantime is left alone.
        if(resultCode==Activity.RESULT_OK){
            int friends=data.getIntExtra("isFriend",-1);
            int id=data.getIntExtra("uid",-1);
            int posititon=data.getIntExtra("isPosititon", -1);
            if(friends!=-1&&id!=-1&&posititon!=-1&&posititon<list.size()&&id==list.get(posititon).getUid()){
                list.get(posititon).setFriends(friends);
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
