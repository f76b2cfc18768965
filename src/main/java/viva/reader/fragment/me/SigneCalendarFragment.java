/*
 * Shows the user's monthly sign-in calendar and lets them sign in for today, make up a missed day
 * for V coins, and claim a streak award. getData fetches the month from HttpHelper. onSucced pads
 * the day list with blank leading cells through isWeek and binds centerGridViewAdapter, whose cell
 * clicks call signHttpRequest either directly or after showDialog. Sign-in and award replies reach
 * the UI as messages to mHandler (what 1 and what 2), which update centerDay, the coin count and
 * the award button. centerDay, day, date, mPrice, award and userInfoModel are shared by these
 * steps, so the grid needs onSucced to have run and the award button needs onResume to have run.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import viva.jcwb.R;
import viva.reader.activity.AwardidInfoAcitivty;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.json.SignResponseMessage;
import viva.reader.json.SignResponseParse;
import viva.reader.meta.Login;
import viva.reader.meta.me.MySignAward;
import viva.reader.meta.me.MySignMeta;
import viva.reader.meta.me.MySignUserMeta;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpRequest.OnHttpCallback;
import viva.reader.network.VivaHttpResponse;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.CommonUtils.CommonAction;
import viva.reader.util.VivaGeneralUtil;

/**
 * One onClick switch handles the back button, the award button, and the retry image and text of
 * the network-error layout.
 */
public class SigneCalendarFragment extends BaseFragment implements OnClickListener{
	/***
	 * 页面布局
	 */
	private View mLayout;
	private Button mBack;
	/***
	 * 顶部日期
	 */
	private TextView top_date;
	/***
	 * 金币
	 */
	private TextView mGoldNum;
	
	/**
	 * Host activity, set in onAttach. It is used as the inflation context and to show tip
	 * messages, so the host must be a MeHandleFragmentActivity.
	 */
	private MeHandleFragmentActivity meActivity = null;
	/***
	 * 顶部星期
	 */
	private ArrayList<String> topDay;
	private GridView mCalenTop;
	
	private GridView	mCalenCenter;
	
	private ViewGroup	mProgress;
	/**
	 * After onSucced this holds the blank padding cells first, then one entry per day with a
	 * yyyyMMdd date and a status of "0" (not signed) or "1" (signed). It is null until the first
	 * successful load.
	 */
	private List<MySignUserMeta>	centerDay;
	
	private TextView 	tishi,
						count,
						mTraffic_disc_two,
						mTraffic_disc,
						mTraffic_disc_three,
						mAward_button_had,
						mAward_button;
	
	private ImageView mUserHead;
	
	/***
	 * 普通字体颜色 	黑天
	 */
	private String night_color = "#828282";
	/***
	 * 签到文字颜色	黑天
	 */
	private String night_sign = "#535353";
	/***
	 * 签到提示颜色	黑天
	 */
	private String night_tishi = "#555555";
	/***
	 * 补签文字颜色	黑天	
	 */
	private String night_bu_sign	= "#ffc8c8";
	/***
	 * 签到文字颜色	黑天
	 */
	private String night_sign_new	= "#c3d4c5";
	/***
	 * 签到提示颜色	白天
	 */
	private String day_tishi = "#999999";
	/***
	 * 奖励名称颜色	白天 
	 */
	private String day_award	= "#424242";
	/***
	 * 普通字体颜色	白天
	 */
	private String day_color	= "#363636";
	/***
	 * 签到文字颜色	白天
	 */
	private String day_sign	= "#FFFFFF";
		
	/***
	 * 当天第一天为第几天（有空余天，改为第几个）
	 */
	private int day;
	/***
	 * 当前天
	 */
	private int date;
	/***
	 * 补签金币数
	 */
	private String mPrice;
	/***
	 * 可用奖励
	 */
	private MySignAward 	award;
	/**
	 * Progress bar that is shown again when retrying after a network error; mProgress is the
	 * container that is hidden after the first load.
	 */
	private View mProgressView;
	/**
	 * Gold and experience containers passed to CommonUtils for the animation after today's
	 * sign-in; mGoldNumA and mExpNum hold their +5 and +2 labels.
	 */
	LinearLayout mAniGold;
	LinearLayout mAniExp;
	private TextView mGoldNumA;
	private TextView mExpNum;
	
	public static SigneCalendarFragment instance(){
		return new SigneCalendarFragment();
	}
	@Override
	public void onAttach(Activity activity) {
		// Any host other than a MeHandleFragmentActivity throws ClassCastException here.
		meActivity = (MeHandleFragmentActivity) getActivity();
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Hides the host activity's shared me_header view while this calendar is shown.
		getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
		return initView();
	}
	private View initView() {
		// Inflated without a parent. Every view is looked up before getData starts at the end of
		// this method, so the views exist before onPostExecute touches them.
		mLayout = LayoutInflater.from(meActivity).inflate(R.layout.fragment_me_signecalend, null,false);
		mBack = (Button) mLayout.findViewById(R.id.back_signecalend);
		mBack.setOnClickListener(this);
		
		top_date = (TextView) mLayout.findViewById(R.id.sign_top_date);
		mGoldNum = (TextView) mLayout.findViewById(R.id.gold_num_sigen);
		
		mCalenTop = (GridView) mLayout.findViewById(R.id.sigen_gridview_top);
		mCalenCenter = (GridView) mLayout.findViewById(R.id.sigen_gridview_center);
	
		mProgress = (ViewGroup) mLayout.findViewById(R.id.sign_progress_container);
		
		mAniGold = (LinearLayout) mLayout.findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) mLayout.findViewById(R.id.me_bottom_animation_experence);
		mGoldNumA = (TextView) mLayout.findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) mLayout.findViewById(R.id.me_layout_ani_exp_number);
		
		
		// Consumes ACTION_MOVE so the calendar grid cannot be dragged or scrolled; other actions
		// return false, so cell taps still reach the cells.
		mCalenCenter.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					b = true;
					break;
				default:
					b = false;
				}
				
				return b;
			}
		});
		
		
		mUserHead = (ImageView) mLayout.findViewById(R.id.sigen_header_image_def);
		mTraffic_disc = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc);
		mTraffic_disc_two = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count_two);
		mTraffic_disc_three = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count_three);
		mAward_button = (TextView) mLayout.findViewById(R.id.award_text_me);
		mAward_button_had = (TextView) mLayout.findViewById(R.id.award_text_me_havebeen);
		tishi = (TextView) mLayout.findViewById(R.id.sigen_linear_tishi);
		count = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count);
		
		
		// The error layout stays hidden until a load fails; its image and text both restart the
		// load.
		netFailedLayout = (LinearLayout) mLayout.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) mLayout.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) mLayout.findViewById(R.id.discover_net_error_flush_text);
		
		mProgressView = mLayout.findViewById(R.id.sign_progressbar);
		
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		
		isTheme();
		addTopDay();
		
		// Grid-level interaction is switched off; calendar taps are handled by the listeners set
		// on each cell in centerGridViewAdapter.getView.
		mCalenTop.setEnabled(false);
		mCalenCenter.setEnabled(false);
		
		mAward_button.setOnClickListener(this);
		// Loads the month off the UI thread. The retry branch in onClick creates a new getData,
		// because an AsyncTask instance can run only once.
		AppUtil.startTask(new getData(), new Void[0]);
		return mLayout;
	}

	/**
	 * Fills the screen from one MySignMeta reply and does nothing when the day list is null. It
	 * must run before the center adapter is attached, because the adapter reads centerDay, day and
	 * date.
	 */
	private void onSucced(MySignMeta sign) {
		
		centerDay = sign.getmList();
		if (centerDay != null) {
			mGoldNum.setText(new StringBuilder().append(sign.getCurrency()).toString());
			// The month digits taken from the yyyyMMdd today string lose their zero, so "03"
			// becomes "3". "10" is kept whole, because removing its zero would leave "1".
			String yue = sign.getToday().substring(4, 6);
			if (!yue.equals("10")) {
				yue = yue.replace("0", "");
			}
			top_date.setText(new StringBuilder().append(sign.getToday().substring(0, 4))
					.append("年").append(yue).append("月").toString());
			mPrice = sign.getmPrice();
			// Kept as a yyyyMMdd number so getView can compare day dates numerically; a later day
			// gives a larger number.
			date = Integer.parseInt(sign.getToday());
			// Worked example: if centerDay's first entry falls on a Wednesday, i is 3, isWeek
			// inserts three blank cells at positions 0 to 2, and day becomes 2, so cell 3 is
			// labelled 3 - 2 = 1.
			int i = getWeekOfDate(centerDay.get(0).getmDate());
			day = i - 1;
			// Padding happens after the first real date is read and before the adapter is set, so
			// the grid shows the padded list.
			isWeek(i);
			mCalenCenter.setAdapter(adapter);
			award = sign.getmAward();
			if (award != null) {
				if (!TextUtils.isEmpty(award.getmName())) {
					mTraffic_disc.setText(award.getmName());
					if (!TextUtils.isEmpty(award.getmType())) {
						// Type "2" shows the remaining count from getmRedCount after the "（剩余"
						// prefix. Other types, an empty type or an empty award name hide the count
						// views.
						if (award.getmType().equals("2")) {
							count.setText("（剩余");
							mTraffic_disc_two
								.setText(award.getmRedCount());
						}else{
							mTraffic_disc_two.setVisibility(View.GONE);
							mTraffic_disc_three.setVisibility(View.GONE);
							count.setVisibility(View.GONE);
						}
					}else{
						mTraffic_disc_two.setVisibility(View.GONE);
						mTraffic_disc_three.setVisibility(View.GONE);
						count.setVisibility(View.GONE);
					}
				}else{
					mTraffic_disc_two.setVisibility(View.GONE);
					mTraffic_disc_three.setVisibility(View.GONE);
					count.setVisibility(View.GONE);
				}

				// "1" means the award is already taken. "0" enables the button only if the streak
				// check passes. Any other value leaves the button as laid out.
				if (sign.getmRecevied().equals("1")) {
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
				} else if (sign.getmRecevied().equals("0")) {
					boolean allSign = false;
					// Starts at i, the first real day after padding. Each "1" sets the flag, and
					// the first "0" clears it and stops the loop. So the button is enabled only
					// when some day is signed and none is unsigned; other status values leave the
					// flag unchanged.
					for (int j = i; j < centerDay.size(); j++) {
						if (centerDay.get(j).getmStatus().equals("1")) {
							allSign = true;
						} else if (centerDay.get(j).getmStatus()
								.equals("0")) {
							allSign = false;
							break;
						}
					}
					if (allSign) {
						mAward_button.setEnabled(true);
					} else {
						mAward_button.setEnabled(false);
					}
				} 
				int index;
				// The grid background colour and the image placeholder are chosen here, inside the
				// award branch, so neither is applied when the reply has no award.
				if (VivaApplication.config.isNightMode()) {
					index = R.drawable.night_default_loading_internest;
					mCalenCenter.setBackgroundColor(Color.parseColor(night_background_no));
				} else {
					index = R.drawable.day_default_loading_internest;
					mCalenCenter.setBackgroundColor(Color.parseColor(day_background_no));
				}
				if (meActivity != null && mUserHead != null) {
					// Loads the award image into the head view, using the theme placeholder while
					// it loads.
					VivaGeneralUtil.downloadImage(meActivity, mUserHead, award.getmImageUrl(), index, false);
				}
			}
		}
	}
	/***
	 * 按日夜模式设置文字颜色
	 */
	private void isTheme() {
		// Runs once from initView; a later change of mode does not recolour these views.
		if (VivaApplication.config.isNightMode()) {
			tishi.setTextColor(Color.parseColor(night_tishi));
			count.setTextColor(Color.parseColor(night_tishi));
			mTraffic_disc_three.setTextColor(Color.parseColor(night_tishi));
			mTraffic_disc.setTextColor(Color.parseColor(night_color));
		} else {
			tishi.setTextColor(Color.parseColor(day_tishi));
			count.setTextColor(Color.parseColor(day_tishi));
			mTraffic_disc_three.setTextColor(Color.parseColor(day_tishi));
			mTraffic_disc.setTextColor(Color.parseColor(day_award));
		}
	}
	
	/**
	 * The header starts at Sunday, matching getWeekOfDate where Sunday maps to 0, so the padded
	 * cells line up with these columns.
	 */
	private void addTopDay() {
		topDay = new ArrayList<String>();
		topDay.add("日");
		topDay.add("一");
		topDay.add("二");
		topDay.add("三");
		topDay.add("四");
		topDay.add("五");
		topDay.add("六");
		mCalenTop.setAdapter(new topGridViewAdapter());
	}
	
	@SuppressLint("SimpleDateFormat")
	private int getWeekOfDate(String dt) {     
	    SimpleDateFormat    format   =   new SimpleDateFormat("yyyyMMdd"); 
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(dt));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
	    return w; 
	}
	/**
	 * These dialog colours are applied only in night mode.
	 */
	private final String mBackTitleColor = "#999999";
	private final String mBackContentColor = "#f3f3f3";
	private final String mBackBGColor = "#444444";
	private Dialog mBackDailog;
	/**
	 * Asks for confirmation before a make-up sign-in that costs mPrice V coins. position indexes
	 * centerDay. The dialog is kept in mBackDailog so both buttons can dismiss and clear it.
	 */
	private void showDialog(final int position) {
		mBackDailog = new Dialog(getActivity(), R.style.person_info_dialog);
		mBackDailog.setContentView(R.layout.dialog_signfragment_back);
		
		TextView  tvContent1 = (TextView) mBackDailog.findViewById(R.id.sign_prompt_one);
		tvContent1.setText("补签将消费"+ mPrice +"V币");
		TextView tvContent2 = (TextView) mBackDailog.findViewById(R.id.sign_prompt_two);
		
		if (VivaApplication.config.isNightMode()) {
			mBackDailog.findViewById(R.id.sign_back).setBackgroundColor(Color.parseColor(mBackBGColor));
			TextView tvTitle = (TextView) mBackDailog.findViewById(R.id.sign_back_title);
			tvTitle.setTextColor(Color.parseColor(mBackTitleColor));
			tvContent1.setTextColor(Color.parseColor(mBackContentColor));
			tvContent2.setTextColor(Color.parseColor(mBackContentColor));
		}
		
		WindowManager.LayoutParams para = mBackDailog.getWindow().getAttributes();
		// Stretches the dialog to the full screen width taken from the app config.
		para.width = VivaApplication.config.getWidth();
		mBackDailog.getWindow().setAttributes(para);
		//取消
		mBackDailog.findViewById(R.id.sign_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBackDailog != null) {
					mBackDailog.dismiss();
					mBackDailog = null;
				}
			}
		});
		// 继续
				mBackDailog.findViewById(R.id.sign_continue).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mBackDailog != null) {
							mBackDailog.dismiss();
							mBackDailog = null;
						}
						// Passes the cell's own yyyyMMdd date, which marks the request as a
						// make-up sign-in rather than today's.
						signHttpRequest(centerDay.get(position).getmDate(), position);
					}
				});
		
		mBackDailog.getWindow().setGravity(Gravity.BOTTOM);
		// Touches outside the dialog do not close it; the user has to pick one of the two buttons.
		mBackDailog.setCanceledOnTouchOutside(false);
		mBackDailog.show();
	}
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Sets MeFragmentNew.isGetUserInfo and sends reflushMe(1003) through the interface held by
		// InterfaceFactory. Both run each time the view is destroyed, whether or not a sign-in
		// happened.
		MeFragmentNew.isGetUserInfo = true;
		InterfaceFactory.meReflushInterface.getEvent().reflushMe(1003);
	}
	
	@Override
	public void onResume() {
		TabHome.hide();
		// Reloads the stored user on each resume; the award click reads its user type and login
		// token, so the award button relies on this having run.
		userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_signecalend:
			// When AppUtil.back returns true, the whole host activity is finished.
			if(AppUtil.back(getFragmentManager())){
				getActivity().finish();
			}
			break;
		case R.id.award_text_me:
			// Blocks repeat taps until a result arrives. The failure paths here, in award and in
			// mHandler, and the no-award result in onActivityResult make the button clickable
			// again.
			mAward_button.setClickable(false);
			if (NetworkUtil.isNetConnected(getActivity()) && award != null && !TextUtils.isEmpty(award.getmType())) {
				if (award.getmType().equals("2")) {
					// For type "2", a remaining count of 0 requests award type "3" directly.
					// Otherwise AwardidInfoAcitivty opens with request code 39, which is handled
					// in onActivityResult. getmRedCount must hold a number, or parseInt throws.
					if (Integer.parseInt(award.getmRedCount()) == 0) {
						award(new StringBuilder().append(userInfoModel.getUser_type()).toString(), "3","", "","",userInfoModel.getLoginToken());
					}else{
						Intent it = new Intent(getActivity(), AwardidInfoAcitivty.class);
						it.putExtra("sign", "sign");
						it.putExtra("awardtypeSign", award.getmType());
						startActivityForResult(it, 39);
					}
					
				} else {					
					// Other award types are requested with their own type and with an empty name,
					// phone and address.
					award(new StringBuilder().append(userInfoModel.getUser_type()).toString(), award.getmType(),"", "","",userInfoModel.getLoginToken());
				}
				
			}else{
				meActivity.showTipMessage(R.string.sign_award_fail);
				mAward_button.setClickable(true);
			}

			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry: hides the error layout, shows the progress bar and starts a new load.
			netFailedLayout.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new getData(), new Void[0]);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "shiwu" true adds vbNum to the shown coin count. Both "shiwu" and "isHadAward" mark the
		// award as taken and show the remaining count one below award's count, so a count of 5
		// shows 4. With neither flag set, the button only becomes clickable again.
		if (requestCode==39 && data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			boolean isLing = bundle.getBoolean("isHadAward", false);
			boolean isO = bundle.getBoolean("shiwu", false);
			if (isO) {
				int num = bundle.getInt("vbNum", 0);
				mAward_button.setVisibility(View.GONE);
				mAward_button_had.setVisibility(View.VISIBLE);
				count.setText("（剩余");
				mTraffic_disc_two
				.setText(new StringBuilder()
						.append(Integer
								.parseInt(award.getmRedCount()) - 1)
						.toString());
				mGoldNum.setText(new StringBuilder().append(Integer.parseInt(mGoldNum.getText().toString()) + num).toString());
				mAward_button.setEnabled(false);
			}else if (isLing) {
				mAward_button.setVisibility(View.GONE);
				mAward_button_had.setVisibility(View.VISIBLE);
				count.setText("（剩余");
				mTraffic_disc_two
				.setText(new StringBuilder()
						.append(Integer
								.parseInt(award.getmRedCount()) - 1)
						.toString());
				mAward_button.setEnabled(false);
			}else{
				mAward_button.setClickable(true);
			}

		}
	}
	
	/**
	 * Calls HttpHelper.signAward on a new thread and returns at once. A reply with data goes to
	 * mHandler as what 2, with code and data in the bundle. A null data result re-enables the
	 * button and shows the failure tip through the handler.
	 */
	private void award(final String type, final String awardType, final String userName, final String tel, final String address, final String token) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Result<Integer> r = new HttpHelper().signAward(type, token, awardType, userName, tel, address);
				if (r.getData() != null) {
					Message message = Message.obtain();
					Bundle b = new Bundle();
					b.putInt("code", r.getCode());
					b.putInt("data", r.getData());
					message.setData(b);
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAward_button.setClickable(true);
							meActivity.showTipMessage(R.string.sign_award_fail);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Set in onResume and null until then.
	 */
	private  UserInfoModel userInfoModel;
	
	private TextView netReflushText; // 断网点击刷新
	private ImageView netConnectionFailedImg;
	private LinearLayout netFailedLayout;
	
	
	/**
	 * Fetches the month in doInBackground and applies it in onPostExecute. A null result or null
	 * data shows the network-error layout, whose image and text restart this task.
	 */
	private class getData extends AsyncTask<Void, Void, Result<MySignMeta>>{

		@Override
		protected Result<MySignMeta> doInBackground(Void... params) {
			return new HttpHelper().getSignData();
		}
		
		@Override
		protected void onPostExecute(Result<MySignMeta> result) {
			if (result != null &&  result.getData() != null) {
				onSucced(result.getData());
				mLayout.findViewById(R.id.sigen_linear).setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				// The progress bar is visible here only when the load was a retry from the error
				// layout.
				if (mProgressView.isShown()) {
					mProgressView.setVisibility(View.GONE);
				}
			}else {
				mProgress.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.VISIBLE);
						
			}
		}
	}

	
	
	/**
	 * Receives results from signHttpRequest (what 1) and award (what 2). msg.obj is a
	 * SignResponseMessage only for what 1; for what 2 the cast gives null and resMsg is not used.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			SignResponseMessage resMsg = (SignResponseMessage) msg.obj;
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				int position = bundle.getInt("position");
				String date = bundle.getString("date");
				// Marks the cell as signed and redraws the grid, so the cell's label turns to
				// "已签".
				centerDay.get(position).setmStatus("1");
				adapter.notifyDataSetChanged();
				boolean allSign = false;
				// Same streak rule as in onSucced, starting at day + 1, which equals the first
				// real day index. Here the button can only be enabled, never disabled.
				for (int i = day + 1; i < centerDay.size(); i++) {
					if (centerDay.get(i).getmStatus().equals("1")) {
						allSign = true;
					} else if (centerDay.get(i).getmStatus().equals("0")) {
						allSign = false;
						break;
					}
				}
				if (allSign) {
					mAward_button.setEnabled(true);
				}
				// A negative currency in the reply is not shown.
				if (Integer.parseInt(resMsg.getmCurrency()) >= 0) {
					mGoldNum.setText(resMsg.getmCurrency());
				}
				
				// An empty date means today's sign-in, which plays the gold and experience
				// animation with fixed +5 and +2 labels; make-up sign-ins skip it.
				if (TextUtils.isEmpty(date)) {
					showArticleAnimation(CommonAction.common_sign);
					mGoldNumA.setText("+5");
					mExpNum.setText("+2");
				}
			}else if (msg.what == 2) { 
				Bundle bundle = msg.getData();
				int code = bundle.getInt("code");
				int data = bundle.getInt("data");
				// Code 0 means the award was taken: data 1 shows lucky_guy_text, and any other
				// data is shown as the new coin total. Code 7508 adds data to the displayed coin
				// count. Other codes let the user try again.
				if (code == 0) {
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
					//兑换成功
					if (data != 1) {
						meActivity.showTipMessage(R.string.lucky_money);
						mGoldNum.setText(new StringBuilder().append(data).toString());
					}else if (data == 1) {
						meActivity.showTipMessage(R.string.lucky_guy_text);
					}
				}else if (code == 7508) {//签到奖励
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
					mGoldNum.setText(new StringBuilder().append(Integer.parseInt(mGoldNum.getText().toString()) + data).toString());
					meActivity.showTipMessage(R.string.sign_jiangli_vb);
				} else {
					mAward_button.setClickable(true);
					meActivity.showTipMessage(R.string.sign_award_fail);
				}
			}
		};
	};
	/**
	 * Created with the fragment but attached only in onSucced, because getCount reads centerDay,
	 * which is null before then.
	 */
	centerGridViewAdapter adapter= new centerGridViewAdapter(); 
	
	/**
	 * Inflates a new label view for each of the seven weekday names, without reusing convertView.
	 */
	class topGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topDay.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return topDay.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(meActivity).inflate(R.layout.fragmen_signecalen_topgridview, null, false);
			TextView text = (TextView) view.findViewById(R.id.top_gridview_text);
			text.setText(topDay.get(position));
			return view;
		}
	
	}
	/**
	 * Caches a calendar cell's day number, its sign label and its center_gridview_view child
	 * between getView calls.
	 */
	class viewHolder{
		TextView date,sign;
		View view;
	}
	class centerGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return centerDay.size();
		}

		@Override
		public Object getItem(int position) {
			return centerDay.get(position);
		}

		@Override
		public long getItemId(int position) {
			return centerDay.size();
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			final viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(meActivity).inflate(R.layout.fragment_signecalen_centergridview, null, false);
				holder.date = (TextView) convertView.findViewById(R.id.center_gridview_text);
				holder.sign = (TextView) convertView.findViewById(R.id.center_gridview_sign);
				holder.view = convertView.findViewById(R.id.center_gridview_view);
				convertView.setTag(holder);
			}else{
				holder = (viewHolder) convertView.getTag();
			}
			// Padding cells have an empty date, so their sign label is hidden and no click
			// listener is set.
			if (TextUtils.isEmpty(centerDay.get(position).getmDate())) {
				holder.sign.setVisibility(View.INVISIBLE);
			}else{
				// centerDay.size() - day equals the month length plus one, because day is the
				// padding count minus one: 3 padding cells and 30 days give 33 - 2 = 31. Based on
				// this and on day, cells from position 28, or from position 35, hide their
				// center_gridview_view.
				if (day < 5 && (centerDay.size() - day) <= 31 ) {
					if (position >= 28) {
						holder.view.setVisibility(View.GONE);
					}
				}else if(day < 5 && (centerDay.size() - day) > 31){
					if (position > 34) {
						holder.view.setVisibility(View.GONE);
					}
				}else if(day >= 5){
					if (position > 34) {
						holder.view.setVisibility(View.GONE);
					}
				}
				
				// The label is the position minus day; with day 2, position 3 shows 1.
				holder.date.setText(new StringBuilder().append(position - day).toString());
				
				if (VivaApplication.config.isNightMode()) {
					holder.date.setTextColor(Color.parseColor(night_color));
					holder.sign.setTextColor(Color.parseColor(night_sign));
					
					// date and each cell's date are yyyyMMdd numbers. Earlier unsigned days become
					// "补签". Earlier signed days and a signed today become "已签" and are disabled.
					// An unsigned today becomes "签到". Future days hide the label.
					if (date > Integer.parseInt(centerDay.get(position).getmDate())) {
						if (centerDay.get(position).getmStatus().equals("0")) {	
							holder.sign.setTextColor(Color.parseColor(night_bu_sign));
							holder.sign.setText("补签");
							holder.sign.setBackgroundResource(R.drawable.sigen_retroactive);
							
						}else if (centerDay.get(position).getmStatus().equals("1")) {
							holder.sign.setText("已签");
							holder.sign.setEnabled(false);
							holder.sign.setBackgroundResource(R.drawable.sigen_havebeen_night);
						}
					}else if (date == Integer.parseInt(centerDay.get(position).getmDate())) {
						if (centerDay.get(position).getmStatus().equals("0")) {
							holder.sign.setTextColor(Color.parseColor(night_sign_new));
							holder.sign.setText("签到");
							holder.sign.setBackgroundResource(R.drawable.sigen_in_night);
						}else if (centerDay.get(position).getmStatus().equals("1")) {
							holder.sign.setText("已签");
							holder.sign.setEnabled(false);
							holder.sign.setBackgroundResource(R.drawable.sigen_havebeen_night);
						}
						
					}else if (date < Integer.parseInt(centerDay.get(position).getmDate())) {
						holder.sign.setVisibility(View.INVISIBLE);
					}
				} else {
					// Follows the same date rules as the night branch, using day colours and
					// backgrounds; only the night branch gives "补签" and "签到" their own text
					// colours.
					holder.date.setTextColor(Color.parseColor(day_color));
					holder.sign.setTextColor(Color.parseColor(day_sign));
					if (date > Integer.parseInt(centerDay.get(position).getmDate())) {
						if (centerDay.get(position).getmStatus().equals("0")) {
							holder.sign.setText("补签");
							holder.sign.setBackgroundResource(R.drawable.sigen_retroactive);
						}else if (centerDay.get(position).getmStatus().equals("1")) {
							holder.sign.setText("已签");
							holder.sign.setEnabled(false);
							holder.sign.setBackgroundResource(R.drawable.sigen_havebeen_day);
						}
					}else if (date == Integer.parseInt(centerDay.get(position).getmDate())) {
						if (centerDay.get(position).getmStatus().equals("0")) {
							holder.sign.setText("签到");
							holder.sign.setBackgroundResource(R.drawable.sigen_in_day);
						}else if (centerDay.get(position).getmStatus().equals("1")) {
							holder.sign.setText("已签");
							holder.sign.setEnabled(false);
							holder.sign.setBackgroundResource(R.drawable.sigen_havebeen_day);
						}
					}else if (date < Integer.parseInt(centerDay.get(position).getmDate())) {
						holder.sign.setVisibility(View.INVISIBLE);
					}
				}
				
				// The action is chosen from the label text set above, so these string comparisons
				// must match those labels exactly.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (holder.sign.getText().equals("补签")) {
							try {
								// A make-up sign-in needs at least 10 on the coin count read back
								// from mGoldNum. A non-numeric count is caught, and the tap then
								// does nothing.
								if (Integer.parseInt(mGoldNum.getText().toString()) < 10) {
									meActivity.showTipMessage(R.string.sign_award_buqian);
								}else{
									showDialog(position);
								}
							} catch (Exception e) {
							}
							
						} else if (holder.sign.getText().equals("签到")) {
							// Blocks repeat taps on the label for 200 ms. The empty date asks the
							// server to sign in for today.
							holder.sign.setClickable(false);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									holder.sign.setClickable(true);
								}
							}, 200);
							signHttpRequest("", position);
						}
					}
				});

			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Sends the sign-in GET: an empty date signs in for today, and a yyyyMMdd date makes up that
	 * day. position is carried through to mHandler so the right cell gets marked.
	 */
	private void signHttpRequest(final String date,final int position){
			
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("http://203.0.113.10/x1-interface-v5/json/signin.json")
				.append("?")
				.append(HttpReq.buildPublicParams(getActivity(), null, false))
				.append("&date=").append(date);
			
			final String url = urlBuilder.toString();
			VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
			request.setOnHttpResponse(new OnHttpCallback() {
				
				@Override
				public void OnHttpCallback(VivaHttpResponse response) {
					if (response.getResponseCode() == 200) {
						byte[] bytes = response.getBytes();
						if (bytes != null && bytes.length > 0) {
							String data = new String(bytes);
							final SignResponseMessage msg  = SignResponseParse.signResponseParse(data,date);
							// On code "0", the reply's coins, experience, sign days and level are
							// written to the user's row through the content resolver before the UI
							// message is sent, and signed is set to 1 only for today's sign-in.
							// Codes containing 6201 show nothing. Codes 7401 and 7402, a non-200
							// status and an empty body show the sign error tip.
							if ("0".equals(msg.getmCode())) {
								ContentValues values = new ContentValues();
								values.put("currency", msg.getmCurrency());
								values.put("exp_scores", msg.getmExperence());
								values.put("sig_days", msg.getmSignNum());
								values.put("lvl", msg.getmLevel());
								if (TextUtils.isEmpty(date)) {
									values.put("signed", 1);
								}
								String userId = new StringBuilder().append(Login.getLoginId(VivaApplication.getAppContext())).toString();
								// The database write and the UI message are skipped when the
								// fragment has no host activity.
								if (meActivity != null) {
									meActivity.getContentResolver().update(VivaDBContract.USER_URI, values , "user_id =?", new String[]{userId});
									Message message = Message.obtain();
									Bundle b = new Bundle();
									b.putInt("position", position);
									b.putString("date", date);
									message.setData(b);
									message.what = 1;
									message.obj = msg;
									mHandler.sendMessage(message);
								}
							}else if (msg.getmCode() != null && msg.getmCode().contains("6201")) {
								// 6201 不做提示
							}else if (msg.getmCode() != null && msg.getmCode().contains("7401")) {
								meActivity.showTipMessage(R.string.me_net_signature_error);
							}else if (msg.getmCode() != null && msg.getmCode().contains("7402")) {
								meActivity.showTipMessage(R.string.me_net_signature_error);
							}
						}else {
							meActivity.showTipMessage(R.string.me_net_signature_error);
						}
					}else {
						meActivity.showTipMessage(R.string.me_net_signature_error);
					}
				}
			});
			VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
		
	}
	
	
	
	/**
	 * Inserts i empty MySignUserMeta entries at the front of centerDay, one for each weekday
	 * column before the first day; i = 0 (Sunday) adds none.
	 */
	private void isWeek(int i){
		for (int j = 0; j < i; j++) {
			MySignUserMeta m = new MySignUserMeta();
			centerDay.add(j, m);
		}
	}
	
	

	private String day_background_no	= "#FFFFFF";		// 白天日历背景颜色
	private String night_background_no	= "#2d2d2d";		// 黑天日历背景颜色
	
	/**
	 * Hands the host activity and the two animation containers to CommonUtils and returns its
	 * result.
	 */
	public boolean showArticleAnimation(final CommonUtils.CommonAction from) {
		
		
		return CommonUtils.getCommonInstance().aniCommonAction(meActivity, from, mAniGold, mAniExp);
	}
	
	
}
