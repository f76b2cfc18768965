/*
 * Shows the user's daily and reward task lists, with summary counts, two progress bars and the
 * gold total at the top. onCreate binds the views and calls getData, which fetches task JSON and
 * parses its "data" field into the shared entity. On success it builds the adapter and summary;
 * any failure shows a bundled local error page. The handler given to the adapter takes messages
 * that show or close the loading dialog, show the error page, or mark one task as rewarded. A
 * rewarded task updates entity, refreshes the list and counts, and plays a rising-and-falling gold
 * animation.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.adapter.me.TaskAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.fragment.me.data.TaskChangeInfo;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.TaskProgressBarBlue;
import viva.reader.widget.TaskProgressBarRed;
import viva.reader.widget.UtilPopups;

public class TaskAcitvity extends BaseFragmentActivity implements View.OnClickListener{
	public static final String TAG = TaskAcitvity.class.getName();
	private LinearLayout topLayout;//存放上面任务简介的layout
	private TextView rewardTaskFinishCountTx;//任务奖励任务的完成情况
	private TextView everyDayTaskFinishCountTx;//日常任务的完成情况
	private TextView goldNumberTx;//已赚金币Tx
	private TaskAdapter adapter;//可二级折叠的自定义适配器
	private TaskBean entity;//解析过的实体类
	private LinearLayout goldLayout;//金币的一个动画layout
	private TextView goldAnimTx;//金币的一个动画文字
	/**
	 * Length in milliseconds of each gold animation phase, both up and down.
	 */
	private final int BOTTOM_ANI_DURATION = 300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.task_list_layout);
		initView ();
		getData();
	}
	
	/**
	 * initView
	 */
	TaskProgressBarBlue blue;
	TaskProgressBarRed red;
	ExpandableListView exListView;
	private WebView errorWeb;
	private void initView (){
		findViewById(R.id.task_list_layout_top_left).setOnClickListener(this);
		findViewById(R.id.task_list_layout_top_right).setOnClickListener(this);
		everyDayTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_everyday_task_finish_count);
		rewardTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_reward_task_finish_count);
		goldNumberTx = (TextView) findViewById(R.id.task_list_layout_for_gold_number);
		topLayout = (LinearLayout) findViewById(R.id.task_list_layout_top_layout);
		red = (TaskProgressBarRed) findViewById(R.id.task_downloadProgress_red);  
        blue = (TaskProgressBarBlue) findViewById(R.id.task_downloadProgress_blue); 
		exListView = (ExpandableListView) findViewById(R.id.task_list_layout_show_detail_list);
		// Returning true consumes the click, so the groups opened in setListAdapter can never be
		// collapsed.
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//点击之后不能关闭任务列表
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		if(!"release_edition".equals("release_edition")){//测试数据
			setBlueProgress(10, 7);
			setRedProgress(10, 3);
		}
        errorWeb = (WebView)findViewById(R.id.task_webview);
        initAnimView();
	}
	
	/**
	 * initAnimView 
	 */
	private void initAnimView (){
		goldLayout = (LinearLayout) findViewById(R.id.task_layout_bottom_animation_gold);
		goldLayout.setVisibility(View.GONE);//隐藏金币
		goldAnimTx = (TextView) findViewById(R.id.task_layout_ani_gold_number);
	}
	
	/**
	 * Message codes: -7203 shows a toast and closes the dialog, -7204 only closes it, 200 applies
	 * a claimed reward, 404 shows the error page, and 250 opens the loading dialog.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -7203:
				UtilPopups.instance().showTextToast(TaskAcitvity.this, R.string.task_is_pull_down);
				dismissDilaog();
				break;
			case -7204: 
				dismissDilaog();
				break;
			case 200: 
				int groupP = msg.arg1;
				int childP = msg.arg2;
				TaskChangeInfo info = (TaskChangeInfo)msg.obj;
				// arg1 picks the group (0 for daily tasks, 1 for reward tasks) and arg2 picks the
				// child index in that list. The task is marked done and rewarded, and the new
				// currency total from the TaskChangeInfo replaces entity's.
				if(groupP == 0) {
					TaskBean.EveryDayTask eve = entity.everydayTaskList.get(childP);
					eve.status = 1;
					eve.awardStatus = 1;
					eve.awardCount = info.awardCount;
					entity.currency = info.currency;
					if(childP < entity.everydayTaskList.size()){
						entity.everydayTaskList.set(childP, eve);
					}
					adapter.setData(entity);
				}else if(groupP == 1) {
					TaskBean.RewardTask eve = entity.rewardTaskList.get(childP);
					eve.status = 1;
					eve.awardStatus = 1;
					eve.awardCount = info.awardCount;
					entity.currency = info.currency;
					if(childP < entity.rewardTaskList.size()){
						entity.rewardTaskList.set(childP, eve);
					}
					adapter.setData(entity);
				}
				// Plays after either branch, so the animation runs with info.awardCount even when
				// groupP is neither 0 nor 1.
				showAnimGold(info.awardCount);//01 设置动画值
				mathShowNumber(entity);
				dismissDilaog();
				break;
			case 404:
					loadLocal404();
					dismissDilaog();
				break;
			case 250: 
				showProgressDialog(R.string.homepage_loading);
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * The work is posted to the UI thread, so this can be called from any thread, such as the HTTP
	 * callback. It hides the summary and shows errorWeb with a page from the app's assets.
	 */
	private void loadLocal404() {
		new Thread(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UtilPopups.instance().showTextToast(TaskAcitvity.this, R.string.guidance_network_error);
				if(topLayout != null){topLayout.setVisibility(View.GONE);}
				if(errorWeb != null){
					errorWeb.setVisibility(View.VISIBLE);
					errorWeb.stopLoading();
					errorWeb.loadUrl("file:///android_asset/web_file.html");
				}
					}	
			});
		}
	}.start();
	}

	/**
	 * setListAdapter 设置配置器
	 */
	private void setListAdapter (TaskBean bean){
		// The counts are computed before the adapter is made. The handler passed to TaskAdapter is
		// the one whose case 200 later changes entity. Groups 0 and 1 are then expanded, matching
		// the groupP values the handler checks.
		mathShowNumber(bean);//计算完成数
		adapter = new TaskAdapter(this, bean, handler);
		exListView.setAdapter(adapter);
		refreshAdapter();
		//展开
		exListView.expandGroup(0);
		exListView.expandGroup(1);
	}
	
	/**
	 * Zeroes the summary counters so that each mathShowNumber pass counts from scratch instead of
	 * adding to the last result.
	 */
	private void clearM (){
		everyAllCount = 0;//每日多少的日常任务
		rewardAllCount = 0;//每日多少奖励任务
		everyFinishCount = 0;//已完成的日常任务
		rewardFinishCount = 0;//已完成的奖励任务
		goldNumber = 0;//已赚取的金币
	}
	
	/**
	 * Summary counters: they are filled by mathShowNumber and drawn on screen by setTopTaskState.
	 */
	private int everyAllCount;
	private int rewardAllCount;
	private int everyFinishCount;
	private int rewardFinishCount;
	private int goldNumber;
	/**
	 * mathShowNumber 计算顶部应该显示的
	 */
	private void mathShowNumber (TaskBean bean){
		// A task counts as finished only when completeCount equals completeCondition and
		// awardStatus is 1. For example, with three daily tasks where two meet their condition and
		// one of those is rewarded, the red bar gets max 3 and progress 1. Any exception is
		// printed and the top views are left as they were.
		try {
		clearM();
		if(bean != null){
			for (int i = 0; i < bean.everydayTaskList.size(); i++) {
				TaskBean.EveryDayTask item = bean.everydayTaskList.get(i);
				if(item.completeCondition == item.completeCount){//检查完成数是否达到条件
					if(item.awardStatus == 1){//检查是否已领奖
						everyFinishCount ++;
					}
				}
			}
			for (int i = 0; i < bean.rewardTaskList.size(); i++) {
				TaskBean.RewardTask item = bean.rewardTaskList.get(i);
				if(item.completeCondition == item.completeCount){//检查完成数是否达到条件
					if(item.awardStatus == 1){//检查是否已领奖
						rewardFinishCount ++;
					}
				}
			}
			everyAllCount =  bean.everydayTaskList.size();
			rewardAllCount =  bean.rewardTaskList.size();
		}
		// The top gold text shows the currency from the bean, not a sum of task rewards.
		goldNumber = bean.currency;
		setTopTaskState();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Daily tasks drive the red bar and reward tasks drive the blue bar. Each bar's maximum is the
	 * size of its list.
	 */
	private void setTopTaskState (){
		everyDayTaskFinishCountTx.setText(""+everyFinishCount);//每日任务已完成度
		rewardTaskFinishCountTx.setText(""+rewardFinishCount);//奖励任务已完成度
		setRedProgress(everyAllCount, everyFinishCount);//设置Red
		setBlueProgress(rewardAllCount, rewardFinishCount);//设置Blue
		goldNumberTx.setText(""+goldNumber);
	}
	
	/**
	 * refreshAdapter
	 */
	private void refreshAdapter (){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * getData
	 */
	private void getData (){
		// Query parameters come from HttpReq.addTaskParams and are added after the fixed endpoint.
		String s = HttpReq.addTaskParams(this, -1, -1);//得到中间拼接的url;
		showProgressDialog(R.string.homepage_loading);
		VivaHttpRequest request = new VivaHttpRequest("http://203.0.113.10/x1-interface-v5/json/task.json?" +s, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// The dialog shown before the request is closed first on every path. Each failure
				// below (non-200 code, empty body, missing "data", null parse result or bad JSON)
				// ends in loadLocal404.
				dismissDilaog();
				if(response.getResponseCode() == 200){
					byte[]b = response.getBytes();
					if(b != null && b.length > 0){
						String content = new String(b);
						if(TextUtils.isEmpty(content)){
							loadLocal404();
							return;
						}
						try {
							JSONObject object = new JSONObject(content);
							if(object.has("data")){
								String data = object.getString("data");
								TaskBean bean = new TaskBean();
								entity = bean.getData(data);
								if(entity != null){
									// The UI changes are posted with runOnUiThread, so they run on
									// the main thread whatever thread the callback arrives on.
									new Thread(){
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												public void run() {
													if(errorWeb != null){errorWeb.setVisibility(View.GONE);}
												if(topLayout != null){topLayout.setVisibility(View.VISIBLE);}
												setListAdapter(entity);
												}
											});
										}
									}.start();
									}else{//数据有问题
										loadLocal404();
									}
							}else {//服务器接口有问题
								loadLocal404();		
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadLocal404();
						}
					}else {
						loadLocal404();
					}			
				}else {
					loadLocal404();
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),request);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_list_layout_top_left://返回按钮
			finish();
			break;
		// Sets the shared config count to 1 before opening the task description screen.
		case R.id.task_list_layout_top_right:
			VivaApplication.config.count=1;
			TaskInfomationActivity.invoke(this);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * finish is overridden so that closing by the top-left button or back key turns off the exit
	 * transition, as onCreate does for entry.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Starts this activity from any Context with an explicit Intent.
	 */
	public static void invoke (Context context){
		Intent intent = new Intent();
		intent.setClass(context, TaskAcitvity.class);
		context.startActivity(intent);
	}
	
	/**
     * 功能：设置红色进度条状态
     * 
     */
	public void setRedProgress(final int maxRed, final int progressRed) {
		// The update is posted to the UI thread, so callers on any thread can set the bar. max is
		// set before progress so the new progress is measured against the new range.
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						red.setMax(maxRed);//设置最大值
						red.setProgress(progressRed);
					}
				});
			}
		}).start();
	}
	/**
	 * 功能：设置蓝色进度条状态
	 * 
	 */
	public void setBlueProgress(final int maxBlue, final int progressBlue) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						blue.setMax(maxBlue);
						blue.setProgress(progressBlue);
					}
				});
			}
		}).start();
	}
	
	/**
	 * showAnimGold 展示一个金币动画
	 */
	private void showAnimGold (int setGoldNumberToAnim){
		// Shows the gained amount as "+N" above the other views before animating.
		goldLayout.setVisibility(View.VISIBLE);
		goldAnimTx.setText("+"+setGoldNumberToAnim);
		goldLayout.bringToFront();
		// The rise is 20% of the config height. For example, 1920 pixels gives y = 384, so the
		// gold moves up 384 pixels.
		int height = VivaApplication.config.getHeight();
		int y = (int)(height*0.2);
		AnimationSet goldSet = new AnimationSet(true); 
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {//停留一秒后播放回落动画
				// After the rise ends, the gold stays for 1000 ms before showAnimGoldBack plays.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showAnimGoldBack();
					}
				}, 1000);
			}
		};
		goldSet.setAnimationListener(animListener);
		// Grows from nothing to full size, anchored at the bottom centre, while it rises for the
		// same 300 ms.
		ScaleAnimation goldScale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		goldScale.setDuration(BOTTOM_ANI_DURATION);
		goldSet.addAnimation(goldScale);
		TranslateAnimation goldTransate = new TranslateAnimation(0, 0, 0, -y);//-->钱往上走
		goldTransate.setDuration(BOTTOM_ANI_DURATION);
		goldSet.addAnimation(goldTransate);
		// Keeps the view at its raised, full-size end state during the pause. Without it, the view
		// would jump back before the fall starts.
		goldSet.setFillAfter(true);//结束后不返回!
		goldLayout.startAnimation(goldSet);
	}
	
	/**
	 * Reverses showAnimGold: it shrinks to nothing while moving from -y back to 0, then hides
	 * goldLayout when the animation ends.
	 */
	private void showAnimGoldBack (){
		goldLayout.setVisibility(View.VISIBLE);
		int height = VivaApplication.config.getHeight();
		int y = (int)(height*0.2);
		AnimationSet goldSet = new AnimationSet(true); 
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {//动画结束后隐藏金币
				goldLayout.setVisibility(View.GONE);
			}
		};
		goldSet.setAnimationListener(animListener);
		ScaleAnimation goldScale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		goldScale.setDuration(BOTTOM_ANI_DURATION);
		goldSet.addAnimation(goldScale);
		TranslateAnimation goldTransate = new TranslateAnimation(0, 0, -y, 0);//-->钱往下回落
		goldTransate.setDuration(BOTTOM_ANI_DURATION);
		goldSet.addAnimation(goldTransate);
		goldLayout.startAnimation(goldSet);
	}

	/**
	 * showProgressDialog loading
	 */
	private void showProgressDialog(int strResId){  
		// Shows and hides go through VivaApplication.config, which holds the dialog.
		VivaApplication.config.showDialogP(strResId, this);
	}  
    
	private void dismissDilaog(){
		VivaApplication.config.dismissDialogP();
	}
}
