/*
 * Shows one task's progress row with a coin reward button. It inflates a day or night layout
 * chosen by the global night-mode flag and keeps references to its bar, label, coin icon, coin
 * count and button container. The bean overloads of setData copy max, award state, status and
 * count, set the progress and then call setState, which picks the label, coin visibility and
 * button background. The four-int overload only stores the max and the fields; it sets no progress
 * and does not refresh the display.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;

public class TaskDetailProgress extends RelativeLayout {

	/**
	 * This field is static, so every instance shares it, and each setData call overwrites the
	 * value seen by all other rows.
	 */
	private static float PROGRESS_MAX = 0.0f;
	private RelativeLayout rl  = null;
	private ProgressBar mProgressBar  = null;
	private TextView goldFlag  = null;
	private TextView goldNumber  = null;
	private ImageView goldImg  = null;
	private  LinearLayout front;
	private int awardStatus=0;
	private int	status=0;
	private int		awardCount=0;
	
	
	public TaskDetailProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initProgressBar(context);

	}

	public TaskDetailProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initProgressBar(context);
	}

	public TaskDetailProgress(Context context) {
		super(context);
		initProgressBar(context);
	}

	@SuppressLint("InflateParams")
	private void initProgressBar(Context context) {
		View view = null;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The day or night layout is chosen once, at construction. Switching night mode later has
		// no effect on an existing row.
		if (VivaApplication.config.isNightMode()) {
			view = mInflater.inflate(
					R.layout.task_progress_for_detail_night, null);
		} else {
			view = mInflater.inflate(R.layout.task_progress_for_detail_day,
					null);
		}
		rl = (RelativeLayout) view.findViewById(R.id.task_progress_for_detail_layout);
		mProgressBar = (ProgressBar) view.findViewById(R.id.task_downloadProgressId_detail);
		goldFlag = (TextView)view.findViewById(R.id.task_progress_for_detail_left);
		goldImg = (ImageView) view.findViewById(R.id.task_progress_for_detail_gold_img);
		goldNumber = (TextView) view.findViewById(R.id.task_progress_for_detail_gold_number);
		front = (LinearLayout)view.findViewById(R.id.task_press_btn);
		addView(view);
	}

	//设置每日奖励  0 表示未领取，1表示已领取。
	public void setData(int completeCondition, int awardStatus,int status,int awardCount) {
		// This overload stores the max and the award fields but neither sets progress nor calls
		// setState, so the visible label and coins stay as they were.
		PROGRESS_MAX = completeCondition;
		mProgressBar.setMax(completeCondition);
		this.awardStatus = awardStatus;
		this.status = status;
		this.awardCount = awardCount;
	}

	public synchronized void setData(TaskBean.EveryDayTask everyDayTask) {
		PROGRESS_MAX = everyDayTask.completeCondition;
		mProgressBar.setMax(everyDayTask.completeCondition);
		awardStatus=everyDayTask.awardStatus;
		status = everyDayTask.status;
		awardCount=everyDayTask.awardCount;
		
		// The progress is set after setMax because ProgressBar clamps progress to the current max.
		// For example, with an old max of 5, a new max of 10 and 8 completed, setting progress
		// first would clamp it to 5.
		mProgressBar.setProgress(everyDayTask.completeCount);
		setState();
	}

	public synchronized void setData(TaskBean.RewardTask rewardTask) {
		PROGRESS_MAX = rewardTask.completeCondition;
		mProgressBar.setMax(rewardTask.completeCondition);
		awardStatus=rewardTask.awardStatus;
		status = rewardTask.status;
		awardCount=rewardTask.awardCount;
		mProgressBar.setProgress(rewardTask.completeCount);
		setState();
	}
 /**
  * awardStatus(status=1时为判断条件) 	1: 表示已经领取（状态显示为已领取）
  * 		0: 表示马上领取
  *
  * status = 1 时说明任务已经完成， status = 0时候是未完成
  *
  */
	private synchronized void setState() {
		// There are three cases. If status is 1 and awardStatus is 1, the row shows the claimed
		// label with no coins. If status is 1 and awardStatus is anything else, it shows the claim
		// label with the finish selector background. Any status other than 1 shows the claim label
		// on the normal background.
		if(status == 1){
		if(awardStatus == 	1){
			goldFlag.setText("已领取");
			// Once the reward is claimed, the bar is emptied, so it no longer reflects
			// completeCount.
			mProgressBar.setProgress(0);
			goldImg.setVisibility(View.GONE);
			goldNumber.setVisibility(View.GONE);
			front.setBackgroundResource(R.drawable.task_progress_bg_nor);
		 }else{
			 front.setBackgroundResource(R.drawable.task_finish_selector);
			 goldFlag.setText("领取");
			 goldImg.setVisibility(View.VISIBLE);
			 goldNumber.setVisibility(View.VISIBLE);
			 // The count is shown as plain decimal text, so 20 becomes "20".
			 goldNumber.setText(awardCount+"");
		 }
		}else{
			goldFlag.setText("领取");
			front.setBackgroundResource(R.drawable.task_progress_bg_nor);
			 goldImg.setVisibility(View.VISIBLE);
			 goldNumber.setVisibility(View.VISIBLE);
			 goldNumber.setText(awardCount+"");
		}
	}

}
