package viva.reader.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.store.VivaDBContract;

/**
 * Shared app services: the task system (task list, counting and reporting progress, the prompt),
 * the gold/experience animation, the location and the local city channel, the profile digest of
 * the subscriptions and the user's figures from the database.
 */
public class CommonUtils {
	/**
	 * Only the number of each action reaches the log; nothing else here depends on which action it
	 * is.
	 */
	private static final String TAG = CommonUtils.class.getSimpleName();

	public enum CommonAction {
		common_read, common_share, common_collect, common_heat, common_comment, common_sign
	}

	/**
	 * The task actions; a task of the list counts an action when its actionType is the action's
	 * ordinal + 1 (task_read = 1 ... task_section_share = 6).
	 */
	public enum TaskType {
		task_read, task_book, task_follow, task_download, task_advertisment, task_section_share
	}

	/** The subscription types whose digest goes into profile_detail. */
	private static final int[] PROFILE_TYPES = { 6, 2, 3 };
	/**
	 * Ascending experience thresholds, one for each colour in GRADE_COLOR. Both arrays must keep
	 * the same length.
	 */
	private static final int[] GRADE_EXP = { 0, 100, 500, 2000, 10000 };
	private static final int[] GRADE_COLOR = { R.color.me_grade_1, R.color.me_grade_2, R.color.me_grade_3, R.color.me_grade_4,
			R.color.me_grade_5 };

	/**
	 * Built lazily, one per process. After resetInstance the next getCommonInstance starts over
	 * with empty task and city lists and no dialog.
	 */
	private static CommonUtils instance;

	public Subscription mediaDiscoverItem;

	/**
	 * Never null, because synAllTask swaps a null list for an empty one. countTask can therefore
	 * loop without a check.
	 */
	private List<TaskBean.EveryDayTask> mEveryDayTasks = new ArrayList<TaskBean.EveryDayTask>();
	private List<TaskBean.RewardTask> mRewardTasks = new ArrayList<TaskBean.RewardTask>();
	private AlertDialog mTaskDialog;
	private boolean mIfAdShow;

	private List<Subscription> mCityList = new ArrayList<Subscription>();
	private Subscription mCurCity;
	private int mCityFlag;
	private InterestPageFragmentActivity mInterestActivity;
	private LocationListener mLocationListener;

	public static synchronized CommonUtils getCommonInstance() {
		if (instance == null) {
			instance = new CommonUtils();
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		instance = null;
	}

	// ---- tasks

	/**
	 * Loads the user's task list (task.json) in the background; TaskBean hands the tasks to
	 * synAllTask.
	 */
	public void getTaskData(final Context context) {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new HttpReq(context).getGetResult(HttpHelper.URL_GET_MY_TASK + HttpReq.addTaskParams(context, -1, -1), false);
				// Any other answer (no answer, non-zero code, no data) leaves the task lists as
				// they were.
				if (json != null && json.optInt("code", -1) == 0 && json.has("data")) {
					new TaskBean().getData(json.optString("data"));
				}
			}
		});
	}

	/**
	 * Synchronized with countTask, so a list is never replaced while it is being counted.
	 */
	public synchronized void synAllTask(List<TaskBean.EveryDayTask> tasks, String data) {
		mEveryDayTasks = tasks == null ? new ArrayList<TaskBean.EveryDayTask>() : tasks;
	}

	public synchronized void synAllTask(List<TaskBean.RewardTask> tasks) {
		mRewardTasks = tasks == null ? new ArrayList<TaskBean.RewardTask>() : tasks;
	}

	public boolean countTask(Context context, TaskType type) {
		return countTask(context, type, null);
	}

	/**
	 * Counts one action for the first open task (status 0) of that action (for a section share,
	 * the task whose actionInfo is that section id): the server is told (reporttask.json) and, when
	 * the count reaches the condition, the task is done (status 1, reward to collect) and the
	 * prompt is shown. True only when a task was completed.
	 */
	public synchronized boolean countTask(Context context, TaskType type, String id) {
		// The task's actionType depends on the enum order: task_download gives 4. Reordering
		// TaskType changes which tasks count.
		int actionType = type.ordinal() + 1;
		for (TaskBean.EveryDayTask task : mEveryDayTasks) {
			// A null id matches any actionInfo. Only open tasks (status 0) are counted.
			if (task.actionType == actionType && task.status == 0 && (id == null || id.equals(task.actionInfo))) {
				task.completeCount++;
				// Every counted action is reported, not only the last one. The report runs in the
				// background and is not waited for.
				report(context, task.id, task.category);
				// ">=" means a condition of 0 or 1 completes on the first action.
				if (task.completeCount >= task.completeCondition) {
					task.status = 1;
					// Only daily tasks set the config flag; reward tasks below do not.
					VivaApplication.config.setEveryTaskState(true);
					showTaskDialog(context, context.getString(R.string.task_finish_tips, task.title));
					return true;
				}
				// Only the first matching task takes the action. Another task of the same action
				// waits until this one is done.
				return false;
			}
		}
		for (TaskBean.RewardTask task : mRewardTasks) {
			if (task.actionType == actionType && task.status == 0 && (id == null || id.equals(task.actionInfo))) {
				task.completeCount++;
				report(context, task.id, task.category);
				if (task.completeCount >= task.completeCondition) {
					task.status = 1;
					showTaskDialog(context, context.getString(R.string.task_finish_tips, task.title));
					return true;
				}
				return false;
			}
		}
		return false;
	}

	private void report(final Context context, final int taskId, final int category) {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				new HttpReq(context).getGetResult(HttpHelper.URL_TASK_REPORT + HttpReq.addTaskParams(context, taskId, category), false);
			}
		});
	}

	public void showTaskDialog(Context context, String message) {
		// At most one prompt is kept. The old one is closed even when no new one can be shown, for
		// example when the context is not an Activity or is finishing.
		closeTaskPromptDialog();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			mTaskDialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.task_dialog_ok, null).create();
			mTaskDialog.show();
		}
	}

	public void closeTaskPromptDialog() {
		if (mTaskDialog != null) {
			if (mTaskDialog.isShowing()) {
				try {
					// dismiss can throw once the dialog's window is gone. The exception is logged
					// and the reference is still dropped.
					mTaskDialog.dismiss();
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}
			mTaskDialog = null;
		}
	}

	public void setIfAdShow(boolean ifAdShow) {
		mIfAdShow = ifAdShow;
	}

	/**
	 * Shows the gold and experience marks rising and fading out over the screen.
	 */
	public boolean aniCommonAction(Context context, CommonAction action, LinearLayout gold, LinearLayout exp) {
		// False only when both views are null. If just one is null, the other still animates.
		if (gold == null && exp == null) {
			return false;
		}
		Log.d(TAG, "aniCommonAction " + action);
		rise(gold, 0);
		// The experience mark starts 300 ms after the gold mark.
		rise(exp, 300);
		return true;
	}

	private static void rise(final View view, long delay) {
		if (view == null) {
			return;
		}
		AnimationSet set = new AnimationSet(true);
		// Rises 60 dp. At density 2.0 that is 120 px upward while fading from opaque to clear over
		// 1200 ms.
		set.addAnimation(new TranslateAnimation(0, 0, 0, -view.getResources().getDisplayMetrics().density * 60));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(1200);
		set.setStartOffset(delay);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is left hidden at the end, not shown back at its start position.
				view.setVisibility(View.INVISIBLE);
			}
		});
		// A running animation is cancelled first, so a repeated call restarts the rise.
		view.clearAnimation();
		view.startAnimation(set);
	}

	// ---- grades

	/** The colour (resource id) of an experience value's grade. */
	public static int getCurGrade(int exp) {
		int i = GRADE_EXP.length - 1;
		// Walks down from the top grade to the highest threshold not above exp. 600 lands on 500,
		// which is me_grade_3. Anything below 100, negatives included, gives the first grade.
		while (i > 0 && exp < GRADE_EXP[i]) {
			i--;
		}
		return GRADE_COLOR[i];
	}

	/** The experience value that stands for a level in getCurGrade (level 1 = the first grade). */
	public static int getCurColor(int level) {
		// The level is clamped to 1..5. Level 3 gives 500, level 0 or below gives 0, and level 9
		// gives 10000.
		int i = Math.max(0, Math.min(GRADE_EXP.length - 1, level - 1));
		return GRADE_EXP[i];
	}

	/** The type of the current user's subscription with that id, "0" when there is none. */
	public static String getTagType(String tagid) {
		Login login = VivaApplication.getUser(VivaApplication.getAppContext());
		// No user, no subscriptions or a null id all give "0".
		if (login != null && login.getmSubScription() != null && tagid != null) {
			for (Subscription sub : login.getmSubScription()) {
				if (tagid.equals(String.valueOf(sub.getId()))) {
					return String.valueOf(sub.getType());
				}
			}
		}
		return "0";
	}

	// ---- user and profile

	/**
	 * Fills info from the current user's row of viva_user; returns the name shown (nickname, else
	 * user name).
	 */
	public String getDbUserInfo(MeUserInfo info) {
		Context context = VivaApplication.getAppContext();
		String name = null;
		// The row is matched on the current login id. With no cursor or no row, info is untouched
		// and null is returned.
		Cursor cursor = context.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
				new String[] { String.valueOf(Login.getLoginId(context)) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String nick = cursor.getString(cursor.getColumnIndex("nickname"));
				name = TextUtils.isEmpty(nick) ? cursor.getString(cursor.getColumnIndex("user_name")) : nick;
				info.mNickname = name;
				info.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				info.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				info.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				info.mLevel = cursor.getInt(cursor.getColumnIndex("lvl"));
				info.mTitle = cursor.getString(cursor.getColumnIndex("user_title"));
				info.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
				info.popularize = cursor.getString(cursor.getColumnIndex("popularize"));
				info.mIsSigned = cursor.getInt(cursor.getColumnIndex("signed")) == 1;
				info.mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				info.mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				info.mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				info.mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return name;
	}

	/**
	 * The profile digest sent with the login: "type=md5" for the types 6, 2 and 3, the md5 of the
	 * sorted ids of the user's subscriptions of that type ("0" when there is none).
	 */
	public String getAllSubMd5() {
		Context context = VivaApplication.getAppContext();
		ArrayList<Subscription> subs = DAOFactory.getSubscriptionDAO().getMySubscription(Login.getLoginId(context));
		StringBuilder sb = new StringBuilder();
		// Always three parts in the fixed order 6, 2, 3. For example, type-2 ids 17 and 3 give
		// "6=0,2=" + md5("3_17") + ",3=0".
		for (int type : PROFILE_TYPES) {
			List<Integer> ids = new ArrayList<Integer>();
			if (subs != null) {
				for (Subscription sub : subs) {
					if (sub.getType() == type) {
						ids.add(sub.getId());
					}
				}
			}
			// Sorted so that the digest does not depend on the order of the database rows.
			Collections.sort(ids);
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(type).append("=").append(ids.isEmpty() ? "0" : MD5.md5(TextUtils.join("_", ids)));
		}
		return sb.toString();
	}

	/**
	 * Tells the server the client's profile digest (profile/checkprofile.json) in the background.
	 */
	public void checkProfile() {
		final Context context = VivaApplication.getAppContext();
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				// getAllSubMd5 runs here, on the background task, because it reads the database.
				String url = HttpHelper.URL_CHECK_PROFILE + HttpReq.buildPublicParams(context, null, false) + "&profile_detail="
						+ getAllSubMd5();
				JSONObject json = new HttpReq(context).getGetResult(url, false);
				Log.d(TAG, "checkProfile: " + json);
			}
		});
	}

	// ---- location and city

	/**
	 * Keeps VivaApplication's location up to date from the network location provider.
	 */
	public void setBdLocation() {
		final Context context = VivaApplication.getAppContext();
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// With no location service, or the network provider off, nothing is registered and the
			// stored location keeps its old value.
			if (lm == null || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				return;
			}
			// The last known fix is stored at once, before any update arrives.
			Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				VivaApplication.setsLocation(last);
			}
			// Only one listener is registered. Repeated calls only refresh the last known fix
			// until stopLocate clears it.
			if (mLocationListener == null) {
				mLocationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						VivaApplication.setsLocation(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				// Asks for updates at most every 10 minutes (600,000 ms) and after 1,000 m.
				// Callbacks come on the main looper, whichever thread calls this.
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000L, 1000f, mLocationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.w(TAG, e);
		}
	}

	public void stopLocate() {
		if (mLocationListener != null) {
			LocationManager lm = (LocationManager) VivaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				lm.removeUpdates(mLocationListener);
			}
			// Cleared so that a later setBdLocation registers again.
			mLocationListener = null;
		}
	}

	/** The city channels (vivacitys.json), loaded when the current city is set. */
	public List<Subscription> getCityListData() {
		return mCityList;
	}

	public void resetCityList() {
		// A new empty list, so the next SetCurCityInInterest loads it again.
		mCityList = new ArrayList<Subscription>();
	}

	private void loadCityList() {
		final Context context = VivaApplication.getAppContext();
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new HttpReq(context).getGetResult(HttpHelper.URL_CITY_LIST + HttpReq.buildPublicParams(context, null, false),
						false);
				JSONArray array = json == null ? null : json.optJSONArray("data");
				// No answer or no data array leaves the list empty, so a later call tries again.
				if (array == null) {
					return;
				}
				// the whole channel list (cities flagged vivaCity) feeds the channel editor's "more channels"
				SharedPreferencesUtil.saveChannelListData(context, json);
				int uid = Login.getLoginId(context);
				List<Subscription> list = new ArrayList<Subscription>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null && item.optBoolean("vivaCity")) {
						list.add(new Subscription(item, uid, false));
					}
				}
				// Replaced in one assignment once filled. Callers holding the old list keep the
				// old contents.
				mCityList = list;
			}
		});
	}

	/** The city channel among the user's subscriptions (null when there is none). */
	public void SetCurCityInInterest(Subscription city) {
		mCurCity = city;
		// Loads only while the list is empty. A load still running does not stop another from
		// starting.
		if (mCityList.isEmpty()) {
			loadCityList();
		}
	}

	/** 0: the local city channel is added automatically; 1: the user removed it. */
	public int getCityFlag() {
		return mCityFlag;
	}

	public void setCityFlag(int flag) {
		mCityFlag = flag;
	}

	public void setInterestActivity(Context activity) {
		// Other contexts are ignored, and any activity set before is kept.
		if (activity instanceof InterestPageFragmentActivity) {
			mInterestActivity = (InterestPageFragmentActivity) activity;
		}
	}

	/**
	 * The user picked the city at position of the city list: it becomes the current city
	 * (CitySelectionFragment puts it in place of the old city channel in the channel tabs).
	 */
	public void setVivaCity(Subscription curCity, int position, ArrayList<Subscription> tagList) {
		// An out-of-range position changes nothing. The city is taken from the loaded list by
		// position.
		if (position < 0 || position >= mCityList.size()) {
			return;
		}
		mCurCity = mCityList.get(position);
	}
}
