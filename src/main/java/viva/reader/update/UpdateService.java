/*
 * A started service that runs one download task per start request and stops itself for that
 * request once the task's run finishes.
 */
package viva.reader.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * @功能       后台下载升级包：把升级应答里的地址交给 UpdateDownloadTask，下载完成后停止服务
 */
public class UpdateService extends Service {

	private static final String KEY_URL = "url";

	public static void startService(Context context, String url) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra(KEY_URL, url);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent == null ? null : intent.getStringExtra(KEY_URL);
		if (TextUtils.isEmpty(url)) {
			// A missing intent or URL ends this start at once; START_NOT_STICKY keeps the system
			// from recreating the service later.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new UpdateDownloadTask(url, getApplicationContext()) {
			@Override
			public void run() {
				super.run();
				// stopSelf with this startId stops the service only if no later start request is
				// still pending, so a newer download keeps it running.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
