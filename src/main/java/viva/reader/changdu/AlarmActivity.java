/*
 * Shows a system-level alert when the daily reminder fires, offering to open the reminder screen.
 * The activity has no content of its own and finishes once the dialog is dismissed. The open
 * button reads static flags from TabHome, ChangduActivity and ReflashListActivity to decide
 * whether to launch ChangduActivity directly or to go through GuidanceExActivity with a toview
 * extra.
 */
package viva.reader.changdu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import viva.jcwb.R;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TabHome;

public class AlarmActivity extends Activity {

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is added to the window, or the
		// request throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		showDialog();
	}

	public void showDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getApplicationContext())
				.setTitle(R.string.changdu_alert_title)
				.setMessage(R.string.changdu_alert_message)
				.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						})

				.setPositiveButton(R.string.changdu_alert_openbutton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// If any of these screens is showing, ChangduActivity is started
								// only when it is not already the visible one. isTrue is cleared
								// first so that its onCreate does not finish the new launch, which
								// carries no action.
								if(TabHome.isView || ChangduActivity.isChangdu || ReflashListActivity.reflashIsView){
									if (!ChangduActivity.isChangdu) {
										ChangduActivity.isTrue = false;
										ChangduActivity.invoke(AlarmActivity.this);
									}
								} else {
									// Same reset of isTrue before routing through
									// GuidanceExActivity.
									ChangduActivity.isTrue = false;
									Intent intent = new Intent(AlarmActivity.this, GuidanceExActivity.class);
									intent.putExtra("toview", "toview_changdu");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
						});

		AlertDialog mAlertDialog = mBuilder.create();
		mAlertDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				
				// 此处必须帖somthing会出错。
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		// Only a button press or back dismisses the dialog, and any dismissal finishes this
		// activity.
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//用这个获得当前界面焦点
		mAlertDialog.show();
	}

}
