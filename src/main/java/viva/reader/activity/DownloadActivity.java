/*
 * Hosts the download list screen, whose content is a DownloadContentFragment showing magazine rows
 * from VivaDBContract.MAGAZINE_URI for the logged-in user id. On creation it starts a background
 * pass that rewrites category, brand and size columns in that table, then applies the saved sort
 * order once the pass finishes. Toolbar buttons open popups for sorting, delete mode, selection
 * and the background panel. The fragment and other senders report selection counts and mode
 * changes back through broadcasts caught by RefreshReceiver, which updates the shared counters and
 * toolbar state. Back handling depends on whether the screen was opened from GuidanceExActivity
 * and on network state.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.download.BackgroundSettingFragment;
import viva.reader.fragment.download.DownloadContentFragment;
import viva.reader.meta.Login;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.OrderBigHelper;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.UtilPopups;

/**
 * 我的下载页面*/
public class DownloadActivity extends BaseFragmentActivity implements
		DownloadContentFragment.CallBack {

	/**
	 * Starts the screen with no COMEFROM extra, so onCreate normalises comeF to "" and back and
	 * find take their ordinary paths.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, DownloadActivity.class);
		context.startActivity(intent);
	}

	/**
	 * A comeFrom of "GuidanceExActivity" turns on the offline flow: an offline toast, a
	 * double-press back exit and a return to TabHome or GuidanceExActivity.
	 */
	public static void invoke(Context context, String comeFrom) {
		Intent intent = new Intent();
		intent.putExtra(COMEFROM, comeFrom);
		intent.setClass(context, DownloadActivity.class);
		context.startActivity(intent);
	}

	public static final String TAG = "DownloadActivity";
	public static final String COMEFROM = "comeFrom";

	/**
	 * Created in onCreate before initView, because addFragment and every toolbar listener call
	 * into it.
	 */
	DownloadContentFragment dcFragment = null;
	LinearLayout lLayoutEditing = null;
	LinearLayout lLayouting = null;
	ImageButton find = null;
	ImageButton setting = null;
	ImageButton delete = null;
	ImageButton checkall = null;
	RelativeLayout delete_num = null;
	ImageView delete_num_cancle = null;
	TextView delete_num_num = null;
	Button textBack = null;
	/**
	 * Mirrors the flag last passed to setDeleteTextColor; the delete button only deletes a partial
	 * selection when it is true.
	 */
	boolean isChecked = false;
	private RefreshReceiver mReceiverView = null;
	/**
	 * Set only when comeF is "GuidanceExActivity"; it also decides the back-key and find-button
	 * flows.
	 */
	private boolean isFromGuidanceExActivity = false;
	/**
	 * Double-press latch for exitBy2Click; a Timer thread resets it to false 2000 ms after the
	 * first press.
	 */
	private Boolean isExit = false;
	/**
	 * Starts true, is recomputed in onCreate from the user's row count, and is then updated by
	 * RefreshReceiver; when false the edit popup greys out order and delete.
	 */
	Boolean hasDownloads = true;
	/**
	 * When false, onKeyUp passes one key-up to the superclass and re-enables itself, so that
	 * single back press does not run this screen's own back logic.
	 */
	boolean keyHandlingEnabled = true;
	/**
	 * Value of extra "a" from the last "asd" broadcast; compared with totalCount to choose between
	 * delete-all and partial delete and to gate the selection popup entries.
	 */
	int selectedCount;
	/**
	 * Value of extra "b" from the last "asd" broadcast; 0 and -2 each close edit mode with
	 * different hasDownloads results.
	 */
	int editResult;
	/**
	 * Count of the user's rows whose type is not "22", refreshed on each "asd" broadcast and shown
	 * as the denominator of the selection counter.
	 */
	int totalCount = 0;
	/**
	 * Never null after onCreate, so the equals call in the back button listener cannot fail.
	 */
	private String comeF;

	/**
	 * The async task is started before the content view is set, but its onPostExecute runs later
	 * on the UI thread, by which time addFragment has attached dcFragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations shows the screen with no transition; finish does the same
		// on exit.
		overridePendingTransition(0, 0);
		// Global flag that stays true for this screen's lifetime; finish resets it.
		VivaApplication.config.isDownloaderPage = true;
		new MeAsyncTask(this).execute();
		dcFragment = new DownloadContentFragment();

		setContentView(R.layout.activity_download);
		initView();
		comeF = getIntent().getStringExtra(COMEFROM);
		// An empty or missing extra becomes "", so the isEmpty check below only enters for a real
		// value.
		comeF = TextUtils.isEmpty(comeF) ? "" : comeF;
		if (!TextUtils.isEmpty(comeF)) {
			if (comeF.equals("GuidanceExActivity")) {
				isFromGuidanceExActivity = true;
				Toast.makeText(this, "暂无网络，进入我的下载可离线阅读", Toast.LENGTH_SHORT)
						.show();

			} else {
				isFromGuidanceExActivity = false;
			}
		}
		// Login id as a string, used for the user_id selection argument here and in every other
		// query in this class.
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		Cursor c = VivaApplication.getAppContext().getContentResolver()
				.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
						new String[] { (userId) }, null);
		// Any matching row, including one of any type, makes hasDownloads true, which enables
		// order and delete in the edit popup.
		if (c.getCount() <= 0) {
			hasDownloads = false;
		} else {
			hasDownloads = true;
		}
		c.close();
		// Stores where the screen was opened from in a private preferences file; onDestroy clears
		// that whole file.
		SharedPreferences.Editor editor = getSharedPreferences(
				"isFromGuidanceExActivity", MODE_PRIVATE).edit();
		editor.putBoolean("isFromGuidanceExActivity", isFromGuidanceExActivity);
		editor.commit();
		// RefreshReceiver handles "asd", "asss", "deleteee" and "background"; the receiver is
		// unregistered in whichever of finish or onDestroy runs first.
		IntentFilter filter = new IntentFilter("refence");
		filter.addAction("asd");
		filter.addAction("asss");
		filter.addAction("deleteee");
		filter.addAction("background");
		mReceiverView = new RefreshReceiver();
		registerReceiver(mReceiverView, filter);

	}

	/**
	 * Binds the toolbar views and their listeners, then attaches dcFragment; it must run after
	 * setContentView because every lookup uses the inflated layout.
	 */
	private void initView() {
		this.lLayoutEditing = (LinearLayout) findViewById(R.id.activity_download_shezhi_linear);
		this.lLayouting = (LinearLayout) findViewById(R.id.activity_download_linear);
		this.delete_num = (RelativeLayout) findViewById(R.id.delete_num);
		this.delete_num_cancle = (ImageView) findViewById(R.id.delete_num_cancel);
		this.delete_num_num = (TextView) findViewById(R.id.delete_num_num);
		// The cancel icon leaves edit mode and then notifies the fragment through delete_ok.
		delete_num_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeEditMode();
				dcFragment.delete_ok();
			}
		});
		checkall = (ImageButton) findViewById(R.id.activity_download_shezhi_shezhi);
		// The select-all button opens the selection popup, whose enabled entries depend on
		// selectedCount and totalCount at the moment it opens.
		checkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPop();
				dcFragment.delete_ok();

			}
		});
		delete = (ImageButton) findViewById(R.id.activity_download_shezhi_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 统计
				PingBackBean pbb = new PingBackBean("011170003", "", "01117", "");
				PingBackUtil.JsonToString(pbb, DownloadActivity.this);
				// When every listed row is selected, the delete-all path is taken even if
				// isChecked is false; otherwise deletion needs isChecked. Example: 5 of 5 selected
				// calls clickButtonDeleteAll, and 2 of 5 calls clickButtonDelete.
				if (selectedCount == totalCount) {
					dcFragment.clickButtonDeleteAll();
				} else if (isChecked) {
					dcFragment.clickButtonDelete();
				}
				// Re-sorts by the saved order, 1 for time and 2 for type; any other value leaves
				// the order unchanged.
				int savedOrder = SharedPreferencesUtil
						.getOrder(DownloadActivity.this);
				if (savedOrder == 1) {
					dcFragment.aaTime();
				} else if (savedOrder == 2) {
					dcFragment.aaType();
				}
				// Broadcasting -2 for both extras makes RefreshReceiver enable the delete icon,
				// close edit mode and set hasDownloads to true.
				Intent intent = new Intent();
				intent.setAction("asd");
				intent.putExtra("a", -2);
				intent.putExtra("b", -2);
				VivaApplication.getInstance().sendBroadcast(intent);
			}
		});
		setting = (ImageButton) findViewById(R.id.activity_download_shezhi);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openEditMode();
				// Re-enables this screen's back handling in case changeBac had switched it off.
				keyHandlingEnabled = true;
			}
		});
		find = (ImageButton) findViewById(R.id.activity_download_find);
		find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the TabHome sliding layout first, if it is open, before leaving for the
				// discover page.
				if (TabHome.isShowingWithSlidingLayout()) {
					VivaApplication.config.setJumpTrue();
					TabHome.showOrHideSlidingLayout();
				}
				tofind();
			}
		});
		textBack = (Button) findViewById(R.id.activity_download_back_textView);
		textBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Offline, this goes to TabHome, opens the discover page 200 ms later and
				// finishes, returning early so the finish at the end is not reached twice. Online,
				// it reopens GuidanceExActivity and then finishes.
				if (comeF.equals("GuidanceExActivity")) {
					if (!NetworkUtil.isNetConnected(DownloadActivity.this)) {
						VivaApplication.config.toWhereIndexTag = 1;
						TabHome.invoke(DownloadActivity.this, false, null, 2,
								0);
						Handler mHandler1 = new Handler();
						mHandler1.postDelayed(new Runnable() {

							public void run() {
								TabHome.moreActivity(
										"DiscoverViewPagerActivity", 1);
								finish();
							}
						}, 200);
						return;
					} else {
						Intent intent = new Intent();
						intent.setClass(DownloadActivity.this,
								GuidanceExActivity.class);
						startActivity(intent);
					}
				}
				finish();
			}
		});
		addFragment();
	}

	/**
	 * Unregisters the receiver and clears the field, so onDestroy later skips the second
	 * unregisterReceiver, which would otherwise throw IllegalArgumentException for a receiver that
	 * is no longer registered.
	 */
	@Override
	public void finish() {
		if (mReceiverView != null) {
			unregisterReceiver(mReceiverView);
			mReceiverView = null;
		}
		VivaApplication.config.isDownloaderPage = false;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		if (mReceiverView != null) {
			unregisterReceiver(mReceiverView);
			mReceiverView = null;
		}
		// Clears the whole preferences file written in onCreate, not just the single key.
		SharedPreferences.Editor editor = getSharedPreferences(
				"isFromGuidanceExActivity", MODE_PRIVATE).edit();
		editor.clear().commit();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (super.onKeyDown(keyCode, event));
	}

	/**
	 * Returns false whenever this screen's own back logic runs; only the disabled path returns the
	 * superclass result.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyHandlingEnabled) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// From GuidanceExActivity and offline, back needs two presses within 2 seconds to
				// finish; online, it opens GuidanceExActivity and finishes.
				if (isFromGuidanceExActivity) {
					if (!NetworkUtil.isNetConnected(this)) {
						exitBy2Click();
					} else {
						VivaApplication.config.isDownloaderPage = false;
						GuidanceExActivity.invoke(DownloadActivity.this,
								"DownloadActivity");
						finish();
					}

				} else {
					finish();
				}

			// KEYCODE_BACK has no break and falls through to this break, which leaves result
			// false.
			default:
				break;
			}
		} else {
			// One key-up passes through to the superclass, then the flag is restored, so the next
			// back press is handled here again.
			keyHandlingEnabled = true;
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * The first call shows the quit toast and arms a 2000 ms reset; a second call before the reset
	 * finishes the activity.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			if (this != null) {
				UtilPopups.instance().showTextToast(this, R.string.quit_message);
			}
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}

	// 编辑弹出层
	public void openEditMode() {
		showPopWindow(this, setting);
	}

	// 选择弹出层
	public void openPop() {
		showSelectPopWindow(this, checkall);
	}

	// 排序
	public void openOrder() {
		order(this, checkall);
	}

	// 发现按钮
	public void tofind() {
		// When opened from GuidanceExActivity, TabHome is started first; in every case the
		// discover page opens and the screen finishes 200 ms later.
		if (isFromGuidanceExActivity) {
			VivaApplication.config.toWhereIndexTag = 1;
			TabHome.invoke(this, false, null, 2, 0);
		}
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			public void run() {
				TabHome.moreActivity("DiscoverViewPagerActivity", 1);
				finish();
			}
		}, 200);
	}

	// 关闭编辑
	public void closeEditMode() {
		setDeleteTextColor(false);
		this.lLayoutEditing.setVisibility(View.GONE);
		this.lLayouting.setVisibility(View.VISIBLE);
		this.delete_num.setVisibility(View.GONE);
		this.textBack.setVisibility(View.VISIBLE);
		this.dcFragment.setVisibilityItemCheckBox(View.GONE);
		this.dcFragment.clickButtonCancel();
	}

	/**
	 * Builds the edit popup with order, delete and background entries; only the background entry
	 * stays active when hasDownloads is false.
	 */
	private void showPopWindow(Context context, View parent) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = mLayoutInflater.inflate(R.layout.mypopwindow, null,
				false);
		final PopupWindow popWindow = new PopupWindow(vPopWindow);
		popWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		// Together with setOutsideTouchable, setting a background drawable lets a touch outside
		// the popup dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		TextView order = (TextView) vPopWindow
				.findViewById(R.id.activity_download_order);
		TextView delete_btn = (TextView) vPopWindow
				.findViewById(R.id.activity_download_delete);
		TextView change = (TextView) vPopWindow
				.findViewById(R.id.activity_download_change);
		if (VivaApplication.config.isNightMode()) {
			LinearLayout change_color = (LinearLayout) vPopWindow
					.findViewById(R.id.me_person_info);
			change_color
					.setBackgroundResource(R.drawable.me_round_corner_night);
			order.setTextColor(this.getResources()
					.getColor(R.color.color_f3f3f3));
			order.setBackgroundColor(Color.parseColor("#444444"));
			delete_btn.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			delete_btn
					.setBackgroundResource(R.drawable.me_person_info_night);
			change.setTextColor(this.getResources()
					.getColor(R.color.color_f3f3f3));
			change.setBackgroundResource(R.drawable.me_person_info_night);
		}
		// With no rows, order and delete are greyed and made unclickable and get no listeners, so
		// tapping them does nothing.
		if (hasDownloads) {
			order.setClickable(true);
			delete_btn.setClickable(true);
			order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOrder();
					popWindow.dismiss();
				}
			});
			delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteClick();
					popWindow.dismiss();
				}
			});
		} else {
			if (VivaApplication.config.isNightMode()) {
				order.setTextColor(Color.parseColor("#CDC5BF"));
				delete_btn.setTextColor(Color.parseColor("#CDC5BF"));
			} else {
				order.setTextColor(Color.parseColor("#6E6E6E"));
				delete_btn.setTextColor(Color.parseColor("#6E6E6E"));
			}
			order.setClickable(false);
			delete_btn.setClickable(false);
		}
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBac();
				popWindow.dismiss();
			}
		});
		// The popup's left edge is placed at the anchor's right edge. getHeight returns the
		// WRAP_CONTENT value -2 here, not a measured height, so an anchor at (600, 40) with width
		// 80 puts the popup at (680, 42).
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		popWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				location[0] + parent.getWidth(), location[1]
						- popWindow.getHeight());

	}

	/**
	 * Enters delete mode by swapping toolbars, showing the counter and hiding back; deleteClick2
	 * differs only in calling setVisibilityItemCheckBox2 on the fragment.
	 */
	public void deleteClick() {
		lLayoutEditing.setVisibility(View.VISIBLE);
		this.delete_num.setVisibility(View.VISIBLE);
		this.textBack.setVisibility(View.GONE);
		lLayouting.setVisibility(View.GONE);
		this.dcFragment.setVisibilityItemCheckBox(View.INVISIBLE);
	}

	public void deleteClick2() {
		lLayoutEditing.setVisibility(View.VISIBLE);
		this.delete_num.setVisibility(View.VISIBLE);
		this.textBack.setVisibility(View.GONE);
		lLayouting.setVisibility(View.GONE);
		this.dcFragment.setVisibilityItemCheckBox2(View.INVISIBLE);
	}

	public void changeBac() {
		// Turns off back handling before showing the background panel, so the next key-up reaches
		// the superclass instead of finishing this screen.
		keyHandlingEnabled = false;
		BackgroundSettingFragment.showSettingPanel(true,
				getSupportFragmentManager(), this, "DownloadActivity");

	}

	private Dialog mPromptDialog;
	RadioButton time;
	RadioButton type;
	TextView time_text;
	TextView type_text;

	/**
	 * Shows the sort dialog; its text and radio entries for time store order 1, and those for type
	 * store order 2.
	 */
	private void order(Context context, View parent) {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.activity_download_order);
		WindowManager.LayoutParams para = mPromptDialog.getWindow()
				.getAttributes();
		// The dialog width is the configured screen width minus 10 pixels.
		para.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(para);
		time = (RadioButton) mPromptDialog
				.findViewById(R.id.activity_download_order_time_radio);
		type = (RadioButton) mPromptDialog
				.findViewById(R.id.activity_download_order_leixing_radio);
		time_text = (TextView) mPromptDialog
				.findViewById(R.id.activity_download_order_time_text);
		type_text = (TextView) mPromptDialog
				.findViewById(R.id.activity_download_order_leixing_text);

		if (VivaApplication.config.isNightMode()) {
			LinearLayout change_color = (LinearLayout) mPromptDialog
					.findViewById(R.id.me_person_info);
			change_color
					.setBackgroundResource(R.drawable.me_round_corner_night);
			time_text.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			time_text.setBackgroundColor(Color.parseColor("#444444"));
			type_text.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			type_text.setBackgroundResource(R.drawable.me_person_info_night);
			TextView text_t = (TextView) mPromptDialog
					.findViewById(R.id.me_person_info_title_background);
			text_t.setTextColor(this.getResources()
					.getColor(R.color.color_f3f3f3));
			text_t.setBackgroundResource(R.drawable.me_person_info_night);
		}
		// The radios reflect the stored order; for any value other than 1 or 2 both keep their
		// layout defaults.
		int savedOrder = SharedPreferencesUtil.getOrder(context);
		if (savedOrder == 1) {
			time.setChecked(true);
			type.setChecked(false);
		} else if (savedOrder == 2) {
			time.setChecked(false);
			type.setChecked(true);
		}
		// Each sort handler dismisses the dialog and clears the field, sorts the fragment, saves
		// the order and sends a pingback whose e75 extra is r1 for time or r2 for type.
		time_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				time.setChecked(true);
				type.setChecked(false);
				dcFragment.aaTime();
				SharedPreferencesUtil.setOrder(getApplicationContext(), 1);
				// 统计
				PingBackBean pbb = new PingBackBean("011170008", "", "01117", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e75", "r1");
				pbb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pbb, DownloadActivity.this);
			}
		});
		type_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				time.setChecked(false);
				type.setChecked(true);
				dcFragment.aaType();
				SharedPreferencesUtil.setOrder(getApplicationContext(), 2);
				// 统计
				PingBackBean pbb = new PingBackBean("011170008", "", "01117", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e75", "r2");
				pbb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pbb, DownloadActivity.this);
			}
		});
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				time.setChecked(true);
				type.setChecked(false);
				dcFragment.aaTime();
				SharedPreferencesUtil.setOrder(getApplicationContext(), 1);
				// 统计
				PingBackBean pbb = new PingBackBean("011170008", "", "01117", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e75", "r1");
				pbb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pbb, DownloadActivity.this);
			}
		});
		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				time.setChecked(false);
				type.setChecked(true);
				dcFragment.aaType();
				SharedPreferencesUtil.setOrder(getApplicationContext(), 2);
				// 统计
				PingBackBean pbb = new PingBackBean("011170008", "", "01117", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e75", "r2");
				pbb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pbb, DownloadActivity.this);
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Builds the selection popup anchored at the select-all button, with the same placement
	 * arithmetic as showPopWindow.
	 */
	private void showSelectPopWindow(Context context, View parent) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = mLayoutInflater.inflate(R.layout.myselectpopwindow,
				null, false);
		final PopupWindow popWindow = new PopupWindow(vPopWindow);
		popWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		TextView select_all = (TextView) vPopWindow
				.findViewById(R.id.activity_download_select_all);
		TextView select = (TextView) vPopWindow
				.findViewById(R.id.activity_download_select);
		if (VivaApplication.config.isNightMode()) {
			LinearLayout change_color = (LinearLayout) vPopWindow
					.findViewById(R.id.me_person_info);
			change_color
					.setBackgroundResource(R.drawable.me_round_corner_night);
			select_all.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			select_all.setBackgroundColor(Color.parseColor("#444444"));
			select.setTextColor(this.getResources().getColor(
					R.color.color_f3f3f3));
			select.setBackgroundResource(R.drawable.me_person_info_night);
		}

		// With nothing selected, the second entry is greyed and gets no listener; otherwise it
		// tells the fragment to cancel the selection.
		if (selectedCount == 0) {
			select.setClickable(false);
			if (VivaApplication.config.isNightMode()) {
				select.setTextColor(Color.parseColor("#CDC5BF"));
			} else {
				select.setTextColor(Color.parseColor("#6E6E6E"));
			}
		} else {
			select.setClickable(true);
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dcFragment.clickButtonCancel();
					popWindow.dismiss();
				}
			});
		}
		// When every row is already selected, select-all is disabled. With no rows at all, 0
		// equals 0, so both entries are disabled.
		if (selectedCount == totalCount) {
			select_all.setClickable(false);
			if (VivaApplication.config.isNightMode()) {
				select_all.setTextColor(Color.parseColor("#CDC5BF"));
			} else {
				select_all.setTextColor(Color.parseColor("#6E6E6E"));
			}

		} else {
			select_all.setClickable(true);
			select_all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Enables the delete icon right away rather than waiting for the fragment's
					// next count broadcast.
					delete.setClickable(true);
					delete.setImageResource(R.drawable.download_delete_1);
					dcFragment.clickButtonOk();
					popWindow.dismiss();
				}
			});
		}
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]
				+ parent.getWidth(), location[1] - popWindow.getHeight());

	}

	/**
	 * Adds dcFragment under its TAG into the activity_download_content container.
	 */
	private void addFragment() {
		FragmentTransaction fragmentT = getSupportFragmentManager()
				.beginTransaction();
		fragmentT.add(R.id.activity_download_content, dcFragment,
				DownloadContentFragment.TAG);
		fragmentT.commit();
	}

	/**
	 * Fragment callback that restores the normal toolbar and hides the checkboxes; unlike
	 * closeEditMode it leaves delete_num and the back button as they are and does not call
	 * clickButtonCancel.
	 */
	@Override
	public void closeEdit() {
		setDeleteTextColor(false);
		lLayoutEditing.setVisibility(View.GONE);
		lLayouting.setVisibility(View.VISIBLE);
		this.dcFragment.setVisibilityItemCheckBox(View.GONE);
	}

	@Override
	public void setDeleteTextColor(boolean isChecked) {
		this.isChecked = isChecked;
		delete.setSelected(isChecked);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to dcFragment first, then to the superclass.
		this.dcFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the MeAsyncTask worker thread. It deletes every row with user_id "0" and inserts one
	 * row with user_id 0 and zero or empty columns, so exactly one such row exists afterwards.
	 */
	public void nno() {
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.delete(VivaDBContract.MAGAZINE_URI, "user_id =?",
						new String[] { (0 + "") });
		ContentValues values = new ContentValues();
		values.put("brand_id", 0);
		values.put("brand_name", "");
		values.put("brand_period", 0);
		values.put("caption", "");
		values.put("desc", 0);
		values.put("download_time", 0);
		values.put("download_size", 0);
		values.put("download_status", 0);
		values.put("down_type", 0);
		values.put("file_size", 0);
		values.put("file_uri", 0);
		values.put("file_url", 0);
		values.put("finish_time", 0);
		values.put("group_name", 0);
		values.put("id", 0);
		values.put("img_uri", 0);
		values.put("img_url", 0);
		values.put("lastread_time", 0);
		values.put("mag_time", 0);
		values.put("node_id", 0);
		values.put("node_name", 0);
		values.put("page_count", 0);
		values.put("page_last_num ", 0);
		values.put("pv", 0);
		values.put("real_size", 0);
		values.put("size", 0);
		values.put("type", 0);
		values.put("user_id", 0);
		values.put("vmag_type", 0);
		VivaApplication.getAppContext().getContentResolver()
				.insert(VivaDBContract.MAGAZINE_URI, values);
	}

	public void referenceDB() {
		// The 13 category rows, ids 1 to 13, are written only while the getFO flag is unset; setFO
		// at the end of this method sets it.
		if (!SharedPreferencesUtil.getFO(getApplicationContext())) {
			new OrderBigHelper(this).insert(1, "时尚");
			new OrderBigHelper(this).insert(2, "新闻");
			new OrderBigHelper(this).insert(3, "娱乐");
			new OrderBigHelper(this).insert(4, "财经");
			new OrderBigHelper(this).insert(5, "生活");
			new OrderBigHelper(this).insert(6, "汽车");
			new OrderBigHelper(this).insert(7, "科技");
			new OrderBigHelper(this).insert(8, "旅游");
			new OrderBigHelper(this).insert(9, "摄影");
			new OrderBigHelper(this).insert(10, "悦读");
			new OrderBigHelper(this).insert(11, "体育");
			new OrderBigHelper(this).insert(12, "艺术");
			new OrderBigHelper(this).insert(13, "其他");
		}
		// Holds twelve names and leaves out 其他, so the not-in-list rename below also matches rows
		// already named 其他 and rewrites them with the same value.
		List<String> categoryNames = new ArrayList<String>();
		categoryNames.add("时尚");
		categoryNames.add("新闻");
		categoryNames.add("娱乐");
		categoryNames.add("财经");
		categoryNames.add("生活");
		categoryNames.add("汽车");
		categoryNames.add("科技");
		categoryNames.add("旅游");
		categoryNames.add("摄影");
		categoryNames.add("悦读");
		categoryNames.add("体育");
		categoryNames.add("艺术");
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		Cursor c = VivaApplication.getAppContext().getContentResolver()
				.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
						new String[] { (userId) }, null);
		if (c != null) {

			// Per row, in order: legacy node names are folded into 科技 or 其他, node_id is looked up
			// from OrderBigHelper, brand_id becomes pinyin and real_size becomes the numeric id.
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("node_name")) != null
						&& c.getString(c.getColumnIndex("node_name")).equals(
								"互联网")) {
					// The rename updates filter only on node_name, so matching rows of every
					// user_id change, not just the current user's.
					ContentValues values21 = new ContentValues();
					values21.put("node_name", "科技");
					String whereClause21 = "node_name=?";
					String[] whereArgs21 = { String.valueOf("互联网") };
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values21,
									whereClause21, whereArgs21);
				}
				if (c.getString(c.getColumnIndex("node_name")) != null
						&& c.getString(c.getColumnIndex("node_name")).equals(
								"数码")) {
					ContentValues values22 = new ContentValues();
					values22.put("node_name", "科技");
					String whereClause22 = "node_name=?";
					String[] whereArgs22 = { String.valueOf("数码") };
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values22,
									whereClause22, whereArgs22);
				}
				if (c.getString(c.getColumnIndex("node_name")) != null
						&& c.getString(c.getColumnIndex("node_name")).equals(
								"游戏")) {
					ContentValues values23 = new ContentValues();
					values23.put("node_name", "其他");
					String whereClause23 = "node_name=?";
					String[] whereArgs23 = { String.valueOf("游戏") };
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values23,
									whereClause23, whereArgs23);
				}
				if (c.getString(c.getColumnIndex("node_name")) != null
						&& c.getString(c.getColumnIndex("node_name")).equals(
								"特刊")) {
					ContentValues values24 = new ContentValues();
					values24.put("node_name", "其他");
					String whereClause24 = "node_name=?";
					String[] whereArgs24 = { String.valueOf("特刊") };
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values24,
									whereClause24, whereArgs24);
				}
				// Any non-null node name outside the twelve is mapped to 其他, for example 游戏 and
				// anything not handled above.
				if (c.getString(c.getColumnIndex("node_name")) != null
						&& !categoryNames.contains(c.getString(c
								.getColumnIndex("node_name")))) {
					ContentValues values25 = new ContentValues();
					values25.put("node_name", "其他");
					String whereClause25 = "node_name=?";
					String[] whereArgs25 = { String.valueOf(c.getString(c
							.getColumnIndex("node_name"))) };
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values25,
									whereClause25, whereArgs25);
				}
				// Uses the name read from this cursor, which may predate the renames above;
				// referenceNode repeats the node_id step with a fresh query.
				if (c.getString(c.getColumnIndex("node_name")) != null) {
					String nodeName = c.getString(c.getColumnIndex("node_name"));
					int b = new OrderBigHelper(getApplicationContext())
							.select(nodeName);
					ContentValues values2 = new ContentValues();
					values2.put("node_id", b);
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values2,
									"node_name =? AND user_id =?",
									new String[] { (String.valueOf(nodeName)),
											(userId) });
				}
				// Writes the lowercase pinyin of brand_name into brand_id for every row with that
				// brand name; for example 时尚 becomes "shishang", and non-Han characters are copied
				// unchanged.
				if (c.getString(c.getColumnIndex("brand_name")) != null) {
					Hanyu hanyu = new Hanyu();
					String han = c.getString(c.getColumnIndex("brand_name"));
					String pin = hanyu.getStringPinYin(han).toLowerCase();
					ContentValues values = new ContentValues();
					values.put("brand_id", pin);
					VivaApplication.getAppContext().getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values,
									"brand_name =?", new String[] { (han) });
				}
				// Copies the id column into real_size as an int; Integer.parseInt throws
				// NumberFormatException if the id text is not a decimal integer.
				if (c.getString(c.getColumnIndex("id")) != null) {
					String id = c.getString(c.getColumnIndex("id"));
					ContentValues values3 = new ContentValues();
					values3.put("real_size", Integer.parseInt(id));
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values3,
									"id =? AND user_id =?",
									new String[] { (id), (userId) });
				}
			}
		}
		c.close();
		// Marks the one-time category insert as done so later runs skip it.
		SharedPreferencesUtil.setFO(getApplicationContext());
	}

	/**
	 * Runs after referenceDB on a new cursor, so it sees node names as they stand after the
	 * renames and sets each of the user's rows to the node_id that OrderBigHelper gives for its
	 * name.
	 */
	public void referenceNode() {

		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		Cursor c = VivaApplication.getAppContext().getContentResolver()
				.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
						new String[] { (userId) }, null);
		if (c != null) {

			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("node_name")) != null) {
					String nodeName = c.getString(c.getColumnIndex("node_name"));
					int b = new OrderBigHelper(getApplicationContext())
							.select(nodeName);
					ContentValues values2 = new ContentValues();
					values2.put("node_id", b);
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.MAGAZINE_URI, values2,
									"node_name =? AND user_id =?",
									new String[] { (String.valueOf(nodeName)),
											(userId) });
				}
			}
		}
		c.close();
	}

	/**
	 * Converts Han characters to toneless pinyin through pinyin4j, one character at a time.
	 */
	class Hanyu {
		private HanyuPinyinOutputFormat format = null;
		private String[] pinyin;

		public Hanyu() {
			format = new HanyuPinyinOutputFormat();
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			pinyin = null;
		}

		/**
		 * Returns null when pinyin4j throws or has no reading for the character; for a character
		 * with several readings only the first is used. The pinyin field is overwritten on each
		 * call.
		 */
		public String getCharacterPinYin(char c) {

			try {
				// ///如果是中文
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				return null;
			}
			// 如果c不是汉字，toHanyuPinyinStringArray会返回null
			if (pinyin == null)
				return null;
			// 只取一个发音，如果是多音字，仅取第一个发音
			return pinyin[0];
		}

		/**
		 * Concatenates the readings with no separator, so "中a" yields "zhonga"; the caller
		 * lowercases the result.
		 */
		public String getStringPinYin(String str) {
			StringBuilder sb = new StringBuilder();
			String tempPinyin = null;
			for (int i = 0; i < str.length(); i++) {
				tempPinyin = getCharacterPinYin(str.charAt(i));
				if (tempPinyin == null) {
					// 如果str.charAt(i)非汉字，则保持原样
					sb.append(str.charAt(i));
				} else {
					sb.append(tempPinyin);
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Runs the three database passes off the UI thread, then re-sorts the list on the UI thread.
	 */
	class MeAsyncTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;

		MeAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			String userId = Login.getLoginId(VivaApplication.getAppContext())
					+ "";
			Cursor c = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
							new String[] { (userId) }, null);
			// The sort runs only if the user has rows, and only for a stored order of 1 or 2.
			if (c.getCount() != 0) {
				int savedOrder = SharedPreferencesUtil.getOrder(DownloadActivity.this);
				if (savedOrder == 1) {
					dcFragment.aaTime();
				} else if (savedOrder == 2) {
					dcFragment.aaType();
				}
			}
			c.close();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			nno();
			referenceDB();
			referenceNode();
			return null;
		}

	}

	/**
	 * Receives state changes from the fragment and other senders; it runs on the UI thread and
	 * writes this activity's fields directly.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tag = intent.getAction();
			if (!TextUtils.isEmpty(tag)) {
				if (tag.equals("asd")) {
					// Missing extras default to 111, which falls into the enable branch for
					// selectedCount and matches neither case for editResult.
					selectedCount = intent.getIntExtra("a", 111);
					editResult = intent.getIntExtra("b", 111);
					String userId = Login.getLoginId(VivaApplication
							.getAppContext()) + "";
					Cursor cursor = VivaApplication
							.getAppContext()
							.getContentResolver()
							.query(VivaDBContract.MAGAZINE_URI, null,
									"user_id =? AND type !=?",
									new String[] { (userId), ("22") }, null);
					// Rows whose type is "22" are left out of the total. Example: 10 rows for the
					// user, 2 of them of type "22", with a=3, shows "3/8".
					totalCount = cursor.getCount();
					if (cursor != null) {
						cursor.close();
					}
					delete_num_num.setText(selectedCount + "/" + totalCount);
					// 0 disables the delete icon, -1 only marks the list as empty, and any other
					// value, including -2 from the delete handler, enables it.
					if (selectedCount == 0) {
						delete.setClickable(false);
						delete.setImageResource(R.drawable.download_delete_2);
					} else if (selectedCount == -1) {
						hasDownloads = false;
					} else {
						delete.setClickable(true);
						delete.setImageResource(R.drawable.download_delete_1);
					}
					// 0 closes edit mode, records that no rows remain and calls the fragment's
					// nno; -2 closes edit mode and records that rows exist.
					if (editResult == 0) {
						closeEditMode();
						hasDownloads = false;
						dcFragment.nno();
					} else if (editResult == -2) {
						closeEditMode();
						hasDownloads = true;
					}

				}
				if (tag.equals("asss")) {
					// Lets a sender switch this screen's back handling on or off; a missing extra
					// turns it on.
					keyHandlingEnabled = intent.getBooleanExtra("ass", true);
				}
				if (tag.equals("deleteee")) {
					deleteClick2();
				}
				if (tag.equals("background")) {
					int background = intent.getIntExtra("ba", 1);
					dcFragment.changeBackground(background);
				}
			}
		}
	}
};
