/*
 * Shows the logged-in user's message list, filling it first from the local message table and then
 * from the server. onCreateView posts a read of the first page of stored rows. The handler binds
 * that page and starts HttpTask, which saves new server messages into the table and re-reads the
 * first page for success or fail to show. Further pages are read from the table by onLoadMore at
 * the start_load offset and appended to mCenterModels, which the adapter and the dialogs share.
 * The clear button, the delete-all dialog and the per-item delete dialog all edit the table and
 * the list, then post a delayed message that re-checks the button.
 */
package viva.reader.fragment.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import viva.jcwb.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.MessageCenterDAOImpl;
import viva.reader.db.SqlLiteUtil;
import viva.reader.db.SubscriptionDAO;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.Log;
import viva.reader.widget.UtilPopups;
import viva.reader.widget.XListView;

/**
 * Acts as its own pull-to-refresh, scroll, long-press and click listener, so the XListView and the
 * clear button call back into the methods below.
 */
public class MessageCenterFragment extends BaseFragment implements XListView.IXListViewListener,
        XListView.OnXScrollListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Tags passed to HttpTask and set as the result message; success only binds a result whose
     * message is not "loadmore".
     */
    private static final String REFRESH = "refresh";
    private static final String LOADMORE = "loadmore";
    private XListView mListView;
    private TextView nomessage;
    private MessageAdapter adapter;
    /**
     * DAO over the local message table, set in onCreateView and used by every load path.
     */
    private MessageCenterDAOImpl mcdi;
    /**
     * Rows currently shown; the adapter reads its count and items from this field, so replacing or
     * changing it alters what the list draws on the next notify.
     */
    private ArrayList<MessageCenterModel> mCenterModels;
    /**
     * Holder shared by the load steps: the first-page read, onLoadMore and HttpTask all write it,
     * and the handler reads it.
     */
    private Result<ArrayList<MessageCenterModel>> centers;
    private Result<ArrayList<MessageCenterModel>> result;
    private Context mContext;
    private ArrayList<MessageCenterModel> model;
    // ------加载属性--------
    private int load_count = 20;
    /**
     * load_count is the page size (20) and start_load the row offset of the next page read from
     * the table; after the first page start_load is 20, so the next onLoadMore reads rows 20 to
     * 39.
     */
    private int start_load = 0;
    private Button bt_clear;
    /**
     * Id of the logged-in user, used to count and delete that user's stored messages.
     */
    private int user_id;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Message what for re-checking the clear button; it equals the default what of a new Message,
     * so load messages that reach the second switch re-check it too.
     */
    private static final int INIT_BUTTON_CLEAR = 0x00;
    /**
     * Set in onCreate and onCreateView and cleared in onDestroyView, so it reads true while this
     * fragment's view exists.
     */
    public static boolean isStarMessageCenterFragment ;

    @Override
    public void onResume() {
        super.onResume();
        TabHome.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        isStarMessageCenterFragment = true;
    }

    /**
     * Reflected handle on the dialog's mShowing flag, looked up anew by each dialog and used by
     * dialogDismiss.
     */
    private Field field;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isStarMessageCenterFragment=true;
        // Reset so initBtClear treats the recreated view as live.
        isDestory = false;
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_message_center, null);
        user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId();
        // The clear button belongs to the activity layout, not this fragment's view; its check is
        // deferred 500 ms with arg1 -1, so no load step runs.
        bt_clear = (Button) getActivity().findViewById(R.id.bt_clear);
        myHander.sendMessageDelayed(myHander.obtainMessage(INIT_BUTTON_CLEAR, -1, 0), 500);
        mListView = (XListView) layout.findViewById(R.id.message_listview);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setEnableLoadMore(true);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // List positions run one ahead of the data index, so position 1 opens
                // mCenterModels element 0.
                MessageCenterModel model = mCenterModels.get(arg2 - 1);
                // The action code picks the target: the feedback screen, a subscription's brand
                // page, or a tab of TabHome; other codes do nothing.
                switch (model.getAction()) {
                case 160:
                    FeedBackFragment fBackFragment = FeedBackFragment.newInstance(true);
                    AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(), fBackFragment, true);
                    break;
                case 161:
                    // A type of 0 is rewritten to 2 on the model itself before the subscription is
                    // built, and the url is parsed as the integer id, so a non-numeric url throws
                    // NumberFormatException.
                    if (model.getType() == 0) {
                        model.setType(2);
                    }
                    Subscription subscription = VivaApplication.getUser(getActivity()).newSubscription(
                            Integer.valueOf(model.getUrl()), model.getType(),
                            DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getId());
                    BrandActivity.invoke(getActivity(), subscription);
                    break;
                case 163:
                    TabHome.invoke(getActivity(), false, null, 3, -1);
                    break;
                }
            }
        });
        // The footer shows the normal hint on a transparent background until loading starts.
        TextView footer = (TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        footer.setText(R.string.xlistview_footer_hint_normal);
        footer.setBackgroundColor(android.R.color.transparent);
        mListView.mFooterView.invalidate();
        nomessage = (TextView) layout.findViewById(R.id.me_center_nomessage);
        // The activity's title button gets this screen's background and label and is made visible.
        Button back_image = (Button) getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setText(R.string.me_message_center);
        back_image.setVisibility(View.VISIBLE);
        mcdi = (MessageCenterDAOImpl) DAOFactory.getMessageCenterDAO();

        // Runs after onCreateView returns, on the handler's thread; it reads the first page of
        // stored rows and sends arg1 0 unless the activity is already gone, in which case nothing
        // is shown or fetched.
        myHander.post(new Runnable() {
            @Override
            public void run() {
                SqlLiteUtil.instance();
                centers = new Result<ArrayList<MessageCenterModel>>();
                if (mCenterModels == null) {
                    mCenterModels = new ArrayList<MessageCenterModel>();
                }
                if (getActivity()!=null) {
                    centers.setData(mcdi.getMessages(mCenterModels, getActivity(), start_load, load_count));
                }else{
                    return;
                }
                Message message = new Message();
                message.arg1 = 0;
                myHander.sendMessage(message);
            }
        });
        return layout;
    }

    /**
     * Every message goes through both switches: arg1 selects the load step and what selects the
     * button refresh. The delayed button messages carry arg1 -1, so they skip the load steps.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The button messages (arg1 -1) keep the adapter on the list, so the notify below
            // reaches it.
            if (msg.arg1 >= 0) {
                adapter = new MessageAdapter();
            }
            switch (msg.arg1) {
            // 首次加载成功
            case 0:
                // Binds the stored first page, then always starts a server refresh and sets
                // start_load to one page. With a page of 20, 12 stored rows turn pull-to-load off;
                // 20 or more leave it on, though load-more is switched off either way until
                // success re-enables it for a full page.
                if (centers != null && centers.getData() != null) {
                    mListView.setAdapter(adapter);

                    if (centers.getData().size() < load_count) {
                        mListView.setPullLoadEnable(false);
                        mListView.setEnableLoadMore(false);
                    }
                    mListView.setEnableLoadMore(false);
                    mListView.startLoading();
                    HttpTask task = new HttpTask();
                    AppUtil.startTask(task, REFRESH);
                    start_load = load_count;
                } else {
                    return;
                }
                break;
            // 加载更多成功后
            case 1:
                // Takes the appended list from onLoadMore, rebinds it with a fresh adapter,
                // scrolls back near where the user stopped and advances start_load by a page. Code
                // 1, set when the last read returned less than a full page, ends further loading.
                if (centers != null) {
                    mCenterModels = centers.getData();
                    if (mCenterModels != null && mCenterModels.size() > 0
                            && (adapter == null || adapter.getCount() > 0)) {
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // mPosition is the first visible row recorded when scrolling last settled.
                        mListView.setSelection(mPosition + 1);
                        mListView.stopLoadMore();
                        start_load += load_count;
                        if (centers.getCode() == 1) {
                            mListView.setPullLoadEnable(false);
                            mListView.setEnableLoadMore(false);
                        }
                    }else{
                        return;
                    }
                }else{
                    return;
                }
                break;
            }
            // Runs for button messages and for load messages that did not return early; the notify
            // redraws the list after a delete or clear.
            switch (msg.what) {
            case INIT_BUTTON_CLEAR:
                initBtClear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Binds a refresh result from HttpTask on the main thread. An empty list hides the list and
     * shows the no-message text; otherwise the list gets a fresh adapter, the refresh spinner
     * stops, and load-more comes back only for a full page, e.g. 20 rows with a page of 20.
     */
    public void success(Result<ArrayList<MessageCenterModel>> result) {
        mCenterModels = result.getData();
        if (mCenterModels != null) {
            if(mCenterModels != null &&mCenterModels.size() <= 0){
                mListView.setPullLoadEnable(false);
                mListView.setEnableLoadMore(false);
                mListView.setPullRefreshEnable(false);
                mListView.setVisibility(View.GONE);
                nomessage.setVisibility(View.VISIBLE);
            }
            adapter = new MessageAdapter();
            if (adapter == null || adapter.getCount() > 0) {
                // Only the refresh path sets a message other than "loadmore", so load-more results
                // are never rebound here.
                if (!"loadmore".equals(result.getMsg())) {
                    mListView.setAdapter(adapter);
                    mListView.stopRefresh();
                    if (mCenterModels.size() >= load_count) {
                        mListView.setPullLoadEnable(true);
                        mListView.setEnableLoadMore(true);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    int size = 0;
    boolean isDestory = false;

    @Override
    public void onDestroyView() {
        isStarMessageCenterFragment = false;
        isDestory = true;
        bt_clear.setVisibility(View.GONE);
        super.onDestroyView();
    }

    /**
     * Called with a null result when the server call did not return code 0. It moves start_load
     * past the first page if nothing advanced it yet, shows the no-message view when no rows are
     * held, stops the refresh and shows a network toast while still attached.
     */
    public void fail(final Result<ArrayList<MessageCenterModel>> result) {
        if (start_load == 0) {
            start_load += load_count;
        }
        if (mCenterModels.size() <= 0) {
            mListView.setPullLoadEnable(false);
            mListView.setEnableLoadMore(false);
            mListView.setPullRefreshEnable(false);
            mListView.setVisibility(View.GONE);
            nomessage.setVisibility(View.VISIBLE);
        }
        mListView.stopRefresh();
        if (getActivity() != null) {
            UtilPopups.instance().showTextToast(getActivity(), "刷新失败，请检查网络");
        }
    }

    /**
     * Fetches messages from the server on a background thread, merges them into the local table,
     * then hands the table's first page to the main thread.
     */
    class HttpTask extends AsyncTask<String, Void, Result<ArrayList<MessageCenterModel>>> {
        private String type;

        @Override
        protected Result<ArrayList<MessageCenterModel>> doInBackground(String... params) {
            type = params[0];

            result = new HttpHelper().getMessage();
            // Code 0 is the only accepted outcome; any other code returns null, which
            // onPostExecute treats as failure.
            if (result.getCode() == 0) {
                centers = new Result<ArrayList<MessageCenterModel>>();
                SqlLiteUtil.instance();
                if (result.getData().size() > 0) {

                    for (MessageCenterModel mCenterModel : result.getData()) {
                        // A server message is stored only when checkMessage returns true for its
                        // id.
                        if (mcdi.checkMessage(mCenterModel.getId(), getActivity())) {
                            mcdi.addMessage(mCenterModel, getActivity());
                        }
                    }
                }
                // Re-reads rows 0 to load_count from the table into a fresh list, so the refresh
                // shows the table's first page after the merge rather than the raw server list.
                ArrayList<MessageCenterModel> mCenter = new ArrayList<MessageCenterModel>();
                centers.setData(mcdi.getMessages(mCenter, getActivity(), 0, load_count));
                centers.setMsg(REFRESH);
                return centers;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<MessageCenterModel>> result) {
            if (result == null) {
                fail(result);
            } else {
                success(result);
            }
        }
    }

    // 后台提交本地缓存的订阅
    Runnable commitSubTask = new Runnable() {
        @Override
        public void run() {
            try {
                VivaApplication.getUser(getActivity());
                if (Login.searchSubscribeAction(getActivity()).size() > 0) {
                    VivaApplication.getUser(getActivity());
                    ArrayList<Subscription> subscriptions = Login.searchSubscribeAction(getActivity());
                    Result<Boolean> result = new HttpHelper().submitSub(subscriptions);
                    if (result.getData()) {
                        SubscriptionDAO subscriptionDAO = DAOFactory.getSubscriptionDAO();
                        VivaApplication.getUser(getActivity());
                        subscriptionDAO.deleteAllCache(Login.getLoginId(getActivity()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * First visible row at the last idle scroll, used to restore the position after a load-more.
     */
    private int mPosition;

    /**
     * Reads straight from the fragment's mCenterModels, so its count follows that list.
     */
    class MessageAdapter extends BaseAdapter {
        private MessageCenterModel model;

        @Override
        public int getCount() {
            return mCenterModels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item;
            // Builds the row once and caches its three views in the tag for recycled rows.
            if (convertView == null) {
                item = new Item();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_message_center_item,
                        null);
                item.message_center_isnew = (ImageView) convertView.findViewById(R.id.message_center_isnew);
                item.message_center_time = (TextView) convertView.findViewById(R.id.message_center_time);
                item.message_center_title = (TextView) convertView.findViewById(R.id.message_center_title);
                convertView.setTag(item);
            } else {
                item = (Item) convertView.getTag();
            }

            // Status 0 shows the new marker with 5 px title padding, status 1 hides it and indents
            // the title 37 px, status 2 takes the title color from the theme attribute color007;
            // other values change neither.
            switch (mCenterModels.get(position).getStatus()) {
            case 0:
                item.message_center_isnew.setVisibility(View.VISIBLE);
                item.message_center_title.setPadding(5, 0, 0, 0);
                break;
            case 1:
                item.message_center_isnew.setVisibility(View.GONE);
                item.message_center_title.setPadding(37, 0, 0, 0);
                break;
            case 2:
                TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[] { R.attr.color007, });
                item.message_center_title.setTextColor(ta.getColor(0, 0));
                break;
            }

            // model keeps the last bound row.
            model = mCenterModels.get(position);
            item.message_center_title.setText(model.getTitle());
            item.message_center_time.setText(DateUtil.getDistanceTime(model.getTime()));

            return convertView;
        }

        class Item {
            ImageView message_center_isnew;
            TextView message_center_title;
            TextView message_center_time;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Records the first visible row only when scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            mPosition = mListView.getFirstVisiblePosition();
    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onRefresh(XListView listview) {
        HttpTask task = new HttpTask();
        AppUtil.startTask(task, REFRESH);
        start_load = load_count;
    }

    @Override
    public void onLoadMore(XListView listview) {
        myHander.post(new Runnable() {
            @Override
            public void run() {
                // 读取数据库信息
                ArrayList<MessageCenterModel> center = new ArrayList<MessageCenterModel>();
                center = mcdi.getMessages(center, getActivity(), start_load, load_count);
                if (center.size() < load_count) {
                    centers.setCode(1);
                } else {
                    centers.setCode(0);
                }
                if (center.size() > 0) {
                    for (MessageCenterModel model : center) {
                        mCenterModels.add(model);
                    }
                }
                centers.setData(mCenterModels);
                centers.setMsg(LOADMORE);
                Message message = new Message();
                message.arg1 = 1;
                myHander.sendMessage(message);
            }
        });
    }

    @Override
    public void onPause() {
        mcdi.updataMessageReadStatus(getActivity());
        super.onPause();
    }

    @Override
    public void onStop() {
        AppUtil.startUnImportTask(commitSubTask);
        super.onStop();
    }

    /**
     * 初始化清空按钮
     */
    private void initBtClear() {
        // Counts the user's stored messages in the table rather than the in-memory list. With rows
        // present and the view alive the button shows and routes clicks to onClick; with none, or
        // after onDestroyView, it hides and the no-message text shows.
        MessageCenterDAOImpl dao = (MessageCenterDAOImpl) DAOFactory.getMessageCenterDAO();
        int queryCount = dao.queryCount(user_id);
        if (!isDestory) {
            if (queryCount > 0) {
                bt_clear.setVisibility(View.VISIBLE);
                bt_clear.setOnClickListener(this);
            } else {
                bt_clear.setVisibility(View.GONE);
                nomessage.setVisibility(View.VISIBLE);
            }
        } else {
            bt_clear.setVisibility(View.GONE);
            nomessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空
     */
    @Override
    public void onClick(View v) {
        // Only the clear button is registered, so it alone reaches this switch: a short alpha
        // animation, then the confirm dialog.
        switch (v.getId()) {
        case R.id.bt_clear:
            AnimaUtils.setAlphaAnim(bt_clear, 150);
            createClearDialog(mContext);
            break;
        }

    }

    private void createClearDialog(Context mContext) {
        // The dialog is shown first and its window content then replaced with the custom layout,
        // so findViewById finds that layout's views. Both dialog methods reuse the builder, dialog
        // and field members, so only the latest dialog is held.
        builder = new AlertDialog.Builder(mContext);
        dialog = builder.create();
        dialog.show();
        builder.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.fragment_clearall);
        TextView tv_clear_cancle = (TextView) window.findViewById(R.id.tv_clear_cancle);
        TextView tv_clear_confirm = (TextView) window.findViewById(R.id.tv_clear_confirm);
        field = null;
        try {
            // Looks up mShowing on the dialog class's superclass so dialogDismiss can set it
            // before dismissing; a failed lookup is ignored and leaves field null.
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
        } catch (Exception e1) {
        }
        tv_clear_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss(dialog);
            }

        });
        tv_clear_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a pingback event before deleting.
                PingBackBean centerbean = new PingBackBean("011160003", "", "01116", "");
                PingBackUtil.JsonToString(centerbean, getActivity());
                Log.d("pingBack", "系统通知清空按钮确定被点击事件pingBack触发：事件ID为：011160003");
                MessageCenterDAOImpl dao = (MessageCenterDAOImpl) DAOFactory.getMessageCenterDAO();
                // Deletes the user's rows from the table and empties the in-memory list; the
                // delayed button message then hides the button on the zero count and notifies the
                // adapter so the list redraws empty.
                dao.deleteAll(user_id);
                mCenterModels.clear();
                dialogDismiss(dialog);
                myHander.sendMessageDelayed(myHander.obtainMessage(INIT_BUTTON_CLEAR, -1, 0), 300); // 更新清空按钮状态
            }
        });
    }

    private void dialogDismiss(DialogInterface dialog) {
        // Sets the reflected mShowing to true, then dismisses; any exception is printed.
        try {
            field.set(dialog, true);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-row delete dialog; id is the message's own id for the table and position its index in
     * mCenterModels.
     */
    private void createItemClearDialog(Context mContext, final long id, final int position) {
        builder = new AlertDialog.Builder(mContext);
        dialog = builder.create();
        dialog.show();
        builder.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.fragment_clear_item);
        TextView tv_del_msg = (TextView) window.findViewById(R.id.tv_del_msg);
        field = null;
        try {
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
        } catch (Exception e1) {
        }
        tv_del_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCenterDAOImpl dao = (MessageCenterDAOImpl) DAOFactory.getMessageCenterDAO();
                // Removes the row from the table and the same row from the list so both stay in
                // step before the button check and redraw.
                dao.deleteById(id, user_id);
                mCenterModels.remove(position);
                dialogDismiss(dialog);
                myHander.sendMessageDelayed(myHander.obtainMessage(INIT_BUTTON_CLEAR, -1, 0), 300); // 更新清空按钮状态
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageCenterModel centerModel = mCenterModels.get((int)id);
        long msgId = centerModel.getId();
        createItemClearDialog(mContext, msgId, (int)id);
        return true;
    }
}
