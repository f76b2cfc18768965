/*
 * Shows one brand's magazine issues in an expandable list and lets the user subscribe to or
 * unsubscribe from the brand. Pages come from an AsyncTask that fetches them over HTTP, matches
 * each issue id against stored downloads and hands the resulting id table to the adapter. A local
 * broadcast receiver adds ids to that shared table as downloads reach the checked status. The
 * scroll callbacks keep a pinned header showing the top group's year and request the next page
 * once the user stops at the last row. The subscribe button appears only when the screen was
 * opened through invokeResult from SubscriptionActivity, and finish reports the brand id back when
 * the button shows a subscribe label.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.jcwb.R;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.brand.BrandGroupItem;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;

/**
 * 品牌检索结果列表
 */

public class BrandListActivity extends BaseFragmentActivity implements android.view.View.OnClickListener, AbsListView.OnScrollListener
{
    /**
     * Intent extra key for the brand id; both invoke methods write it and initView reads it,
     * defaulting to 0.
     */
    public static final String KEY_BRANDID = "KEY_FOR_BRAND_ID";

    private ExpandableListView mListView;
    private BrandListAdapter mAdapter;
    private TextView mBack;
    private TextView mTitle;
    private TextView mOrder;

    private int mBrandid;
    /**
     * Offset sent as the second request parameter; it starts at 0 and sucessful advances it by the
     * page's item count plus one.
     */
    private int mPageIndex;
    /**
     * A page is treated as full when it returns at least mPageSize - 1 items, so 49 or more with
     * the default of 50.
     */
    private int mPageSize = 50;
    /**
     * Checked in onScrollStateChanged; sucessful sets it from the size of the last page.
     */
    private boolean canLoadMore = true;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so a scroll stop never starts a second
     * request while one is running.
     */
    private boolean isLoading;// 是否在加载中
    private boolean isShowOrder;// 是否显示订阅按钮

    private int totolc;// 列表总数量
    /**
     * Set in onScroll to first visible plus visible count; it equals totolc only when the last row
     * is on screen.
     */
    private int lastVisibleIndex;// 最后可视索引

    private LinearLayout mToper;
    private TextView mToperText;
    /**
     * Starts at -1 so the first valid onScroll always differs from the real group and writes the
     * header text.
     */
    private int mCurrenGroupPosition = -1;
    private int brandId = -1;

    /**
     * Magazine ids with a matching stored download, each mapped to "download"; the adapter gets
     * this same table through setDownloadTypes.
     */
    private Hashtable<String, String> htDownloadType;
    private DownloadReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazines);

        // initView must run before load because it sets mBrandid and creates mAdapter, which
        // HttpTask uses.
        initView();
        load(mBrandid, mPageIndex, mPageSize);

        IntentFilter statusIntentFilter = new IntentFilter("download_action");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        downloadReceiver = new DownloadReceiver();
        // Registered with the local manager, so only broadcasts with action "download_action" sent
        // through LocalBroadcastManager reach DownloadReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, statusIntentFilter);
    }

    private void initView()
    {
        // Only invokeResult puts "from", so isShowOrder becomes true only for a for-result launch
        // from SubscriptionActivity.
        String className = getIntent().getStringExtra("from");
        if (className != null && className.equals(SubscriptionActivity.class.getSimpleName()))
        {
            isShowOrder= true;
        }
        mBrandid = getIntent().getIntExtra(KEY_BRANDID, 0);
        mListView = (ExpandableListView) findViewById(R.id.activity_magazines_listview);
        mListView.setOnScrollListener(this);
        mAdapter = new BrandListAdapter(this, isShowOrder);
        mListView.setAdapter(mAdapter);
        mBack = (TextView) findViewById(R.id.activity_magazines_back_textView);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.activity_caption_title_textView);
        // The title comes from the "brandname" extra written by both invoke methods.
        mTitle.setText(getIntent().getStringExtra("brandname"));

        mToper = (LinearLayout) findViewById(R.id.magazine_list_group_toper);
        mToperText = (TextView) findViewById(R.id.magazine_list_group_title);
        mOrder = (TextView) findViewById(R.id.activity_brand_order_textView);
        // When false, mOrder keeps its layout visibility and gets no click listener, so onClick
        // never sees its id.
        if (isShowOrder)
        {
            mOrder.setVisibility(View.VISIBLE);
            mOrder.setOnClickListener(this);
        }
    }

    /**
     * Plain launch without "from", so the subscribe button stays hidden and no result is expected.
     */
    public static void invoke(Context context, int brandid, String name)
    {
        Intent intent = new Intent();
        intent.setClass(context, BrandListActivity.class);
        intent.putExtra(KEY_BRANDID, brandid);
        intent.putExtra("brandname", name);
        context.startActivity(intent);
    }
    
    /**
     * Adds the caller's simple class name as "from" and starts for a result with request code 88;
     * finish fills in that result.
     */
    public static void invokeResult(Activity context, int brandid, String name)
    {
        Intent intent = new Intent();
        intent.setClass(context, BrandListActivity.class);
        intent.putExtra(KEY_BRANDID, brandid);
        intent.putExtra("brandname", name);
        intent.putExtra("from", context.getClass().getSimpleName());
        context.startActivityForResult(intent, 88);
    }

    private void load(int brandid, int pageindex, int pagesize)
    {
        // The order of the three values matters: HttpTask reads them as params[0], params[1] and
        // params[2] for getMaglist.
        AppUtil.startTask(new HttpTask(), new Integer[] { brandid, pageindex, pagesize });
    }

    /**
     * The id is the key and "download" the value; the table is created here if the first HttpTask
     * has not yet run doInBackground.
     */
    public void addDownloadTypeToHashTable(final String magId)
    {
        if (htDownloadType == null)
        {
            htDownloadType = new Hashtable<String, String>();
        }
        htDownloadType.put((""+magId), "download");
    }

    /**
     * onPreExecute marks loading and shows the dialog on the main thread, doInBackground fetches
     * the page and rebuilds the download table, and onPostExecute hands the result on and clears
     * the loading state.
     */
    class HttpTask extends AsyncTask<Integer, Integer, Result<ArrayList<MagazineItem>>>
    {
        LoadingDialogFragment dia;

        public HttpTask()
        {
            // Each task fetches its dialog once at construction and uses that reference to both
            // show and dismiss it.
            dia = LoadingDialogFragment.getLoadingDialogInstance();
        }

        @Override
        protected Result<ArrayList<MagazineItem>> doInBackground(Integer... params)
        {
            HttpHelper helper = new HttpHelper();
            Result<ArrayList<MagazineItem>> result = helper.getMaglist(params[0], params[1], params[2]);

            // 获得已下载的杂志列表
            List<Download> downloadList = DAOFactory.getDownloadDAO().getAllDownload();

            // 获得返回的杂志列表
            ArrayList<MagazineItem> magList = result.getData();

            // A new table replaces the previous one on every page load, so it then holds only ids
            // matched against this page's items.
            htDownloadType = new Hashtable<String, String>();

            // With null data no matching is done, and the adapter still receives the new, empty
            // table.
            if (magList != null)
            {
                for (int i = 0; i < magList.size(); i++)
                {
                    MagazineItem mItem = magList.get(i);

                    // Every issue is compared with every stored download by id; a repeated match
                    // only rewrites the same key.
                    for (int j = 0; j < downloadList.size(); j++)
                    {
                        Download download = downloadList.get(j);
                        // 如果已下载中有该杂志，则将该杂志的ID放入htDownloadType
                        if (download.getMagItem().getId().equals(mItem.getId()))
                        {
                            addDownloadTypeToHashTable(mItem.getId());
                        }
                    }
                }
            }

            // The adapter gets the table here, before onPostExecute appends the page's groups.
            mAdapter.setDownloadTypes(htDownloadType);

            return result;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<MagazineItem>> result)
        {
            // A null result goes to failt, which does nothing; in both branches the loading flag
            // is reset and the dialog dismissed.
            if (result != null)
            {
                sucessful(result);
            }
            else
            {
                failt();
            }
            isLoading = false;
            if (dia != null)
            {
                dia.dismissAllowingStateLoss1();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            isLoading = true;
            dia.show(getSupportFragmentManager(), "loadingdialog");
            super.onPreExecute();
        }
    }

    private void sucessful(Result<ArrayList<MagazineItem>> result)
    {
        // With null data nothing changes, and canLoadMore and mPageIndex keep their previous
        // values.
        if (result.getData() != null)
        {
            if (result.getData() != null && result.getData().size() >= mPageSize - 1)
            {
                canLoadMore = true;
            }
            else
            {
                // 当获取的杂志期数不足mPageSize-1 ，表明最后一屏数据加载完
                canLoadMore = false;
            }
            // Example: from index 0, a page of 50 items moves the next request's offset to 51.
            mPageIndex += result.getData().size() + 1;
            mAdapter.appendGroup(result.getData());
            mAdapter.notifyDataSetChanged();

            // Every group is expanded after each append, earlier pages' groups included, so new
            // groups also open expanded.
            int count = mAdapter.getGroupCount();
            for (int i = 0; i < count; i++)
            {
                mListView.expandGroup(i);
            }
        }
    }

    private void failt()
    {

    }

    protected void onDestroy()
    {
        if(downloadReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();

    }

    public void finish()
    {
        // The result and cache commit happen only when the button text is one of the subscribe or
        // follow labels, for example after an unsubscribe in onClick.
        if (mOrder.getText().equals(getResources().getString(R.string.order)) || mOrder.getText().equals(getResources().getString(R.string.care)))
        {
            // The subscription cache commit runs on its own thread so finish is not held up by it.
            new Thread()
            {
                @Override
                public void run()
                {
                    // 提交更新用户订阅缓存
                    Login.commitUserSubCache(BrandListActivity.this);
                }
            }.start();
            
            Intent intent = new Intent();
            // The caller receives the brand id under "brandId" with RESULT_OK.
            intent.putExtra("brandId", mBrandid);
            setResult(Activity.RESULT_OK, intent);
        }
        // The receiver registered in onCreate is removed here as well as in onDestroy, so it
        // stops getting download broadcasts once the screen starts finishing.
        if(downloadReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        PingBackBean pbb = null;
        switch (v.getId())
        {
            case R.id.activity_magazines_back_textView:
                finish();
                break;
            case R.id.activity_brand_order_textView:
                // A subscription for this brand is built from the current user, with type argument
                // 2 and the login id.
                Subscription subscription = VivaApplication.getUser(this).newSubscription(mBrandid, 2, Login.getLoginId(this));
                // A cancel label means the brand is currently subscribed, so the click
                // unsubscribes; any other text subscribes.
                if (mOrder.getText().equals(getResources().getString(R.string.cancel_order)) || mOrder.getText().equals(getResources().getString(R.string.cancel_care)))
                {
                    int type = VivaApplication.getUser(this).unSubscribe(subscription, this);
                    // The count, the label and the ping-back change only when the call returns 1.
                    if (type == 1)
                    {
                        subscription.setSubcount(subscription.getSubcount() - 1);
                        // Types 10 and 1 switch to the follow/cancel-follow labels; every other
                        // type uses the subscribe labels.
                        if (subscription.getType() == 10 || subscription.getType() == 1)
                        {
                            mOrder.setText(R.string.care);
                            mOrder.setSelected(true);
                        }
                        else
                        {
                            mOrder.setText(R.string.order);
                            mOrder.setSelected(true);
                        }
                        PingBackExtra pbe = new PingBackExtra();
                        if (subscription.getType() == 1)
                        {
                            pbb = new PingBackBean("00021008", "", "", "");
                            pbe.setMap("e44", subscription.getName());
                            pbe.setMap("e48", String.valueOf(subscription.getId()));
                            pbe.setMap("e61", "3");
                            pbe.setMap("e51", "0");
                            pbb.setJsonBeanExtra(pbe);
                        }
                        else if (subscription.getType() == 2)
                        {
                            pbb = new PingBackBean("00021003", "", "", "");
                            pbe.setMap("e48", String.valueOf(subscription.getId()));
                            pbe.setMap("e44", subscription.getName());
                            pbe.setMap("e56", "1");
                            pbe.setMap("e51", "0");
                            pbe.setMap("e66", String.valueOf(subscription.getType()));
                            pbb.setJsonBeanExtra(pbe);
                        }

                        // The ping-back event is built from the subscription type, with different
                        // extra keys per type.
                        PingBackUtil.JsonToString(pbb, this);
                    }
                }
                else
                {
                    int type = VivaApplication.getUser(this).subscribe(subscription, this, getSupportFragmentManager());
                    if (type == 1)
                    {
                        subscription.setSubcount(subscription.getSubcount() + 1);
                        if (subscription.getType() == 10 || subscription.getType() == 1)
                            mOrder.setText(R.string.cancel_care);
                        else
                            mOrder.setText(R.string.cancel_order);

                        // The button is marked unselected after a subscribe and selected after an
                        // unsubscribe.
                        mOrder.setSelected(false);
                        PingBackBean pbb1 = new PingBackBean("00021008", "", "", "");
                        PingBackExtra pbe = new PingBackExtra();

                        // Both type groups share the event code but send the id under different
                        // extra keys, e53 or e42.
                        if (subscription.getType() == 1 || subscription.getType() == 10)
                        {
                            pbe.setMap("e53",String.valueOf(subscription.getId()));
                            pbe.setMap("e44",subscription.getName());
                            pbe.setMap("e61","3");
                            pbe.setMap("e66",String.valueOf(subscription.getType()));
                            pbe.setMap("e51","1");
                        }
                        else if (subscription.getType() == 2)
                        {
                            pbe.setMap("e42",String.valueOf(subscription.getId()));
                            pbe.setMap("e44",subscription.getName());
                            pbe.setMap("e56","1");
                            pbe.setMap("e51","1");
                            pbe.setMap("e66",String.valueOf(subscription.getType()));
                        }

                        pbb1.setJsonBeanExtra(pbe);
                        PingBackUtil.JsonToString(pbb1,this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: first visible 10 and 5 visible rows give lastVisibleIndex 15; with
        // totalItemCount 15 the bottom has been reached.
        totolc = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        ExpandableListView listView = (ExpandableListView) view;
        // The flat position of the row at the list's top-left corner is unpacked into a group
        // index for the pinned header.
        int npos = view.pointToPosition(0, 0);
        // INVALID_POSITION, for example on an empty list, leaves the header and
        // mCurrenGroupPosition unchanged.
        if (npos != AbsListView.INVALID_POSITION)
        {
            long pos = listView.getExpandableListPosition(npos);
            int groupPos = ExpandableListView.getPackedPositionGroup(pos);

            if (mAdapter != null && mAdapter.getGroupCount() > 0)
            {

                if (mCurrenGroupPosition != groupPos)
                {
                    // The first group change makes the header visible; later changes only replace
                    // its year text.
                    if (mToper.getVisibility() == View.GONE)
                    {

                        mToper.setVisibility(View.VISIBLE);
                        mToperText.setText(((BrandGroupItem) mAdapter.getGroup(groupPos)).getYear());
                    }
                    else
                    {
                        mToperText.setText(((BrandGroupItem) mAdapter.getGroup(groupPos)).getYear());
                    }
                }

            }

            // Recorded even when the adapter is empty, so the next onScroll compares against the
            // last seen group.
            mCurrenGroupPosition = groupPos;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The next page loads only when scrolling stops with the last row visible, more pages
        // expected and no request running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            if (lastVisibleIndex == totolc)
            {
                if (canLoadMore)
                {
                    if (!isLoading)
                    {
                        load(mBrandid, mPageIndex, mPageSize);
                    }
                }
            }
        }
    }

    /**
     * Marks an issue as downloaded when a "download" parcelable with the checked status arrives,
     * then refreshes the list.
     */
    public class DownloadReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Download down = intent.getParcelableExtra("download");
            if (down != null)
            {
                // 103: 下载完成
                if (down.getStatus() == 103)
                {

                    addDownloadTypeToHashTable(down.getMagItem().getId());
                    // The table is passed again because addDownloadTypeToHashTable may have
                    // created it if no HttpTask had built one yet.
                    mAdapter.setDownloadTypes(htDownloadType);
                    mAdapter.notifyDataSetChanged();
                }

            }

        }

    }
}
