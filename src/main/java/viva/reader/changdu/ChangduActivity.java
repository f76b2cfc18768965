/*
 * Reminder settings screen built on InterestActivity. A header button either opens a 24-hour time
 * picker or, if a time is already set, clears the stored time, cancels notification 1 and stops
 * AlarmService. Saving a time stores the hour and minute in preferences and starts AlarmService.
 * The static flags isChangdu and isTrue are shared with AlarmActivity and with later launches of
 * this class. When the screen was opened from the notification while TabHome is not showing,
 * leaving it opens the interest page first.
 */
package viva.reader.changdu;

import static viva.reader.base.Constant.CHANGDU_FISRT_ENTER;
import static viva.reader.base.Constant.CHANGDU_SETTIME;
import static viva.reader.base.Constant.CHANGDU_SETTIME_HOUR;
import static viva.reader.base.Constant.CHANGDU_SETTIME_MINITE;
import static viva.reader.base.Constant.set_xml;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

import viva.jcwb.R;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;

public class ChangduActivity extends InterestActivity {

	public static final int DIALOG_TIME_SELECT = 10;
	private ImageView mOrder;
	private View mHintView;
	private TimePicker tPicker;
	/**
	 * Guards the save: it is set false when the dialog is built, and the positive button stores
	 * the time only while it stays false.
	 */
	private boolean mIsDialogCancle = true;

	/**
	 * Set when leaving a notification launch. The next onCreate reads it, clears it, and finishes
	 * that launch if it has no action.
	 */
	public static boolean isTrue = false;
	/**
	 * True from initView until finish, onDestroy, back or the title button. AlarmActivity reads it
	 * to avoid opening a second copy of this screen.
	 */
	public static boolean isChangdu = false;
	private String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		from = intent.getAction();
		// Example: after backing out of a notification launch, isTrue is true, so a later launch
		// through invoke, which sets no action, finishes here. A notification launch carries an
		// action and stays open. super.onCreate runs in both cases.
		if(isTrue){
			isTrue = false;
			if(from == null){
				finish();
			}
		}
		
		super.onCreate(savedInstanceState);
		initView();
		initRightButton();
		checkFirstEnter();
	}

	@Override
	public void onBackPressed() {
		// Back first hides the first-visit hint if it is showing. Only the next press leaves the
		// screen.
		if (mHintView != null && mHintView.getVisibility() == View.VISIBLE) {
			mHintView.setVisibility(View.GONE);
		} else {
			isChangdu = false;
			if(!TabHome.isView){
				// For a notification launch while TabHome is not showing, the interest page is
				// opened and TabHome.isView is set true before this screen closes.
				if (from != null && from.equals(AlarmService.changDu)) {
					InterestPageFragmentActivity.invokeFromOdp(this);
					TabHome.isView = true;
					isTrue = true;
					finish();
				}
			}
			
			super.onBackPressed();
		}
	}

	public void initView() {
		isChangdu = true;
		findViewById(R.id.activity_interest_order_textView).setVisibility(View.GONE);
		mOrder = (ImageView) findViewById(R.id.activity_interest_order_imageView);
		mOrder.setVisibility(View.VISIBLE);
		mOrder.setOnClickListener(this);
		Button title = (Button) findViewById(R.id.activity_interest_back_textView);
		title.setOnClickListener(this);
		title.setText(R.string.changdu_title);
	}

	public void initRightButton() {
		boolean isTimeSet = getSharedPreferences(set_xml, MODE_PRIVATE).getBoolean(CHANGDU_SETTIME, false);
		setRightButton(isTimeSet);
	}

	/**
	 * The flag defaults to true and is written false on the first visit, so the hint shows once.
	 * On later visits mHintView stays null, which onBackPressed checks for.
	 */
	private void checkFirstEnter() {
		SharedPreferences mSharedPreferences = getSharedPreferences(set_xml, MODE_PRIVATE);
		boolean isFirstEnter = mSharedPreferences.getBoolean(CHANGDU_FISRT_ENTER, true);
		if (isFirstEnter) {
			mHintView = findViewById(R.id.changdu_hint);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setOnClickListener(this);
			Editor editor = mSharedPreferences.edit();
			editor.putBoolean(CHANGDU_FISRT_ENTER, false);
			editor.commit();
		}
	}

	/**
	 * The "on" image is used whenever a time is set. Otherwise the "off" image is white in night
	 * mode and black in day mode.
	 */
	private void setRightButton(boolean isTimeSet) {
		if (isTimeSet) {
			mOrder.setImageResource(R.drawable.changdu_settime_on_selector);
		}
		if (VivaApplication.config.isNightMode()) {
			if (!isTimeSet) {
				mOrder.setImageResource(R.drawable.changdu_settime_off_white_selector);
			}
		} else {
			if (!isTimeSet) {
				mOrder.setImageResource(R.drawable.changdu_settime_off_black_selector);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit routine as back. It then continues to super.onClick after the switch.
		case R.id.activity_interest_back_textView:
			isChangdu = false;
			if(!TabHome.isView){
				if (from != null && from.equals(AlarmService.changDu)) {
					InterestPageFragmentActivity.invokeFromOdp(this);
					TabHome.isView = true;
					isTrue = true;
					finish();
				}
			}
			
			break;
		case R.id.activity_interest_order_imageView:
			checkStartOrStopChangdu();
			// Returns instead of breaking, so InterestActivity's onClick never sees this view.
			return;
		case R.id.changdu_hint:
			mHintView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void finish() {
		isChangdu = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		isChangdu = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The custom exit animation is used only for notification launches while TabHome is not
		// showing.
		if(from != null && from.equals(AlarmService.changDu) && !TabHome.isView){
			overridePendingTransition(R.anim.page_right_out_mi, R.anim.page_right_out_mi);
		}
		super.onPause();
	}
	
	private void checkStartOrStopChangdu() {
		SharedPreferences mSharedPreferences = getSharedPreferences(set_xml, MODE_PRIVATE);
		boolean isStartChangdu = mSharedPreferences.getBoolean(CHANGDU_SETTIME, false);
		if (!isStartChangdu) {
			creatTimeDialog();
		} else {
			// cancel
			NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notifyManager.cancel(1);
			setRightButton(false);
			Toast.makeText(this, R.string.changdu_timesetcancel_hint, Toast.LENGTH_LONG).show();
			Editor editor = mSharedPreferences.edit();
			// Once these keys are removed, CHANGDU_SETTIME reads false again, so checkStart will
			// not restart the service until a new time is saved.
			editor.remove(CHANGDU_SETTIME);
			editor.remove(CHANGDU_SETTIME_HOUR);
			editor.remove(CHANGDU_SETTIME_MINITE);
			editor.commit();
			AlarmService.checkStop(this);
		}
	}

	public static void invoke(Context context) {
		Intent intent = getStartIntent(context);
		context.startActivity(intent);
	}

	/**
	 * CLEAR_TOP is added only while TabHome is not showing, and NEW_TASK is always added. The
	 * bundle holds fixed values and no action is set, so from is null in onCreate unless the
	 * caller sets an action, as AlarmService does.
	 */
	public static Intent getStartIntent(Context context) {
		Intent intent = new Intent(context, ChangduActivity.class);
		if (!TabHome.isView) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		Bundle bundle = new Bundle();
		bundle.putInt("subid", -3);
		bundle.putInt("subtype", 13);
		bundle.putInt("userid", -1);
		bundle.putInt("action", 109);
		bundle.putString("url", "");
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Pre-fills the picker with the current hour and minute in the default time zone.
	 */
	public void creatTimeDialog() {
		mIsDialogCancle = false;
		String cancel = getResources().getString(R.string.cancel);
		String ok = getResources().getString(R.string.changdu_timeset_button_set);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(ChangduActivity.this);
		mBuilder.setTitle(R.string.changdu_timeset_title);
		tPicker = new TimePicker(ChangduActivity.this);
		tPicker.setIs24HourView(true);
		mBuilder.setView(tPicker);
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		tPicker.setCurrentHour(hour);
		tPicker.setCurrentMinute(minute);

		mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!mIsDialogCancle) {
					setRightButton(true);
					// The preferences are committed before checkStart is called because checkStart
					// reads these same keys to decide whether to start the service.
					SharedPreferences mSharedPreferences = getSharedPreferences(set_xml, MODE_PRIVATE);
					Editor editor = mSharedPreferences.edit();
					editor.putBoolean(CHANGDU_SETTIME, true);
					editor.putInt(CHANGDU_SETTIME_HOUR, tPicker.getCurrentHour());
					editor.putInt(CHANGDU_SETTIME_MINITE, tPicker.getCurrentMinute());
					editor.commit();
					AlarmService.checkStart(getApplicationContext());
					Toast.makeText(ChangduActivity.this, R.string.changdu_timeset_hint, Toast.LENGTH_LONG).show();
				}
			}
		});
		// A null listener means cancel only dismisses the dialog and nothing is stored.
		mBuilder.setNegativeButton(cancel, null);
		mBuilder.create().show();
	}

}
