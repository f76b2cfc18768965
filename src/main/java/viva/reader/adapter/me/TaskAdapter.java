/*
 * Shows the user's tasks in an expandable list with two fixed groups, built from the two lists of
 * a TaskBean: group 0 holds everyday tasks and group 1 holds reward tasks. Each child row shows
 * its task in a TaskDetailProgress widget. A row whose task has status 1 and awardStatus 0 can be
 * tapped to request the award over HTTP. The outcome goes back to the host through the shared
 * Handler. Message 250 is sent before the request, 200 on success, and -7203, -7204 or 404
 * otherwise. The host can swap in fresh task data with setData.
 */
package viva.reader.adapter.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.fragment.me.data.TaskChangeInfo;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.TaskDetailProgress;
import viva.reader.widget.UtilPopups;

public class TaskAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Receives every status message this adapter produces, including those sent from the HTTP
     * callback. Messages are queued with sendMessage, so they are handled on the thread of this
     * handler's looper, not on the callback's thread.
     */
    private Handler handler;

    /**
     * Group数组
     */
    private List<String> mGroupArray;

    /**
     * Dereferenced without a null check by getChildrenCount, getChild and getChildView, so it must
     * be non-null before the list asks for children.
     */
    private TaskBean data;

    public TaskAdapter(Context mContext, TaskBean data,Handler handler) {
        super();
        this.mContext = mContext;
        this.handler = handler;
        // Group order is fixed here: index 0 is everyday and index 1 is reward. getChildrenCount,
        // getChild, getChildView and the arg1 value of message 200 all rely on this order.
        mGroupArray = new ArrayList<String>();
        mGroupArray.add(mContext.getResources().getString(R.string.task_everyday_task));
        mGroupArray.add(mContext.getResources().getString(R.string.task_reward_task));

        this.data = data;

    }

    /**
     * A null argument is ignored, so the current data stays and no refresh happens. Otherwise the
     * list redraws from the new bean.
     */
    public void setData(TaskBean data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Holder pattern. The background colour is chosen only when a row is first inflated. The
        // prompt colour and texts are set again on every bind, so a reused row always shows its
        // current group.
        TaskGroupHolder taskGroup;
        if (convertView == null) {
            taskGroup = new TaskGroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_list_item_property, null);
            taskGroup.mGroupName = (TextView) convertView.findViewById(R.id.task_property_group_name);
            taskGroup.mGroupName_prompt = (TextView) convertView.findViewById(R.id.task_property_group_name_prompt);
            if (VivaApplication.config.isNightMode()) {
                convertView.setBackgroundColor(Color.parseColor("#333333"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#dddddd"));
            }
            convertView.setTag(taskGroup);
        } else {
            taskGroup = (TaskGroupHolder) convertView.getTag();
        }
        taskGroup.mGroupName.setText(mGroupArray.get(groupPosition));
        if (VivaApplication.config.isNightMode()) {
            taskGroup.mGroupName_prompt.setTextColor(Color.parseColor("#6F6F6F"));
        } else {
            taskGroup.mGroupName_prompt.setTextColor(Color.parseColor("#9B9B9B"));
        }
        // Only two groups exist, so these two cases cover every prompt.
        if (groupPosition == 0) {
            taskGroup.mGroupName_prompt.setText(R.string.task_everyday_task_prompt);
        } else if (groupPosition == 1) {
            taskGroup.mGroupName_prompt.setText(R.string.task_reward_task_prompt);
        }
        return convertView;
    }

    public class TaskGroupHolder {
        public TextView mGroupName;
        public TextView mGroupName_prompt;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable. The claim action is reached only through the click listener on
        // the progress widget.
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are their positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroupArray.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupArray.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any group other than 0 maps to the reward list. For example, group 1 returns
        // rewardTaskList.size().
        return groupPosition == 0 ? data.everydayTaskList.size() : data.rewardTaskList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? data.everydayTaskList.get(childPosition) : data.rewardTaskList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child position alone, so the same id appears once in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call and convertView is ignored. Because of this, a
        // click listener set for an earlier claimable task can never stay on a row that now shows
        // a different task.
        View view = LayoutInflater.from(mContext).inflate(R.layout.task_list_layout_show_item_detail, null);

        TextView itemName = (TextView) view.findViewById(R.id.task_list_layout_show_item_detail_name);

        TaskDetailProgress itemProgress = (TaskDetailProgress) view.findViewById(R.id.task_list_layout_show_item_detail_progress);

        if (groupPosition == 0) {
            final TaskBean.EveryDayTask t = data.everydayTaskList.get(childPosition);
            if (!TextUtils.isEmpty(t.title)) {
                itemName.setText(t.title);
            }
            itemProgress.setData(t);
            // Only a finished task whose award is not yet claimed gets a listener. Every other row
            // has no click handling at all.
            if (t.status == 1 && t.awardStatus == 0) {
                itemProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When offline, only a toast is shown and nothing is sent to the handler,
                        // so the host never shows progress.
                        if (NetworkUtil.isNetConnected(mContext)) {
                            // Message 250 goes out before the request so the host can show
                            // progress. Every branch of the response callback below then sends
                            // exactly one of 200, -7203, -7204 or 404.
                            postShowProgressTomain();
                            // The task's id and category are turned into the query string that is
                            // appended to the award URL.
                            String params = HttpReq.addTaskParams(mContext, t.id, t.category);
                            final VivaHttpRequest mVivaHttpRequest = new VivaHttpRequest("http://203.0.113.10/x1-interface-v5/json/taskaward.json?" + params, VivaHttpRequest.GET);

                            mVivaHttpRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
                                @Override
                                public void OnHttpCallback(VivaHttpResponse response) {
                                    int code = response.getResponseCode();
                                    // Any HTTP status other than 200 is reported the same way as a
                                    // bad body, as message 404.
                                    if (code == 200) {
                                        byte[] bytes = response.getBytes();
                                        if (bytes != null && bytes.length > 0) {
                                            // The body is decoded with the platform's default
                                            // charset.
                                            String strInfo = new String(bytes);
                                            if (!TextUtils.isEmpty(strInfo)) {
                                                try {
                                                    JSONObject obj = new JSONObject(strInfo);
                                                    // A result code other than 0, -7203 or -7204, or a
                                                    // JSONException, is reported as message 404 so the
                                                    // progress shown by message 250 is dismissed.
                                                    int resultCode = obj.getInt("code");
                                                    switch (resultCode) {
                                                        case 0:
                                                            TaskChangeInfo changeInfo = new TaskChangeInfo();
                                                            // If "data" is absent, changeInfo keeps its default
                                                            // field values and success is still reported. If
                                                            // "data" is present but lacks currency or
                                                            // awardCount, getInt throws and the JSONException
                                                            // path sends 404, even though code was 0.
                                                            if (obj.has("data")) {
                                                                JSONObject objData = obj.getJSONObject("data");
                                                                changeInfo.currency = objData.getInt("currency");
                                                                changeInfo.awardCount = objData.getInt("awardCount");
                                                            }
                                                            // The host finds the claimed task from arg1 (group
                                                            // 0) and arg2, the child position captured when this
                                                            // row was bound. The parsed TaskChangeInfo is passed
                                                            // in obj.
                                                            Message msg = handler.obtainMessage();
                                                            msg.what = 200;
                                                            msg.arg1 = 0;
                                                            msg.arg2 = childPosition;
                                                            msg.obj = changeInfo;
                                                            handler.sendMessage(msg);
                                                            break;
                                                        case -7203:
                                                            // The server code is passed on unchanged as the
                                                            // message's what value, with no payload.
                                                            handler.sendEmptyMessage(-7203);
                                                            break;
                                                        case -7204:
                                                            handler.sendEmptyMessage(-7204);
                                                            break;
                                                        default:
                                                            post404ToMainThread();
                                                            break;
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    post404ToMainThread();
                                                }
                                            } else {
                                                post404ToMainThread();
                                            }
                                        } else {
                                            post404ToMainThread();
                                        }
                                    } else {
                                        post404ToMainThread();
                                    }
                                }
                            });
                            // The request is sent with the application context rather than
                            // mContext.
                            VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), mVivaHttpRequest);
                        } else {
                            UtilPopups.instance().showTextToast(mContext, R.string.me_no_network);
                        }
                    }
                });
            }
        } else if (groupPosition == 1) {
            // This reward branch follows the everyday branch above step by step. The only
            // difference is that a successful claim carries arg1 = 1.
            final TaskBean.RewardTask t = data.rewardTaskList.get(childPosition);
            if (!TextUtils.isEmpty(t.title)) {
                itemName.setText(t.title);
            }
            itemProgress.setData(t);
            if (t.status == 1 && t.awardStatus == 0) {
                itemProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtil.isNetConnected(mContext)) {
                            postShowProgressTomain();
                            String params = HttpReq.addTaskParams(mContext, t.id, t.category);
                            final VivaHttpRequest mVivaHttpRequest = new VivaHttpRequest("http://203.0.113.10/x1-interface-v5/json/taskaward.json?" + params, VivaHttpRequest.GET);

                            mVivaHttpRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
                                @Override
                                public void OnHttpCallback(VivaHttpResponse response) {
                                    int code = response.getResponseCode();
                                    if (code == 200) {
                                        byte[] bytes = response.getBytes();
                                        if (bytes != null && bytes.length > 0) {
                                            String strInfo = new String(bytes);
                                            if (!TextUtils.isEmpty(strInfo)) {
                                                try {
                                                    JSONObject obj = new JSONObject(strInfo);
                                                    int resultCode = obj.getInt("code");
                                                    switch (resultCode) {
                                                        case 0:
                                                            TaskChangeInfo changeInfo = new TaskChangeInfo();
                                                            if (obj.has("data")) {
                                                                JSONObject objData = obj.getJSONObject("data");
                                                                changeInfo.currency = objData.getInt("currency");
                                                                changeInfo.awardCount = objData.getInt("awardCount");
                                                            }
                                                            Message msg = handler.obtainMessage();
                                                            msg.what = 200;
                                                            // arg1 = 1 tells the host the claimed task is in
                                                            // rewardTaskList, at index arg2.
                                                            msg.arg1 = 1;
                                                            msg.arg2 = childPosition;
                                                            msg.obj = changeInfo;
                                                            handler.sendMessage(msg);
                                                            break;
                                                        case -7203:
                                                            handler.sendEmptyMessage(-7203);
                                                            break;
                                                        case -7204:
                                                            handler.sendEmptyMessage(-7204);
                                                            break;
                                                        default:
                                                            post404ToMainThread();
                                                            break;
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    post404ToMainThread();
                                                }
                                            } else {
                                                post404ToMainThread();
                                            }
                                        } else {
                                            post404ToMainThread();
                                        }
                                    } else {
                                        post404ToMainThread();
                                    }
                                }
                            });
                            VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), mVivaHttpRequest);
                        } else {
                            UtilPopups.instance().showTextToast(mContext, R.string.me_no_network);
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * Sends the empty "show progress" message 250. obtainMessage takes a message from the shared
     * pool rather than creating a new one.
     */
    private void postShowProgressTomain() {
        Message msg = handler.obtainMessage();
        msg.what = 250;
        handler.sendMessage(msg);
    }

    /**
     * Sends the empty message 404. It is used for every failure: a bad HTTP status, an empty body,
     * malformed JSON, or an unknown result code.
     */
    private void post404ToMainThread() {
        Message msg = handler.obtainMessage();
        msg.what = 404;
        handler.sendMessage(msg);
    }
}
