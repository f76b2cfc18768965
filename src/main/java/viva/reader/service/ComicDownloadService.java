/*
 * Runs a 20-second countdown once started, ticking each second, and when it ends broadcasts an
 * intent whose action is the TAG string. Receivers listening for that action learn the wait is
 * over. The timer is built in onCreate, started in onStart and cancelled in onDestroy, so onCreate
 * has to run before either of the other two.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class ComicDownloadService extends Service{

	private static final String TAG = "ComicDownloadService";
	private MyCount mc;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {		
		mc = new MyCount(20000, 1000);
		
		Log.i(TAG, "onCreate");
	}
	@Override
	public void onDestroy() {
		mc.cancel();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		mc.start();
		Log.i(TAG, "onStart");
	}
	class MyCount extends CountDownTimer {
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {
			Intent intent = new Intent();
			intent.setAction(TAG);
			sendBroadcast(intent);
			Log.i(TAG, "onFinish");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i(TAG, "millisUntilFinished" + millisUntilFinished);
		}
	}
}
