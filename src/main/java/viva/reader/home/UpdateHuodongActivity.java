/*
 * Shows the update_activity_layout screen and routes taps on two views: the gift image closes the
 * screen with RESULT_OK for the caller, and the share button hands off to the sharing routine. A
 * nested broadcast receiver closes the screen the same way when it receives an intent, posting
 * that work through the activity's handler.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;

public class UpdateHuodongActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Built on the thread that instantiates the activity, so work posted to it runs on that
	 * thread's looper.
	 */
	Handler mHandler = new Handler();
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_activity_layout);
		View enterView = findViewById(R.id.gradence_last_item_togift_imageview);
		View button = findViewById(R.id.sharedbutton);
		button.setOnClickListener(UpdateHuodongActivity.this);
		enterView.setOnClickListener(UpdateHuodongActivity.this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.gradence_last_item_togift_imageview:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.sharedbutton:
			shareToWxFriends();
			break;

		default:
			break;
		}
	}

	private void shareToWxFriends() {
	}
	
	private class WeixinReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UpdateHuodongActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			});
		}
	}
}
