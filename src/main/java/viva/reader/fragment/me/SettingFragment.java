/*
 * Settings screen of the "me" section. It reuses the host activity's header button as its title,
 * then wires rows that open sub-fragments (recommended apps, theme, about), clear the cache, check
 * for updates, toggle push and log out. Slow work runs in AsyncTask inner classes started through
 * AppUtil.startTask, and their onPostExecute callbacks touch this fragment's views and activity.
 * The cache-size label is filled by HttpTask when the view is created and refilled after
 * ClearCacheTask finishes. Push state is written to two preference files, and the static
 * isPushNotification reads the first one so other code can query it without an instance.
 */
package viva.reader.fragment.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.UpdateActivity;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.UtilPopups;
import viva.reader.wxapi.WXUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SharedPreferences sp;
	
	/**
	 * Preference file and key for the push toggle. A missing value counts as true, both in
	 * onCreateView and in isPushNotification.
	 */
	private static final String VIVA_PUSH = "viva_setting_ispush";
	private static final String PUSH_KEY = "ispush";
	
	private RelativeLayout logout;
	
	private ToggleButton isPushButton;
	private Button back_image;
	private TextView cacheTotal;
	/**
	 * Clear-cache clicks counted in the current three-second window; showChannel reads and resets
	 * it.
	 */
	private int clickCount = 0; 
	
	/**
	 * Only used by LogoutTask to log out users of type 3.
	 */
	private Tencent mTencent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTencent = VivaApplication.config.getTencent();
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setText(R.string.me_setting);
		back_image.setVisibility(View.VISIBLE);
		
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_setting_main, null);
		sp = getActivity().getSharedPreferences(VIVA_PUSH,Context.MODE_PRIVATE);
		logout = (RelativeLayout) layout.findViewById(R.id.setting_logout);	
		logout.setOnClickListener(this);
		// Must run after logout is looked up, since it sets that row's visibility.
		showLogout();
		isPushButton = (ToggleButton) layout.findViewById(R.id.setting_remind_checkbox);
		// The saved state is applied before the listener is attached, so restoring it does not
		// re-register or stop push.
		isPushButton.setChecked(sp.getBoolean(PUSH_KEY,true));
		isPushButton.setOnCheckedChangeListener(this);
		layout.findViewById(R.id.setting_about_layout).setOnClickListener(this);
		// 切换主题
		layout.findViewById(R.id.setting_change_theme).setOnClickListener(this);
		layout.findViewById(R.id.setting_good_app_layout).setOnClickListener(this);
		TextView version = (TextView) layout.findViewById(R.id.setting_current_version);
		version.setText("当前版本v" + VivaApplication.sVersion);
		layout.findViewById(R.id.setting_clear_layout).setOnClickListener(this);
		cacheTotal = (TextView) layout.findViewById(R.id.setting_clear_total);
		layout.findViewById(R.id.setting_update_layout).setOnClickListener(this);
		// Computes the cache size off the UI thread and writes it into cacheTotal.
		HttpTask task = new HttpTask();
		AppUtil.startTask(task, "");
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void showLogout(){
		// Users of type 2, 3, 4 or 5 get the logout row and any other type hides it. This assumes
		// getUser returns a user for the current login id.
		int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
		if(type == 3 || type == 2 || type == 4 || type == 5){
			logout.setVisibility(View.VISIBLE);
		}else{
			logout.setVisibility(View.GONE);
		}
	}
	/**
	 * One dialog instance, created lazily and reused by showQuitDialog.
	 */
	AlertDialogFragment dialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_good_app_layout :
			PingBackBean pbb = new PingBackBean("011100001","","01110","");
			PingBackUtil.JsonToString(pbb, getActivity());
			RecommendSoftFragment recommendSoftFragment = RecommendSoftFragment.newInstance();
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(),
					recommendSoftFragment, true);
			
			break;
		
		case R.id.setting_change_theme :
			
			pbb = new PingBackBean("011100007","","01110","01158");
			PingBackUtil.JsonToString(pbb, getActivity());
			SettingThemeChangeFragment setting = new SettingThemeChangeFragment();
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(),
					setting, true);
		
			break;
		case R.id.setting_clear_layout:
			pbb = new PingBackBean("011100006","","01110","");
			PingBackUtil.JsonToString(pbb, getActivity());
			// Every click both starts a cache clear and counts toward the developer-info dialog in
			// showChannel.
			ClearCacheTask task = new ClearCacheTask();
			AppUtil.startTask(task, "");
			showChannel();
			break;
		case R.id.setting_update_layout:
			if (NetworkUtil.isNetConnected(getActivity())) {
				pbb = new PingBackBean("011100005","","01110","");
				PingBackUtil.JsonToString(pbb, getActivity());
				UpdateTask updateTask = new UpdateTask();
				AppUtil.startTask(updateTask, "");
			} else {
				UtilPopups.instance().showTextToast(getActivity(), R.string.error_phone_signal);
			}
			break;
		case R.id.setting_about_layout:
			pbb = new PingBackBean("011100004","","01110","");
			PingBackUtil.JsonToString(pbb, getActivity());
			AboutFragment aboutFragment = AboutFragment.newInstance();
			AppUtil.replaceFrament(R.id.activity_me_setting_framelayout, getFragmentManager(), aboutFragment, true);
			break;
		case R.id.setting_logout:
			// listATopic is cleared as soon as the dialog is shown, whatever the user then
			// chooses.
			showQuitDialog();
			pbb = new PingBackBean("011100008","","01110","");
			PingBackUtil.JsonToString(pbb, getActivity());
			VivaApplication.listATopic.clear();
			break;
		}
	}

	// 短时间内多次点击清除缓存后显示开发者信息
	private void showChannel() {
		// The first click in a window starts a 3-second timer that resets the count. Clicks one to
		// six raise clickCount to 6, so the seventh click within the window is the first to pass
		// this check and open the dialog.
		if (clickCount > 5) {
			clickCount = 0;
			Dialog dialog = new Dialog(getActivity());
			dialog.setTitle("Information for Developer");
			dialog.setContentView(R.layout.show_developer_information);
			TextView tx = (TextView) dialog.findViewById(R.id.show_developer_information_tx);
			StringBuilder sb = new StringBuilder();
			sb.append("PackageName : " + VivaApplication.sPackageName);
			sb.append("\n");
			sb.append("\n");
			sb.append("Channel：" + VivaApplication.sChannel);
			sb.append("\n");
			sb.append("\n");
			sb.append("code：" + VivaApplication.getVersionCode(getActivity()));
			sb.append("\n");
			sb.append("\n");
			sb.append(VivaApplication.buglyIsOpen ? "Bugly is open" : "Bugly is close");
			sb.append("\n");
			sb.append("\n");
			sb.append( "release_edition".equals("release_edition") ?"Error log feed back to server is open" : "Error log feed back to server is close");
			sb.append("\n");
			sb.append("\n");
			sb.append("\n");
			sb.append("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tAuthor : JD");
			tx.setText(sb.toString());
			dialog.setCancelable(true);
			dialog.show();
			// The window timer is stopped and dropped, so the next click starts a fresh window.
			tExit.cancel();
			tExit.purge();
			tExit = null;
		}else {
			clickCount ++;
			// Only the first click of a window creates the timer, so the three seconds are
			// measured from that click, not from the latest one.
			if(tExit == null){
				tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						clickCount = 0;
						tExit.cancel();
						tExit.purge();
						tExit = null;
					}
				}, 3*1000);
			}
		}
	}

	Timer tExit = null;
	
	public class UpdateTask extends AsyncTask<String, Void, Result<UpdateInfoModel>>{
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_update_message,getActivity());
		}
		@Override
		protected Result<UpdateInfoModel> doInBackground(
				String... params) {
			// Runs on the background thread. A null result means the user gets no feedback beyond
			// the progress dialog closing.
			return new HttpHelper().checkUpdata();
		}

		@Override
		protected void onPostExecute(Result<UpdateInfoModel> result) {
			VivaApplication.config.dismissDialogP();
			if(result != null)
				updateLogic(result.getData());
		}	
	}
	// 检测更新数据获取后的相关处理
	private void updateLogic(UpdateInfoModel model) {
		// A null model, or one whose isUpd is false, shows the "already up to date" toast. An
		// update with a data type other than 1 or 2 does nothing.
		if (model != null && model.isUpd()) {
			// getActivity is checked because the fragment may be detached by the time the task
			// finishes.
			if (getActivity() != null && (model.getDataType() == 2||model.getDataType() == 1)) {
				//2.提示必须更新；或者1.提示更新又点击了更新
				Intent intent = new Intent(getActivity(), UpdateActivity.class);
				intent.putExtra("from_me", true);
				Bundle b = new Bundle();
				b.putSerializable("updatemodel", model);
				intent.putExtras(b);
				startActivity(intent);
			}
			
		} else {
			if(getActivity() != null)
			{
				Toast.makeText(getActivity(), R.string.setting_update_isnew, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The left button does nothing. Only the right button starts the logout.
	 */
	private void showQuitDialog() {
		if (dialog == null) {
			dialog = new AlertDialogFragment();
		}
		dialog.showView(getFragmentManager(), getString(R.string.setting_logout_message),
				getString(R.string.setting_logout_cancel), getString(R.string.setting_logout_confirm),
				new AlertDialogFragment.OnButtonListener() {
					@Override
					public void onClickLeft(String data) {
					}

					@Override
					public void onClickRight() {
						// An AuthorizeModel of type 1 is what LogoutTask uses for its follow-up
						// login call.
						AuthorizeModel authorizeModel = new AuthorizeModel();
						authorizeModel.setType(1);
						AppUtil.startTask(new LogoutTask(getActivity(), authorizeModel), "");
						// Stored magazine times and the int preference are reset to 0 as soon as
						// logout is confirmed, before LogoutTask reports success or failure.
						SharedPreferencesUtil.setMagazineTime(getActivity(), 0L);
						SharedPreferencesUtil.setTabMagazineTime(getActivity(), 0L);
						SharedPreferencesUtil.setInt(getActivity(), 0);
					}
				});
	}
	
	/**
	 * Clears the file cache and cookies in the background. If the fragment is still attached, it
	 * then shows a toast and starts a new HttpTask so the size label is refreshed.
	 */
	public class ClearCacheTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		private void showDialog() {
			VivaApplication.config.showDialogP(R.string.setting_clear_now,getActivity());
		}
		@Override
		protected Object doInBackground(Object... params) {
			FileUtil.instance().clearCache();
			SharedPreferencesUtil.clearCookies(VivaApplication.getAppContext());
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			VivaApplication.config.dismissDialogP();
			if(getActivity() != null)
			{
				Toast.makeText(getActivity(), R.string.setting_clear_success, Toast.LENGTH_SHORT).show();
				HttpTask task = new HttpTask();
				AppUtil.startTask(task, "");
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes two stores: the ispush key that isPushNotification reads, and key_push_able in
		// viva_setting.xml.
		sp.edit().putBoolean(PUSH_KEY, isChecked).commit();
		SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if(isChecked){
			// Mi phones register or unregister through the MiPush client, and other phones resume
			// or stop JPush.
			if (VivaApplication.isMiPhone())
				VivaApplication.getInstance().registerMiPush();
			else
				JPushInterface.resumePush(getActivity());
			
			editor.putBoolean("key_push_able", true);
		}else{
			if (VivaApplication.isMiPhone())
				MiPushClient.unregisterPush(getActivity());
			else
				JPushInterface.stopPush(getActivity());
			editor.putBoolean("key_push_able", false);
		}
		editor.commit();
		
		if (!VivaApplication.isMiPhone())
			Log.d("SettingFragment", "isJPushStopped：" + JPushInterface.isPushStopped(getActivity()));
	}

	/**
	 * Defaults to true when the toggle has never been changed.
	 */
	public static boolean isPushNotification(Context context) {
		return context.getSharedPreferences(VIVA_PUSH,Context.MODE_PRIVATE).getBoolean(PUSH_KEY,true);
	}

	
	/**
	 * Logs out of the third-party account that matches the user type, then calls login with the
	 * type-1 AuthorizeModel. Returns true only when that call returns code 0.
	 */
	class LogoutTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private AuthorizeModel authorizeModel;

		public LogoutTask(Context context, AuthorizeModel authorizeModel) {
			this.context = context;
			this.authorizeModel = authorizeModel;
		}

		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP("正在注销登录...", getActivity());
		};

		@Override
		protected Boolean doInBackground(String... params) {
			// Without a network connection nothing is changed and the failure toast is shown.
			if (!NetworkUtil.isNetConnected(getActivity())) {
				return false;
			}
			int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext())).getUser_type();
			if (type == 2) {
				String accessToken = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_assesstoken();
				JSONObject json = new HttpHelper().logoutSinaWB(accessToken);
				if (json != null) {
					String result = json.optString("result");
					// The local access token is cleared only when the server's result field is the
					// string "true". Any other reply still lets the logout continue.
					if (result != null && result.equals("true")) {
						AccessTokenKeeper.clear(context);
					}
				}
			} else if (type == 3) {
				mTencent.logout(getActivity());
			} else if (type == 4) {
				// 手机号登录无需第三方注销
			} else if (type == 5) {
				final IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), WXUtil.getWXAPP_ID(), true);
				wxapi.unregisterApp();
			}
			// Runs before the login call, while the old login id is still current.
			Login.commitUserSubCache(getActivity());
			Result<Login> login = new HttpHelper().login(authorizeModel, true);
			if (login.getCode() == 0) {
				VivaApplication.setUser(login.getData());
				// Set after setUser, so the magazine table name uses the id of the user returned
				// by login.
				SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(getActivity());
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			VivaApplication.config.dismissDialogP();
			if (result) {
				if (context != null) {
					VivaApplication.getInstance().loginChangedBroadCast();
					Toast.makeText(context, R.string.me_logout_success,Toast.LENGTH_SHORT).show();
					// Stops a second logout from being started from this screen.
					logout.setClickable(false);
					Config.USER_LOGOUT = true;
					// When AppUtil.back returns true, the activity is finished.
					if (AppUtil.back(getFragmentManager())) {
						getActivity().finish();
					}
					
					if (VivaApplication.mapName != null)
						VivaApplication.mapName.clear();
					if (VivaApplication.listAll != null)
						VivaApplication.listAll.clear();
				}
			} else {
				if (context != null) {
					Toast.makeText(context, R.string.me_logout_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Returns a formatted size of the img folder under FileUtil.WORK_ROOT on external storage. Any
	 * exception, such as missing storage, falls back to "0KB".
	 */
	class HttpTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = "0KB";
			try {
				s = FileUtil.FormetFileSize(FileUtil.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FileUtil.WORK_ROOT + "/img")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			cacheTotal.setText("可清除" + result);
		}
	}
}
