/*
 * Hosts MeFragmentNew in me_framelayout. When VivaApplication.isFromSettingFragment is set, it
 * also opens SettingActivity over it. It sends pending collect items for the account and points
 * the magazine table at the logged-in user. It registers a callback on
 * InterfaceFactory.meReflushInterface that other screens call with 1002 to go back, or 1003 to
 * rebuild or refresh the fragment. Back handling goes through AppUtil.back and toggles TabHome's
 * sliding layout when that returns true.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.MeReflushInterface;
import viva.reader.meta.Login;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;

public class MeActivityNew extends BaseFragmentActivity {
	public static final String TAG = MeActivityNew.class.getName();

	MeFragmentNew meFragmentNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		setContentView(R.layout.new_activity_me);

		meFragmentNew = new MeFragmentNew();
		if (VivaApplication.isFromSettingFragment) {
			AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout,
					getSupportFragmentManager(), meFragmentNew, false);
			SettingActivity.invoke(this);
		} else {
			AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout,
					getSupportFragmentManager(), meFragmentNew, false);
		}
		//在帐号提交收藏操作
		ArticleActivity.commitCollectList(this);
		// The table name comes from the login id, so login id 123 gives "viva_mag_123".
		SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(this);

		InterfaceFactory.meReflushInterface
				.setEvent(new MeReflushInterface.ReflushMeUI() {

					@Override
					public void reflushMe(int where) {
						switch (where) {
						case 1002:
							backEvent();
							break;
						// After a logout the fragment is replaced with a new one, but only if
						// AppUtil.back returns true. Otherwise USER_LOGOUT stays set and the next
						// 1003 tries again. Without a logout the current fragment just refreshes
						// through invokeResume.
						case 1003: {
							if (Config.USER_LOGOUT) {
								if (AppUtil
										.back(getSupportFragmentManager())) {// 首先使用全局的back捕捉返回事件
									meFragmentNew = new MeFragmentNew();
									AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout,
											getSupportFragmentManager(),
											meFragmentNew, false);
									Config.USER_LOGOUT = false;
								}
							} else {
								if (meFragmentNew != null) {
									meFragmentNew.invokeResume();
								}
							}
						}
							break;
						default:
							break;
						}
					}

				});
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the hosted fragment so its own requests get their answers.
		if (meFragmentNew != null) {
			meFragmentNew.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// Every finish returns result code 200 to the caller.
		setResult(200);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if (AppUtil.back(this.getSupportFragmentManager())) {// 首先使用全局的back捕捉返回事件
			TabHome.showOrHideSlidingLayout();
		}
	}

	public void backEvent() {
		if (AppUtil.back(this.getSupportFragmentManager())) {// 首先使用全局的back捕捉返回事件
			TabHome.showOrHideSlidingLayout();
		}
	}

	
	/**
	 * The Handler is created with the activity, so it posts to the main looper. showTipMessage can
	 * therefore be called from any thread and the toast still shows on the main thread.
	 */
	private Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = (String) msg.obj;
			Toast.makeText(MeActivityNew.this, tips, Toast.LENGTH_SHORT).show();
		}
	};

	public void showTipMessage(int id) {
		String tips = getResources().getString(id);
		Message msg = Message.obtain();
		msg.obj = tips;
		tipHandler.sendMessage(msg);
	}
}
